/*
 * Exercises the three widget kinds (current weather, three-day and four-day) as a launcher would.
 * A widget is created in the shadow AppWidgetManager, then its configure activity is launched with
 * the widget id and the queued services run. The views last sent to that id are read back with
 * getViewFor, and LauncherWidgets is installed so that provider-wide updates reach these widgets.
 * Other tests check the boot path, where BootService's timer starts WeatherReader two minutes
 * later. They also check the refresh alarms that configuring sets and that disabling a provider
 * cancels.
 */
package com.velmerix.weatherwidget3;

import static com.velmerix.weatherwidget3.AppHost.shown;
import static com.velmerix.weatherwidget3.ForecastTest.CARTOONS;
import static com.velmerix.weatherwidget3.ForecastTest.TEMPERATURES;
import static com.velmerix.weatherwidget3.ForecastTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** The three widgets and the refresh after boot. */
@Config(shadows = LauncherWidgets.class)
public class WidgetsBootTest extends HostedTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the application's AppWidgetManager, which creates widgets and keeps the views last
	 * sent to each.
	 */
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	/**
	 * Shadow alarm manager, used to peek at and fire the refresh alarms.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	/** Adds a widget as the launcher does: the widget, then its configure activity. */
	private View add(Class<? extends AppWidgetProvider> provider, int layout, Class<? extends Activity> configure) throws Exception {
		// The widget exists before its configure activity runs, as with a launcher, so the
		// activity can update it by id.
		int id = widgets.createWidget(provider, layout);
		Activity screen = launch(configure, new Intent(app, configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		// The configure activity must answer RESULT_OK, the launcher's sign to keep the widget.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// Runs the services the configure step queued, so getViewFor then returns the views they
		// sent.
		AppHost.runServices();
		return widgets.getViewFor(id);
	}

	/**
	 * Checks day i's name, temperature and icon against ForecastTest's shared tables; the number
	 * of names sets how many days are checked, so each id array must be at least that long.
	 */
	private void assertDays(View widget, int[] days, int[] temps, int[] icons, String... names) {
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], text(widget, days[i]));
			assertEquals(TEMPERATURES[i], text(widget, temps[i]));
			assertEquals(CARTOONS[i], shown((ImageView) widget.findViewById(icons[i])));
		}
	}

	private void assertTapOpensForecast(View widget) {
		widget.findViewById(R.id.widget_layout).performClick();
		// The click on the widget's root must queue a start of WeatherView.
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(WeatherView.class.getName(), opened.getComponent().getClassName());
	}

	private static int background(View widget) {
		// Throws ClassCastException if the background is not a plain colour.
		return ((ColorDrawable) widget.getBackground()).getColor();
	}

	@Test
	public void nowWidgetShowsTemperatureAndIconInTheChosenColour() throws Exception {
		language(0);
		// Colour 3 must paint 0xFFB23C17; the other tests tie colour 2 to 0xFF2E7D32, and the
		// four-day test, which stores no colour, expects 0xFF1E4A8C.
		prefs.edit().putInt("colorwidget", 3).commit();
		View widget = add(WeatherWidgetProvider.class, R.layout.weather_widget1, ConfigureWidgetActivity.class);
		assertEquals("21℃", text(widget, R.id.tvTemp));
		assertEquals(R.drawable.pic63, shown((ImageView) widget.findViewById(R.id.imgWeather)));
		assertEquals(0xFFB23C17, background(widget));
		assertTapOpensForecast(widget);
	}

	@Test
	public void threeDayWidgetShowsTheForecastDaysInChinese() throws Exception {
		language(1);
		prefs.edit().putInt("colorwidget", 2).commit();
		View widget = add(WeatherWidgetProviderThree.class, R.layout.weather_widget_three_1, ConfigureWidgetActivityThree.class);
		assertDays(widget, new int[] {R.id.tvDay1, R.id.tvDay2, R.id.tvDay3}, new int[] {R.id.tvTemp1, R.id.tvTemp2, R.id.tvTemp3},
				new int[] {R.id.imgWeather1, R.id.imgWeather2, R.id.imgWeather3}, "現在", "星期三", "星期四");
		assertEquals(0xFF2E7D32, background(widget));
		assertTapOpensForecast(widget);
	}

	@Test
	public void fourDayWidgetShowsFourDays() throws Exception {
		language(0);
		View widget = add(WeatherWidgetProviderFour.class, R.layout.weather_widget_four_1, ConfigureWidgetActivityFour.class);
		assertDays(widget, new int[] {R.id.tvDay1, R.id.tvDay2, R.id.tvDay3, R.id.tvDay4},
				new int[] {R.id.tvTemp1, R.id.tvTemp2, R.id.tvTemp3, R.id.tvTemp4},
				new int[] {R.id.imgWeather1, R.id.imgWeather2, R.id.imgWeather3, R.id.imgWeather4},
				"Now", ForecastTest.englishDay(0), ForecastTest.englishDay(1), ForecastTest.englishDay(2));
		assertEquals(0xFF1E4A8C, background(widget));
		assertTapOpensForecast(widget);
	}

	@Test
	public void bootStartsBootServiceWhichStartsWeatherReaderTwoMinutesLater() throws Exception {
		language(0);
		int id = widgets.createWidget(WeatherWidgetProvider.class, R.layout.weather_widget1);
		// Clears the services queued while the widget was created, so the one counted below comes
		// from the boot broadcast alone.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast reaches its receivers only when the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		List<Service> started = AppHost.runServices();
		// Boot starts exactly one service, BootService; WeatherReader does not start at once.
		assertEquals(1, started.size());
		BootService boot = (BootService) started.get(0);

		// Reads BootService's private timer task by reflection, so the test need not wait two
		// minutes.
		TimerTask refresh = (TimerTask) field(boot, "mLogTask");
		long delay = refresh.scheduledExecutionTime() - System.currentTimeMillis();
		// The task must be due 110 to 120 seconds ahead: two minutes, less the time spent since it
		// was scheduled.
		assertTrue("delay " + delay, delay > 110000 && delay <= 120000);
		((Timer) field(boot, "mTimer")).cancel();
		// The timer is cancelled first, so the task runs only here on the test thread and not
		// again on the timer's thread.
		refresh.run();
		// Running the task starts WeatherReader, which then fills the widget that was created
		// before boot.
		assertEquals(WeatherReader.class.getName(), AppHost.runServices().get(0).getClass().getName());
		assertEquals("21℃", text(widgets.getViewFor(id), R.id.tvTemp));
	}

	/**
	 * Looks only at fields declared on the object's own class; a field of a superclass would throw
	 * NoSuchFieldException.
	 */
	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void eachUpdateSetsItsReceiversAlarmAndTheLastWidgetGoneCancelsIt() throws Exception {
		// Each row holds a provider, its layout, its configure activity and the receiver that its
		// alarm must target.
		Object[][] kinds = {
				{WeatherWidgetProvider.class, R.layout.weather_widget1, ConfigureWidgetActivity.class, WidgetUpdateReceiver.class},
				{WeatherWidgetProviderThree.class, R.layout.weather_widget_three_1, ConfigureWidgetActivityThree.class, WidgetUpdateReceiverThree.class},
				{WeatherWidgetProviderFour.class, R.layout.weather_widget_four_1, ConfigureWidgetActivityFour.class, WidgetUpdateReceiverFour.class}};
		for (Object[] kind : kinds) {
			@SuppressWarnings("unchecked")
			Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) kind[0];
			@SuppressWarnings("unchecked")
			Class<? extends Activity> configure = (Class<? extends Activity>) kind[2];
			int id = widgets.createWidget(provider, (Integer) kind[1]);
			ComponentName listed = new ComponentName(app, provider);
			// Sends ENABLED straight to the provider, as the system does when the first widget of
			// a kind is added.
			widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
			assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(listed));
			launch(configure, new Intent(app, configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
			// Configuring schedules the next refresh, and the alarm's operation must name this
			// kind's receiver.
			ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
			assertEquals(((Class<?>) kind[3]).getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
			long delay = alarm.triggerAtTime - System.currentTimeMillis();
			// Due about 20 minutes ahead: 1,200,000 ms, with ten seconds allowed for time spent in
			// the test.
			assertTrue("delay " + delay, delay > 1190000 && delay <= 1200000);

			// The alarm's receiver refreshes the widget.
			shadowOf(app).clearStartedServices();
			// Firing the alarm broadcasts to the receiver, and idling the looper delivers it.
			alarms.fireAlarm(alarm);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(WeatherReader.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

			// DISABLED, sent when the last widget of a kind is removed, must cancel that kind's
			// alarm.
			widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
			// Because this runs for each kind in turn, a null here also shows that no alarm is
			// left from an earlier kind.
			assertNull(alarms.peekNextScheduledAlarm());
			// The provider stays in the launcher's list, so the widget can be added again.
			assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, app.getPackageManager().getComponentEnabledSetting(listed));
		}
	}

	@Test
	public void noForecastLeavesTheWidgetEmpty() throws Exception {
		// With no pages served there is no forecast, so the four-day widget keeps empty texts and
		// no icon.
		servePages();
		View widget = add(WeatherWidgetProviderFour.class, R.layout.weather_widget_four_1, ConfigureWidgetActivityFour.class);
		assertEquals("", text(widget, R.id.tvTemp1));
		assertEquals("", text(widget, R.id.tvDay2));
		assertEquals(0, shown((ImageView) widget.findViewById(R.id.imgWeather1)));
	}
}
