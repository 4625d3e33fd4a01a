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

/**
 * Screen listing the weather for each city. The ChinaReader service does the fetching and reports
 * back through the static myHandler.
 */
public class ChinaActivity extends Activity
{
	private static final String TAG = "ChinaActivity";
	/**
	 * Static so that ChinaReader can post to it. It is null before onCreate and after onDestroy,
	 * and the service checks for null before sending.
	 */
	public static MyHandler myHandler = null;
	private static int m_scrnHeight, m_scrnWidth;

	LinearLayout eventArea;
	TextView	tvLocation, tvTemp, tvWeather, tvEmpty, tvHeading;
	ListView lvEvent;

	ChinaEventListAdapter eventListAdapter;

	/***************************
	 * onCreate
	 ***************************/
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Set screen parameters
		Display display = getWindowManager().getDefaultDisplay();
		m_scrnHeight = display.getHeight();
		m_scrnWidth = display.getWidth();

		setContentView(R.layout.china);

		// setup handler (for updating UI)
		myHandler = new MyHandler();

		// Order matters: the views must exist and getPref must set Global.language before
		// initDisplay picks the label text.
		getView();
		getPref();
		initDisplay();
		// Returns at once. The list is drawn later, when the service sends REC_REDRAW.
		getWeatherHTML();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The reader posts only to a live screen's handler.
		myHandler = null;
	}

	/***************************
	 * getView
	 ***************************/
	private void getView()
	{
		eventArea = (LinearLayout)findViewById(R.id.eventArea);
		// Create ListView to add to LinearLayout component
		lvEvent = new ListView(this);
		lvEvent.setDividerHeight(1);

		// Add footers to the list
	    TextView footerView;

	    // The footer views are created in code and are not part of the layout. The second one is
	    // unselectable and adds one blank white line after the last city.
	    footerView = new TextView(this);
	    footerView.setBackgroundColor(Color.WHITE);
	    footerView.setLines(0);
	    TextView footerView2 = new TextView(this);
	    footerView2.setBackgroundColor(Color.WHITE);
	    footerView2.setLines(1);

	    lvEvent.addFooterView(footerView, null, true);  // Add footer before adding to list view
	    lvEvent.addFooterView(footerView2, null, false);
	    lvEvent.setFooterDividersEnabled(true);

	    // Get widgets
		tvHeading = (TextView)findViewById(R.id.tvHeading);
		tvLocation = (TextView)findViewById(R.id.tvLocation);
		tvTemp = (TextView)findViewById(R.id.tvTemp);
		tvWeather = (TextView)findViewById(R.id.tvWeather);
		// Message shown when there is no data
		tvEmpty = (TextView)findViewById(R.id.tvEmpty);
	}
	/*******************************
	 * initDisplay
	 *******************************/
	private void initDisplay()
	{
		tvHeading.setText(Util.selLang("China Cities Weather", "中國城市天氣", "中国城市天气"));
		tvLocation.setText(Util.selLang("City", "城市", "城市"));
		tvTemp.setText(Util.selLang("Temperature", "温度", "温度"));
		tvWeather.setText(Util.selLang("Weather", "天氣", "天气"));
	}
	/*******************************
	 * setListView (change UI from custom adapter)
	 *******************************/
	private void setListView()
	{
		// Clear the event area
		eventArea.removeAllViews();
        // Rebuilds the list from ChinaData.vWeatherData. It touches views, so it is only called
        // from MyHandler on the UI thread.
        ArrayList<HashMap<String, String>> eventList = new ArrayList<HashMap<String,String>>();
        HashMap<String, String> map;

		int numEvents = ChinaData.vWeatherData.size();

		if (numEvents != 0) {
			for (int i = 0; i < numEvents; i++)
			{
				map = new HashMap<String, String>();
				// Only the location goes into the map. The adapter reads temperature, weather and
				// icon from vWeatherData by position, so both lists must keep the same order and
				// size.
				map.put("location", ChinaData.vWeatherData.get(i).eventLocation);
				eventList.add(map);
			}
	        eventListAdapter = new ChinaEventListAdapter(this, eventList,
													R.layout.china_list_item,
													new String[] {"location"},
													new int[] {R.id.location},
													ChinaData.vWeatherData
													);

			lvEvent.setAdapter(eventListAdapter);
			eventArea.addView(lvEvent);
		} else {
			eventArea.addView(tvEmpty);
		}
	}
	/***************************
	 * getWeatherHTML
	 ***************************/
	public void getWeatherHTML()
	{
		Intent intent = new Intent(this, ChinaReader.class);
		startService(intent);
	}
	/***************************
	 * getPref (get data from shared preferences class)
	 ***************************/
	public void getPref()
	{
		SharedPreferences myPrefs;
		int language;

		myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		// Falls back to 1 when no language has been saved yet.
		language = myPrefs.getInt("language", 1);
		Global.language = language;
	}
	/*******************************************************************
	 * MyHandler class (triggered from thread to update screen)
	 ********************************************************************/
	class MyHandler extends Handler {
        /**
         * Created in onCreate, so messages are handled on the UI thread even though they come from
         * the reader's worker thread.
         */
        @Override
        public void handleMessage(Message msg) {
            Log.v(TAG, "rec msg " + msg.what);

            switch (msg.what) {
				case Global.REC_REDRAW:	// data loaded, redraw screen
					setListView();
					// REC_REDRAW means the fetch finished, so the service is stopped once the list
					// has been drawn.
					stopService(new Intent(ChinaActivity.this, ChinaReader.class));
					break;

				default:
					break;
            }
            super.handleMessage(msg);
        }
    }
}
