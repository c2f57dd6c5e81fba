/*
 * Checks the Lua text that ModScript hands to the engine for callbacks, and how failed script
 * calls are reported. Each test launches ModActivity, which runs Mod.onCreate and so creates the
 * script thread, and then clears the recorded scripts. The first test compares direct callbacks
 * with posted ones, blocking the script thread with a latch to show that posted callbacks wait for
 * it. The second test routes errors to a script crash reporter.
 */
package com.teltavel.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltavel.app.ModActivity;
import com.teltavel.extend.ScriptArray;
import com.teltavel.extend.ScriptObject;
import com.teltavel.extend.ScriptTable;
import com.teltavel.stub.Console;
import com.teltavel.stub.ShadowModScript;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ModScriptTest {
    @Before
    public void launch() {
        Robolectric.buildActivity(ModActivity.class).setup();
        // Cleared after setup so that only scripts produced by the test body are compared.
        ShadowModScript.scripts.clear();
    }

    @Test
    public void callbacksHandTheEngineLuaValues() throws Exception {
        ScriptTable table = new ScriptTable();
        table.put("name", "Ann");
        ModScript.doCallback("cb");
        ModScript.doCallback("cb", 1.5f);
        ModScript.doCallback("cb", "text");
        ModScript.doCallback("cb", (String) null);
        ModScript.doCallback("cb", true);
        ModScript.doCallback("cb", table);
        // An array argument is spread with unpack instead of being passed as one table, and its
        // nil stays in place between [[a]] and false.
        ModScript.doCallback("cb", new ScriptArray(2, "a", null, false));
        ModScript.doCallback("cb", new ScriptObject("b"));
        // The direct calls have already run synchronously, so this copy becomes the expected
        // output for the posted calls below.
        List<String> done = new ArrayList<String>(ShadowModScript.scripts);
        assertEquals(Arrays.asList("return MEScript.onCallback([[cb]])", "return MEScript.onCallback([[cb]],1.5)",
                "return MEScript.onCallback([[cb]],[[text]])", "return MEScript.onCallback([[cb]],nil)",
                "return MEScript.onCallback([[cb]],true)", "return MEScript.onCallback([[cb]],{[ [[name]] ]=[[Ann]],})",
                "return MEScript.onCallback([[cb]], unpack({2,[[a]],nil,false,}))", "return MEScript.onCallback([[cb]],[[b]])"), done);

        // posted ones wait for the script thread
        final CountDownLatch hold = new CountDownLatch(1);
        // This runnable occupies the single script thread until hold is released, so every
        // callback posted after it queues behind it.
        Mod.postToScriptThread(new Runnable() {
            @Override
            public void run() {
                try {
                    hold.await();
                } catch (InterruptedException e) { }
            }
        });
        ShadowModScript.scripts.clear();
        ModScript.postCallback("cb");
        ModScript.postCallback("cb", 1.5f);
        ModScript.postCallback("cb", "text");
        ModScript.postCallback("cb", (String) null);
        ModScript.postCallback("cb", true);
        ModScript.postCallback("cb", table);
        ModScript.postCallback("cb", new ScriptArray(2, "a", null, false));
        ModScript.postCallback("cb", new ScriptObject("b"));
        assertTrue(ShadowModScript.scripts.isEmpty());
        hold.countDown();
        // settle idles the main looper and then waits for a marker posted to the script thread.
        // That marker runs only after the eight queued callbacks, which therefore appear in the
        // order they were posted.
        Console.settle();
        assertEquals(done, ShadowModScript.scripts);
    }

    @Test
    public void failedCallsPushNothingAndReachTheCrashReporter() throws Exception {
        // Registers the script function onCrash to receive each logged error as a callback.
        Console.call("App.setCrashReporter", "onCrash");
        assertTrue(Console.call("No.such", "1").isEmpty());
        assertTrue(Console.call("Device.dp2px", "ten").isEmpty());
        // Reset so that later tests do not send their errors to onCrash.
        ModLog.setCrashReporter(null);
        assertTrue(ShadowModScript.scripts.get(0).contains("IllegalArgumentException: no script function No.such"));
        assertTrue(ShadowModScript.scripts.get(1).contains("NumberFormatException"));
        assertEquals(2, ShadowModScript.scripts.size());
    }
}
