/*
 * Turns every broadcast it receives, such as the alarm WeatherWidgetProviderFour cancels, into a
 * start of the WeatherReader service, ignoring the intent's action and extras.
 */
package com.velmerix.weatherwidget3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WidgetUpdateReceiverFour extends BroadcastReceiver {

	private static final String TAG = "WidgetUpdateReceiverFour";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive");
		getWeatherHTML(context);
	}
	
	public void getWeatherHTML(Context context){
		Intent intent = new Intent(context, WeatherReader.class);
		context.startService(intent);
	}

}
