/*
 * Bridges Java and the native script state. doCallback and doScript build a call to
 * MEScript.onCallback and run it at once while holding Mod.scriptLock; postCallback and postScript
 * queue the same text onto the script thread. Calls from native code arrive through onCall, which
 * wraps the state handle and tokens in a ScriptEngine and dispatches them. Activity lifecycle
 * events are passed by reflection to each class in a fixed list. onCreate runs first for those
 * classes: it stores the activity and has each extension register its script handlers.
 */
package com.teltavel.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.teltavel.extend.ScriptArray;
import com.teltavel.extend.ScriptEngine;
import com.teltavel.extend.ScriptObject;
import com.teltavel.extend.ScriptTable;

public class ModScript {

    private static Activity activity = null;
    private static Handler mainHandler = null;
    
    /**
     * Extension classes that receive each lifecycle event, in this order; onCreate skips any name
     * that Mod.findClass cannot resolve.
     */
    private static String [] scriptClassNames = {
        "com.teltavel.extend.SIMCard",
        "com.teltavel.extend.App",
        "com.teltavel.extend.Device",
        "com.teltavel.extend.Dialog",
        "com.teltavel.extend.DownloadDialog",
        "com.teltavel.extend.Yunbu",
        "com.teltavel.extend.Umeng",
        "com.teltavel.extend.TalkingData"
    };

    public static String doCallback(String callback)
    {
        // Wrapping the callback name in Lua long brackets makes it a string literal in the script,
        // with no quote escaping.
        return doScript("return MEScript.onCallback([[" + callback + "]])");
    }
    public static String doCallback(String callback, float value)
    {
        // The float is added with Java string conversion, so 1.5f becomes the number 1.5 in the
        // script text.
        return doScript("return MEScript.onCallback([[" + callback + "]]," + value + ")");
    }
    public static String doCallback(String callback, ScriptArray array)
    {
        // unpack spreads the array's elements as separate arguments after the callback name.
        return doScript("return MEScript.onCallback([[" + callback + "]], unpack(" + array.toString() + "))");
    }
    public static String doCallback(String callback, ScriptObject object)
    {
        return doScript("return MEScript.onCallback([[" + callback + "]]," + object.toString() + ")");
    }
    public static String doCallback(String callback, ScriptTable table)
    {
        return doScript("return MEScript.onCallback([[" + callback + "]]," + table.toString() + ")");
    }
    public static String doCallback(String callback, String data)
    {
        // A null payload is sent as Lua nil, not as the text "null".
        if (data == null)
            return doScript("return MEScript.onCallback([[" + callback + "]],nil)");
        else
            return doScript("return MEScript.onCallback([[" + callback + "]],[[" + data + "]])");
    }
    public static String doCallback(String callback, boolean value)
    {
        return doScript("return MEScript.onCallback([[" + callback + "]]," + value + ")");
    }
    public static String doScript(String script)
    {
        // Holding Mod.scriptLock keeps this call from running in the native state at the same time
        // as other code that takes the same lock.
        synchronized (Mod.scriptLock) {
            if (ScriptEngine.isDebugMode())
                ModLog.i("ModScript.doScript "+script);

            return doString(script);
        }
    }
    /**
     * Runs the given text in the native script state and returns its result as a string.
     */
    public static native String doString(String script);

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        for (String className : scriptClassNames) {
            // The class is looked up again by name, and its static onActivityResult receives the
            // request code, result code and intent as a boxed argument array.
            Mod.executeMethod(Mod.findClass(className), null, "onActivityResult", new Class[] { Integer.TYPE, Integer.TYPE, Intent.class },
                    new Object[] { requestCode, resultCode, data });
        }
    }
    public static int onCall(long state, String[] tokens)
    {
        // The int that dispatch returns goes straight back to the native caller.
        ScriptEngine engine = new ScriptEngine(state, tokens);
        return engine.dispatch("ModScript.onCall");
    }
    public static void onCreate(final Activity activity)
    {
        ModScript.activity = activity;
        ModScript.mainHandler = new Handler(Looper.getMainLooper());

        // Each extension first gets onCreate with the activity, then both forms of
        // onRegisterScript are tried, one with the activity and one with no arguments, so a class
        // can define either form.
        for (String className : scriptClassNames) {
            Class<?> clas = Mod.findClass(className);
            if (clas == null)
                continue;

            Mod.executeMethod(clas, null, "onCreate", new Class[]{Activity.class}, new Object[]{activity});            
            Mod.executeMethod(clas, null, "onRegisterScript", new Class[]{Activity.class}, new Object[]{activity});
            Mod.executeMethod(clas, null, "onRegisterScript", new Class[]{}, new Object[]{});
        }
    }
    public static void onDestroy()
    {
        for (String className : scriptClassNames) {
            Mod.executeMethod(Mod.findClass(className), null, "onDestroy", new Class[]{}, new Object[]{});
        }
    }
    public static void onNewIntent(Intent intent)
    {
        for (String className : scriptClassNames) {
            Mod.executeMethod(Mod.findClass(className), null, "onNewIntent", new Class[] { Intent.class }, new Object[] { intent });
        }
    }
    public static void onPause()
    {
        for (String className : scriptClassNames) {
            Mod.executeMethod(Mod.findClass(className), null, "onPause", new Class[]{}, new Object[]{});
        }
    }
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        for (String className : scriptClassNames) {
            Mod.executeMethod(Mod.findClass(className), null, "onRequestPermissionsResult", new Class[]{int.class, String[].class, int[].class},
                    new Object[] { requestCode, permissions, grantResults });
        }
    }
    public static void onResume()
    {
        for (String className : scriptClassNames) {
            Mod.executeMethod(Mod.findClass(className), null, "onResume", new Class[]{}, new Object[]{});
        }
    }
    public static void onStart()
    {
        for (String className : scriptClassNames) {
            Mod.executeMethod(Mod.findClass(className), null, "onStart", new Class[]{}, new Object[]{});
        }
    }
    public static void onStop()
    {
        for (String className : scriptClassNames) {
            Mod.executeMethod(Mod.findClass(className), null, "onStop", new Class[]{}, new Object[]{});
        }
    }
    public static void postCallback(final String callback)
    {
        // Builds the same text as the matching doCallback but returns nothing, because the script
        // runs later on the script thread.
        postScript("return MEScript.onCallback([[" + callback + "]])");
    }
    public static void postCallback(final String callback, float value)
    {
        postScript("return MEScript.onCallback([[" + callback + "]]," + value + ")");
    }
    public static void postCallback(final String callback, final ScriptArray array)
    {
        postScript("return MEScript.onCallback([[" + callback + "]], unpack(" + array.toString() + "))");
    }
    public static void postCallback(final String callback, final ScriptObject object)
    {
        postScript("return MEScript.onCallback([[" + callback + "]]," + object.toString() + ")");
    }
    public static void postCallback(final String callback, final ScriptTable table)
    {
        postScript("return MEScript.onCallback([[" + callback + "]]," + table.toString() + ")");
    }
    public static void postCallback(final String callback, final String data)
    {
        if (data == null)
            postScript("return MEScript.onCallback([[" + callback + "]],nil)");
        else
            postScript("return MEScript.onCallback([[" + callback + "]],[[" + data + "]])");
    }
    public static void postCallback(final String callback, final boolean value)
    {
        postScript("return MEScript.onCallback([[" + callback + "]]," + value + ")");
    }
    public static void postScript(final String script)
    {
        // The runnable calls doString on the script thread; unlike doScript, this path takes no
        // lock.
        Mod.postToScriptThread(new Runnable() {
            @Override
            public void run() {
                if (ScriptEngine.isDebugMode())
                    ModLog.i("ModScript.doScript "+script);

                doString(script);
            }
        });
    }
    /**
     * Each push puts one value of the named type onto the native script state identified by the
     * handle.
     */
    public static native void pushBoolean(long state, boolean value);
    public static native void pushJson(long state, String value);
    public static native void pushNil(long state);
    public static native void pushNumber(long state, double value);
    public static native void pushString(long state, String value);
}
