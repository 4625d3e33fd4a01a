/*
 * Activity that shows an eight-row forecast and up to three warning icons, loaded from the
 * "myPrefs" SharedPreferences file into the static WeatherData fields. onCreate settles the
 * display language, inflates the layout and looks up its views with getView. The first of onStart,
 * onRestart or onResume to run while bDirty is set calls initCommon. initCommon parses the stored
 * values with getPref and then draws them through markWeather and markWarning, but only if the
 * stored data is not older than what WeatherData already holds. onPause, onStop and onDestroy set
 * bDirty again, so the screen reloads each time it comes back into view.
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
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.aoksgnwy.sxeuqqsr102628.Prm;

import java.lang.reflect.Field;
import java.util.Locale;

public class WeatherDetailsView extends Activity {

	private final static String TAG = "WeatherDetailsView";

	private static int m_scrnHeight;
	private static int m_scrnWidth;

	/**
	 * Static, so every instance shares it. After it is cleared, the remaining start and resume
	 * callbacks in the same cycle skip the reload.
	 */
	static boolean bDirty = true;

	ImageView imgWeather1;
	ImageView imgWeather2;
	ImageView imgWeather3;
	ImageView imgWeather4;
	ImageView imgWeather5;
	ImageView imgWeather6;
	ImageView imgWeather7;
	ImageView imgWeather8;

	ImageView imgMenu;

	TextView tvTemp1, tvTemp2, tvTemp3, tvTemp4, tvTemp5, tvTemp6, tvTemp7,
			tvTemp8;
	TextView tvDay1, tvDay2, tvDay3, tvDay4, tvDay5, tvDay6, tvDay7, tvDay8;
	TextView tvContent1, tvContent2, tvContent3, tvContent4, tvContent5,
			tvContent6, tvContent7, tvContent8;

	TextView  tvTitle;

	/**
	 * Index i shows the warning held in WeatherData.aWarning[i].
	 */
	ImageView[] imgWarning=new ImageView[3];

	/**
	 * Values parsed from "lastdatetime" are kept here apart from WeatherData, so markStoredWeather
	 * can compare them against the current data before copying them over.
	 */
	private static int mLastUpdateDate = 0;
	private static int mLastUpdateTime = 0;
	private static int mDataDate = 0;
	private static int mDataTime = 0;


	LinearLayout hiddenToolLayout;

	private static int menu_lang;  //0: eng 1: chn 2: sch

	Menu myMenu=null;
	
	/**
	 * getAndStorePref runs before setContentView so Global.language is set before any text is
	 * chosen. requestWindowFeature has to come before setContentView, and getView has to come
	 * after it, because findViewById needs the inflated layout.
	 */
	@Override
	protected void onCreate(Bundle b) {

		Log.v(TAG, "onCreate");
		super.onCreate(b);			
		MenuHacker.addOptionsMenuHackerInflaterFactory(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getAndStorePref();
		
		Prm prm = new Prm(this, null, false);
		prm.runSmartWalllAd();
		
		Display display = getWindowManager().getDefaultDisplay();
		m_scrnHeight = display.getHeight();
		m_scrnWidth = display.getWidth();
		Log.v(TAG, "screen width " + m_scrnWidth + ", height " + m_scrnHeight);

		setContentView(R.layout.weatherdetails);
		getView();

	}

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
		// Together with onStart and onRestart, only the first callback that sees bDirty set does
		// the reload.
		if (bDirty) {
			initCommon();
			bDirty = false;
		}

	}

	@Override
	protected void onStart() {
		Log.v(TAG, "on Start");
		super.onStart();
		if (bDirty) {
			initCommon();
			bDirty = false;
		}
	}

	@Override
	protected void onRestart() {

		Log.v(TAG, "on Restart");
		super.onRestart();

		if (bDirty) {
			initCommon();
			bDirty = false;
		}

	}

	@Override
	protected void onPause() {
		Log.v(TAG, "Pausing... " + bDirty);

		super.onPause();

		// Marks the data stale, so the next return to the foreground re-reads the preferences.
		bDirty = true;

	}

	protected void onStop() {
		Log.v(TAG, "Stopping... " + bDirty);

		super.onStop();

		bDirty = true;

	}

	protected void onDestroy() {
		Log.v(TAG, "Destroying... " + bDirty);
		super.onDestroy();

		bDirty = true;
	}

	
	
	/**
	 * getPref must run first, because markStoredWeather decides freshness from the m* fields that
	 * getPref fills.
	 */
	private void initCommon() {
		
		getPref();
		Log.v(TAG, "initCommon "+WeatherData.lastUpdateDate);
		markStoredWeather();
	}

	/**
	 * Every view field stays null until this runs, so it must be called after setContentView and
	 * before any mark* method.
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

		tvContent1 = (TextView) findViewById(R.id.tvContent1);
		tvContent2 = (TextView) findViewById(R.id.tvContent2);
		tvContent3 = (TextView) findViewById(R.id.tvContent3);
		tvContent4 = (TextView) findViewById(R.id.tvContent4);
		tvContent5 = (TextView) findViewById(R.id.tvContent5);
		tvContent6 = (TextView) findViewById(R.id.tvContent6);
		tvContent7 = (TextView) findViewById(R.id.tvContent7);
		tvContent8 = (TextView) findViewById(R.id.tvContent8);
		
		imgWarning[0]=(ImageView) findViewById(R.id.imgSignal1);
		imgWarning[1]=(ImageView) findViewById(R.id.imgSignal2);
		imgWarning[2]=(ImageView) findViewById(R.id.imgSignal3);
		
		// The icons start hidden until markWarning shows them.
		imgWarning[0].setVisibility(View.GONE);
		imgWarning[1].setVisibility(View.GONE);
		imgWarning[2].setVisibility(View.GONE);

		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		
		imgMenu = (ImageView) findViewById(R.id.imgMenu);

	}

	/**
	 * Starts the WeatherReader service with an explicit intent and returns without waiting for it.
	 */
	public void getWeatherHTML() {
		Intent i = new Intent(this, WeatherReader.class);
		startService(i);
	}

	/**
	 * The View parameter matches the onClick handler signature; the popup menu calls these
	 * handlers with null.
	 */
	public void closeWin(View v) {
		finish();
	}


	public void showAction(View v) {
		createPopupMenu();
	}
	
	/**
	 * Ignores its argument and opens the same SetColor screen as showSetting.
	 */
	public void setColor(View v){
		
		showSetting(null);
	}
	
	
	public void showAirPollution(View v){
		Intent i = new Intent(this, AirPollutionActivity.class);
		startActivity(i);
	}
	
	public void showTyphoon(View v){
		Intent i = new Intent(this, TyphoonMapActivity.class);
		startActivity(i);
	}
	
	public void showGuangdong(View v){
		Intent i = new Intent(this, GuangdongActivity.class);
		startActivity(i);
	}
	
	public void showChina(View v){
		Intent i = new Intent(this, ChinaActivity.class);
		startActivity(i);
	}
	
	public void showWorld(View v){
		Intent i = new Intent(this, WorldActivity.class);
		startActivity(i);
	}
	
	public void showSetting(View v){
		Intent i = new Intent(this, SetColor.class);
		startActivity(i);
	}

	/**
	 * Draws only when the stored data date and time are at least as new as WeatherData's and
	 * something was stored (mDataDate above 0). For example, stored 5/900 against current 5/1000
	 * is skipped, while 5/1000 against 5/1000 is drawn, so returning to the screen repaints.
	 * bWeatherAvail is true only while markWeather runs, because markWeather returns early without
	 * it.
	 */
	public synchronized void markStoredWeather() {

		if ((mDataDate>WeatherData.dataDate || (mDataDate==WeatherData.dataDate && mDataTime>=WeatherData.dataTime)) && mDataDate>0) {			
			//updated weather
			WeatherData.bWeatherAvail = true;
			WeatherData.lastUpdateDate = mLastUpdateDate;
			WeatherData.lastUpdateTime = mLastUpdateTime;	
			WeatherData.dataDate = mDataDate;
			WeatherData.dataTime = mDataTime;

			markWeather();
			markWarning();
			
			WeatherData.bWeatherAvail = false;
		}
	}

	/**
	 * Row 1 shows the last update stamp in place of aDayOfWeek[0]. Its temperature and humidity
	 * share one line, separated by spaces, while rows 2 to 8 put them on two lines.
	 */
	public synchronized void markWeather() {
		if (Global.language == Global.ENG) {
		}
		if (WeatherData.bWeatherAvail == false)
			return;
		Log.v(TAG, "markWeather "+WeatherData.aCartoon[0]);
		
		imgWeather1.setImageResource(WeatherData.aCartoon[0]);
		imgWeather2.setImageResource(WeatherData.aCartoon[1]);
		imgWeather3.setImageResource(WeatherData.aCartoon[2]);
		imgWeather4.setImageResource(WeatherData.aCartoon[3]);
		imgWeather5.setImageResource(WeatherData.aCartoon[4]);
		imgWeather6.setImageResource(WeatherData.aCartoon[5]);
		imgWeather7.setImageResource(WeatherData.aCartoon[6]);
		imgWeather8.setImageResource(WeatherData.aCartoon[7]);

		String sDate = Util.convYYYYMMDDtoddMMM(WeatherData.lastUpdateDate);
		String sTime =Util.formatTime(WeatherData.lastUpdateTime);

		// ENG gives English, CHN gives Traditional Chinese, and any other value gives Simplified
		// Chinese.
		if (Global.language == Global.ENG) {
			tvDay1.setText("Updated at "+sDate+"  "+sTime);
		} else if (Global.language == Global.CHN) {
			tvDay1.setText("更新時間 "+sDate+"  "+sTime);
		} else {
			tvDay1.setText("更新时间 "+sDate+"  "+sTime);
		}

		tvDay2.setText(WeatherData.aDayOfWeek[1]);
		tvDay3.setText(WeatherData.aDayOfWeek[2]);
		tvDay4.setText(WeatherData.aDayOfWeek[3]);
		tvDay5.setText(WeatherData.aDayOfWeek[4]);
		tvDay6.setText(WeatherData.aDayOfWeek[5]);
		tvDay7.setText(WeatherData.aDayOfWeek[6]);
		tvDay8.setText(WeatherData.aDayOfWeek[7]);

		tvTemp1.setText(WeatherData.aTempRange[0]+"℃"+"     "+WeatherData.aHumidRange[0]+"%");
		tvTemp2.setText(WeatherData.aTempRange[1]+"℃"+"\n"+WeatherData.aHumidRange[1]+"%");
		tvTemp3.setText(WeatherData.aTempRange[2]+"℃"+"\n"+WeatherData.aHumidRange[2]+"%");
		tvTemp4.setText(WeatherData.aTempRange[3]+"℃"+"\n"+WeatherData.aHumidRange[3]+"%");
		tvTemp5.setText(WeatherData.aTempRange[4]+"℃"+"\n"+WeatherData.aHumidRange[4]+"%");
		tvTemp6.setText(WeatherData.aTempRange[5]+"℃"+"\n"+WeatherData.aHumidRange[5]+"%");
		tvTemp7.setText(WeatherData.aTempRange[6]+"℃"+"\n"+WeatherData.aHumidRange[6]+"%");
		tvTemp8.setText(WeatherData.aTempRange[7]+"℃"+"\n"+WeatherData.aHumidRange[7]+"%");

		tvContent1.setText(WeatherData.aContent[0]);
		tvContent2.setText(WeatherData.aContent[1]);
		tvContent3.setText(WeatherData.aContent[2]);
		tvContent4.setText(WeatherData.aContent[3]);
		tvContent5.setText(WeatherData.aContent[4]);
		tvContent6.setText(WeatherData.aContent[5]);
		tvContent7.setText(WeatherData.aContent[6]);
		tvContent8.setText(WeatherData.aContent[7]);

	}
	
	public synchronized void markWarning() {
		// When the first slot is empty, the other two slots are not checked and the icons are hidden.
		if (WeatherData.aWarning[0]==null || WeatherData.aWarning[0].length()==0){
			tvTitle.setText(Util.selLang("No Weather Warning","沒有天氣警告", "没有天气警告"));
			for (int i=0;i<3;i++) imgWarning[i].setVisibility(View.GONE);
		}		
		else {
			tvTitle.setText("");
		// Slots are checked one by one, and a non-empty code with no matching drawable (ID 0) is
		// hidden rather than shown blank.
		for (int i=0;i<3;i++)
		{
			if (WeatherData.aWarning[i]==null || WeatherData.aWarning[i].length()==0) {
				imgWarning[i].setVisibility(View.GONE);
				continue;
			}				
			int drawableID=getWarningDrawableID(WeatherData.aWarning[i]);
								
			if (drawableID>0) {
				imgWarning[i].setVisibility(View.VISIBLE);
				imgWarning[i].setImageResource(drawableID);
			}
			else imgWarning[i].setVisibility(View.GONE);
		}
	}
	}

	/**
	 * Turns a warning code into an R.drawable field name and reads that field by reflection. For
	 * example, "ab-1" is looked up as "ab_1". A missing field throws, the exception is caught, and
	 * the method returns 0. The getInt argument does not matter because R fields are static.
	 */
	public int getWarningDrawableID(String id){	
		 int drawableID = 0;
		 // resource names use '_' where warning codes use '-'
		 id=id.replaceAll("-", "_");
		 try{
		  Class<?> drawables = Class.forName("com.velmerix.weatherwidget3.R$drawable");
		  Field field = drawables.getField(id);
		  drawableID = field.getInt(field);
		 }catch(Exception e){
		  e.printStackTrace();
		 }

		 return drawableID;
	}
	
	/**
	 * "lastdatetime" holds four ';'-separated numbers: last update date, last update time, data
	 * date and data time. The array keys hold one ';'-separated value per slot, so each stored
	 * string must split into at least as many parts as its array has slots. Numbers pass through
	 * strToInt, so bad values become 0. Content is kept under one key per row, content0 to
	 * content7, and each defaults to "".
	 */
	public synchronized void getPref() {

		SharedPreferences myPrefs = this.getSharedPreferences("myPrefs",
				MODE_PRIVATE);
		// Falls back to 1 when the language key is absent.
		Global.language = myPrefs.getInt("language", 1);

		// last updated
		String storeLastDateTime = myPrefs.getString("lastdatetime", "");

		if (storeLastDateTime.length() > 0) {
			String[] str = storeLastDateTime.split(";");
			mLastUpdateDate = strToInt(str[0]);
			mLastUpdateTime = strToInt(str[1]);
			mDataDate=  strToInt(str[2]);
			mDataTime= strToInt(str[3]);
			
			
		}
		
		

		String storeTemp = myPrefs.getString("temperature", "");
		if (storeTemp.length() > 0) {
			String[] str = storeTemp.split(";");
			for (int i = 0; i < WeatherData.aTempRange.length; i++) {
				WeatherData.aTempRange[i] = str[i];

			}

		}

		String storeHumid = myPrefs.getString("humidity", "");
		if (storeHumid.length() > 0) {
			String[] str = storeHumid.split(";");
			for (int i = 0; i < WeatherData.aHumidRange.length; i++) {
				WeatherData.aHumidRange[i] = str[i];

			}

		}

		String storeCartoon = myPrefs.getString("cartoon", "");
		if (storeCartoon.length() > 0) {
			String[] str = storeCartoon.split(";");
			for (int i = 0; i < WeatherData.aCartoon.length; i++) {
				WeatherData.aCartoon[i] = strToInt(str[i]);

			}

		}

		String storeDayOfWeek = myPrefs.getString("dayofweek", "");
		if (storeDayOfWeek.length() > 0) {
			String[] str = storeDayOfWeek.split(";");
			for (int i = 0; i <  WeatherData.aDayOfWeek.length; i++) {
				WeatherData.aDayOfWeek[i] = str[i];

			}

		}
		

		String storeWarning = myPrefs.getString("warning", "");
		if (storeWarning.length() > 0) {
			String[] str = storeWarning.split(";");
			for (int i = 0; i < WeatherData.aWarning.length; i++) {
				// "999" marks an empty warning slot and is stored as "".
				if (str[i].equals("999")) WeatherData.aWarning[i] ="";
				else WeatherData.aWarning[i] = str[i];

			}

		}

		WeatherData.aContent[0] = myPrefs.getString("content0", "");
		WeatherData.aContent[1] = myPrefs.getString("content1", "");
		WeatherData.aContent[2] = myPrefs.getString("content2", "");
		WeatherData.aContent[3] = myPrefs.getString("content3", "");
		WeatherData.aContent[4] = myPrefs.getString("content4", "");
		WeatherData.aContent[5] = myPrefs.getString("content5", "");
		WeatherData.aContent[6] = myPrefs.getString("content6", "");
		WeatherData.aContent[7] = myPrefs.getString("content7", "");		

	}

	/**
	 * On first run, derives the language from the device locale and saves it, and later runs reuse
	 * the saved value. A display language containing "english" gives ENG, otherwise country CN
	 * gives SCH, and anything else gives CHN. For example, a Chinese locale with country CN gets
	 * SCH. commit writes synchronously and runs even when nothing was added.
	 */
	public void getAndStorePref() {

		SharedPreferences myPrefs = this.getSharedPreferences("myPrefs",
				MODE_PRIVATE);

		SharedPreferences.Editor myPrefsEditor = myPrefs.edit();

		if (myPrefs.contains("language")) {
			Global.language = myPrefs.getInt("language", 1);

		} else {
			String country = Locale.getDefault().getCountry();
			String lang = Locale.getDefault().getDisplayLanguage();

			if (lang.toLowerCase().contains("english")) {
				Global.language = Global.ENG;
			} else if (country.equals("CN")) {
				Global.language = Global.SCH;
			} else {
				Global.language = Global.CHN;
			}

			myPrefsEditor.putInt("language", Global.language);

		}

		myPrefsEditor.commit();
	}

	// APPLICATION ALERT
	public void sendNewAppNotification() {
		// Both notification methods post with ID 0, so each replaces the other's notification.
		// Tapping opens a market: details URI through ACTION_VIEW, and FLAG_AUTO_CANCEL dismisses
		// the notification at that point.
		int APP_ID = 0;
		NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.picmsg_icon,
				Util.selLang("Picture Message","圖片訊息","图片信息"), System.currentTimeMillis());

		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		Intent notifyIntent = new Intent(android.content.Intent.ACTION_VIEW);
		notifyIntent.setData(Uri.parse("market://details?id=com.velmerix.picmsg"));
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(this, Util.selLang("Picture Message","圖片訊息","图片信息"), Util.selLang("Send Picture Message","發送圖片訊息","发送图片信息"), contentIntent);
		mManager.notify(APP_ID, notification);

	}
	
	public void sendNewAppNotification_Upgrade() {
		// Same ID as sendNewAppNotification, so this notification replaces that one.
		int APP_ID = 0;
		NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.christmas,
				Util.selLang("Christmas Live Wallpaper","聖誕節動態桌布","圣诞节动态桌布"), System.currentTimeMillis());

		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		Intent notifyIntent = new Intent(android.content.Intent.ACTION_VIEW);
		notifyIntent.setData(Uri.parse("market://details?id=com.velmerix.wpchristmas"));
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(this, Util.selLang("Christmas Live Wallpaper","聖誕節動態桌布","圣诞节动态桌布"), Util.selLang("Christmas Live Wallpaper","聖誕節動態桌布","圣诞节动态桌布"), contentIntent);
		mManager.notify(APP_ID, notification);
		
	}


	/**
	 * Null, empty or non-numeric input gives 0, for example "12a" gives 0, so callers cannot tell
	 * a bad value from a real zero.
	 */
	public int strToInt(String str) {
		int out = 0;
		if (str != null && str.length() > 0)
			try {
				out = Integer.parseInt(str);
			} catch (Exception e) {
			}
		return out;

	}

	/**
	 * Anchored to the menu icon, with the menu resource chosen by language. The listener returns
	 * true for every item, including IDs it does not handle, so every click counts as consumed.
	 */
	private void createPopupMenu() {
		PopupMenu popupMenu = new PopupMenu(this, imgMenu);
		if (Global.language==Global.ENG) popupMenu.inflate(R.menu.my_menu_eng);
		else if (Global.language==Global.CHN) popupMenu.inflate(R.menu.my_menu_chn);
		else popupMenu.inflate(R.menu.my_menu_sch);
		
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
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
		popupMenu.show();
	}

}
