/*
 * One parsed city row: location, temperature range text and weather text.
 */
package com.velmerix.weatherwidget3;

public class GuangdongEventItem {
  public String eventLocation;
  public String eventTemp;
  public String eventWeather;
}
