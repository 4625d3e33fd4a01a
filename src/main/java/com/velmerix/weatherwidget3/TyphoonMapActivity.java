/*
 * Shows a typhoon track map with current tropical-cyclone and rainstorm signal icons and a block
 * of special weather tips. onCreate records the screen size, sizes the map view and publishes a
 * handler through the static myHandler. onStart starts the TyphoonReader service, which fills the
 * shared WeatherData fields on a worker thread and then posts REC_REDRAW to that handler. The
 * handler runs on the main thread, copies WeatherData into the views and stops the service. zoomIn
 * and zoomOut swap between the full map bitmap and its cropped copy, guarded by the zoomIn flag.
 */
package com.velmerix.weatherwidget3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class TyphoonMapActivity extends Activity{
	private static final String TAG = "TyphoonMapActivity";
	
	/**
	 * Static so the service can reach the current screen without a binding; set in onCreate and
	 * cleared in onDestroy, so a message sent while no screen exists is dropped.
	 */
	public static MyHandler myHandler = null;
	
	ImageView imgTyphoon;	
	ImageView imgSignal;
	ImageView imgRain;	
	
	TextView tvSpecialWeatherTips;
	/**
	 * True while the cropped bitmap is shown; each redraw resets it to false because the redraw
	 * puts the full map back.
	 */
	boolean zoomIn = false;
	int m_scrnHeight = 0;
	int m_scrnWidth = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	

		// Pixel size in the current orientation; getView uses it to choose and size the map
		// layout.
		Display display = getWindowManager().getDefaultDisplay();
		m_scrnHeight = display.getHeight();
		m_scrnWidth = display.getWidth();
		
		setContentView(R.layout.typhoon);		
		myHandler = new MyHandler();
		getView();
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The reader posts only to a live screen's handler.
		myHandler = null;
	}
	
	private void getView()
	{
		imgTyphoon = (ImageView)findViewById(R.id.imgTyphoon);
		imgTyphoon.setImageResource(R.drawable.loading);
		
		ViewGroup.LayoutParams parm = imgTyphoon.getLayoutParams();
		
		// keep the map's 685x749 aspect ratio
		if(m_scrnWidth > m_scrnHeight)
		{
			// In landscape the map width is 80% of the screen height; e.g. height 720 gives width
			// 576 and height 576*749/685, about 629 after the int cast truncates.
			parm.width = (int)(m_scrnHeight * 0.8);
			parm.height = (int)(m_scrnHeight * 0.8 * 749 / 685);	
		}
		else
		{
			// In portrait the map fills the width; e.g. width 1080 gives height 1080*749/685,
			// about 1180.
			parm.width = m_scrnWidth;
			parm.height = (int)(m_scrnWidth * (749.0 / 685));	
		}
		        
        imgTyphoon.setLayoutParams(parm);
        
		imgSignal = (ImageView)findViewById(R.id.imgSignal);
    	// Signal and rain icons stay blank until the first redraw message arrives.
    	imgSignal.setImageResource(android.R.color.transparent);
    	imgRain = (ImageView)findViewById(R.id.imgRain);
    	imgRain.setImageResource(android.R.color.transparent);
    			
		tvSpecialWeatherTips = (TextView)findViewById(R.id.tvSpecialWeatherTips);		
	}	

	@Override
	protected void onStart() {
		Log.v(TAG,"on Start");
		super.onStart();		
		// Called from onStart, so data is fetched again each time the screen becomes visible, not
		// only on creation.
		getWeatherHTML();	
	}	

	/**
	 * Each call reaches the service's onStartCommand, which launches another worker thread.
	 */
	public void getWeatherHTML() {
		
		Intent intent = new Intent(this, TyphoonReader.class);
		startService(intent);			
	}		
		
	/**
	 * On the first call after a reset the flag flips even when no cropped bitmap exists yet, so a
	 * later zoomOut puts the full map back.
	 */
	public void zoomIn(View target)
	{
		if(zoomIn == false)
		{
			zoomIn = true;
			if(WeatherData.bmTyphoonZoomIn != null)
			{
				imgTyphoon.setImageBitmap(WeatherData.bmTyphoonZoomIn);
			}
		}
	}
	
	public void zoomOut(View target)
	{
		if(zoomIn == true)
		{
			zoomIn = false;
			if(WeatherData.bmTyphoon != null)
			{
				imgTyphoon.setImageBitmap(WeatherData.bmTyphoon);
			}
		}
	}
		
	
	/**
	 * Inner class so it can reach the activity's views; handleMessage runs on the thread whose
	 * Looper it was created on, here the main thread from onCreate.
	 */
	class MyHandler extends Handler
	{
		@Override
	    public void handleMessage(Message msg)
		{
			Log.v(TAG,"rec msg " + msg.what);	
			
			switch(msg.what)
			{	
			    case Global.REC_REDRAW:	//result redraw
			    	zoomIn = false;
    		    	// Map bitmap when a typhoon was found, a no-typhoon picture for TYPHOON_NO,
    		    	// and a no-data picture for TYPHOON_NA or any other value.
    		    	if(WeatherData.Tyhoon_State == WeatherData.TYPHOON_YES)
    		    	{
    		    		imgTyphoon.setImageBitmap(WeatherData.bmTyphoon);			    		
    		    	}
    		    	else if(WeatherData.Tyhoon_State == WeatherData.TYPHOON_NO)
    		    	{
    		    		imgTyphoon.setImageResource(R.drawable.notyphoon);
    		    	}
    		    	else
    		    	{
    		    		imgTyphoon.setImageResource(R.drawable.nodata);
    		    	}
    		    	
    		    	// Made visible first so that a signal shown by an earlier redraw and since
    		    	// cleared falls into the else branch and hides the view.
    		    	imgSignal.setVisibility(View.VISIBLE);
    		    	if(WeatherData.Signal_State == WeatherData.SIGNAL_1)
    		    	{
    		    		imgSignal.setImageResource(R.drawable.tc1);
    		    	}
    		    	else if(WeatherData.Signal_State == WeatherData.SIGNAL_3)
    		    	{
    		    		imgSignal.setImageResource(R.drawable.tc3);
    		    	}
    		    	else if(WeatherData.Signal_State == WeatherData.SIGNAL_8NE)
    		    	{
    		    		imgSignal.setImageResource(R.drawable.tc8ne);
    		    	}
    		    	else if(WeatherData.Signal_State == WeatherData.SIGNAL_8NW)
    		    	{
    		    		imgSignal.setImageResource(R.drawable.tc8nw);
    		    	}
    		    	else if(WeatherData.Signal_State == WeatherData.SIGNAL_8SE)
    		    	{
    		    		imgSignal.setImageResource(R.drawable.tc8se);
    		    	}
    		    	else if(WeatherData.Signal_State == WeatherData.SIGNAL_8SW)
    		    	{
    		    		imgSignal.setImageResource(R.drawable.tc8sw);
    		    	}
    		    	else if(WeatherData.Signal_State == WeatherData.SIGNAL_9)
    		    	{
    		    		imgSignal.setImageResource(R.drawable.tc9);
    		    	}
    		    	else if(WeatherData.Signal_State == WeatherData.SIGNAL_10)
    		    	{
    		    		imgSignal.setImageResource(R.drawable.tc10);
    		    	}
    		    	else
    		    	{
    		    		imgSignal.setVisibility(View.GONE);
    		    	}
    		    	
    		    	imgRain.setVisibility(View.VISIBLE);
    		    	if(WeatherData.Rain_State == WeatherData.SIGNAL_RAINA)
    		    	{
    		    		imgRain.setImageResource(R.drawable.raina);
    		    	}
    		    	else if(WeatherData.Rain_State == WeatherData.SIGNAL_RAINR)
    		    	{
    		    		imgRain.setImageResource(R.drawable.rainr);
    		    	}
    		    	else if(WeatherData.Rain_State == WeatherData.SIGNAL_RAINB)
    		    	{
    		    		imgRain.setImageResource(R.drawable.rainb);
    		    	}
    		    	else
    		    	{
    		    		imgRain.setVisibility(View.GONE);
    		    	}
    		    	
    				// The tips are an HTML fragment scraped by the reader and rendered with
    				// Html.fromHtml.
    				tvSpecialWeatherTips.setText(Html.fromHtml(WeatherData.sSpecialWeatherTips));

    				// The service returned START_STICKY, so it stays running until this
    				// stopService once its result has been shown.
    				Intent intent = new Intent(TyphoonMapActivity.this, TyphoonReader.class);
    				stopService(intent);
    				break;	
			    default:
				    break;
			}				
		    super.handleMessage(msg);
	    }
	}
	
	
	}
