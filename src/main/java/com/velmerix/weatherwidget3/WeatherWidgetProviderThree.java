/*
 * Handles the widget lifecycle broadcasts for the Three provider component. Each update starts the
 * WeatherReader service, and a deletion broadcast calls onDeleted directly. Enabling marks the
 * component enabled. Disabling restores its manifest state and cancels the pending alarm aimed at
 * WidgetUpdateReceiverThree.
 */
package com.velmerix.weatherwidget3;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class WeatherWidgetProviderThree extends AppWidgetProvider{

	private static final String tag = "WeatherWidgetProviderThree";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Log.d(tag, "onUpdate called");
		// N feeds the log message only.
		int N = appWidgetIds.length;
		Log.d(tag, "Number of widgets:" + N);
		// The widget ids are not forwarded, so all instances share one refresh.
		getWeatherHTML(context);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.d(tag, "onDelete called");
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	 final String action = intent.getAction();
	 // Deletion is caught here instead of in super.onReceive. A missing id falls back to INVALID,
	 // and only a valid id reaches onDeleted.
	 if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
		 final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
				 AppWidgetManager.INVALID_APPWIDGET_ID);
		 if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			 this.onDeleted(context, new int[] { appWidgetId });
		 }
	 } else {
		 // Update, enabled and disabled actions are dispatched to their callbacks by the base
		 // class.
		 super.onReceive(context, intent);
	 }
	}

	@Override
	public void onEnabled(Context context) {
		Log.d(tag, "onEnabled called");
		PackageManager pm = context.getPackageManager();
		// DONT_KILL_APP keeps the process running while the state changes.
		pm.setComponentEnabledSetting(new ComponentName("com.velmerix.weatherwidget3",
				"com.velmerix.weatherwidget3.WeatherWidgetProviderThree"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}
	
	@Override
	public void onDisabled(Context context) {
		Log.d(tag, "onDisabled called");
		PackageManager pm = context.getPackageManager();
		// DEFAULT gives back the manifest's state: a disabled provider would leave the launcher's
		// widget list, and the widget could not be added again.
		pm.setComponentEnabledSetting(new ComponentName("com.velmerix.weatherwidget3",
				"com.velmerix.weatherwidget3.WeatherWidgetProviderThree"), PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
		// Runs once no instance of this provider remains.
		cancelAlarm(context);
	}
	
	/**
	 * The cancel works only when this PendingIntent matches the one the alarm used:
	 * WidgetUpdateReceiverThree as target, request code 1, no action or data.
	 */
	private void cancelAlarm(Context context) {
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(context, WidgetUpdateReceiverThree.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 1, alarmIntent
				,PendingIntent.FLAG_ONE_SHOT);
		try {
			// Exceptions are logged and swallowed, so onDisabled completes.
			am.cancel(pi);
		} catch(Exception e) {
			Log.d(tag, "alarm cancel error");
		}	
	}
	
	public void getWeatherHTML(Context context){
		// Explicit start with no extras; a second start goes to the already running service.
		Intent intent = new Intent(context, WeatherReader.class);
		context.startService(intent);
	}
}
