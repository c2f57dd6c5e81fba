/*
 * Converts between dp, sp and pixels using the display's density factors, rounding to the nearest
 * int. At density 2, 10 dp gives 20 px.
 */
package com.teltavel.extend;

import android.content.Context;

public class Util {
    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
    public static int px2dp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
    public static int sp2px(Context context, int sp) {
        return Math.round(sp * context.getResources().getDisplayMetrics().scaledDensity);
    }
}
