/*
 * Shows a fixed legend of the AQHI scale, pairing each level from 1 to 11 with its health-risk
 * label. onCreate finds the text views, loads the saved language into Global.language, then fills
 * every label through Util.selLang with English, traditional and simplified Chinese texts; it
 * fetches no data.
 */
package com.velmerix.weatherwidget3;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.widget.TextView;

/*
 * AirPollutionHelp Class: Help information screen
 */
public class AirPollutionHelp extends Activity {
	
	private static final String TAG = "AirPollutionHelp";
	private static int m_scrnWidth = 0;
	private static int m_scrnHeight = 0;
	
    /**
     * The eleven scale views hold levels 1 to 11, in the same order as AirPollutionData.aRisk from
     * index 1.
     */
    TextView tvHeading;
    TextView tvIndex;
    TextView tvScale;
    TextView tvScale1;
    TextView tvScale2;
    TextView tvScale3;
    TextView tvScale4;
    TextView tvScale5;
    TextView tvScale6;
    TextView tvScale7;
    TextView tvScale8;    
    TextView tvScale9;    
    TextView tvScale10;    
    TextView tvScale11;    
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
	    // Must run before setContentView, since Android rejects window features requested after
	    // content is added.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    Display display = getWindowManager().getDefaultDisplay(); 
	    m_scrnHeight = display.getHeight();  
	    m_scrnWidth = display.getWidth();
							
		setContentView(R.layout.airpollutionhelp);			
		
		// getView must run first, because initDisplay writes into the views it looks up; getPref
		// runs before initDisplay so Global.language is set when the texts are chosen.
		getView();
		getPref();		
		initDisplay();			
	}
	
	/*
	 * getView: Initialize display
	 * 
	 */
	private void getView() {						   
	    // These ids must exist in the airpollutionhelp layout, or findViewById returns null and
	    // initDisplay fails.
	    tvHeading = (TextView) findViewById(R.id.tvHeading);
	    tvIndex = (TextView) findViewById(R.id.tvIndex);	
	    tvScale = (TextView) findViewById(R.id.tvScale);	
	    tvScale1 = (TextView) findViewById(R.id.tvScale1);	
	    tvScale2 = (TextView) findViewById(R.id.tvScale2);	
	    tvScale3 = (TextView) findViewById(R.id.tvScale3);	
	    tvScale4 = (TextView) findViewById(R.id.tvScale4);	
	    tvScale5 = (TextView) findViewById(R.id.tvScale5);	
	    tvScale6 = (TextView) findViewById(R.id.tvScale6);	
	    tvScale7 = (TextView) findViewById(R.id.tvScale7);	
	    tvScale8 = (TextView) findViewById(R.id.tvScale8);	
	    tvScale9 = (TextView) findViewById(R.id.tvScale9);	
	    tvScale10 = (TextView) findViewById(R.id.tvScale10);	
	    tvScale11 = (TextView) findViewById(R.id.tvScale11);						
	}	
	
	/*
	 * initDisplay: Initialise display
	 * 
	 */
	private void initDisplay() {			
		tvHeading.setText(Util.selLang("Air Quality Health Index", "空氣質素健康指數", "空气质素健康指数"));	
		tvIndex.setText(Util.selLang("AQHI Scale", "空氣質素健康指數", "空气质素健康指数"));			
		tvScale.setText(Util.selLang("Health Risk", "健康風險級別", "健康风险级别"));			
		tvScale1.setText(Util.selLang("Low", "低", "低"));	
		tvScale2.setText(Util.selLang("Low", "低", "低"));	
		tvScale3.setText(Util.selLang("Low", "低", "低"));	
		tvScale4.setText(Util.selLang("Moderate", "中", "中"));	
		tvScale5.setText(Util.selLang("Moderate", "中", "中"));	
		tvScale6.setText(Util.selLang("Moderate", "中", "中"));	
		tvScale7.setText(Util.selLang("High", "高", "高"));	
		tvScale8.setText(Util.selLang("Very High", "甚高", "甚高"));
		tvScale9.setText(Util.selLang("Very High", "甚高", "甚高"));
		tvScale10.setText(Util.selLang("Very High", "甚高", "甚高"));
		tvScale11.setText(Util.selLang("Serious", "嚴重", "严重"));												
	}		
		
	/**********************************************************************************************************
	 * Retrieve saved application information
	 * 
	 */
	public void getPref() {
		// Reads the same myPrefs file and key as the other screens and the reader service;
		// language 1 is used when none is saved.
		SharedPreferences applicationPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		Global.language = applicationPrefs.getInt("language", 1);			
	}
	
}
