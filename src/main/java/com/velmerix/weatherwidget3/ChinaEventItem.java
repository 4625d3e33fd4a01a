package com.velmerix.weatherwidget3;

/*******************************
 * ChinaEventItem Container for each event
 *******************************/
public class ChinaEventItem
{
	/**
	 * The adapter prefixes eventImage with world_ to find the icon drawable.
	 */
	public String eventImage;
	public String eventLocation;
	public String eventTemp;
	public String eventWeather;

	public ChinaEventItem() {
		// Empty constructor
	}
}
