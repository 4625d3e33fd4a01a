/*
 * Drives the app under Robolectric in place of the system. runServices takes each recorded service
 * start, builds and starts that service, then idles the main looper. It repeats until no thread in
 * the ServiceWorker group is alive and no start is pending, or until 20 seconds pass. The view
 * helpers read shown text, click by text and report drawable resources, so the tests can assert on
 * what the screen displays.
 */
package com.velmerix.weatherwidget3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubs.WeatherSites;

/**
 * Does for the app what Android would: runs each service that it starts (Robolectric only records
 * startService) and lets the main looper deliver what the services' workers post.
 */
public class AppHost {
	/**
	 * Root of the sample page tree: the stubs.dir system property picks the base folder, which
	 * defaults to stubs, and www sits below it.
	 */
	public static final Path PAGES = Paths.get(System.getProperty("stubs.dir", "stubs"), "www");

	public static WeatherSites serve(Path root) throws Exception {
		return new WeatherSites(root);
	}

	/** Runs every service started so far, and those they start, until all their workers end. */
	public static List<Service> runServices() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		List<Service> started = new ArrayList<>();
		// The 20-second deadline keeps a worker that never ends from hanging the test; the loop
		// then stops and returns what it started.
		long end = System.currentTimeMillis() + 20000;
		Intent intent;
		do {
			while ((intent = shadowOf(app).getNextStartedService()) != null) started.add(start(app, intent));
			// The short sleep lets worker threads make progress before the looper delivers what
			// they posted.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		} while ((workersAlive() || shadowOf(app).peekNextStartedService() != null)
				&& System.currentTimeMillis() < end);
		// A final idle delivers posts from workers that ended after the last pass.
		shadowOf(Looper.getMainLooper()).idle();
		return started;
	}

	@SuppressWarnings("unchecked")
	private static Service start(Context app, Intent intent) {
		// An explicit intent names its class, and an implicit one is resolved through the package
		// manager's service entries.
		String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
		if (name == null) {
			ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
			name = info.serviceInfo.name;
		}
		try {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
			// Calling create and then startCommand with flags 0 and start id 1 takes the service
			// through the same steps as a first start by the system.
			return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean workersAlive() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			ThreadGroup g = t.getThreadGroup();
			// A HandlerThread that a worker started (SharedPreferences' queued work) lives on.
			if (t.isAlive() && g != null && g.getName().equals("ServiceWorker") && !(t instanceof HandlerThread)) return true;
		}
		return false;
	}

	/** The text of every shown TextView under view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		// A hidden view is skipped together with its whole subtree, and an empty TextView adds
		// nothing.
		if (view.getVisibility() != View.VISIBLE) return out;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
		}
		return out;
	}

	/** Clicks the shown view whose text is text, as a finger would. */
	public static void click(View root, String text) {
		List<View> found = new ArrayList<>();
		root.findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
		// The first match in tree order is clicked, and no match throws IndexOutOfBoundsException.
		found.get(0).performClick();
	}

	/** The drawable resource that an ImageView shows, 0 for none. */
	public static int shown(ImageView view) {
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}
}
