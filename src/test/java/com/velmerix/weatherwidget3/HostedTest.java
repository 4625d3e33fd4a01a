/*
 * Base class for the hosted tests. Before each test it serves the sample pages, opens myPrefs and
 * resets WeatherData and the static fields of the two screens. After each test it tears down every
 * activity it launched and stops the server. Subclasses set up their cases with language,
 * servePages, launch and setStatic.
 */
package com.velmerix.weatherwidget3;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import stubs.WeatherSites;

/** Each test starts with the stand-in serving the sample pages and the app's shared state cleared. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {
	protected WeatherSites sites;
	protected SharedPreferences prefs;
	/**
	 * Every controller made by launch is kept so that stopHost can pause, stop and destroy it
	 * after the test.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();

	@Before
	public void startHost() throws Exception {
		sites = AppHost.serve(AppHost.PAGES);
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", 0);
		// Robolectric keeps the app's static fields from test to test; a new phone would not.
		WeatherData.aWarning = new String[] {"", "", ""};
		WeatherData.aDayOfWeek = new String[8];
		WeatherData.aTempRange = new String[8];
		WeatherData.aHumidRange = new String[8];
		WeatherData.aContent = new String[8];
		WeatherData.aCartoon = new int[8];
		WeatherData.dataDate = WeatherData.dataTime = 0;
		WeatherData.bmTyphoon = WeatherData.bmTyphoonZoomIn = null;
		WeatherData.sSpecialWeatherTips = "";
		for (Class<?> screen : new Class<?>[] {WeatherView.class, WeatherDetailsView.class}) {
			for (String field : new String[] {"mLastUpdateDate", "mLastUpdateTime", "mDataDate", "mDataTime"}) {
				setStatic(screen, field, 0);
			}
			// These private statics are set by name through reflection, so a renamed field fails
			// here with IllegalStateException.
			setStatic(screen, "bDirty", true);
		}
	}

	@After
	public void stopHost() {
		for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
		sites.stop();
	}

	/** Serves only the given files (host/path, text) in place of the sample pages. */
	protected void servePages(String... pathsAndTexts) throws Exception {
		// The running server stops first, and the new root holds only the listed files, so every
		// other page is absent.
		sites.stop();
		Path root = Files.createTempDirectory("pages");
		// Arguments pair up as a path followed by its text, and an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pathsAndTexts.length; i += 2) {
			Path file = root.resolve(pathsAndTexts[i]);
			Files.createDirectories(file.getParent());
			// Files.writeString writes UTF-8, so the Chinese text reaches the app unchanged.
			Files.writeString(file, pathsAndTexts[i + 1]);
		}
		sites = AppHost.serve(root);
	}

	protected void language(int language) {
		// commit writes synchronously, so the screen launched next reads the new language.
		prefs.edit().putInt("language", language).commit();
	}

	protected <T extends Activity> T launch(Class<T> type) {
		return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected <T extends Activity> T launch(Class<T> type, Intent intent) {
		// setup runs create, start, postCreate, resume and visible, so the activity returned is
		// fully laid out.
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	protected static void setStatic(Class<?> type, String name, Object value) {
		try {
			java.lang.reflect.Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
