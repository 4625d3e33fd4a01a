/*
 * Sets up a newly placed four-slot weather widget and redraws it with fetched data, in the same
 * way as the one-slot configure screen. onCreate draws the widget empty, starts WeatherReader and
 * finishes with RESULT_OK. The static updateAppWidget reads the color and language preferences,
 * picks one of four layouts, fills four day labels, temperatures and icons when data is given,
 * makes a tap open WeatherView, and schedules the next alarm for WidgetUpdateReceiverFour.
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

public class ConfigureWidgetActivityFour extends Activity
{
	private static String tag = "ConfigureWidgetActivityFour";
	private static RemoteViews views;
	/**
	 * Static, so its value persists between calls; getPref reloads it from preferences at the
	 * start of every updateAppWidget call.
	 */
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
        	Log.d( tag, "invalid app widget id");
        } else {

        	// Two entries are enough here because updateAppWidget reads only cartoonDrawableID[0],
        	// finds it 0 and never touches temperature.
        	int[] zeros = new int [2];
        	zeros[0]=0;
        	zeros[1]=0;
        	
			updateAppWidget(this,
					AppWidgetManager.getInstance(this)
					, null, zeros);
			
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
		  							 String[] temperature, 
		  							 int[] cartoonDrawableID) 
  {
	  // colorWidget 1, or any value outside 2 to 4, keeps this layout.
	  int widgetLayout = R.layout.weather_widget_four_1;

	  getPref(context);

	  // Pick the layout for the selected widget color
	  
	  // widget color #1
	  if(colorWidget==1) widgetLayout = R.layout.weather_widget_four_1;
	  // widget color #2
	  else if(colorWidget==2) widgetLayout = R.layout.weather_widget_four_2;
	  // widget color #3
	  else if(colorWidget==3) widgetLayout = R.layout.weather_widget_four_3;
	  // widget color #4
	  else if(colorWidget==4) widgetLayout = R.layout.weather_widget_four_4;
	  
      views = new RemoteViews(context.getPackageName(),widgetLayout);
  
      // With data, both arrays and WeatherData.aDayOfWeek need at least four entries. Slot
      // 0 is labelled "Now" instead of a weekday.
      if (cartoonDrawableID[0] != 0) {
    	  // Set the day labels
    	  views.setTextViewText(R.id.tvDay1, Util.selLang("Now", "現在", "现在"));
    	  // Slots 2 to 4 take weekday names from indexes 1 to 3 of WeatherData.aDayOfWeek, so
    	  // index 0 is not shown by this widget.
    	  views.setTextViewText(R.id.tvDay2, WeatherData.aDayOfWeek[1]);
    	  views.setTextViewText(R.id.tvDay3, WeatherData.aDayOfWeek[2]);
    	  views.setTextViewText(R.id.tvDay4, WeatherData.aDayOfWeek[3]);
    	  
          // Set temps
    	  views.setTextViewText(R.id.tvTemp1, temperature[0]+Global.DEGREE);
    	  // Each temperature gets Global.DEGREE appended; a null entry would print as the text
    	  // null.
    	  views.setTextViewText(R.id.tvTemp2, temperature[1]+Global.DEGREE);
    	  views.setTextViewText(R.id.tvTemp3, temperature[2]+Global.DEGREE);
    	  views.setTextViewText(R.id.tvTemp4, temperature[3]+Global.DEGREE);
      
    	  // ask to load in new screens
    	  views.setImageViewResource(R.id.imgWeather1, cartoonDrawableID[0]);
    	  // Only slot 0 is checked for a nonzero id, so slots 1 to 3 are set with whatever ids
    	  // they hold, including 0.
    	  views.setImageViewResource(R.id.imgWeather2, cartoonDrawableID[1]);
    	  views.setImageViewResource(R.id.imgWeather3, cartoonDrawableID[2]);
    	  views.setImageViewResource(R.id.imgWeather4, cartoonDrawableID[3]);
    	  
          // Once data is drawn, the WeatherReader service started by onCreate is stopped.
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
      
	  // Updates every widget of WeatherWidgetProviderFour, not only mAppWidgetId.
	  ComponentName thisWidget = new ComponentName(context, WeatherWidgetProviderFour.class);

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
		Intent alarmIntent = new Intent(context, WidgetUpdateReceiverFour.class);
		// Request code 1 with FLAG_ONE_SHOT; the RTC alarm goes off 1200 seconds later and does
		// not wake a sleeping device.
		PendingIntent pi = PendingIntent.getBroadcast(context, 1, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
	
		am.set(AlarmManager.RTC, alarmCal.getTimeInMillis(), pi);
	}
}
