/*
 * Checks that the Umeng script functions forward to the analytics SDK with the expected arguments.
 * Each test compares UMConfigure.received, which lists each call as Class.method[args], against an
 * exact sequence. Setup clears that list after the activity starts, so only the test's own calls
 * and lifecycle steps appear.
 */
package com.teltavel.extend;

import static org.junit.Assert.assertEquals;

import com.teltavel.app.ModActivity;
import com.teltavel.stub.Console;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UmengTest {
    private ActivityController<ModActivity> controller;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(ModActivity.class).setup();
        UMConfigure.received.clear();
    }

    @Test
    public void initAndLog() throws Exception {
        // One init call produces three SDK calls in order: the config init with a fixed 1 inserted
        // before the last argument, the game agent init, and its scenario type.
        Console.call("Umeng.init", "5f1a2b", "s3cret", "store");
        Console.call("Umeng.setLogEnabled", "true");
        assertEquals(Arrays.asList("UMConfigure.init[5f1a2b, s3cret, 1, store]", "UMGameAgent.init[]",
                "UMGameAgent.setScenarioType[E_DUM_GAME]", "UMConfigure.setLogEnabled[true]"), UMConfigure.received);
    }

    @Test
    public void accountAndLevel() throws Exception {
        Console.call("Umeng.setAccount", "player7");
        Console.call("Umeng.setAccount", "google", "player7");
        Console.call("Umeng.setLevel", "12");
        assertEquals(Arrays.asList("UMGameAgent.onProfileSignIn[player7]", "UMGameAgent.onProfileSignIn[google, player7]",
                "UMGameAgent.setPlayerLevel[12]"), UMConfigure.received);
    }

    @Test
    public void charge() throws Exception {
        Console.call("Umeng.onChargeRequest", "order1", "gems100", "4.99");
        // onChargeRequest records nothing by itself. pay appears only on onChargeSuccess, using
        // the request's price and item, here 4.99 and gems100.
        Console.call("Umeng.onChargeSuccess");
        assertEquals(Arrays.asList("UMGameAgent.pay[4.99, gems100, 0, 0.0, 1]"), UMConfigure.received);
    }

    @Test
    public void items() throws Exception {
        Console.call("Umeng.onAddItem", "sword", "1", "250");
        Console.call("Umeng.onUseItem", "potion", "2", "10");
        // The last argument reaches the SDK as a double, so 250 becomes 250.0.
        assertEquals(Arrays.asList("UMGameAgent.buy[sword, 1, 250.0]", "UMGameAgent.use[potion, 2, 10.0]"), UMConfigure.received);
    }

    @Test
    public void eventsLevelsAndErrors() throws Exception {
        Console.call("Umeng.onEvent", "boss");
        // A JSON table argument arrives as a map, printed as {level=3}.
        Console.call("Umeng.onEvent", "boss", "{\"level\":\"3\"}");
        Console.call("Umeng.onBegin", "1-1");
        Console.call("Umeng.onCompleted", "1-1");
        // Only the level name reaches failLevel.
        Console.call("Umeng.onFailed", "1-2", "timeout");
        Console.call("Umeng.onError", "stack trace");
        assertEquals(Arrays.asList("MobclickAgent.onEvent[boss]", "MobclickAgent.onEvent[boss, {level=3}]",
                "UMGameAgent.startLevel[1-1]", "UMGameAgent.finishLevel[1-1]", "UMGameAgent.failLevel[1-2]",
                "MobclickAgent.reportError[stack trace]"), UMConfigure.received);
    }

    @Test
    public void sessionFollowsTheActivity() {
        // Pausing and resuming the activity alone produce the SDK session calls, with no script
        // call involved.
        controller.pause();
        controller.resume();
        assertEquals(Arrays.asList("UMGameAgent.onPause[]", "UMGameAgent.onResume[]"), UMConfigure.received);
    }
}
