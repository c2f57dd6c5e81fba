// The start: a console that plays the native engine running a game's script. It launches ModActivity
// under Robolectric, then reads one script call a line from standard input (the function's name, then its
// arguments separated by spaces; a JSON object or a "quoted string" is one argument, nil is nil), calls
// ModScript.onCall as the engine does, and prints the values pushed back, each script handed to the engine,
// each activity started and the log.
package com.teltavel.stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.teltavel.app.ModActivity;
import com.teltavel.engine.Mod;
import com.teltavel.engine.ModScript;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class Console {
    private static final Pattern ARGUMENT = Pattern.compile("\"([^\"]*)\"|\\{.*?\\}|\\S+");
    private static long state = 0;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Console.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    // one script call, as the engine makes it: the values that the Java side pushed back
    public static List<Object> call(String... tokens) throws InterruptedException {
        long callState = ++state;
        ModScript.onCall(callState, tokens);
        settle();
        List<Object> values = ShadowModScript.pushed.remove(callState);
        return values == null ? new ArrayList<Object>() : values;
    }

    // lets the main thread's queue run, then the script thread's
    public static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        final CountDownLatch done = new CountDownLatch(1);
        Mod.postToScriptThread(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    @Test
    public void run() throws Exception {
        ModActivity activity = Robolectric.buildActivity(ModActivity.class).setup().get();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            List<String> tokens = new ArrayList<String>();
            Matcher argument = ARGUMENT.matcher(line);
            while (argument.find())
                tokens.add(argument.group(1) != null ? argument.group(1) : argument.group().equals("nil") ? null : argument.group());
            if (tokens.isEmpty())
                continue;
            System.out.println(tokens.get(0) + " -> " + call(tokens.toArray(new String[0])));
            for (String script : ShadowModScript.scripts)
                System.out.println("  engine runs: " + script);
            ShadowModScript.scripts.clear();
            Intent started;
            while ((started = shadowOf(activity).getNextStartedActivity()) != null)
                System.out.println("  starts: " + started.toUri(0) + " " + started.getExtras());
        }
    }
}
