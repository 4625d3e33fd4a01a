package com.velmerix.weatherwidget3;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/*
 * BootService Class: Start the Update Data Service after a delay
 *  
 */
public class BootService extends Service {
	
	/**
	 * 2 * 60 * 1000 = 120000 ms, two minutes after the start.
	 */
	private final long mDelay = 2*60*1000;
	private final long mPeriod = 30*60*1000;
	private final String TAG = "BootService";	
	private Timer mTimer;
	private LogTask mLogTask;

	public BootService() {

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "created");
		mTimer = new Timer();
		mLogTask = new LogTask();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i(TAG, "started");
		// Runs once after mDelay. A TimerTask can be scheduled only once, so a second onStart on
		// this instance throws IllegalStateException.
		mTimer.schedule(mLogTask, mDelay);
	}	
	
	private class LogTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's background thread.
			Log.i(TAG, "LogTask started");				
			Intent intent = new Intent(BootService.this, WeatherReader.class);
			startService(intent);
			// The one refresh is started, so the service and its timer are no longer needed.
			stopSelf();
		}
	}	

	@Override
	public void onDestroy() {
		mTimer.cancel();
		super.onDestroy();
	}
}
