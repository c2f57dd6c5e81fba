/*
 * Reads the current pixel size of the activity's top-level window view, so Mod.onCreate must have
 * stored the activity first.
 */
package com.teltavel.engine;

public class ModLayout {
    // the app's window, in pixels
    public static int getHeight()
    {
        return Mod.getActivity().getWindow().getDecorView().getHeight();
    }
    public static int getWidth()
    {
        return Mod.getActivity().getWindow().getDecorView().getWidth();
    }
}
