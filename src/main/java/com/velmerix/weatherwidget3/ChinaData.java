package com.velmerix.weatherwidget3;

import java.util.Vector;

/*******************************
 * Container for data
 *******************************/
public class ChinaData
{
	/**
	 * Filled by the ChinaReader worker thread and read on the UI thread.
	 */
	public static Vector<ChinaEventItem> vWeatherData = new Vector<ChinaEventItem>(); // All city weather items in page order
}
