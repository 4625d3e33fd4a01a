/*
 * Shows a per-region list of world city weather. On create it restores the saved language and
 * region, labels the screen, starts the WorldReader service and selects the saved region. The list
 * is built from the static WorldData vectors. A REC_REDRAW message on the static myHandler
 * rebuilds the list and stops WorldReader. A new region choice is stored in mRegion, drawn at once
 * and saved to the myPrefs preferences.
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class WorldActivity extends Activity{

	private final static String TAG = "WorldActivity";
	private static int m_scrnHeight;
	private static int m_scrnWidth;
	/**
	 * Static so code outside the activity can post to the current screen. It is set in onCreate
	 * and cleared in onDestroy, so a sender must check for null.
	 */
	public static MyHandler myHandler = null;
	
	LinearLayout eventArea; 
	ListView lvEvent;
	TextView tvHeading;
	TextView tvEmpty;
	TextView tvLocation;
	TextView tvTemp;
	TextView tvWeather;
	Spinner spinnerRegion;
	/**
	 * Region index 0 to 5. Any value above 4 falls through to vWeatherData5 in setListView.
	 */
	int mRegion = 0;
	WorldEventListAdapter eventListAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		Display display = getWindowManager().getDefaultDisplay();
	    m_scrnHeight = display.getHeight();
	    m_scrnWidth = display.getWidth();
	    setContentView(R.layout.world);
	    // Created before the service start below, so a REC_REDRAW has a handler to reach.
	    myHandler = new MyHandler();
	    getView();
	    // Must run before createSpinnerRegion, which picks its arrays by Global.language, and
	    // before setSelection, which uses the restored mRegion.
	    getPref();
	    createSpinnerRegion(Global.language);
	    initDisplay();
		getWeatherHTML();
		// Fires the selection listener, which draws the list for the restored region and stores it
		// back.
		spinnerRegion.setSelection(mRegion);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The reader posts only to a live screen's handler.
		myHandler = null;
	}
	
	private void getView() {
		eventArea = (LinearLayout)findViewById(R.id.eventArea);
		// Built in code rather than taken from the layout, so setListView can swap it with tvEmpty
		// inside eventArea.
		lvEvent = new ListView(this);
		lvEvent.setDividerHeight(1);
		TextView footerView = new TextView(this);
		footerView.setBackgroundColor(Color.WHITE);
		footerView.setLines(0);
		TextView footerView1 = new TextView(this);
		footerView1.setBackgroundColor(Color.WHITE);
		footerView1.setLines(1);
		// Two white footers, a zero-line selectable one and a one-line unselectable one, leave
		// blank space under the last city.
		lvEvent.addFooterView(footerView,null,true);
		lvEvent.addFooterView(footerView1,null,false);	
		lvEvent.setFooterDividersEnabled(true);
		tvHeading = (TextView)findViewById(R.id.tvHeading);
		tvLocation = (TextView)findViewById(R.id.tvLocation);
		tvTemp = (TextView)findViewById(R.id.tvTemp);
		tvWeather = (TextView)findViewById(R.id.tvWeather);
		tvEmpty = (TextView)findViewById(R.id.tvEmpty);
		spinnerRegion = (Spinner)findViewById(R.id.spinnerRegion);
	}
	
	private void initDisplay() {
		tvHeading.setText(Util.selLang("World Cities Weather","\u4e16\u754c\u57ce\u5e02\u5929\u6c23","\u4e16\u754c\u57ce\u5e02\u5929\u6c14"));
		tvLocation.setText(Util.selLang("City","\u57ce\u5e02","\u57ce\u5e02"));
		tvTemp.setText(Util.selLang("Temperature","\u6e29\u5ea6","\u6e29\u5ea6"));
		tvWeather.setText(Util.selLang("Weather","\u5929\u6c23","\u5929\u6c14"));
	}
	
	/**
	 * Rebuilds eventArea from scratch. It shows tvEmpty when the availability flag is false or the
	 * region's list is empty, and otherwise shows lvEvent with a new adapter. The adapter gets a
	 * clone of the region's vector, so later changes to the list do not reach it. The clone is
	 * shallow, so the items themselves are still shared with WorldData.
	 */
	private synchronized void setListView() {
		Log.v(TAG,"setListView "+WorldData.bWeatherAvail+","+mRegion);
		// Clearing first keeps tvEmpty or lvEvent from being added a second time, since a view may
		// have only one parent.
		eventArea.removeAllViews();
		if(WorldData.bWeatherAvail==false) {
			eventArea.addView(tvEmpty);
		} else {
			String location;
			ArrayList<HashMap<String,String>> eventList = 
				new ArrayList<HashMap<String,String>>();
			Vector<WorldEventItem> vWeatherData = new Vector<WorldEventItem>();
			if(mRegion==0) {
				vWeatherData = (Vector<WorldEventItem>)WorldData.vWeatherData0.clone();
			} else if(mRegion==1) {
				vWeatherData = (Vector<WorldEventItem>)WorldData.vWeatherData1.clone();
			} else if(mRegion==2) {
				vWeatherData = (Vector<WorldEventItem>)WorldData.vWeatherData2.clone();
			} else if(mRegion==3) {
				vWeatherData = (Vector<WorldEventItem>)WorldData.vWeatherData3.clone();
			} else if(mRegion==4) {
				vWeatherData = (Vector<WorldEventItem>)WorldData.vWeatherData4.clone();
			} else {
				vWeatherData = (Vector<WorldEventItem>)WorldData.vWeatherData5.clone();
			}
			int numEvents = vWeatherData.size();
			if(numEvents==0) {
				eventArea.addView(tvEmpty);
			} else {
				// Only the location goes into the maps. The adapter reads temperature, weather and
				// image from vWeatherData by position, so both must stay index-aligned.
				for(int i=0;i<numEvents;i++) {
					HashMap<String,String> map = new HashMap<String,String>();
					location = vWeatherData.get(i).eventLocation;
					map.put("location", location);
					eventList.add(map);
				}
				Log.v(TAG,"setListView new Adapter");
				eventListAdapter = new WorldEventListAdapter(this, eventList,
						R.layout.world_list_item,
						new String[] {"location"},
						new int[] {R.id.location},
						vWeatherData);
				lvEvent.setAdapter(eventListAdapter);
				eventArea.addView(lvEvent);
			}
		}
	}
	
	/**
	 * Languages 0 and 1 pick their own region arrays, and any other value picks the third. The
	 * prompt tests 0, then 2, then else, so language 1 and any unknown value share the last
	 * prompt.
	 */
	public void createSpinnerRegion(int defaultLang) {
		int regionArray;
		if(defaultLang==0) regionArray = R.array.region;
		else if(defaultLang==1) regionArray = R.array.region_chn;
		else regionArray = R.array.region_sch;
		ArrayAdapter<CharSequence> adapter = 
			ArrayAdapter.createFromResource(this,
							regionArray, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerRegion.setAdapter(adapter);
		if(defaultLang==0) {
			spinnerRegion.setPrompt("Select Region");
		} else if(defaultLang==2) {
			spinnerRegion.setPrompt("\u9009\u62e9\u5730\u533a");
		} else {
			spinnerRegion.setPrompt("\u9078\u64c7\u5730\u5340");
		}
		spinnerRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner position is used directly as the region index.
				mRegion = position;
				setListView();
				storePref();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
	}
	
	public void getWeatherHTML(){
		Intent intent = new Intent(this, WorldReader.class);
		startService(intent);
	}
	
	public void getPref() {
		SharedPreferences myPrefs = 
			getSharedPreferences("myPrefs", MODE_PRIVATE);
		// Defaults to language 1 and region 0 when nothing is saved. The language is written into
		// the shared Global.language.
		Global.language = myPrefs.getInt("language", 1);
		mRegion = myPrefs.getInt("region", 0);
	}
	
	public void storePref() {
		SharedPreferences myPrefs = 
			getSharedPreferences("myPrefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = myPrefs.edit();
		editor.putInt("region", mRegion);
		// Writes synchronously on the UI thread, and the returned success flag is ignored.
		editor.commit();
	}
	
	/*
	 * Handler
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Log.v(TAG, "rec msg "+msg.what);
			switch(msg.what) {
				// REC_REDRAW redraws the list from WorldData and stops WorldReader. Other codes are
				// ignored.
				case Global.REC_REDRAW:
					setListView();
				    // Stops the reader once its result has been drawn.
				    stopService(new Intent(WorldActivity.this,WorldReader.class));
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}

}
