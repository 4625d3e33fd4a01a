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
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/*
 * AirPollutionActivity Class: Manages Air Pollution screen
 * 
 */
public class AirPollutionActivity extends Activity {

	private static final String TAG = "AirPollutionActivity";
	private static int m_scrnWidth = 0;
	private static int m_scrnHeight = 0;
	
	/**
	 * Static so the reader service can post to whichever screen is live. It is null until the
	 * first onCreate and after onDestroy, and each new instance replaces it.
	 */
	public static MyHandler myHandler = null;
	
    TextView tvHeading;	
    TextView tvGeneral;	
    TextView tvRoadside;	
    TextView tvLocation;	
    TextView tvIndex;
    TextView tvScale;    

	LinearLayout eventArea;
	ListView lvEvent;
	ClickableEventListAdapter clickableEventListAdapter;
	
	LinearLayout eventAreaRoadside;
	ListView lvEventRoadside;	

    /**
     * A copy of AirPollutionData.vGeneralData for the general list. getEvents refills it on every
     * redraw.
     */
    Vector<EventItem> vEvents = new Vector<EventItem>();	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// Must come before setContentView. Requesting a window feature after content is added
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    Display display = getWindowManager().getDefaultDisplay(); 
	    m_scrnHeight = display.getHeight();  
	    m_scrnWidth = display.getWidth();
					
		setContentView(R.layout.airpollution);
		// Created before getWeatherHTML starts the service, so the worker's sendRedrawMsg finds a
		// handler. If it were null, the message would be dropped.
		myHandler = new MyHandler();
		
		// getView must run before initDisplay, which sets text on the TextViews it assigns.
		getView();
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
	
	/*
	 * getView: Initialize display 
	 * 
	 */
	private void getView() {
		eventArea = (LinearLayout) findViewById(R.id.eventArea);
		lvEvent = new ListView(this);
		lvEvent.setDividerHeight(1);

		// The zero-line footer is selectable and the one-line footer is not. With footer dividers
		// enabled, this closes the last row with a divider and leaves one white line below it.
		TextView footerView = new TextView(this);
		footerView.setBackgroundColor(Color.WHITE);
		footerView.setLines(0);
		TextView footerView1 = new TextView(this);
		footerView1.setBackgroundColor(Color.WHITE);
		footerView1.setLines(1);

		lvEvent.addFooterView(footerView, null, true);
		lvEvent.addFooterView(footerView1, null, false);
		lvEvent.setFooterDividersEnabled(true);
				
		eventAreaRoadside = (LinearLayout) findViewById(R.id.eventAreaRoadside);
		lvEventRoadside = new ListView(this);
		lvEventRoadside.setDividerHeight(1);

		TextView footerViewR1 = new TextView(this);
		footerViewR1.setBackgroundColor(Color.WHITE);
		footerViewR1.setLines(0);
		TextView footerViewR2 = new TextView(this);
		footerViewR2.setBackgroundColor(Color.WHITE);
		footerViewR2.setLines(1);

		lvEventRoadside.addFooterView(footerViewR1, null, true);
		lvEventRoadside.addFooterView(footerViewR2, null, false);
		lvEventRoadside.setFooterDividersEnabled(true);
						   
	    tvHeading = (TextView) findViewById(R.id.tvHeading);
	    tvGeneral = (TextView) findViewById(R.id.tvGeneral);
	    tvRoadside = (TextView) findViewById(R.id.tvRoadside);
	    tvLocation = (TextView) findViewById(R.id.tvLocation);
	    tvIndex = (TextView) findViewById(R.id.tvIndex);	
	    tvScale = (TextView) findViewById(R.id.tvScale);				
	}
	
	/*
	 * initDisplay: Initialise display
	 * 
	 */
	private void initDisplay() {			
		tvHeading.setText(Util.selLang("Air Quality Health Index", "空氣質素健康指數", "空气质素健康指数"));	
		tvGeneral.setText(Util.selLang("General Station", "一般監測站", "一般监测站"));
		tvRoadside.setText(Util.selLang("Roadside Station", "路邊監測站", "路边监测站"));
		tvLocation.setText(Util.selLang("Station", "監測站", "监测站"));	
		tvIndex.setText(Util.selLang("AQHI", "空氣質素健康指數", "空气质素健康指数"));	
		tvScale.setText(Util.selLang("Health Risk", "健康風險", "健康风险"));							
	}	
		
	/*
	 * setListView: Show general monitoring list 
	 * 
	 */
	private void setListView() {
		// lvEvent is re-added on every refresh. Removing it first keeps addView from failing on a
		// view that still has a parent.
		eventArea.removeAllViews();
		getEvents();
				
	    // One map per item, keyed "index" to match the from/to arrays given to the adapter.
	    ArrayList<HashMap<String, String>> eventList = new ArrayList<HashMap<String, String>>();  
	    int numEvents = vEvents.size();
	    for (int i=0; i<numEvents; i++) {
				HashMap<String, String> map = new HashMap<String, String>();			
				map.put("index", vEvents.get(i).eventIndex);
				eventList.add(map);
	    }	
		clickableEventListAdapter = new ClickableEventListAdapter(this, eventList,
						R.layout.list_item, new String[] { "index" }, new int[] { R.id.index }, vEvents);		
		
		lvEvent.setAdapter(clickableEventListAdapter);
		eventArea.addView(lvEvent);	
		
		// The roadside list is rebuilt on every general refresh, so both lists always reflect the
		// same reader run.
		setRoadsideListView();
	}	
	
	/*
	 * setRoadsideListView: Show roadside monitoring list
	 * 
	 */
	private void setRoadsideListView() {
		eventAreaRoadside.removeAllViews();
				
	    ArrayList<HashMap<String, String>> eventList = new ArrayList<HashMap<String, String>>();  
	    int numEvents = AirPollutionData.vRoadsideData.size();
	    for (int i=0; i<numEvents; i++) {
				HashMap<String, String> map = new HashMap<String, String>();			
				map.put("index", AirPollutionData.vRoadsideData.get(i).eventIndex);
				eventList.add(map);
	    }	
	    // Unlike the general list, this adapter is handed the shared
	    // AirPollutionData.vRoadsideData itself, not a copy.
	    ClickableEventListAdapter roadSideListAdapter = new ClickableEventListAdapter(this, eventList,
				R.layout.list_item, new String[] { "index" }, new int[] { R.id.index }, AirPollutionData.vRoadsideData);		
		
	    lvEventRoadside.setAdapter(roadSideListAdapter);
	    eventAreaRoadside.addView(lvEventRoadside);
	}	
	
	/*
	 * getEvents: Get monitoring data from data store 
	 * 
	 */
	private void getEvents() {	
		// Cleared first so repeated refreshes do not append duplicate rows.
		vEvents.clear();			
		// Locked so a reader's worker does not change the list halfway through the copy.
		synchronized (AirPollutionData.vGeneralData) {
			for (int i=0; i<AirPollutionData.vGeneralData.size(); i++) {
				vEvents.add(AirPollutionData.vGeneralData.get(i));
			}
		}							
	}
	
	/*
	 * getWeatherHTML: Invoke AirPollutionReader Service
	 * 
	 */
	public void getWeatherHTML() {
		// The service reads on a worker thread and posts REC_REDRAW to myHandler when done.
		Intent intent = new Intent(this, AirPollutionReader.class);
		startService(intent);
	}
	
	/*
	 * showHelp : Help button action 
	 * 
	 */
	public void showHelp(View v) {
		Intent intent = new Intent(this, AirPollutionHelp.class);
		startActivity(intent);		
	}
	
	/**********************************************************************************************************
	 * Retrieve saved application information
	 * 
	 */
	public void getPref() {
		SharedPreferences applicationPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		// Default 1 applies when nothing is saved. The reader treats 0 as English, 1 as the _chn
		// tables and anything else as the _sch tables.
		Global.language = applicationPrefs.getInt("language", 1);			
	}
	
	/**********************************************************************************************************
	 * Use Message Handler to receive messages from services that are running on separate 
	 * threads and then to redraw
	 * 
	 * 
	 */
    class MyHandler extends Handler { 
        @Override
        public void handleMessage(Message msg) {             
        	Log.v(TAG, "rec msg " + msg.what);
        	switch(msg.what) {
        	// REC_REDRAW is the only code sent, by AirPollutionReader.sendRedrawMsg.
        	case Global.REC_REDRAW:
        		// Only AQHI_YES, meaning the station table was reached, redraws. NA or NO
        		// leaves the previous lists on screen.
        		if (AirPollutionData.Aqhi_State == AirPollutionData.AQHI_YES) {
        			setListView();
        		}
        		else if (AirPollutionData.Aqhi_State == AirPollutionData.AQHI_NO) {
        		}
        	    // Stopped after every result, whatever the state, since the reader returns
        	    // START_STICKY.
        	    stopService(new Intent(AirPollutionActivity.this, AirPollutionReader.class));    
    			break;
    		}
    		super.handleMessage(msg);
        }
    }  // MyHandler	    
	
}
