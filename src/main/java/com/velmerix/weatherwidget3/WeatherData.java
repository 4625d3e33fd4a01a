/*
 * Holds the forecast and warning state as static fields that the details activity and other
 * classes read and write directly, with no instances and no locking inside the class. The forecast
 * arrays each have eight slots, one per forecast row, and share the same index. getWeatherType
 * maps numeric icon codes onto six weather categories. setWeatherCartoon fills aCartoon with
 * drawable IDs and initCartoon clears it.
 */
package com.velmerix.weatherwidget3;

import android.graphics.Bitmap;

public class WeatherData {
	
	/**
	 * DEFAULT has the same value as SUN, so any icon code that getWeatherType does not list is
	 * treated as sun.
	 */
	public static final int DEFAULT = 1;
	
	public static final int SUN = 1;
	public static final int CLOUD = 2;
	public static final int RAIN = 3;
	public static final int MIST = 4;
	public static final int WIND = 5;	
	public static final int SNOW = 6;
	
	public static int TYPHOON_NA=0;
	public static int TYPHOON_YES=1;
	public static int TYPHOON_NO=2;	
	public static int Tyhoon_State=TYPHOON_NA;
	public static Bitmap bmTyphoon=null;
	public static Bitmap bmTyphoonZoomIn=null;
	
	public static int SIGNAL_NA=0;
	public static int SIGNAL_1=1;
	public static int SIGNAL_3=3;
	public static int SIGNAL_8NE=81;
	public static int SIGNAL_8NW=82;
	public static int SIGNAL_8SE=83;
	public static int SIGNAL_8SW=84;
	public static int SIGNAL_9=9;
	public static int SIGNAL_10=10;
	
	public static int Signal_State=SIGNAL_NA;
	
	public static int SIGNAL_RAIN_NO=0;
	public static int SIGNAL_RAINA=1;
	public static int SIGNAL_RAINR=2;
	public static int SIGNAL_RAINB=3;
	
	public static int Rain_State = SIGNAL_RAIN_NO;
	
	/**
	 * Three warning slots, read in order by the details view, where an empty string means no
	 * warning in that slot.
	 */
	public static String[] aWarning = {"","",""};
	
	public static String sSpecialWeatherTips="";
	public static boolean bWeatherAvail=false;
	
	public static int[] aWeatherDayOfYear = new int[8];
	public static String[] aDayOfWeek = new String[8];
	public static String[] aTempRange = new String[8];
	public static int[] aWeatherType=new int[8];

	/**
	 * Holds drawable resource IDs rather than raw icon codes, with 0 meaning no drawable.
	 */
	public static int[] aCartoon=new int[8];
	public static String[] aHumidRange=new String[8];
	
	public static String[] aContent=new String[8];
	
	public static int lastUpdateDate = 0;
	public static int lastUpdateTime = 0;
	
	/**
	 * The details view compares these numerically, date first and time only on an equal date, to
	 * decide whether stored data is fresh.
	 */
	public static int dataDate=0;
	public static int dataTime=0;
	
	
	/**
	 * Codes are grouped by case labels. For example, 62 falls in the rain group and returns RAIN
	 * (3), while 70 matches no case and returns DEFAULT, which is SUN.
	 */
	public static int getWeatherType(int cartoonNum)
	{
		int n = DEFAULT;
		switch (cartoonNum)
		{
		case 60:
		case 61:
			//Cloud
			n=CLOUD;
			break;
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 90:
		case 91:
			//Sun
			n=SUN;
			break;
		case 62:
		case 63:
		case 64:
		case 65:
			//Rain
			n=RAIN;
			break;
		case 80:
			//Wind
			n=WIND;
			break;
		case 83:
		case 84:
		case 85:
			//Mist
			n=MIST;
			break;
		case 92:
		case 93:
			//Snow
			n=SNOW;
			break;			
		}
		
		return n;
	}

	/**
	 * The slot is overwritten only when the lookup gives a non-zero ID, so an unknown code leaves
	 * the previous drawable in place; day must be 0 to 7.
	 */
	public static void setWeatherCartoon(int day, int cartoon)
	{
		int drawableID=Global.getCartoonDrawableID(cartoon);
		if (drawableID!=0) aCartoon[day]=drawableID;
	}
	public static void initCartoon()
	{
		for (int i=0;i<aCartoon.length;i++)
		{
			aCartoon[i]=0;
			
		}
	}
}
