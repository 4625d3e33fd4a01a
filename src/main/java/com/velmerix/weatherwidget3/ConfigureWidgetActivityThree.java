/*
 * Configures a newly placed home-screen widget and redraws every instance of it. onCreate reads
 * the widget id from the launching intent. When the id is valid, it draws a first version of the
 * widget, starts the WeatherReader service, returns RESULT_OK with the same id and closes.
 * updateAppWidget is static and runs without an instance. It first loads the colour and language
 * settings into shared static state, then picks a layout, fills the three day slots when drawable
 * ids are present, sets the tap action and pushes the views. Each redraw ends by scheduling the
 * next update alarm.
 */
package com.velmerix.weatherwidget3;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Calendar;

public class ConfigureWidgetActivityThree extends Activity {
    
	private static String tag = "ConfigureWidgetActivityThree";
	/**
	 * Holds the most recently built RemoteViews; each updateAppWidget call replaces it.
	 */
	private static RemoteViews views;
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Layout choice 1 to 4, refreshed from preferences by getPref; updateAppWidget calls getPref
	 * first so this value is current before the layout is chosen.
	 */
	private static int colorWidget = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// Without a valid id the activity only logs, and neither sets a result nor finishes.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			Log.d(tag, "invalid app widget id");
		} else {
			// An all-zero array makes updateAppWidget skip the day slots, so this first draw sets
			// only the layout, tap action and alarm. temperature can be null because that branch
			// is never reached.
			int[] cartoonDrawableIDs = new int[2];
			updateAppWidget(this, AppWidgetManager.getInstance(this),
					null, cartoonDrawableIDs);
			getWeatherHTML();

			// Make sure we pass back the original appWidgetId
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					mAppWidgetId);
			setResult(RESULT_OK, resultValue);
			finish();
		}


	}

	public static void updateAppWidget(final Context context, AppWidgetManager appWidgetManager,
			String[] temperature, int[] cartoonDrawableID) {

		getPref(context);

		// The default covers any stored value outside 1 to 4, so 7 still gives
		// weather_widget_three_1, while 3 gives weather_widget_three_3.
		int widgetLayout = R.layout.weather_widget_three_1;
		if (colorWidget == 1) {
			widgetLayout = R.layout.weather_widget_three_1;
		} else if (colorWidget == 2) {
			widgetLayout = R.layout.weather_widget_three_2;
		} else if (colorWidget == 3) {
			widgetLayout = R.layout.weather_widget_three_3;
		} else if (colorWidget == 4) {
			widgetLayout = R.layout.weather_widget_three_4;
		}

		// Construct the RemoteViews object
		views = new RemoteViews(context.getPackageName(), widgetLayout);

		// A zero first drawable id means there is no data yet, so the slots keep what the fresh
		// layout shows.
		if (cartoonDrawableID[0] != 0) {

			// set the date
			views.setTextViewText(R.id.tvDay1, Util.selLang("Now", "現在", "现在"));
			views.setTextViewText(R.id.tvDay2, WeatherData.aDayOfWeek[1]);
			views.setTextViewText(R.id.tvDay3, WeatherData.aDayOfWeek[2]);

			// set the textViewText
			views.setTextViewText(R.id.tvTemp1, temperature[0] + Global.DEGREE); 
			views.setImageViewResource(R.id.imgWeather1, cartoonDrawableID[0]); 
			views.setTextViewText(R.id.tvTemp2, temperature[1] + Global.DEGREE); 
			views.setImageViewResource(R.id.imgWeather2, cartoonDrawableID[1]); 
			views.setTextViewText(R.id.tvTemp3, temperature[2] + Global.DEGREE); 
			views.setImageViewResource(R.id.imgWeather3, cartoonDrawableID[2]); 

			// stop it.  not needed anymore.
			context.stopService(new Intent(context, WeatherReader.class)); 
		}

		//=============================
		// On click, show view
		//=============================
		Intent activityIntent = new Intent(Intent.ACTION_MAIN,null);
		activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName cn = new ComponentName("com.velmerix.weatherwidget3", "com.velmerix.weatherwidget3.WeatherView");
		activityIntent.setComponent(cn);
		// NEW_TASK is needed because the tap starts the activity from the widget host, outside any
		// task of this app.
		activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityIntent,0);
		views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);

		// Instruct the widget manager to update the widget
		ComponentName thisWidget = new ComponentName(context, WeatherWidgetProviderThree.class);
		// Updating by provider component redraws every placed instance of this widget, not only
		// mAppWidgetId.
		appWidgetManager.updateAppWidget(thisWidget, views);

		createAlarm(context);

	}

	public void getWeatherHTML() {
		Intent serviceIntent = new Intent(this, WeatherReader.class);
		startService(serviceIntent);
	}

	public static void getPref(Context context) {

		//===================
		// Get Settings
		//===================
		SharedPreferences myPrefs = context.getSharedPreferences("myPrefs", 
				Context.MODE_PRIVATE);
		// Defaults are colour layout 1 and language 1, which is Global.CHN.
		colorWidget = myPrefs.getInt(Global.COLORWIDGET, 1);      
		Global.language = myPrefs.getInt(Global.LANGUAGE, 1);                           
	}

	private static void createAlarm(Context context) {
		AlarmManager am = (AlarmManager)context.getSystemService(
				Context.ALARM_SERVICE);
		// 60 * 20 seconds puts the next update 1200 seconds, that is 20 minutes, ahead.
		Calendar alarmCal = Util.getTimeAfterInSecs(60 * 20);

		Intent alarmIntent = new Intent(context, WidgetUpdateReceiverThree.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 
				1, 
				alarmIntent, 
				PendingIntent.FLAG_ONE_SHOT);

		// RTC uses wall-clock time and does not wake a sleeping device, so the broadcast may
		// arrive late. The alarm fires once, and another is set only when updateAppWidget runs
		// again.
		am.set(AlarmManager.RTC, 
				alarmCal.getTimeInMillis(), 
				pi);

	}

}
