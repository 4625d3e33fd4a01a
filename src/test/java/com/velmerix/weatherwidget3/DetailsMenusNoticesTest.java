/*
 * Exercises the screens reached from the forecast. These are the details screen opened from
 * WeatherView and filled from the stored forecast, and the popup and options menus in each
 * language. The tests also cover the upgrade notice keyed on the stored version and the promotion
 * notification keyed on launch counts. Last come the date check that decides whether a stored
 * forecast appears, and the 12-hour output of Util.formatTime.
 */
package com.velmerix.weatherwidget3;

import static com.velmerix.weatherwidget3.AppHost.shown;
import static com.velmerix.weatherwidget3.ForecastTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/** The details screen, the menus and the notices. */
public class DetailsMenusNoticesTest extends HostedTest {

	@Test
	public void detailsShowTheStoredForecast() throws Exception {
		WeatherView forecast = launch(WeatherView.class);
		AppHost.runServices();
		// Clicking details starts WeatherDetailsView and finishes the forecast screen, so the
		// recorded intent is replayed to launch it.
		forecast.findViewById(R.id.imgDetails).performClick();
		Intent next = shadowOf(forecast).getNextStartedActivity();
		assertEquals(WeatherDetailsView.class.getName(), next.getComponent().getClassName());
		assertTrue(forecast.isFinishing());

		WeatherDetailsView details = launch(WeatherDetailsView.class, next);
		View root = details.getWindow().getDecorView();
		// lastdatetime begins with the update date as yyyyMMdd, and the Date constructor wants
		// years since 1900 and a zero-based month, so 20261215 becomes Date(126, 11, 15).
		int updated = Integer.parseInt(prefs.getString("lastdatetime", "").split(";")[0]);
		String date = new SimpleDateFormat("d MMM", Locale.ENGLISH).format(
				new java.util.Date(updated / 10000 - 1900, updated / 100 % 100 - 1, updated % 100));
		assertEquals("Updated at " + date + "  11:45am", text(root, R.id.tvDay1));
		assertEquals("21℃     85%", text(root, R.id.tvTemp1));
		assertEquals("16 - 21℃\n55 - 80%", text(root, R.id.tvTemp2));
		assertEquals(ForecastTest.englishDay(0), text(root, R.id.tvDay2));
		assertEquals("Cloudy with occasional heavy squally showers. Gale force east winds. \n\n"
				+ "Outlook : Showers will ease off over the weekend.", text(root, R.id.tvContent1));
		assertEquals("Cloudy. A few rain patches.", text(root, R.id.tvContent4));
		assertEquals(R.drawable.pic93, shown((ImageView) root.findViewById(R.id.imgWeather8)));
		assertEquals(R.drawable.tc8ne, shown((ImageView) root.findViewById(R.id.imgSignal1)));

		// Clearing the warnings and calling markWarning hides the signal icon that the stored
		// forecast had shown.
		WeatherData.aWarning = new String[] {"", "", ""};
		details.markWarning();
		assertEquals(View.GONE, root.findViewById(R.id.imgSignal1).getVisibility());
	}

	@Test
	public void popupMenuOpensEachScreenInEachLanguage() {
		String[][] titles = {{"Air Quality", "Settings"}, {"空氣質素", "設置"}, {"空气质素", "设置"}};
		// The expected screen for each menu position from 0 to 5, so a reordered menu fails at the
		// first mismatch.
		Class<?>[] opens = {AirPollutionActivity.class, TyphoonMapActivity.class, GuangdongActivity.class,
				ChinaActivity.class, WorldActivity.class, SetColor.class};
		for (Class<? extends Activity> type : List.of(WeatherView.class, WeatherDetailsView.class)) {
			for (int language = 0; language < 3; language++) {
				language(language);
				Activity screen = launch(type);
				screen.findViewById(R.id.imgMenu).performClick();
				PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
				Menu menu = popup.getMenu();
				assertEquals(6, menu.size());
				assertEquals(titles[language][0], menu.getItem(0).getTitle());
				assertEquals(titles[language][1], menu.getItem(5).getTitle());
				for (int i = 0; i < 6; i++) {
					// The item listener is called directly, and each click must start one
					// activity, which is taken off the queue before the next click.
					shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
					assertEquals(opens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
				}
			}
		}
	}

	@Test
	public void optionsMenuIsInTheChosenLanguageAndOpensSettings() {
		language(2);
		for (Class<? extends Activity> type : List.of(WeatherView.class, WeatherDetailsView.class)) {
			Activity screen = launch(type);
			// The screen's onCreateOptionsMenu fills a RoboMenu, because no action bar builds the
			// menu here.
			Menu menu = new RoboMenu(screen);
			screen.onCreateOptionsMenu(menu);
			assertEquals("设置", menu.findItem(R.id.menu_settings).getTitle());
			screen.onOptionsItemSelected(menu.findItem(R.id.menu_settings));
			assertEquals(SetColor.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			// menu_world is in the menu, yet selecting it starts nothing.
			screen.onOptionsItemSelected(menu.findItem(R.id.menu_world));
			assertNull(shadowOf(screen).getNextStartedActivity());
		}
	}

	@Test
	public void upgradeNoticeShowsOnceAfterAnUpgradeAndNeverOnAFirstRun() {
		language(1);
		launch(WeatherView.class);
		// A first run stores version 7 without a notice, and only a lower stored version brings
		// the notice up.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(7, prefs.getInt("version", 0));

		prefs.edit().putInt("version", 6).commit();
		launch(WeatherView.class);
		ShadowAlertDialog notice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("升級提示", notice.getTitle());
		assertEquals("修正空氣質素健康指數問題。謝謝!", notice.getMessage());
		launch(WeatherView.class);
		// The third launch adds no dialog, because the second one had already stored the current
		// version.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void promotionIsPostedOnTheLaunchCountsThatUpdateAdNames() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Launch counts of 8 post nothing, while a count of 10 posts a promotion whose content
		// intent opens a store page.
		prefs.edit().putInt("count", 8).putInt("count3", 8).commit();
		launch(WeatherView.class);
		assertEquals(0, shadowOf(manager).size());

		prefs.edit().putInt("count", 10).commit();
		launch(WeatherView.class);
		// Notification 0 is read each time, and the later launch's promotion is what it holds
		// afterwards.
		Notification promotion = shadowOf(manager).getNotification(0);
		assertEquals(R.drawable.happybirthday, promotion.icon);
		assertEquals("market://details?id=com.velmerix.happybirthday2014",
				shadowOf(promotion.contentIntent).getSavedIntent().getDataString());

		// count3 20 overrides the count 40 choice.
		prefs.edit().putInt("count", 40).putInt("count3", 20).commit();
		launch(WeatherView.class);
		promotion = shadowOf(manager).getNotification(0);
		assertEquals(R.drawable.calendar, promotion.icon);
		assertEquals("HK Calendar", promotion.tickerText);
	}

	@Test
	public void storedForecastShowsOnlyWhenNotOlderThanTheOneShown() {
		prefs.edit().putString("lastdatetime", "20261215;1145;20261215;1200")
				.putString("dayofweek", "Now;Wed;Thu;Fri;Sat;Sun;Mon;Tue").putString("temperature", "20;1;2;3;4;5;6;7")
				.putString("humidity", "80;1;2;3;4;5;6;7").putString("cartoon", "0;0;0;0;0;0;0;0")
				.putString("warning", "999;999;999").commit();
		// With the shown forecast at 20261215 1201, which is later than the stored 1200, the
		// details leave the day blank; at 1200, which is equal, the stored days appear.
		WeatherData.dataDate = 20261215;
		WeatherData.dataTime = 1201;
		View root = launch(WeatherDetailsView.class).getWindow().getDecorView();
		assertEquals("", text(root, R.id.tvDay2));

		WeatherData.dataTime = 1200;
		// bDirty is set true again before the second launch, just as HostedTest does before each
		// test.
		setStatic(WeatherDetailsView.class, "bDirty", true);
		root = launch(WeatherDetailsView.class).getWindow().getDecorView();
		assertEquals("Wed", text(root, R.id.tvDay2));
		assertEquals("No Weather Warning", text(root, R.id.tvTitle));
	}

	@Test
	public void formatTimeAroundNoonAndMidnight() {
		// Hours 0 and 12 both print as 12, with am below 1200 and pm from 1200 on, and the hour is
		// zero-padded to two digits.
		assertEquals("12:00am", Util.formatTime(0));
		assertEquals("11:59am", Util.formatTime(1159));
		assertEquals("12:00pm", Util.formatTime(1200));
		assertEquals("03:45am", Util.formatTime(345));
		assertEquals("03:45pm", Util.formatTime(1545));
	}
}
