// Stand-in for the native game engine and its Lua VM, which are not rebuilt: a Robolectric shadow of
// ModScript's native methods, named in robolectric.properties. doString keeps each script that the Java
// side hands to the engine and returns null; each push keeps its value for the state of its call.
package com.teltavel.stub;

import com.teltavel.engine.ModScript;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(ModScript.class)
public class ShadowModScript {
    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());
    public static final Map<Long, List<Object>> pushed = new ConcurrentHashMap<Long, List<Object>>();

    @Implementation
    protected static String doString(String script) {
        scripts.add(script);
        return null;
    }
    private static void push(long state, Object value) {
        pushed.computeIfAbsent(state, k -> new ArrayList<Object>()).add(value);
    }
    @Implementation
    protected static void pushBoolean(long state, boolean value) {
        push(state, value);
    }
    @Implementation
    protected static void pushJson(long state, String value) {
        push(state, value);
    }
    @Implementation
    protected static void pushNil(long state) {
        push(state, null);
    }
    @Implementation
    protected static void pushNumber(long state, double value) {
        push(state, value);
    }
    @Implementation
    protected static void pushString(long state, String value) {
        push(state, value);
    }
}
