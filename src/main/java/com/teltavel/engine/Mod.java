/*
 * Keeps process-wide engine state in static fields: the current activity, whether the app is
 * running or paused, and two handlers. One handler runs on the main looper and the other on a
 * background HandlerThread named ModScript. onCreate fills these fields, and it must run before
 * postToUiThread, postToScriptThread or getSafeInsetTop, which use them unguarded. executeMethod
 * and findClass let callers invoke a public method by name through reflection: a missing class or
 * method is skipped silently, and failures inside the call are logged.
 */
package com.teltavel.engine;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.DisplayCutout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Mod {
    public enum ApplicationState {
        APPLICATION_RUNNING,
        APPLICATION_PAUSED
    }

    public static final Object scriptLock = new Object();

    private static Activity activity = null;
    private static ApplicationState applicationState = ApplicationState.APPLICATION_PAUSED;
    private static Handler uiHandler = null;
    private static Handler scriptHandler = null;

    public static void executeMethod(Class<?> clas, Object object, String name, Class<?>[] types, Object[] args)
    {
        if (clas == null)
            return;
        try {
            Method method = clas.getMethod(name, types);
            method.setAccessible(true);
            method.invoke(object, args);
        } catch (NoSuchMethodException e) {
            // this class doesn't take that call
        } catch (InvocationTargetException e) {
            // Reflection wraps an exception thrown by the invoked method, so logging its cause
            // shows the method's own error rather than the wrapper.
            ModLog.e("Mod.executeMethod " + clas.getName() + "." + name, e.getCause());
        } catch (IllegalAccessException e) {
            ModLog.e("Mod.executeMethod " + clas.getName() + "." + name, e);
        }
    }
    public static Class<?> findClass(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
    public static Activity getActivity()
    {
        return activity;
    }
    public static ApplicationState getApplicationState()
    {
        return applicationState;
    }
    public static int getSafeInsetTop()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            return 0;
        // Below API 29 the method returns 0 without touching the activity. From API 29 on, a
        // display without a cutout also gives 0.
        DisplayCutout cutout = activity.getWindowManager().getDefaultDisplay().getCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
    public static void onCreate(Activity activity)
    {
        Mod.activity = activity;
        uiHandler = new Handler(Looper.getMainLooper());
        // The script thread is created once per process. A recreated activity replaces the
        // activity and the UI handler but keeps the same script thread and any work already queued
        // on it.
        if (scriptHandler == null) {
            HandlerThread scriptThread = new HandlerThread("ModScript");
            scriptThread.start();
            scriptHandler = new Handler(scriptThread.getLooper());
        }
    }
    public static void postToScriptThread(Runnable runnable)
    {
        scriptHandler.post(runnable);
    }
    public static void postToUiThread(Runnable runnable)
    {
        uiHandler.post(runnable);
    }
    public static void setApplicationState(ApplicationState state)
    {
        applicationState = state;
    }
}
