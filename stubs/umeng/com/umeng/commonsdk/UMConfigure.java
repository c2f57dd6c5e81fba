// Stand-in for the Umeng analytics SDK, which no registry here serves: only the members that
// com.teltavel.extend.Umeng calls. Each call is recorded as the analytics back end would receive it,
// in memory (received) and in the log once setLogEnabled(true); nothing is sent anywhere.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private static boolean logEnabled = false;

    public static void init(Context context, String appKey, String pushSecret, int deviceType, String channel) {
        record("UMConfigure.init", appKey, pushSecret, deviceType, channel);
    }
    /**
     * record and received exist only in this stub, not in Umeng's class.
     */
    public static void record(String call, Object... values) {
        String line = call + Arrays.asList(values);
        received.add(line);
        if (logEnabled)
            Log.i("UMLog", line);
    }
    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
        record("UMConfigure.setLogEnabled", enabled);
    }
}
