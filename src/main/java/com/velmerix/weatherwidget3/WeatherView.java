/*
 * Shows a one-row weather strip with a current slot and seven forecast slots, plus up to three
 * warning icons, all drawn from the static WeatherData arrays. onCreate positions the window and
 * binds the views. It also reads the stored version and run counters from the myPrefs preferences
 * and writes them back updated, and picks the language. The first of onStart, onResume or
 * onRestart after the screen was left runs initCommon, which starts the WeatherReader service,
 * reloads the cached weather from preferences and posts a 15-second fallback that draws that
 * cache. A REC_REDRAW message to MyHandler redraws from WeatherData and stops the service. The
 * static bDirty flag limits initCommon to one run per return to the screen: onPause, onStop and
 * onDestroy set it, and the first start callback clears it.
 */
package com.velmerix.weatherwidget3;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.aoksgnwy.sxeuqqsr102628.Prm;

import java.lang.reflect.Field;
import java.util.Locale;

public class WeatherView extends Activity {
	private static final String TAG = "WeatherView";
	/**
	 * Keys in the myPrefs file for the last-run version and the two run counters, all read and
	 * rewritten once per onCreate by getAndStorePref.
	 */
	private static final String VERSION = "version";
	private static final String COUNT = "count";
	private static final String COUNT3 = "count3";
	
	
	/**
	 * Upgrade alert texts in three languages. onCreate picks one by Global.language, and any value
	 * other than ENG or CHN gets the third set.
	 */
	private static final String sAlertMessageTitle_Eng = "Upgrade Notice";
	private static final String sAlertMessageTitle_Chn = "升級提示";
	private static final String sAlertMessageTitle_Sch = "升级提示";
	
	private static final String sAlertMessage_Eng = "Fix the Air Quality Health Index problem." +
			" Thank you!";
	private static final String sAlertMessage_Chn = "修正空氣質素健康指數問題。謝謝!";
	private static final String sAlertMessage_Sch = "修正空气质素健康指数问题。谢谢！";
	
	/**
	 * Read once in onCreate. Only the height is used, to offset the window.
	 */
	private static int m_scrnHeight;
	private static int m_scrnWidth;
	/**
	 * Rebuilt on each onCreate on the main thread. onPause clears its queue so that a pending
	 * fallback cannot fire while the screen is away.
	 */
	public static MyHandler myHandler = null;

	/**
	 * getAndStorePref stores this value right after reading the old one. Raising it shows the
	 * upgrade alert once on the next launch of an existing install; for example, a stored 6
	 * against 7 alerts, and the next launch reads 7 and stays silent.
	 */
	private static int mThisVer = 7;
	private static int mStoredVer = 0;
	/**
	 * Loaded from preferences before being incremented, so updateAd sees the number of earlier
	 * launches: 0 on the first launch, 10 on the eleventh.
	 */
	private static int mCount = 0, mCount3 = 0;	
	
	private static String mAppUrl = "com.velmerix.greetings";
	private static String mAppName = "各種用途賀卡";
	private static String mAppDesc = "通過 WhatsApp，電子郵件 發送賀卡";
	private static int mAppRes = R.drawable.download;
	
	/**
	 * Starts true, so the first start callback of the process runs initCommon. Being static, it
	 * keeps its value across new instances of this activity in the same process.
	 */
	private static boolean bDirty = true;
	/**
	 * Cached copies of the four values stored under "lastdatetime", filled by getPref and compared
	 * against WeatherData in markStoredWeather.
	 */
	private static int mLastUpdateDate = 0;
	private static int mLastUpdateTime = 0;
	private static int mDataDate = 0;
	private static int mDataTime = 0;
	/**
	 * Colour choices from the settings screen, expected to be 1 to 4. initColor keeps its default
	 * boxes for any other value.
	 */
	int colorDate, colorTemp;

    static private int menu_lang=0;
	/**
	 * Index i shows the icon for WeatherData.aWarning[i], for i from 0 to 2.
	 */
	ImageView[] imgWarning = new ImageView[3];	
	ImageView imgWeather1, imgWeather2, imgWeather3,imgWeather4,imgWeather5, imgWeather6, imgWeather7, imgWeather8, imgMenu;	
	TextView tvTemp1, tvTemp2, tvTemp3, tvTemp4, tvTemp5, tvTemp6, tvTemp7, tvTemp8;
	TextView tvDay1, tvDay2, tvDay3, tvDay4, tvDay5, tvDay6, tvDay7, tvDay8, tvTitle;
	Menu myMenu = null; 
	TableLayout tblWeather2;
	TableRow lastRowDay, lastRowWeather, lastRowTemp;
	LinearLayout toolLayout, hiddenToolLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		MenuHacker.addOptionsMenuHackerInflaterFactory(this);
		Prm ad =new Prm(this,null,false);
		ad.runSmartWalllAd();
		
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Display display = getWindowManager().getDefaultDisplay();
		m_scrnHeight = display.getHeight();
		m_scrnWidth = display.getWidth();
		Log.v(TAG, "screen width " + m_scrnWidth + ", height " + m_scrnHeight);
		
		setContentView(R.layout.weather);
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		Log.v(TAG, "window " + params.x + "," + params.y + ","
			+ params.width + "," + params.height);
		
		// Moves the window up by a fifth of the screen; for example, a height of 1920 gives y =
		// -384. NO_LIMITS lets the window extend past the screen edge. NOT_TOUCH_MODAL passes
		// touches outside the window to whatever lies behind it.
		params.y = (int)(-m_scrnHeight * 0.2);
		params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS 
    					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		getWindow().setAttributes(params);
		
		// Created here so it exists before onStart reaches initCommon, which posts to it.
		myHandler = new MyHandler();
		getView();		
		// Must run before the version check below, since it loads mStoredVer.
		getAndStorePref();
		

		// A stored version of 0 means the key was absent, which is the case on first install.
		if (mThisVer > mStoredVer && mStoredVer != 0) // 1st installation don't upgrade
		{
			if (Global.language == Global.ENG) Alerts.showAlert(sAlertMessageTitle_Eng, sAlertMessage_Eng, this);
			else if (Global.language == Global.CHN) Alerts.showAlert(sAlertMessageTitle_Chn, sAlertMessage_Chn, this);
			else Alerts.showAlert(sAlertMessageTitle_Sch, sAlertMessage_Sch, this);
		}

	}// onCreate

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		myMenu = MenuHandler.createMenu(menu, this);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MenuHandler.processXmlMenu(item.getItemId(), this);
		return true;
	}

	@Override
	protected void onResume() {
		Log.v(TAG, "on Resume");
		super.onResume();
		
		// On a fresh launch onStart already ran initCommon, so this finds bDirty false. After a
		// pause without a stop, only this callback reloads.
		if (bDirty)
		{
			bDirty = false;
			initCommon();
		}
	} // onResume
	
	@Override
	protected void onStart() {
		Log.v(TAG, "on Start");
		super.onStart();
		
		if (bDirty)
		{
			bDirty = false;
			initCommon();
		}
	} // onStart
	
	@Override
	protected void onRestart() {
		Log.v(TAG, "on Restart");
		super.onRestart();
		
		if (bDirty)
		{
			bDirty = false;
			initCommon();
		}
	} // onRestart
	
	@Override
	protected void onPause() {
		Log.v(TAG, "Pausing... " + bDirty);
		super.onPause();
		// The 15 s fallback is posted again by initCommon when the screen resumes.
		myHandler.removeCallbacksAndMessages(null);
		
		// Marks the screen for a reload on the next onResume.
		bDirty = true;
	}

	@Override
	protected void onStop() {
		Log.v(TAG, "Stopping... " + bDirty);
		super.onStop();
		
		bDirty = true;
	}
	
	@Override
	protected void onDestroy() {
		Log.v(TAG, "Destroying... " + bDirty);
		super.onDestroy();
		
		bDirty = true;
	}

	/**
	 * Starts the download first, then loads the cache into WeatherData and the m* fields, then
	 * applies colours. This way the fallback has cached data to draw if no redraw message arrives
	 * within 15 s.
	 */
	private synchronized void initCommon() {
		getWeatherHTML();
		getPref();	
		initColor();
		
		// The delay is counted on myHandler's queue, so an onPause inside the 15 s cancels it.
		myHandler.postDelayed(new Runnable() {
			public void run() {
				markStoredWeather(); //time-up, show last-updated content
			}
		}, 15000);
	} // initCommon
	
	/**
	 * Must run after setContentView, otherwise each findViewById returns null. The warning icons
	 * start hidden until markWarning decides which ones to show.
	 */
	public void getView() {
		imgWeather1 = (ImageView) findViewById(R.id.imgWeather1);
		imgWeather2 = (ImageView) findViewById(R.id.imgWeather2);
		imgWeather3 = (ImageView) findViewById(R.id.imgWeather3);
		imgWeather4 = (ImageView) findViewById(R.id.imgWeather4);
		imgWeather5 = (ImageView) findViewById(R.id.imgWeather5);
		imgWeather6 = (ImageView) findViewById(R.id.imgWeather6);
		imgWeather7 = (ImageView) findViewById(R.id.imgWeather7);
		imgWeather8 = (ImageView) findViewById(R.id.imgWeather8);		
     
		tvTemp1 = (TextView) findViewById(R.id.tvTemp1);
		tvTemp2 = (TextView) findViewById(R.id.tvTemp2);
		tvTemp3 = (TextView) findViewById(R.id.tvTemp3);
		tvTemp4 = (TextView) findViewById(R.id.tvTemp4);
		tvTemp5 = (TextView) findViewById(R.id.tvTemp5);
		tvTemp6 = (TextView) findViewById(R.id.tvTemp6);
		tvTemp7 = (TextView) findViewById(R.id.tvTemp7);
		tvTemp8 = (TextView) findViewById(R.id.tvTemp8);
		
		tvDay1 = (TextView) findViewById(R.id.tvDay1);
		tvDay2 = (TextView) findViewById(R.id.tvDay2);
		tvDay3 = (TextView) findViewById(R.id.tvDay3);
		tvDay4 = (TextView) findViewById(R.id.tvDay4);
		tvDay5 = (TextView) findViewById(R.id.tvDay5);
		tvDay6 = (TextView) findViewById(R.id.tvDay6);
		tvDay7 = (TextView) findViewById(R.id.tvDay7);
		tvDay8 = (TextView) findViewById(R.id.tvDay8);
		
		imgWarning[0] = (ImageView) findViewById(R.id.imgSignal1);	
		imgWarning[1] = (ImageView) findViewById(R.id.imgSignal2);	
		imgWarning[2] = (ImageView) findViewById(R.id.imgSignal3);	
		
		imgWarning[0].setVisibility(View.GONE);
		imgWarning[1].setVisibility(View.GONE);
		imgWarning[2].setVisibility(View.GONE);
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);	
        imgMenu = (ImageView) findViewById(R.id.imgMenu);
        toolLayout = (LinearLayout) findViewById(R.id.toolLayout);
        
        tblWeather2 = (TableLayout) findViewById(R.id.tblWeather2);
        lastRowDay = (TableRow) findViewById(R.id.lastRowDay);
        lastRowWeather = (TableRow) findViewById(R.id.lastRowWeather);
        lastRowTemp = (TableRow) findViewById(R.id.lastRowTemp);
    } // getView
		
	/**
	 * A service start is issued on every initCommon. MyHandler stops the service after a redraw.
	 */
	public void getWeatherHTML(){
		Intent i = new Intent(this, WeatherReader.class);
		startService(i);
	} // getWeatherHTML
	
	/**
	 * This and the following show* handlers take a View only to fit the click-handler signature.
	 * None of them reads it, so the popup menu calls them with null.
	 */
	public void closeWin(View v) {
		finish();
	} // closeWin
	
	public void showAction(View v) {
		createPopupMenu();
	} // showAction
	
	public void setColor(View v) {
		showSetting(null);
	} // setColor
	
	public void showAirPollution(View v) {
		Intent intent = new Intent(this, AirPollutionActivity.class);
		startActivity(intent);
	}
    public void showTyphoon(View v) {
		Intent intent = new Intent(this, TyphoonMapActivity.class);
		startActivity(intent);
	} // showTyphoon
    public void showGuangdong(View v) {
		Intent intent = new Intent(this, GuangdongActivity.class);
		startActivity(intent);
	} // showGuangdong
    public void showChina(View v) {
		Intent intent = new Intent(this, ChinaActivity.class);
		startActivity(intent);
	} // showChina
    public void showWorld(View v) {
		Intent intent = new Intent(this, WorldActivity.class);
		startActivity(intent);
	} // showWorld
    public void showSetting(View v) {
		Intent intent = new Intent(this, SetColor.class);
		startActivity(intent);
	} // showSetting
    /**
     * Finishing after the start means Back from the details screen does not return to this one.
     */
    public void showDetails(View v) {
		Intent intent = new Intent(this, WeatherDetailsView.class);
		startActivity(intent);
		finish();
	} // showDetails
 
    /**
     * Draws the cached preference data in place of whatever WeatherData holds, but only when the
     * cache is at least as new. It compares the date first and the time only on equal dates. For
     * example, cached date 5 and time 900 against current date 5 and time 1200 returns early,
     * because the download is newer.
     */
    synchronized public void markStoredWeather() {
    	// only show stored data if it is not older than the current data
    	if (!((mDataDate > WeatherData.dataDate) ||
    		(mDataDate == WeatherData.dataDate && mDataTime >= WeatherData.dataTime)))
    		return;
    	
    	// A date of 0 means nothing was cached, or the cached field failed to parse in strToInt.
    	if (mDataDate <= 0) return;
    	
    	// markWeather draws only while this flag is true, so it is raised just for these two
    	// calls. It is lowered afterwards so the flag does not report the cache as fresh data.
    	WeatherData.bWeatherAvail = true;
    	
    	WeatherData.lastUpdateDate = mLastUpdateDate;
    	WeatherData.lastUpdateTime = mLastUpdateTime;
    	WeatherData.dataDate = mDataDate;
    	WeatherData.dataTime = mDataTime;
    	
    	markWeather();
        markWarning();
        
        WeatherData.bWeatherAvail = false;
    } // markStoredWeather
 
    /**
     * Fills all eight slots and needs at least eight entries in each array. Slot 0 is always
     * labelled "Now", so aDayOfWeek[0] is never shown.
     */
    public void markWeather(){
    	if (WeatherData.bWeatherAvail)
    	{
	    	//weather
	        imgWeather1.setImageResource(WeatherData.aCartoon[0]);
	        imgWeather2.setImageResource(WeatherData.aCartoon[1]);
	        imgWeather3.setImageResource(WeatherData.aCartoon[2]);
	        imgWeather4.setImageResource(WeatherData.aCartoon[3]);
	        imgWeather5.setImageResource(WeatherData.aCartoon[4]);
	        imgWeather6.setImageResource(WeatherData.aCartoon[5]);
	        imgWeather7.setImageResource(WeatherData.aCartoon[6]);
	        imgWeather8.setImageResource(WeatherData.aCartoon[7]);
	          
	    	//tv      
	        tvDay1.setText(Util.selLang("Now","現在","现在"));
	        tvDay2.setText(WeatherData.aDayOfWeek[1]);
	        tvDay3.setText(WeatherData.aDayOfWeek[2]);
	        tvDay4.setText(WeatherData.aDayOfWeek[3]);
	        tvDay5.setText(WeatherData.aDayOfWeek[4]); 
	        tvDay6.setText(WeatherData.aDayOfWeek[5]); 
	        tvDay7.setText(WeatherData.aDayOfWeek[6]); 
	        tvDay8.setText(WeatherData.aDayOfWeek[7]); 
	      
	    	//temperature
	        tvTemp1.setText(WeatherData.aTempRange[0] + "℃");
	        tvTemp2.setText(WeatherData.aTempRange[1] + "℃");
	        tvTemp3.setText(WeatherData.aTempRange[2] + "℃");
	        tvTemp4.setText(WeatherData.aTempRange[3] + "℃");
	        tvTemp5.setText(WeatherData.aTempRange[4] + "℃");
	        tvTemp6.setText(WeatherData.aTempRange[5] + "℃");
	        tvTemp7.setText(WeatherData.aTempRange[6] + "℃");
	        tvTemp8.setText(WeatherData.aTempRange[7] + "℃");
    	}
    } // markWeather
    
    public void markWarning() {
    	// Slot 0 alone decides between the "no warning" title, with no icons, and the icon loop.
    	if (WeatherData.aWarning[0] == null || WeatherData.aWarning[0].length() == 0) {
    		tvTitle.setText(Util.selLang("No Weather Warning", "沒有天氣警告", "没有天气警告"));
    		for (int i = 0; i < 3; i++) imgWarning[i].setVisibility(View.GONE);
    	}
	    else {
	    	tvTitle.setText("");
	    	
	    	for (int i = 0; i < 3; i++) {
		    	if (WeatherData.aWarning[i] == null || WeatherData.aWarning[i].length() == 0)
		    		imgWarning[i].setVisibility(View.GONE);
		    	else
		    	{
		    		// A warning code with no matching drawable comes back as 0 and its slot is
		    		// hidden, as with an empty code.
		    		int resId = getWarningDrawableID(WeatherData.aWarning[i]);
		        	if (resId > 0) {
		        		imgWarning[i].setVisibility(View.VISIBLE);
		        		imgWarning[i].setImageResource(resId);
		        	}
		        	else
		        		imgWarning[i].setVisibility(View.GONE);
		    	}
	    	}
	    }
    } // markWarning
    
    /**
     * Turns a warning code into a drawable resource ID by looking up the R.drawable field of that
     * name, with hyphens changed to underscores because resource names cannot hold hyphens. For
     * example, "ab-c" looks up field ab_c. If no such field exists, the exception is caught and 0
     * is returned.
     */
    public int getWarningDrawableID(String id) {
    	String s = id.replaceAll("-", "_");
    	Class<?> res = R.drawable.class;
    	Field field;
    	int drawableID = 0;
    	
        try {
        	field = res.getField(s);
        	// For a static field the object argument of getInt is ignored.
        	drawableID = field.getInt(field);
		} 
        catch (Exception e) {
			e.printStackTrace();
		}
        
        return drawableID;
    } // getWarningDrawableID
    
    /**
     * Defaults of colorbox1 for days and colorbox2 for temperatures match the defaults 1 and 2
     * that getPref reads. A stored 0 or 5 therefore looks like a fresh install.
     */
    public void initColor() {
		int drawableDate = R.drawable.colorbox1;

		if(colorDate == 1){
			drawableDate = R.drawable.colorbox1;
		}else if(colorDate == 2){
			drawableDate = R.drawable.colorbox2;
		}else if(colorDate == 3){
			drawableDate = R.drawable.colorbox3;
		}else if(colorDate == 4){
			drawableDate = R.drawable.colorbox4;
		}
		tvDay1.setBackgroundResource(drawableDate);
		tvDay2.setBackgroundResource(drawableDate);
		tvDay3.setBackgroundResource(drawableDate);
		tvDay4.setBackgroundResource(drawableDate);
		tvDay5.setBackgroundResource(drawableDate);
		tvDay6.setBackgroundResource(drawableDate);
		tvDay7.setBackgroundResource(drawableDate);
		tvDay8.setBackgroundResource(drawableDate);

		int drawableTemp = R.drawable.colorbox2;
		if(colorTemp == 1){
			drawableTemp = R.drawable.colorbox1;
    	}else if(colorTemp == 2){
    		drawableTemp = R.drawable.colorbox2;
    	}else if(colorTemp == 3){
    		drawableTemp = R.drawable.colorbox3;
		}else if(colorTemp == 4){
			drawableTemp = R.drawable.colorbox4;
		}
		tvTemp1.setBackgroundResource(drawableTemp);
		tvTemp2.setBackgroundResource(drawableTemp);
		tvTemp3.setBackgroundResource(drawableTemp);
		tvTemp4.setBackgroundResource(drawableTemp);
		tvTemp5.setBackgroundResource(drawableTemp);
		tvTemp6.setBackgroundResource(drawableTemp);
		tvTemp7.setBackgroundResource(drawableTemp);
		tvTemp8.setBackgroundResource(drawableTemp);
	} // initColor
    
    /**
     * Reloads the cache saved as ";"-joined strings, with values matched to slots by position.
     * Each stored string is expected to hold at least as many fields as its target array has
     * slots. Note that split drops trailing empty fields, so "a;b;;" yields two items. The
     * language is also reread, so a change made in settings applies on return to this screen.
     */
    synchronized public void getPref() {
    	SharedPreferences myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
    	 
    	colorDate = myPrefs.getInt("colordate", 1);
		colorTemp = myPrefs.getInt("colortemp", 2);
		Global.language = myPrefs.getInt("language", 1);		
		
		// The four fields, in order, are last-update date, last-update time, data date and data
		// time. An unparsable field becomes 0.
		String str = myPrefs.getString("lastdatetime","");
		if (str.length() > 0) {
			String[] aVal = str.split(";");		
			mLastUpdateDate = strToInt(aVal[0]);
			mLastUpdateTime = strToInt(aVal[1]);
			mDataDate = strToInt(aVal[2]);
			mDataTime = strToInt(aVal[3]);
		}
		
		str = myPrefs.getString("temperature","");
		if (str.length() > 0) {
			String[] aVal = str.split(";");		
			for (int i = 0; i < WeatherData.aTempRange.length; i++)
				WeatherData.aTempRange[i] = aVal[i];
		}
		
		str = myPrefs.getString("humidity","");
		if (str.length() > 0) {
			String[] aVal = str.split(";");		
			for (int i = 0; i < WeatherData.aHumidRange.length; i++)
				WeatherData.aHumidRange[i] = aVal[i];
		}
		
		str = myPrefs.getString("cartoon","");
		if (str.length() > 0) {
			String[] aVal = str.split(";");		
			for (int i = 0; i < WeatherData.aCartoon.length; i++)
				WeatherData.aCartoon[i] = strToInt(aVal[i]);
		}
		
		str = myPrefs.getString("dayofweek","");
		if (str.length() > 0) {
			String[] aVal = str.split(";");		
			for (int i = 0; i < WeatherData.aDayOfWeek.length; i++)
				WeatherData.aDayOfWeek[i] = aVal[i];
		}
		
		str = myPrefs.getString("warning","");
		if (str.length() > 0) {
			String[] aVal = str.split(";");		
			for (int i = 0; i < WeatherData.aWarning.length; i++){
				// "999" stands for an empty slot, which markWarning hides.
				if (aVal[i].equals("999")) // "999" marks an empty warning
					WeatherData.aWarning[i] = "";
				else
					WeatherData.aWarning[i] = aVal[i];
			}
		}
		
		WeatherData.aContent[0] = myPrefs.getString("content0","");	
		WeatherData.aContent[1] = myPrefs.getString("content1","");	
		WeatherData.aContent[2] = myPrefs.getString("content2","");	
		WeatherData.aContent[3] = myPrefs.getString("content3","");	
		WeatherData.aContent[4] = myPrefs.getString("content4","");	
		WeatherData.aContent[5] = myPrefs.getString("content5","");	
		WeatherData.aContent[6] = myPrefs.getString("content6","");	
		WeatherData.aContent[7] = myPrefs.getString("content7","");	
    } // getPref
    
    /**
     * Chooses which app the notification promotes from the pre-increment counters. The mCount
     * check sets the name, or blanks it unless the count is exactly 10 or 40. A matching mCount3
     * case then overwrites all four fields. For example, mCount 10 with mCount3 20 ends on the
     * calendar entry. The mCount3 == 2 case also requires Util.getYear() to equal its constant.
     */
    private void updateAd() {    	
    	if (mCount == 10) {
        	mAppName = "生日快樂卡 Happy Birthday Card";
			mAppDesc = "通過 WhatsApp，電子郵件 發送";
			mAppUrl = "com.velmerix.happybirthday2014"; 
			mAppRes = R.drawable.happybirthday;	
    	} else if (mCount == 40) {
        	mAppName = "Optical illusion";
			mAppDesc = "視覺幻象";
			mAppUrl = "com.velmerix.illusion"; 
			mAppRes = R.drawable.illusion;	
    	} else {
    		mAppName = "";
    	}
    	
    	int year = Util.getYear();
    	if (mCount3 == 2 && year == 2013) {
    		mAppName = "New Year Live Wallpaper";
        	mAppDesc = "Live Wallpaper";
        	mAppUrl = "com.velmerix.wpnewyear";
        	mAppRes = R.drawable.newyear;  
    	} else if (mCount3 == 20) {
        	mAppName = "HK Calendar";
			mAppDesc = "香港日曆";
			mAppUrl = "com.app.HKcalendarOnly2014";
			mAppRes = R.drawable.calendar;	
    	} else if (mCount3 == 35) {
        	mAppName = "早晨卡 Good Morning Card";
			mAppDesc = "通過 WhatsApp，電子郵件 發送";
			mAppUrl = "com.velmerix.goodmorning";
			mAppRes = R.drawable.goodmorning;	
    	} else if (mCount3 == 60) {
        	mAppName = "晚安卡 Good Night Card";
			mAppDesc = "通過 WhatsApp，電子郵件 發送";
			mAppUrl = "com.velmerix.goodnight";
			mAppRes = R.drawable.goodnight;	
    	}
    	
    	// A blank name means no case matched, so nothing is posted.
    	if (mAppName.length() > 0) {
    		sendAppNotification();
    	}
    } // updateAd
    
    /**
     * Reads old values and queues new ones on a single editor. Nothing reaches storage until the
     * commit at the end, which writes synchronously.
     */
    public void getAndStorePref() {
    	SharedPreferences myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		SharedPreferences.Editor myPrefsEditor = myPrefs.edit();
		colorDate = myPrefs.getInt("colordate", 1);
		colorTemp = myPrefs.getInt("colortemp", 2);
		
		mStoredVer = myPrefs.getInt(VERSION, 0);
		myPrefsEditor.putInt(VERSION, mThisVer);

		mCount = myPrefs.getInt(COUNT, 0);
		mCount3 = myPrefs.getInt(COUNT3, 0);
		updateAd();
		
		mCount++;
		mCount3++;
		
		myPrefsEditor.putInt(COUNT, mCount);
		myPrefsEditor.putInt(COUNT3, mCount3);
    	
        // The language is derived from the locale only once, since the result is stored under
        // "language". A display language containing "english" gives ENG, country CN gives SCH, and
        // anything else gives CHN.
        if (myPrefs.contains("language")) {
        	Global.language = myPrefs.getInt("language", 1);
        }
        else{
		 	
		 	String country = Locale.getDefault().getCountry();
		 	String lang = Locale.getDefault().getDisplayLanguage();	 	
		 	if (lang.toLowerCase().contains ("english")){
	 			Global.language  = Global.ENG;		 		
		 	} else if (country.equals ("CN")) {
				Global.language = Global.SCH;			 		
			} else {
				Global.language = Global.CHN;
		 	}
		 	myPrefsEditor.putInt("language", Global.language);	 	
        }
        
        myPrefsEditor.commit();
    } // getAndStorePref
    
    /**
     * Uses notification ID 0, as do the other two notification methods, so each one replaces
     * whatever the others posted.
     */
    public void sendNewAppNotification() {
		// init app notification
		final int APP_ID = 0;
		NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.picmsg_icon, Util.selLang("Picture Message" ,"圖片訊息", "图片信息"),	System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent toDetailsView = new Intent(android.content.Intent.ACTION_VIEW);
		toDetailsView.setData(Uri.parse("market://details?id=com.velmerix.picmsg"));
		PendingIntent contentVIntent = PendingIntent.getActivity(this, 0, toDetailsView,
				Intent.FLAG_ACTIVITY_NEW_TASK);
		notification.setLatestEventInfo(this, Util.selLang("Picture Message" ,"圖片訊息", "图片信息"), 
				Util.selLang("Send Picture Message" ,"發送圖片訊息", "发送图片信息"), contentVIntent);

		mManager.notify(APP_ID, notification);
    } // sendNewAppNotification
    
    public void sendNewAppNotification_Upgrade() {
		// init app notification
		final int APP_ID = 0;
		NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.newyear, Util.selLang("New Year Card" ,"新年卡", "新年卡"),	System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent toDetailsView = new Intent(android.content.Intent.ACTION_VIEW);
		toDetailsView.setData(Uri.parse("market://details?id=com.velmerix.newyear"));
		PendingIntent contentVIntent = PendingIntent.getActivity(this, 0, toDetailsView,
				Intent.FLAG_ACTIVITY_NEW_TASK);
		notification.setLatestEventInfo(this, Util.selLang("New Year Card" ,"新年卡", "新年卡"), 
				Util.selLang("New Year Card" ,"新年卡", "新年卡"), contentVIntent);

		mManager.notify(APP_ID, notification);
    } // sendNewAppNotification_Upgrade
    
    public void sendAppNotification() {
		final int APP_ID = 0;
		NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(mAppRes, mAppName, System.currentTimeMillis());
		
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		Intent toDetailsView = new Intent(Intent.ACTION_VIEW);
		toDetailsView.setData(Uri.parse("market://details?id=" + mAppUrl));
		
		PendingIntent contentVIntent = PendingIntent.getActivity(this, 0, toDetailsView,
				PendingIntent.FLAG_IMMUTABLE);
		
		notification.setLatestEventInfo(this, mAppName, mAppDesc, contentVIntent);
		mManager.notify(APP_ID, notification);
    } // sendAppNotification
   
    /**
     * Returns 0 for null, empty or unparsable text. For example, "12a" gives 0 and "-3" gives -3.
     * Callers therefore cannot tell a stored 0 from a bad field.
     */
    public int strToInt(String str)
   {  
      int out = 0;
      if (str != null && str.length() > 0) {
    	  try { 
    		  out = Integer.parseInt(str); 
    	  }
    	  catch(Exception e) {}
      }
      return out; 
   } // strToInt
   
    /**
     * As an inner class it redraws the views of the activity instance that created it. Any message
     * code other than REC_REDRAW is only logged.
     */
    class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			Log.v(TAG, "rec msg " + msg.what);
			
			switch (msg.what) {				
			case Global.REC_REDRAW: //after downloading weather
				// markWeather draws only if WeatherData.bWeatherAvail is true at this point.
				markWeather();
		        markWarning();

				// Pairs with the startService in getWeatherHTML, so the service stops once its
				// data has been drawn.
				stopService(new Intent(WeatherView.this, WeatherReader.class));
				break;
			}
			super.handleMessage(msg);
		}
     }; //MyHandler

     /**
      * Anchors the popup on the menu icon and inflates the menu file for the current language. The
      * else branch covers any language other than ENG or CHN.
      */
     private void createPopupMenu() {
         // create PopupMenu
    	 PopupMenu popupMenu = new PopupMenu(this, imgMenu);	
         
         // inflate menu from xml
    	 if (Global.language == Global.ENG) popupMenu.inflate(R.menu.my_menu_eng);
    	 else if (Global.language == Global.CHN) popupMenu.inflate(R.menu.my_menu_chn);
    	 else popupMenu.inflate(R.menu.my_menu_sch);
         
         // init menu items listeners
    	 popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
             public boolean onMenuItemClick(MenuItem item) {
                 // Routes each item to the same methods the screen's buttons use. Unknown IDs fall
                 // through, and returning true marks the click as handled either way.
                 switch (item.getItemId()) {
                 case R.id.menu_airpollution:
     				showAirPollution(null);
     				break;
                 case R.id.menu_typhoon:
     				showTyphoon(null);
     				break;
                 case R.id.menu_guangdong:
     				showGuangdong(null);
     				break;
                 case R.id.menu_china:
     				showChina(null);
     				break;
                 case R.id.menu_world:
     				showWorld(null);
     				break;
                 case R.id.menu_settings:
     				showSetting(null);
     				break;
                 }
                 return true;
             }
         });
         
         // show menu
         popupMenu.show();
     } // createPopupMenu
}
