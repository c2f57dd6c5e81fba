/*
 * Collects string pairs in insertion order and renders them as a Lua table constructor with
 * bracketed keys.
 */
package com.teltavel.extend;

import java.util.LinkedHashMap;
import java.util.Map;

// Entries handed to a script callback as a Lua table constructor
public class ScriptTable {
    private final Map<String, String> entries = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        entries.put(key, value);
    }
    @Override
    public String toString() {
        StringBuilder lua = new StringBuilder("{");
        // Each pair becomes [ [[key]] ]=[[value]], followed by a comma even after the last one,
        // and a null value becomes nil.
        for (Map.Entry<String, String> entry : entries.entrySet())
            lua.append("[ ").append(ScriptObject.toLua(entry.getKey())).append(" ]=")
                    .append(ScriptObject.toLua(entry.getValue())).append(',');
        return lua.append('}').toString();
    }
}
