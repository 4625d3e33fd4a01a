/*
 * Settings screen that lets the user choose a display language and one of four widget colour
 * options, kept in the private preferences file "myPrefs". onCreate reads the stored values first,
 * then looks up the views, then checks the matching radio buttons and sets the label texts. Saving
 * copies the checked language into the shared Global.language field, writes all settings back,
 * starts the WeatherReader service and closes the screen; cancelling closes it without saving.
 */
package com.velmerix.weatherwidget3;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

public class SetColor extends Activity {
	private static final String TAG = "SetColor";
	Button btnCancel;
	Button btnFinish;
	RadioButton langChnRBtn;
	RadioButton langEngRBtn;
	RadioButton langSchRBtn;
	RadioButton widgetRbtn1;
	RadioButton widgetRbtn2;
	RadioButton widgetRbtn3;
	RadioButton widgetRbtn4;
	TextView tvWidgetColorLabel;
	TextView tvSettingLabel;
	int colorDate=0;
	int colorTemp= 0;
	int colorWidget=0;	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setcolor);
        // Preferences must be read before initDisplay, which checks buttons from colorWidget and
        // Global.language; getView must also run first, since initDisplay uses the view fields it
        // fills.
        getPref();
        getView();
        initDisplay();
    }

	public void getView() {
		widgetRbtn1 = (RadioButton)findViewById(R.id.widgetColor1RBtn);	
		widgetRbtn2 = (RadioButton)findViewById(R.id.widgetColor2RBtn);
		widgetRbtn3 = (RadioButton)findViewById(R.id.widgetColor3RBtn);
		widgetRbtn4 = (RadioButton)findViewById(R.id.widgetColor4RBtn);
		langEngRBtn = (RadioButton)findViewById(R.id.langEngRBtn);
		langChnRBtn = (RadioButton)findViewById(R.id.langChnRBtn);
		langSchRBtn = (RadioButton)findViewById(R.id.langSchRBtn);

		tvWidgetColorLabel = (TextView)findViewById(R.id.tvWidgetColorLabel);
		tvSettingLabel = (TextView)findViewById(R.id.tvSettingLabel);
		
		btnFinish = (Button)findViewById(R.id.btnFinish);	
		btnCancel = (Button)findViewById(R.id.btnCancel);
	}

	public void initDisplay() {
		// Any language value other than ENG or CHN, including one never saved, falls through to
		// the SCH labels and button.
		if (Global.language == Global.ENG)
		{
			langEngRBtn.setChecked(true);
			showEngDisp();
		} else if (Global.language == Global.CHN) {
			langChnRBtn.setChecked(true);
			showChnDisp();
		} else {
			langSchRBtn.setChecked(true);
			showSchDisp();
		}
		
		// A stored colour outside 1 to 4 leaves every colour button unchecked.
		if (colorWidget == 1) {
			widgetRbtn1.setChecked(true);
		} else if (colorWidget == 2) {
			widgetRbtn2.setChecked(true);
		} else if (colorWidget == 3) {
			widgetRbtn3.setChecked(true);
		} else if (colorWidget == 4) {
			widgetRbtn4.setChecked(true);
		}
	}
	
	/**
	 * Click handler whose tapped view is unused. If no colour button is checked, colorWidget keeps
	 * the value loaded from preferences.
	 */
	public void doFinish(View target){
		// set the display language		
		if (langEngRBtn.isChecked())
			Global.language = Global.ENG;
		else if (langChnRBtn.isChecked())
			Global.language = Global.CHN;
		else 
			Global.language = Global.SCH;

		// set the widget color		
		if (widgetRbtn1.isChecked())
			colorWidget = 1;
		else if (widgetRbtn2.isChecked())
			colorWidget = 2;
		else if (widgetRbtn3.isChecked())
			colorWidget = 3;
		else if (widgetRbtn4.isChecked())
			colorWidget = 4;

		// commit() writes synchronously, so the preferences already hold the new values when the
		// WeatherReader service is started below.
		storePref();
		
		// refresh weather feed
		getWeatherHTML();
		finish();
	}

	public void doCancel(View target) {
		finish();
	}

    public void getPref() {    	
        SharedPreferences  myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
        // colorDate and colorTemp are never changed on this screen; they are loaded only so
        // storePref writes them back unchanged. Missing keys fall back to 1, 2, 1 and language 1.
        this.colorDate = myPrefs.getInt("colordate", 1);  
        this.colorTemp = myPrefs.getInt("colortemp", 2);
        this.colorWidget = myPrefs.getInt("colorwidget", 1);
        Global.language = myPrefs.getInt("language", 1);
    }
	
	/**
	 * These handlers only relabel the screen in the tapped language; Global.language itself
	 * changes only in doFinish.
	 */
	public void showEng(View target) {
		showEngDisp();
	}
	
	public void showChn(View target) {
		showChnDisp();
	}
	
	public void showSch(View target) {
		showSchDisp();
	}
	
	private void showEngDisp() {
		tvSettingLabel.setText("Settings");
		tvWidgetColorLabel.setText("Widget Color");
		btnFinish.setText("Save");
		btnCancel.setText("Cancel");
	}
	
	private void showChnDisp() {
		tvSettingLabel.setText("\u8a2d\u7f6e");
		tvWidgetColorLabel.setText("\u90e8\u4ef6\u984f\u8272");
		btnFinish.setText("\u5132\u5b58");
		btnCancel.setText("\u53d6\u6d88"); //Cancel in chinese		
	}
	
	private void showSchDisp() {
		tvSettingLabel.setText("\u8bbe\u7f6e");
		tvWidgetColorLabel.setText("\u90e8\u4ef6\u989c\u8272");
		btnFinish.setText("\u50a8\u5b58");
		btnCancel.setText("\u53d6\u6d88"); //Cancel in chinese		
	}
	
	public void storePref() {
		SharedPreferences myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = myPrefs.edit();
		editor.putInt("colordate", this.colorDate);
		editor.putInt("colortemp", this.colorTemp);
		editor.putInt("colorwidget", this.colorWidget);
		editor.putInt("language", Global.language);

		editor.commit();
	}
	
	public void getWeatherHTML() {
		// startService returns at once, so finish() runs without waiting for the service.
		Intent i = new Intent(this, WeatherReader.class);
		startService(i);
	}
	
}
