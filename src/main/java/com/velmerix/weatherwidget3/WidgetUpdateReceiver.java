package com.velmerix.weatherwidget3;

/**
 * Alarm target for the one-day widget. It starts WeatherReader as WidgetUpdateReceiverThree does,
 * under a component of its own so the widgets' alarms don't replace each other.
 */
public class WidgetUpdateReceiver extends WidgetUpdateReceiverThree {
}
