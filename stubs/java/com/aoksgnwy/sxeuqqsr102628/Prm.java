/*
 * Stand-in for the ad SDK that WeatherView and WeatherDetailsView call. It shows no ad: it only
 * lets the app's code run without the ad service.
 */
package com.aoksgnwy.sxeuqqsr102628;

import android.app.Activity;

public class Prm {
	public Prm(Activity activity, Object listener, boolean caching) {
	}

	public void runSmartWalllAd() {
	}
}
