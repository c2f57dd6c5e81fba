/*
 * Turns a scheduled local-notification broadcast into one of two actions. If the app is not in the
 * running state, it builds a tray notification from the intent's string extras. If the app is
 * running, it copies every extra into a table and posts it to the script layer as a callback.
 * Every extra is read as a string because App.notify stores each value in its string form.
 */
package com.teltavel.engine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.teltavel.app.ModActivity;
import com.teltavel.app.R;
import com.teltavel.extend.ScriptTable;

public class ModLocalNotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only APPLICATION_RUNNING counts as running; every other state shows a tray notification
		// instead of calling the script.
		if (Mod.getApplicationState() != Mod.ApplicationState.APPLICATION_RUNNING) {
			// Add notification as the app is not running
			ModLog.i("ModLocalNotificationReceiver : Adding notification to tray");
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			String ticker = intent.getStringExtra("ticker");
			if (ticker != null)
				builder.setTicker(ticker);
			String title = intent.getStringExtra("title");
			if (title != null)
				builder.setContentTitle(title);
			String text = intent.getStringExtra("text");
			if (text != null)
				builder.setContentText(text);
			String subText = intent.getStringExtra("subText");
			if (subText != null)
				builder.setSubText(subText);
			String info = intent.getStringExtra("info");
			if (info != null)
				builder.setContentInfo(info);
			// The count arrives as text and is parsed, so "3" shows a number of 3 on the
			// notification.
			String number = intent.getStringExtra("number");
			if (number != null)
				builder.setNumber(Integer.parseInt(number));
			
			// Auto-cancel removes the entry from the tray once the user taps it; the tap opens
			// ModActivity through the pending intent built below.
			builder.setAutoCancel(true);
			builder.setSmallIcon(R.drawable.icon);
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
			builder.setDefaults(Notification.DEFAULT_ALL);

			Intent mIntent = new Intent(context, ModActivity.class);
			// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
			// PendingIntent for ModActivity, updated in place rather than created anew.
			PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(mPendingIntent);			
			
			String tag = intent.getStringExtra("tag");
			// Without an "id" extra the id is 1, so a later notification with the same tag
			// replaces the earlier one instead of adding a second entry.
			int id = intent.getStringExtra("id") != null ? Integer.parseInt(intent.getStringExtra("id")) : 1;
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(tag, id, builder.build());
		} else {
			// Notify lua script if it's running
			ModLog.i("ModLocalNotificationReceiver: delivering notification");
			ScriptTable table = new ScriptTable();
			if (intent.getExtras() != null)
				for (String key : intent.getExtras().keySet())
		            table.put(key, intent.getExtras().getString(key));
			// Posting runs the script on the script thread rather than on the broadcast receiver's
			// thread.
			ModScript.postCallback("ModLocalNotificationReceiver.onReceive",table);
		}
	}
}
