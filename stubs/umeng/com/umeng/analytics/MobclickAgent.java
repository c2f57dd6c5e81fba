// Stand-in for the Umeng analytics SDK (see UMConfigure): records each call, sends nothing.
package com.umeng.analytics;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

/**
 * Calls are only recorded via UMConfigure.record, never sent to Umeng.
 */
public class MobclickAgent {
    public enum EScenarioType {
        E_DUM_GAME
    }

    public static void onEvent(Context context, String eventId) {
        UMConfigure.record("MobclickAgent.onEvent", eventId);
    }
    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        UMConfigure.record("MobclickAgent.onEvent", eventId, attributes);
    }
    public static void reportError(Context context, String error) {
        UMConfigure.record("MobclickAgent.reportError", error);
    }
}
