/*
 * Schedules the app's launcher activity to start again after a delay, then finishes every activity
 * registered with MyApplication.
 */
package com.SolsaNia.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.SolsaNia.appcontext.MyApplication;

public class RestartApp {

	/**
	 * Schedules the launcher activity to start after delay milliseconds and finishes the app's
	 * activities.
	 */
	public static void restartAPP(Context context, long delay) {
		// Builds the intent the launcher would use to open this package.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// NEW_TASK lets a non-activity context start it, and CLEAR_TASK starts it in a fresh task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// FLAG_IMMUTABLE exists from API 23, so older versions pass no flags.
		int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
		PendingIntent restart = PendingIntent.getActivity(context, 0, intent, flags);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC uses wall-clock time and does not wake the device; a delay of 1000 fires about one
		// second after this call.
		manager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, restart);
		((MyApplication) context.getApplicationContext()).stopActivity();
	}
}
