/*
 * Holds app-wide constants and two mutable statics that every screen and service shares:
 * preference keys, language codes, a message code and the degree suffix. getCartoonDrawableID maps
 * a picture number to its drawable resource id by reflection.
 */
package com.velmerix.weatherwidget3;

import java.lang.reflect.Field;

public class Global {
	//======================================================
	// Data members
	//======================================================
	public final static String STORE_TEMPERATURE = "temperature";
	public final static String STORE_CONTENT0 = "content0";
	public final static String STORE_HUMIDITY = "humidity";
	public final static String STORE_CONTENT1 = "content1";
  public final static String STORE_WARNING = "warning";
	public final static String STORE_CONTENT2 = "content2";
  public final static String STORE_DAYOFWEEK = "dayofweek";
	public final static String STORE_CONTENT3 = "content3";
	public final static String STORE_LAST_DATETIME = "lastdatetime";
	public final static String STORE_CONTENT4 = "content4";
	public final static String STORE_CARTOON = "cartoon";
	public final static String STORE_CONTENT5 = "content5";
	public final static String STORE_CONTENT6 = "content6";
	public final static String STORE_CONTENT7 = "content7";
	public final static String LANGUAGE = "language";
	public final static String REGION = "region";
	public final static String COLORWIDGETTEXT = "colorwidgettext"; 
	public final static String COLORTEMP = "colortemp"; 
	public final static String COLORDATE = "colordate"; 
	public final static String COLORWIDGET = "colorwidget"; 
	public final static int WIDGET_TEXT_BLACK = 0;
	public final static int WIDGET_TEXT_WHITE = 1;
	public final static int DEFAULT_COLOR_WIDGET = 0xFFFF6F6F;
	/**
	 * Language codes compared against language; the menu and reader code treat any value other
	 * than 0 or 1 like SCH.
	 */
	public static final int ENG = 0;
	public static final int CHN = 1;
	public static final int SCH = 2;

	public static String DEGREE =  "℃";
	/**
	 * Current language, overwritten by each getPref from preferences, where the default is 1
	 * rather than this 0.
	 */
	public static int language = 0;
	/**
	 * Message code that the reader sends to GuangdongActivity's handler to rebuild the list.
	 */
	public static final int REC_REDRAW = 1;

	public static int getCartoonDrawableID(int cartoon) {
		int drawableID = 0;
		// The field name is built from the number, so 12 gives "pic12". A number with no such
		// drawable throws inside the try, and the method returns 0.
		String id = "pic" + cartoon;
		try {
			Class<?> res = Class
					.forName("com.velmerix.weatherwidget3.R$drawable");
			Field field = res.getField(id);
			// The field is static, so the object argument is ignored.
			drawableID = field.getInt(field);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawableID;
	}
}
