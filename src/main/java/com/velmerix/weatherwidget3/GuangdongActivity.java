/*
 * Shows a list of cities with temperature ranges and weather, fetched in the background by
 * GuangdongReader. onCreate builds the views, reads the language, sets localized headings and
 * starts the reader service. The reader fills the shared GuangdongData vector on its own thread
 * and then posts REC_REDRAW to the static myHandler. The handler was created on the main thread,
 * so it rebuilds the list there and then stops the service. myHandler is cleared on destroy so the
 * reader only reaches a live screen.
 */
package com.velmerix.weatherwidget3;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class GuangdongActivity extends Activity {
	private static final String TAG = "GuangdongActivity";

	private static int m_scrnHeight, m_scrnWidth;

	/**
	 * Static so GuangdongReader can find it; the reader checks for null before sending.
	 */
	public static MyHandler myHandler = null;

	GuangdongEventListAdapter eventListAdapter; 

	TextView tvEmpty;
	ListView lvEvent;
	LinearLayout eventArea;

	TextView 
	tvHeading
	,tvLocation
	,tvTemp
	,tvWeather
	;

	/**
	 * Runs on the thread that created it, the main thread in onCreate, so setListView may touch
	 * views here.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			Log.v(TAG, "rec msg " + msg.what);
			switch (msg.what) {
			case Global.REC_REDRAW:
				setListView();
				stopService(new Intent(GuangdongActivity.this, GuangdongReader.class));
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Display display = getWindowManager().getDefaultDisplay();
		m_scrnHeight = display.getHeight();
		m_scrnWidth = display.getWidth();
		// The layout must be set before getView, whose findViewById calls look up views in it.
		setContentView(R.layout.guangdong);

		// Created before the service starts so the reader's redraw message has a target.
		myHandler = new MyHandler();
		getView();
		// The language is read before initDisplay so the headings use it.
		getPref();
		initDisplay();
		getWeatherHTML();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The reader posts only to a live screen's handler.
		myHandler = null;
	}

	private 
	void getView() {
		eventArea = (LinearLayout)findViewById(R.id.eventArea);
		// The list is built in code and put into eventArea only when there are rows to show.
		lvEvent = new ListView( this);
		lvEvent.setDividerHeight(1);

		//===========================
		// Add footer view
		//===========================
		TextView footerView = new TextView( this);
		footerView.setBackgroundColor(Color.WHITE);
		footerView.setLines(0);

		TextView footerView1 = new TextView( this);
		footerView1.setBackgroundColor(Color.WHITE);
		footerView1.setLines(1);

		// Two white footers: a zero-line view that is selectable and a one-line view that is not.
		lvEvent.addFooterView(footerView, 
				null, 
				true);

		lvEvent.addFooterView(footerView1, 
				null, 
				false);

		lvEvent.setFooterDividersEnabled(true);

		//--- ---

		tvHeading = (TextView) findViewById(R.id.tvHeading);
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		tvTemp= (TextView) findViewById(R.id.tvTemp);
		tvWeather= (TextView) findViewById(R.id.tvWeather);

		tvEmpty= (TextView) findViewById(R.id.tvEmpty);


	}

	private void initDisplay() {

		tvHeading.setText(Util.selLang("Guangdong Weather", "廣東省天氣", "广东省天气"));
		tvLocation.setText(Util.selLang("City", "城市", "城市"));
		tvTemp.setText(Util.selLang("Temperature", "温度", "温度"));
		tvWeather.setText(Util.selLang("Weather", "天氣", "天气"));

		return;
	}

	private void setListView() {
		// create the grid item mapping

		//===============================
		// Set view
		//===============================
		eventArea.removeAllViews();

		ArrayList<HashMap<String, String>> eventList = new ArrayList<HashMap<String, String>>();
		int numEvents = GuangdongData.vWeatherData.size();

		if (numEvents != 0) {
			HashMap<String, String> map;

			for (int i = 0; i < numEvents; ++i) {
				map = new HashMap<String, String>();
				// Only the location goes into the map; the adapter binds all three columns from
				// GuangdongData directly, by position.
				map.put("location", GuangdongData.vWeatherData.get(i).eventLocation); 
				eventList.add(map);
			}

			// fill in the grid_item layout
			eventListAdapter = 
				new GuangdongEventListAdapter(this, 
						eventList,
						R.layout.guangdong_list_item, 
						new String[] {"location"}, 
						new int[] {R.id.location},
						GuangdongData.vWeatherData); 
			lvEvent.setAdapter(eventListAdapter);
			eventArea.addView(lvEvent);
		} else {
			// With no rows, such as when parsing found no table, the empty-text view is shown
			// instead.
			eventArea.addView(tvEmpty);
		}

	}


	public void getWeatherHTML() {
		Intent serviceIntent = new Intent(this, GuangdongReader.class);
		startService(serviceIntent);
	}

	public void getPref() {

		//===================
		// Get Settings
		//===================
		SharedPreferences myPrefs = getSharedPreferences("myPrefs", 
				MODE_PRIVATE);

		// The default is 1, Global.CHN, when no language has been saved.
		Global.language = myPrefs.getInt(Global.LANGUAGE, 1);                     


	}

}
