package com.teltavel.extend;

// A value handed to a script callback, as a Lua expression
public class ScriptObject {
    private final Object value;

    public ScriptObject(Object value) {
        this.value = value;
    }

    // nil, a number or boolean as it is, anything else as a [[ ]] string
    static String toLua(Object value) {
        if (value == null)
            return "nil";
        if (value instanceof Number || value instanceof Boolean)
            return value.toString();
        return "[[" + value + "]]";
    }
    @Override
    public String toString() {
        return toLua(value);
    }
}
