/*
 * Exposes device and display facts to scripts. onRegisterScript stores the activity and registers
 * handlers that call the static getters or the unit-conversion helpers and push the result. The
 * identifier getters catch any exception and return null, so a missing service or permission
 * produces null rather than an error in the script call. getMemory returns JSON text. The activity
 * must be stored before any getter runs.
 */
package com.teltavel.extend;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.teltavel.engine.Mod;
import com.teltavel.engine.ModLayout;

import org.json.JSONObject;

public class Device {
    static private Activity activity = null;
	
    // Device.getMemory
    static public String getMemory() {
		// Process heap figures in bytes: maxMemory is the most the runtime will grow to,
		// totalMemory is what it has reserved, and freeMemory is the unused part of that
		// reservation.
		final long maxMemory = Runtime.getRuntime().maxMemory();
		final long totalMemory = Runtime.getRuntime().totalMemory();
		final long freeMemory = Runtime.getRuntime().freeMemory();
		final ActivityManager activityManager  = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// The memory class is the per-app heap budget in megabytes, unlike the byte counts around
		// it.
		final int memoryClass = activityManager.getMemoryClass();
		final ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memInfo);
		// availMem and threshold describe memory for the whole system, in bytes; threshold is the
		// level at which the system treats memory as low.
		final long availMem = memInfo.availMem;
		final long threshold = memInfo.threshold;
		final JSONObject json = new JSONObject();
		try {
			json.put("maxMemory", maxMemory);
			json.put("totalMemory", totalMemory);
			json.put("freeMemory", freeMemory);
			json.put("memClass", memoryClass);
			json.put("availMem", availMem);
			json.put("threshold", threshold);
		} catch (Exception e) { }
		return json.toString();
    }
    
    // Device.getMACAddress
    static public String getMACAddress() {
		String macAddress = null;
		try {
			// The WiFi service is fetched from the application context rather than from the
			// activity.
			WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wInfo = wifiManager.getConnectionInfo();
			macAddress = wInfo.getMacAddress();
		} catch (Exception e) { }
        return macAddress;
    }
    
    // Device.getIMEI
    static public String getIMEI() {
		String deviceId = null;
		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
		} catch (Exception e) { }
        return deviceId;
    }
    
    // Device.getAndroidID
    static public String getAndroidID() {
		try {
			return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch(Exception ex) { }
		return null;
    }
    
    // Device events
	static public void onRegisterScript(Activity activity) {
		Device.activity = activity;
		
		// Device.getMemory
		ScriptEngine.register("Device.getMemory", new ScriptHandler() {
			@Override
			public void handle(ScriptEngine e) {
				e.pushString(getMemory());
			}
		});
		
		// Device.getMACAddress
		ScriptEngine.register("Device.getMACAddress", new ScriptHandler() {
			@Override
			public void handle(ScriptEngine e) {
				e.pushString(getMACAddress());
			}
		});
		
		// Device.getIMEI
		ScriptEngine.register("Device.getIMEI", new ScriptHandler() {
			@Override
			public void handle(ScriptEngine e) {
				e.pushString(getIMEI());
			}
		});
		
		// Device.getAndroidID
		ScriptEngine.register("Device.getAndroidID", new ScriptHandler() {
			@Override
			public void handle(ScriptEngine e) {
				e.pushString(getAndroidID());
			}
		});
		
		// Device.dp2px
		ScriptEngine.register("Device.dp2px", new ScriptHandler() {
			@Override
			public void handle(ScriptEngine e) {
				// Reads one integer and pushes Util's converted value, with the stored activity as
				// the context.
				e.pushValue(Util.dp2px(Device.activity, e.nextInt()));
			}
		});
		
		// Device.sp2px
		ScriptEngine.register("Device.sp2px", new ScriptHandler() {
			@Override
			public void handle(ScriptEngine e) {
				e.pushValue(Util.sp2px(Device.activity, e.nextInt()));
			}
		});
		
		// Device.px2dp
		ScriptEngine.register("Device.px2dp", new ScriptHandler() {
			@Override
			public void handle(ScriptEngine e) {
				e.pushValue(Util.px2dp(Device.activity, e.nextInt()));
			}
		});
		
		// Device.getSafeInsetTop
		ScriptEngine.register("Device.getSafeInsetTop", new ScriptHandler() {
			@Override
			public void handle(ScriptEngine e) {
				// Mod supplies the top safe inset.
				e.pushValue(Mod.getSafeInsetTop());
			}
		});
		
		// Device.getWidth
		ScriptEngine.register("Device.getWidth", new ScriptHandler() {
			@Override
			public void handle(ScriptEngine e) {
				// Width and height come from ModLayout, not from the activity's display.
				e.pushValue(ModLayout.getWidth());
			}
		});
		
		// Device.getHeight
		ScriptEngine.register("Device.getHeight", new ScriptHandler() {
			@Override
			public void handle(ScriptEngine e) {
				e.pushValue(ModLayout.getHeight());
			}
		});
	}
}
