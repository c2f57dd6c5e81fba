/*
 * Static logging helpers that write to the Android log under the single tag "ModLog". The variant
 * that takes a Throwable also sends the stack trace, as text, to a script callback once
 * setCrashReporter has named one.
 */
package com.teltavel.engine;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class ModLog {

	private static String crashReporterCallback = null;

	public static void d(String message)
	{
		Log.d("ModLog", message);
	}
	public static void e(String message) 
	{
		Log.e("ModLog", message);
	}
	public static void e(String message, Throwable e) 
	{
		Log.e("ModLog", message, e );
		// The stack trace is rendered into one string so the script receives it as a single
		// argument.
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		if (crashReporterCallback != null)
			ModScript.postCallback(crashReporterCallback,result.toString());
	}
	public static void i(String message)
	{
		Log.i("ModLog", message);
	}

	public static void setCrashReporter(String callback) {
		crashReporterCallback = callback;
	}
	public static void w(String message)
	{
		Log.w("ModLog", message);
	}
}
