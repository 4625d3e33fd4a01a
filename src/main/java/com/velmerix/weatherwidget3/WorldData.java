/*
 * Static weather state shared by the world screen: an availability flag and six region lists,
 * which WorldActivity selects by region index 0 to 5. Vector's methods are synchronized.
 */
package com.velmerix.weatherwidget3;

import java.util.Vector;

public class WorldData {

	public static boolean bWeatherAvail = false;
	public static Vector<WorldEventItem> vWeatherData0 = new Vector<WorldEventItem>();
	public static Vector<WorldEventItem> vWeatherData1 = new Vector<WorldEventItem>();
	public static Vector<WorldEventItem> vWeatherData2 = new Vector<WorldEventItem>();
	public static Vector<WorldEventItem> vWeatherData3 = new Vector<WorldEventItem>();
	public static Vector<WorldEventItem> vWeatherData4 = new Vector<WorldEventItem>();
	public static Vector<WorldEventItem> vWeatherData5 = new Vector<WorldEventItem>();
}
