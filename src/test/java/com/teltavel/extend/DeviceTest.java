/*
 * Checks the Device script functions against values that Robolectric lets the test set or read
 * back. The class runs at xhdpi, which is density 2, and setup applies a font scale of 1.5 before
 * the activity is built, so the scaled density is 3. The tests cover memory figures in a JSON
 * string, device identifiers that are nil until set, unit conversions, the window size, and the
 * top safe inset with and without a display cutout.
 */
package com.teltavel.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;

import com.teltavel.app.ModActivity;
import com.teltavel.stub.Console;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class DeviceTest {
    private ModActivity activity;

    @Before
    public void launch() {
        // Set before the activity is built so that its resources pick up the font scale.
        RuntimeEnvironment.setFontScale(1.5f);
        activity = Robolectric.buildActivity(ModActivity.class).setup().get();
    }

    @Test
    public void getMemory() throws Exception {
        // getMemory pushes one JSON string. Only maxMemory can be compared exactly; the other
        // fields are checked as non-negative.
        JSONObject memory = new JSONObject((String) Console.call("Device.getMemory").get(0));
        assertEquals(Runtime.getRuntime().maxMemory(), memory.getLong("maxMemory"));
        for (String key : new String[] { "totalMemory", "freeMemory", "memClass", "availMem", "threshold" })
            assertTrue(key, memory.getLong(key) >= 0);
    }

    @Test
    public void getMACAddressAndIMEI() throws Exception {
        // Before any device id is set, the call pushes a single nil.
        assertEquals(Arrays.asList((Object) null), Console.call("Device.getIMEI"));
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("3c:22:fb:01:02:03");
        shadowOf(activity.getApplicationContext().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        assertEquals(Arrays.asList("356938035643809"), Console.call("Device.getIMEI"));
        assertEquals(Arrays.asList("3c:22:fb:01:02:03"), Console.call("Device.getMACAddress"));
    }

    @Test
    public void getAndroidID() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals(Arrays.asList("9774d56d682e549c"), Console.call("Device.getAndroidID"));
    }

    @Test
    public void conversionsFollowTheDensity() throws Exception {
        // 10 dp × 2 = 20, 10 sp × 3 = 30 and 10 px ÷ 2 = 5, and each result comes back as a
        // double.
        assertEquals(Arrays.asList(20.0), Console.call("Device.dp2px", "10"));
        assertEquals(Arrays.asList(30.0), Console.call("Device.sp2px", "10"));
        assertEquals(Arrays.asList(5.0), Console.call("Device.px2dp", "10"));
    }

    @Test
    public void windowSizeAndCutout() throws Exception {
        assertEquals(Arrays.asList((double) activity.getResources().getDisplayMetrics().widthPixels), Console.call("Device.getWidth"));
        assertEquals(Arrays.asList((double) activity.getResources().getDisplayMetrics().heightPixels), Console.call("Device.getHeight"));
        // With no cutout yet the inset is 0. A cutout with a 48 px top inset then gives 48.
        assertEquals(Arrays.asList(0.0), Console.call("Device.getSafeInsetTop"));
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setDisplayCutout(new DisplayCutout(Insets.of(0, 48, 0, 0), null, new Rect(0, 0, 100, 48), null, null));
        assertEquals(Arrays.asList(48.0), Console.call("Device.getSafeInsetTop"));
    }
}
