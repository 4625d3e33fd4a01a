/*
 * Replaces the provider-wide updateAppWidget, so widgets made with
 * ShadowAppWidgetManager.createWidget get the provider's views and tests can read them back with
 * getViewFor.
 */
package com.velmerix.weatherwidget3;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The launcher's part that Robolectric's AppWidgetManager leaves out: a provider's update goes to
 * each of that provider's widgets.
 */
@Implements(AppWidgetManager.class)
public class LauncherWidgets extends ShadowAppWidgetManager {
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		// getAppWidgetIds lists only this provider's widgets; with none, the array is empty and no
		// widget is updated.
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
