/*
 * Sets up a newly placed one-slot weather widget and redraws it later with fetched data. onCreate
 * takes the widget id from the launching intent; with a valid id it draws the widget without
 * weather, starts WeatherReader to fetch data, returns RESULT_OK with the id and finishes. The
 * static updateAppWidget reads the color and language preferences, picks one of four layouts,
 * fills temperature and icon only when a drawable id is given, makes a tap open WeatherView, and
 * schedules the next update alarm.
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

public class ConfigureWidgetActivity extends Activity
{
	private static String tag = "ConfigureWidgetActivity";
	/**
	 * Static, so shared by every call of updateAppWidget; getPref reloads colorWidget from
	 * preferences at the start of each call.
	 */
	private static RemoteViews views;
	private static int colorWidget=1;
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        
        if (extras != null) {
        	mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
        	// With no valid id nothing is drawn or fetched and no result is set.
        	Log.d(tag, "invalid app widget id");
        } else {

			// Passing 0 as the drawable id skips the temperature and icon, so at this point only
			// the tap action and the alarm are set.
			updateAppWidget(this,
					AppWidgetManager.getInstance(this), null, 0);
			
			getWeatherHTML();

        	// now we are finished, we can exit the activity
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();	
        }
    }

  
  /*******************************
  * updateAppWidget
  *******************************/
  static public void updateAppWidget(Context context, 
		  							 AppWidgetManager appWidgetManager,
		  							 String temperature, 
		  							 int cartoonDrawableID) 
  {
	  // Any colorWidget value other than 2, 3 or 4 keeps this first layout.
	  int widgetLayout = R.layout.weather_widget1;

	  getPref(context);

	  // Pick the layout for the selected widget color
	  
	  // widget color #1
	  if(colorWidget==1) widgetLayout = R.layout.weather_widget1;
	  // widget color #2
	  else if(colorWidget==2) widgetLayout = R.layout.weather_widget2;
	  // widget color #3
	  else if(colorWidget==3) widgetLayout = R.layout.weather_widget3;
	  // widget color #4
	  else if(colorWidget==4) widgetLayout = R.layout.weather_widget4;
	  
      views = new RemoteViews(context.getPackageName(),widgetLayout);
  
      if (cartoonDrawableID != 0) {

    	  views.setTextViewText(R.id.tvTemp, temperature+"℃");
      
    	  // ask to load in new screens
    	  views.setImageViewResource(R.id.imgWeather, cartoonDrawableID);
    	  
          // Drawing real data also stops WeatherReader, the service onCreate starts to fetch it.
          context.stopService(new Intent(context, WeatherReader.class));
      }

      // Launch activity from widget
      Intent intent = new Intent(Intent.ACTION_MAIN, null);       
      intent.addCategory(Intent.CATEGORY_LAUNCHER);
      
      ComponentName cn = new ComponentName("com.velmerix.weatherwidget3",
      										"com.velmerix.weatherwidget3.WeatherView");    	  
      intent.setComponent(cn);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
      views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
      
	  // The update goes to every widget of this provider, not only mAppWidgetId.
	  ComponentName thisWidget = new ComponentName(context, WeatherWidgetProvider.class);

	  appWidgetManager.updateAppWidget(thisWidget, views);

	  createAlarm(context);
  } 
  
  public void getWeatherHTML()
  {
	  Intent intent = new Intent(this, WeatherReader.class);
	  startService(intent);	
  }
  
  /***************************
	 * getPref (get data from shared preferences class)
	 ***************************/
	public static void getPref(Context context) {
		SharedPreferences myPrefs;
		int language;

		myPrefs = context.getSharedPreferences("myPrefs", MODE_PRIVATE);
		colorWidget = myPrefs.getInt("colorwidget", 1);
		language = myPrefs.getInt("language", 1);

		Global.language = language;
	}  
	
	/*******************************
	 * createAlarm - schedule the next widget update
	*******************************/
	private static void createAlarm(Context context)
	{
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	
		// Set up the time to go off
		Calendar alarmCal = Util.getTimeAfterInSecs(1200);	// 20 minutes from now

		// Set up the intent
		Intent alarmIntent = new Intent(context, WidgetUpdateReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 1, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
	
		// A one-shot RTC alarm 1200 seconds out sends a broadcast to WidgetUpdateReceiver; RTC
		// does not wake a sleeping device, so the broadcast can arrive late.
		am.set(AlarmManager.RTC, alarmCal.getTimeInMillis(), pi);
	}  
}
