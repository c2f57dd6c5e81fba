/*
 * Application services exposed to scripts. onRegisterScript stores the activity and registers
 * named handlers; each handler reads its arguments from the ScriptEngine in order, then acts or
 * pushes a result. The handlers and static helpers reach the activity through the static field, so
 * registration comes before any of them is used. getRawFile reads an entry straight out of the
 * installed package archive. notify schedules an alarm that later fires
 * ModLocalNotificationReceiver. download and runIntent move onto the UI thread before doing their
 * work.
 */
package com.teltavel.extend;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.teltavel.engine.Mod;
import com.teltavel.engine.ModLocalNotificationReceiver;
import com.teltavel.engine.ModLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class App {
	/**
	 * The App.getHostVersion handler returns this value to scripts unchanged.
	 */
	public static String hostVersion = "1.2.0";

    static private Activity activity = null;

    // App.download
    static public void download(final String url) {
        // The download dialog is UI work, so it is queued onto the UI thread rather than run on
        // the calling thread.
        Mod.postToUiThread(new Runnable() {
            @Override
            public void run() {
                DownloadDialog.download(url);
            }
        });
    }

    // App.getRawFile
    static public String getRawFile(String fileName) {
        ZipFile zipFile = null;
        try {
        	// sourceDir is the path of the installed package archive, opened as a zip so its
        	// entries can be matched by exact name.
        	String packageResourcePath = activity.getApplicationInfo().sourceDir;
            zipFile = new ZipFile(packageResourcePath);
            Enumeration<? extends ZipEntry> e = zipFile.entries();
            while (e.hasMoreElements()) {
                ZipEntry ze = e.nextElement();
                if (ze.getName().equals(fileName)) {
                    // The entry's uncompressed size sets the buffer length; a size of 0, or -1
                    // when the size is unknown, fails the test below and falls to the break, so
                    // the method returns null.
                    int size = (int)ze.getSize();
                    if (size > 0) {
                        char  chars[] = new char[size];
                        final Reader reader = new InputStreamReader(zipFile.getInputStream(ze));
                        // read() may return fewer chars than asked for, so keep reading until the end
                        int count = 0;
                        int n;
                        while (count < size && (n = reader.read(chars, count, size - count)) > 0)
                            count += n;
                        reader.close();
                        // Only the chars actually read are kept, so a short read yields a shorter
                        // string rather than trailing zero chars.
                        return String.valueOf(chars, 0, count);
                    }
                    // The first entry whose name matches ends the scan, whether or not it produced
                    // text.
                    break;
                }
            }
        } catch (IOException e) {
            ModLog.e("App.getRawFile", e);
        } finally {
            // The archive is closed on every path, including the return from inside the loop.
            try {
                if (zipFile != null)
                    zipFile.close();
            } catch (IOException e) {
                ModLog.e("App.getRawFile close failed", e);
            }
        }
        // Null covers three cases: no matching entry, an empty or unknown-size entry, and a read
        // error.
        return null;
    }

    // App.notify
    static public void notify(int seconds, Bundle bundle, int repeatSeconds) {
		ModLog.i("Mod localNotificationInSeconds: Adding notification alarm");
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// The first firing is the current time plus the given delay, so 60 means one minute from
		// now in wall-clock time.
		cal.add(Calendar.SECOND,seconds);
		final long firstTime = cal.getTimeInMillis();
		
		Intent intent = new Intent(activity, ModLocalNotificationReceiver.class);
		for (String key : bundle.keySet())
			intent.putExtra(key, bundle.get(key).toString());
		// The first-fire time, cast to int, serves as the request code, so alarms scheduled for
		// different milliseconds get separate PendingIntents instead of replacing one another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, (int) firstTime, intent, 0);

		AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
		if (repeatSeconds > 0) {
			// Resetting the calendar to time 0 and adding the repeat seconds turns it into a plain
			// duration; 3600 gives an interval of 3,600,000 ms.
			cal.setTimeInMillis(0);
			cal.add(Calendar.SECOND,repeatSeconds);
			// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
			am.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, cal.getTimeInMillis(), pendingIntent);
		} else
			am.set(AlarmManager.RTC_WAKEUP, firstTime, pendingIntent);
    }

    // Activity events
    public static void onRegisterScript(Activity activity) {
        App.activity = activity;

        // App.sendMail
        ScriptEngine.register("App.sendMail", new ScriptHandler() {
            @Override
            public void handle(ScriptEngine e) {
                String mail = e.nextString();
                String subject = e.nextString();
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // A mailto URI limits the intent to apps that handle mail addresses.
                intent.setData(Uri.parse("mailto:" + mail));
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                App.activity.startActivity(intent);
            }
        });

        // App.shareText
        ScriptEngine.register("App.shareText", new ScriptHandler() {
            @Override
            public void handle(ScriptEngine e) {
                String message = e.nextString();
                String title = e.nextString();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                // createChooser shows the user a list of apps to pick from, under the given title.
                App.activity.startActivity(Intent.createChooser(intent, title));
            }
        });

        // App.shareImage
        ScriptEngine.register("App.shareImage", new ScriptHandler() {
            @Override
            public void handle(ScriptEngine e) {
                String fileName = e.nextString();
                String title = e.nextString();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                File file = new File(fileName);
                // The path is passed as a file URI for the receiving app to open.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                App.activity.startActivity(Intent.createChooser(intent, title));
            }
        });

        // App.exit
        ScriptEngine.register("App.exit", new ScriptHandler() {
            @Override
            public void handle(ScriptEngine e) {
                // Ends the process with the integer status the script supplies.
                System.exit(e.nextInt());
            }
        });

        // App.notify
        ScriptEngine.register("App.notify", new ScriptHandler() {
            @Override
            public void handle(ScriptEngine e) {
                // The arguments are the delay in seconds, a bundle of notification fields, and an
                // optional repeat interval that defaults to 0, meaning the alarm fires once.
                App.notify(e.nextInt(), e.nextBundle(), e.optInt(0));
            }
        });

        // App.runIntent
        ScriptEngine.register("App.runIntent", new ScriptHandler() {
            @Override
            public void handle(ScriptEngine e) {
                App.runIntent(e.nextString(), e.nextString());
            }
        });

        // App.setCrashReporter
        ScriptEngine.register("App.setCrashReporter", new ScriptHandler() {
            @Override
            public void handle(ScriptEngine e) {
                // From now on, errors logged through ModLog.e with a Throwable are sent to the
                // script callback of this name.
                ModLog.setCrashReporter(e.nextString());
            }
        });

        // App.getRawFile
        ScriptEngine.register("App.getRawFile", new ScriptHandler() {
            @Override
            public void handle(ScriptEngine e) {
                e.pushString(App.getRawFile(e.nextString()));
            }
        });

        // App.download
        ScriptEngine.register("App.download", new ScriptHandler() {
            @Override
            public void handle(ScriptEngine e) {
                App.download(e.nextString());
            }
        });
        
        // App.getHostVersion
        ScriptEngine.register("App.getHostVersion", new ScriptHandler() {
            @Override
            public void handle(ScriptEngine e) {
                e.pushString(App.hostVersion);
            }
        });
    }

    // App.runIntent
    static public void runIntent(final String action, final String uri) {
        // Starting an activity is queued onto the UI thread; action and uri are captured as final
        // values for the runnable.
        Mod.postToUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(action);
                intent.setData(Uri.parse(uri));
                App.activity.startActivity(intent);
            }
        });
    }
}
