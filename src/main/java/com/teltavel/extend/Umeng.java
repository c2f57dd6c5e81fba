/*
 * Routes script analytics calls to the UMGameAgent, MobclickAgent and UMConfigure SDK classes.
 * onRegisterScript stores the activity and registers one handler per script name, and onPause and
 * onResume forward lifecycle events. Charge tracking works in two steps: onChargeRequest stores
 * the order details in static fields, and onChargeSuccess later reports a payment from those
 * stored values. The getDeviceId and setServer handlers accept calls and do nothing.
 */
package com.teltavel.extend;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

class Umeng {
    /**
     * Details of the pending charge: onChargeRequest writes them and onChargeSuccess reads them,
     * and each new request overwrites the last.
     */
    static private String chargeOrderId = null;
    static private String chargeProductId = null;
    static private double chargeAmount = 0;
    static private String chargeCurrency = null;
    static private double chargeCoins = 0;
    static private String chargeChannel = null;

    static private Activity activity = null;

    public static void onPause() {
        // Uses the activity stored by onRegisterScript, so registration has to come first.
        UMGameAgent.onPause(activity);
    }

    public static void onRegisterScript(Activity activity) {
        Umeng.activity = activity;

        ScriptEngine.register("Umeng.init", new ScriptHandler() {
            @Override
            public void handle(ScriptEngine e) {
                String appKey = e.nextString();
                String pushKey = e.nextString();
                String channel = e.nextString();
                // The arguments are read in order as app key, push key and channel; the device
                // type is fixed to phone.
                UMConfigure.init(Umeng.activity, appKey, pushKey, UMConfigure.DEVICE_TYPE_PHONE, channel);
                UMGameAgent.init(Umeng.activity);
                // Marks the session as a game scenario, so the game-specific agent calls below are
                // used.
                UMGameAgent.setScenarioType(Umeng.activity, MobclickAgent.EScenarioType.E_DUM_GAME);
            }
        });

        ScriptEngine.register("Umeng.setLogEnabled", new ScriptHandler() {
            @Override
            public void handle(ScriptEngine e) {
                UMConfigure.setLogEnabled(e.nextFlag());
            }
        });

        ScriptEngine.register("Umeng.getDeviceId", new ScriptHandler() {
            @Override
            public void handle(ScriptEngine e) {
            }
        });

        ScriptEngine.register("Umeng.setAccount", new ScriptHandler() {
            @Override
            public void handle(ScriptEngine e) {
                // With one argument it is taken as the user id. With two, the first is passed as
                // the account type and the second as the user id.
                if (e.getArgCount() < 2)
                    UMGameAgent.onProfileSignIn(e.nextString());
                else {
                    String type = e.nextString();
                    String uid = e.nextString();
                    UMGameAgent.onProfileSignIn(type, uid);
                }
            }
        });

        ScriptEngine.register("Umeng.setLevel", new ScriptHandler() {
            @Override
            public void handle(ScriptEngine e) {
                UMGameAgent.setPlayerLevel(e.nextInt());
            }
        });

        ScriptEngine.register("Umeng.setServer", new ScriptHandler() {
            @Override
            public void handle(ScriptEngine e) {
            }
        });

        ScriptEngine.register("Umeng.onChargeRequest", new ScriptHandler() {
            @Override
            public void handle(ScriptEngine e) {
                String orderId = e.nextString();
                String productId = e.nextString();
                double currencyAmount = e.nextDouble();
                // Currency defaults to "CNY" and payment type to "Unknown" when the script leaves
                // them out; the virtual coin amount is always 0 on this path.
                String currencyType = e.optString("CNY");
                double virtualAmount = 0;
                String paymentType = e.optString("Unknown");
                Umeng.chargeOrderId = orderId;
                Umeng.chargeProductId = productId;
                Umeng.chargeAmount = currencyAmount;
                Umeng.chargeCurrency = currencyType;
                Umeng.chargeCoins = virtualAmount;
                Umeng.chargeChannel = paymentType;
            }
        });

        ScriptEngine.register("Umeng.onChargeSuccess", new ScriptHandler() {
            @Override
            public void handle(ScriptEngine e) {
                // Only the stored amount and product id are reported; the other three arguments
                // are fixed at 0, 0 and 1.
                UMGameAgent.pay(Umeng.chargeAmount, Umeng.chargeProductId, 0, 0, 1);
            }
        });

        ScriptEngine.register("Umeng.onAddItem", new ScriptHandler() {
            @Override
            public void handle(ScriptEngine e) {
                // The item name is followed by two integers, passed to the SDK in the order the
                // script gives them.
                UMGameAgent.buy(e.nextString(), e.nextInt(), e.nextInt());
            }
        });

        ScriptEngine.register("Umeng.onUseItem", new ScriptHandler() {
            @Override
            public void handle(ScriptEngine e) {
                UMGameAgent.use(e.nextString(), e.nextInt(), e.nextInt());
            }
        });

        ScriptEngine.register("Umeng.onEvent", new ScriptHandler() {
            @Override
            public void handle(ScriptEngine e) {
                String eventId = e.nextString();
                Map<String, String> eventLabel = e.nextMap();
                // A null map sends the event without attributes; otherwise the map's string pairs
                // go along with the event.
                if (eventLabel == null)
                    MobclickAgent.onEvent(Umeng.activity, eventId);
                else
                    MobclickAgent.onEvent(Umeng.activity, eventId, eventLabel);
            }
        });

        ScriptEngine.register("Umeng.onBegin", new ScriptHandler() {
            @Override
            public void handle(ScriptEngine e) {
                String levelId = e.nextString();
                UMGameAgent.startLevel(levelId);
            }
        });

        ScriptEngine.register("Umeng.onCompleted", new ScriptHandler() {
            @Override
            public void handle(ScriptEngine e) {
                String levelId = e.nextString();
                UMGameAgent.finishLevel(levelId);
            }
        });

        ScriptEngine.register("Umeng.onFailed", new ScriptHandler() {
            @Override
            public void handle(ScriptEngine e) {
                String levelId = e.nextString();
                String cause = e.nextString();
                UMGameAgent.failLevel(levelId);
            }
        });

        ScriptEngine.register("Umeng.onError", new ScriptHandler() {
            @Override
            public void handle(ScriptEngine e) {
                String exception = e.nextString();
                // The script's error text is reported as-is, with the stored activity as context.
                MobclickAgent.reportError(Umeng.activity, exception);
            }
        });
    }

    public static void onResume() {
        UMGameAgent.onResume(Umeng.activity);
    }
}
