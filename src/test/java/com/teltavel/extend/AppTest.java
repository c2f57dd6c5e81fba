/*
 * Drives the App script functions through Console.call, which makes a call the way the engine
 * would, and checks the effects that Robolectric records: started intents, scheduled alarms,
 * posted notifications and the scripts handed to the engine. Each test starts a fresh ModActivity
 * and keeps its controller so that lifecycle steps can be driven. The tests cover mail, sharing,
 * raw intents, reading an entry from the APK, the crash reporter, local notifications, and
 * downloading from a local HTTP server.
 */
package com.teltavel.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.teltavel.app.ModActivity;
import com.teltavel.stub.Console;
import com.teltavel.stub.ShadowModScript;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private ActivityController<ModActivity> controller;
    private ModActivity activity;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(ModActivity.class).setup();
        activity = controller.get();
        ShadowModScript.scripts.clear();
    }

    @Test
    public void getHostVersion() throws Exception {
        assertEquals(Arrays.asList("1.2.0"), Console.call("App.getHostVersion"));
    }

    @Test
    public void sendMail() throws Exception {
        Console.call("App.sendMail", "ann@example.org", "Hello");
        // Each call to getNextStartedActivity pops the oldest started intent, so the checks read
        // intents in launch order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:ann@example.org", intent.getDataString());
        assertEquals("Hello", intent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void shareTextAndImage() throws Exception {
        Console.call("App.shareText", "my score", "Share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // shareText wraps the send intent in a chooser: the title is on the chooser and the text
        // is on the inner intent.
        assertEquals("my score", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        Console.call("App.shareImage", "/sdcard/shot.png", "Share");
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // A plain path comes back as a file URI in the stream extra.
        assertEquals("file:///sdcard/shot.png", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void runIntent() throws Exception {
        Console.call("App.runIntent", Intent.ACTION_VIEW, "https://example.org/");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/", intent.getDataString());
    }

    @Test
    public void getRawFileAndCrashReporter() throws Exception {
        // Builds a zip with one asset entry and points the application's sourceDir at it, so that
        // App.getRawFile reads from this file.
        File apk = File.createTempFile("app", ".apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("assets/level.txt"));
        zip.write("level 1".getBytes());
        zip.close();
        activity.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals(Arrays.asList("level 1"), Console.call("App.getRawFile", "assets/level.txt"));
        // A missing entry pushes one nil rather than no value.
        assertEquals(Arrays.asList((Object) null), Console.call("App.getRawFile", "assets/none.txt"));

        Console.call("App.setCrashReporter", "onCrash");
        // An empty temp file is not a valid zip, so reading fails. The error then reaches onCrash
        // as a callback whose text starts with the exception class.
        activity.getApplicationInfo().sourceDir = File.createTempFile("broken", ".apk").getPath();
        assertEquals(Arrays.asList((Object) null), Console.call("App.getRawFile", "assets/level.txt"));
        assertTrue(ShadowModScript.scripts.get(0).startsWith("return MEScript.onCallback([[onCrash]],[[java.util.zip.ZipException"));
    }

    @Test
    public void notifyReachesTrayOrScript() throws Exception {
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // The second argument is a JSON table of string fields. The third is the repeat interval
        // in seconds, so 3600 becomes 3600000 ms.
        Console.call("App.notify", "60", "{\"title\":\"Energy\",\"text\":\"full\",\"number\":\"3\",\"tag\":\"energy\",\"id\":\"7\"}", "3600");
        Console.call("App.notify", "120", "{\"title\":\"Bonus\"}");
        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(3600 * 1000L, alarm.getIntervalMs());
        // While the activity is paused, firing the alarm posts a tray notification under the
        // table's tag and id with its number. After the resume below, the same alarm is handed to
        // the script as a callback instead.
        controller.pause();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification("energy", 7);
        assertEquals("Energy", shadowOf(notification).getContentTitle());
        assertEquals("full", shadowOf(notification).getContentText());
        assertEquals(3, notification.number);

        controller.resume();
        alarm.operation.send();
        Console.settle();
        assertTrue(ShadowModScript.scripts.get(0).startsWith("return MEScript.onCallback([[ModLocalNotificationReceiver.onReceive]],{"));
        assertTrue(ShadowModScript.scripts.get(0).contains("[ [[title]] ]=[[Energy]],"));

        ShadowAlarmManager.ScheduledAlarm bonus = alarms.getNextScheduledAlarm();
        // Without an interval argument the alarm does not repeat, and the title is carried as an
        // intent extra.
        assertEquals(0, bonus.getIntervalMs());
        assertEquals("Bonus", shadowOf(bonus.operation).getSavedIntent().getStringExtra("title"));
    }

    @Test
    public void download() throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("PK..".getBytes());
            exchange.close();
        });
        server.start();
        Console.call("App.download", "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk");
        Intent intent = null;
        // The download runs on its own thread, so the test polls up to 100 times, 50 ms apart.
        // Each pass idles the main looper so that the posted progress, dismiss and open steps can
        // run.
        for (int i = 0; i < 100 && intent == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        server.stop(0);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("PK..", new String(Files.readAllBytes(new File(intent.getData().getPath()).toPath())));
        // The progress dialog must already be dismissed when the file is opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
