/*
 * Downloads a text-only forecast page and parses its city table into GuangdongData. Each start
 * command spawns a ServiceWorker thread in a shared group. The worker reads the language setting,
 * fetches and parses the page for that language, then messages GuangdongActivity's handler to
 * redraw. getHTML is synchronized, so overlapping starts parse one at a time instead of
 * interleaving their clears and adds. onDestroy interrupts the group's threads.
 */
package com.velmerix.weatherwidget3;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class GuangdongReader extends Service {

	public final static String TAG = "GuangdongReader";

	// Give the thread a group so it can be easily managed

	private ThreadGroup myThreads = new ThreadGroup("ServiceWorker");

	@Override
	public void onCreate() {
		super.onCreate();

		Log.v(TAG, "in onCreate()");
	}

	// Runnable that executes the update method
	class ServiceWorker implements Runnable {
		private int counter = -1;

		public ServiceWorker(int counter) {
			this.counter = counter;
		}

		public void run() {
			getPref();
			getHTML();
			sendRedrawMsg();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		Log.v(TAG, "in onStartCommand");
		int counter = 1;
		// A new thread per start keeps the network read off the main thread, and the group lets
		// onDestroy interrupt all workers at once.
		Thread t = new Thread( myThreads, new ServiceWorker(counter),
		"GuangdongReader");
		t.start();

		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}

	public void sendRedrawMsg() {
		Message m = new Message();
		m.what = Global.REC_REDRAW;

		// Skipped when no screen is live, while the parsed data stays in GuangdongData. The
		// message is sent even after a failed fetch, and the list then shows whatever rows remain.
		if (GuangdongActivity.myHandler != null) { 
			GuangdongActivity.myHandler.sendMessage(m);
		}
	}

	//================
	// Get HTML
	//================
	public synchronized void getHTML() {
		
			BufferedReader in = null;

			try {
				// Page and charset follow language: English uses the default charset, 1 uses
				// Big5, any other value gb2312.
				if (Global.language == Global.ENG) {
					URL url = 
						new URL("http://www.hko.gov.hk/textonly/other/wfg.htm");

					in = 
						new BufferedReader(new InputStreamReader(url.openStream()));
				} else if (Global.language == Global.CHN) {
					URL url = 
						new URL("http://www.weather.gov.hk/textonly/other/wfgc.htm");

					in = 
						new BufferedReader(new InputStreamReader(url.openStream(), "Big5"));
				} else {
					URL url = 
						new URL("http://gb.weather.gov.hk/textonly/other/wfgc.htm");

					in = 
						new BufferedReader(new InputStreamReader(url.openStream(), "gb2312"));
				}

				// Cleared only after the stream opened, so a failed connection leaves the previous
				// rows in place.
				GuangdongData.vWeatherData.clear();
				
				String inputLine;

				//================
				// Parse location, temperature and weather
				//================
				while ((inputLine = in.readLine()) != null) {

					// The table starts after the line holding the minimum-temperature heading that
					// Util.selLang picks for the current language.
					if ( inputLine.contains(
							Util.selLang("MINIMUM", "最低溫度", "最低温度"))) {
						
						in.readLine(); // empty line
						in.readLine(); // headings
						
						while ((inputLine = in.readLine()) != null) {
							inputLine = inputLine.trim();
							
							// A blank line ends the table, and the outer loop then keeps scanning
							// for another heading.
							if (inputLine.length() <= 0) {
								break;
							}

							GuangdongEventItem gei = new GuangdongEventItem();
							// Columns are split at the first space three times: "CityA 18 25 Sunny
							// periods" gives location CityA, temperature "18 - 25℃" and weather
							// "Sunny periods". A line with too few spaces makes indexOf return -1,
							// so substring throws and the catch ends parsing, keeping the rows
							// added so far.
							int location = inputLine.indexOf(" ");
							gei.eventLocation = inputLine.substring(0, location);
							inputLine = inputLine.substring(location).trim();

							location = inputLine.indexOf(" ");
							String mintemp = inputLine.substring(0, location);
							inputLine = inputLine.substring(location).trim();

							location = inputLine.indexOf(" ");
							String maxtemp = inputLine.substring(0, location);
							gei.eventTemp = mintemp  + " - " + maxtemp + Global.DEGREE;
							gei.eventWeather = inputLine.substring(location).trim();

							GuangdongData.vWeatherData.add(gei);
						}

					}

				}

				in.close();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closes the reader on every path, including after an exception.
				try { if (in != null) in.close(); } catch (Exception e) {}
			}

		return;
	}


	@Override
	public void onDestroy() {
		Log.v(TAG, "in onDestroy()");
		myThreads.interrupt();  
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.v(TAG, "in onBind()");
		// Returning null means the service cannot be bound; it is driven through startService.
		return null;
	}

	public void getPref() {

		//===================
		// Get Settings
		//===================
		SharedPreferences myPrefs = getSharedPreferences("myPrefs", 
				MODE_PRIVATE);
		// Read on the worker thread so each fetch uses the latest saved language, default 1.
		Global.language = myPrefs.getInt(Global.LANGUAGE, 1);                        

	}



}
