/*
 * Plain holder of three text fields: location, index and scale.
 */
package com.velmerix.weatherwidget3;

public class EventItem {
  public String eventLocation;
  public String eventIndex;
  public String eventScale;
}
