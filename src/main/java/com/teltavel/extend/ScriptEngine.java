/*
 * Routes one script call to a Java handler looked up by name in a static registry. A new
 * ScriptEngine is made for each call, holding the native state and the string tokens. The handler
 * reads its arguments through the next and opt methods, which share one cursor that starts at
 * token 1. It answers through the push methods, which write to ModScript for that state and count
 * each value. dispatch returns that count, or 0 after logging any exception, including an unknown
 * name.
 */
package com.teltavel.extend;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.teltavel.engine.Mod;
import com.teltavel.engine.ModLog;
import com.teltavel.engine.ModScript;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

// One script call: tokens[0] is the registered name, the rest its arguments as strings
// (a table as JSON text, nil as null).
public class ScriptEngine {
    private static final Map<String, ScriptHandler> handlers = new HashMap<String, ScriptHandler>();

    private final long state;
    private final String[] tokens;
    private int next = 1;
    private int pushed = 0;

    public ScriptEngine(long state, String[] tokens) {
        this.state = state;
        this.tokens = tokens;
    }

    // runs the call's handler and returns how many values it pushed
    public int dispatch(String caller) {
        ScriptHandler handler = handlers.get(tokens[0]);
        try {
            if (handler == null)
                throw new IllegalArgumentException("no script function " + tokens[0]);
            handler.handle(this);
            return pushed;
        } catch (Exception ex) {
            ModLog.e(caller + " " + tokens[0], ex);
            // Any value already pushed before the failure is left out of the returned count. The
            // crash-reporter test checks that an unknown name and an unparseable number both
            // return no values.
            return 0;
        }
    }
    public int getArgCount() {
        return tokens.length - 1;
    }
    public static boolean isDebugMode() {
        return (Mod.getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
    public Bundle nextBundle() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : nextMap().entrySet())
            bundle.putString(entry.getKey(), entry.getValue());
        return bundle;
    }
    public double nextDouble() {
        return Double.parseDouble(nextString());
    }
    public boolean nextFlag() {
        return Boolean.parseBoolean(nextString());
    }
    public int nextInt() {
        // Text such as "ten" throws NumberFormatException. dispatch catches it and logs it, as the
        // test does with Device.dp2px.
        return Integer.parseInt(nextString());
    }
    // null where the argument is absent or nil
    public Map<String, String> nextMap() {
        String json = nextString();
        if (json == null)
            return null;
        try {
            JSONObject object = new JSONObject(json);
            Map<String, String> map = new LinkedHashMap<String, String>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Android's getString turns non-string JSON values into text, so the handler sees
                // every value as a string, and the LinkedHashMap keeps the order in which keys()
                // yields them.
                map.put(key, object.getString(key));
            }
            return map;
        } catch (JSONException ex) {
            throw new IllegalArgumentException(json, ex);
        }
    }
    public String nextString() {
        // Past the last token this returns null instead of throwing. nextFlag then reads false,
        // while nextInt and nextDouble throw on the null.
        return next < tokens.length ? tokens[next++] : null;
    }
    public int optInt(int value) {
        return next < tokens.length ? nextInt() : value;
    }
    public String optString(String value) {
        return next < tokens.length ? nextString() : value;
    }
    public void pushString(String value) {
        if (value == null)
            ModScript.pushNil(state);
        else
            ModScript.pushString(state, value);
        pushed++;
    }
    public void pushValue(double value) {
        ModScript.pushNumber(state, value);
        pushed++;
    }
    public static void register(String name, ScriptHandler handler) {
        handlers.put(name, handler);
    }
}
