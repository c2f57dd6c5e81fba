// Stand-in for the Umeng analytics SDK (see UMConfigure): records each call, sends nothing.
package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

/**
 * Game analytics calls are only recorded via UMConfigure.record, never sent; Context arguments are
 * ignored.
 */
public class UMGameAgent {
    public static void buy(String item, int number, double price) {
        UMConfigure.record("UMGameAgent.buy", item, number, price);
    }
    public static void failLevel(String level) {
        UMConfigure.record("UMGameAgent.failLevel", level);
    }
    public static void finishLevel(String level) {
        UMConfigure.record("UMGameAgent.finishLevel", level);
    }
    public static void init(Context context) {
        UMConfigure.record("UMGameAgent.init");
    }
    public static void onPause(Context context) {
        UMConfigure.record("UMGameAgent.onPause");
    }
    public static void onProfileSignIn(String uid) {
        UMConfigure.record("UMGameAgent.onProfileSignIn", uid);
    }
    public static void onProfileSignIn(String provider, String uid) {
        UMConfigure.record("UMGameAgent.onProfileSignIn", provider, uid);
    }
    /**
     * Unlike the Umeng SDK, no session length is timed between resume and pause.
     */
    public static void onResume(Context context) {
        UMConfigure.record("UMGameAgent.onResume");
    }
    public static void pay(double money, String item, int number, double price, int source) {
        UMConfigure.record("UMGameAgent.pay", money, item, number, price, source);
    }
    public static void setPlayerLevel(int level) {
        UMConfigure.record("UMGameAgent.setPlayerLevel", level);
    }
    public static void setScenarioType(Context context, MobclickAgent.EScenarioType type) {
        UMConfigure.record("UMGameAgent.setScenarioType", type);
    }
    public static void startLevel(String level) {
        UMConfigure.record("UMGameAgent.startLevel", level);
    }
    public static void use(String item, int number, double price) {
        UMConfigure.record("UMGameAgent.use", item, number, price);
    }
}
