/*
 * Shared city rows, filled by GuangdongReader's worker thread and read by the list screen.
 */
package com.velmerix.weatherwidget3;

import java.util.Vector;

public class GuangdongData {
	public static Vector<GuangdongEventItem> vWeatherData = 
		new Vector<GuangdongEventItem>();
}
