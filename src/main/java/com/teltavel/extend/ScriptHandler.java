/*
 * Implemented for each script function and bound to its name through ScriptEngine.register.
 */
package com.teltavel.extend;

public interface ScriptHandler {
    void handle(ScriptEngine e);
}
