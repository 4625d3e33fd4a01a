/*
 * One city's weather entry; eventImage is the drawable name suffix after "world_".
 */
package com.velmerix.weatherwidget3;

public class WorldEventItem {

	public String eventImage;
	public String eventTemp;
	public String eventWeather;
	public String eventLocation;
}
