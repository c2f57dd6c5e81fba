package com.teltavel.extend;

// Values handed to a script callback as a Lua table of items
public class ScriptArray {
    private final Object[] items;

    public ScriptArray(Object... items) {
        this.items = items;
    }

    @Override
    public String toString() {
        // For example, (2, "a", null, false) gives {2,[[a]],nil,false,}, with a trailing comma.
        StringBuilder lua = new StringBuilder("{");
        for (Object item : items)
            lua.append(ScriptObject.toLua(item)).append(',');
        return lua.append('}').toString();
    }
}
