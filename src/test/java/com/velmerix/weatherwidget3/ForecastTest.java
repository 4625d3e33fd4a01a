/*
 * Checks the eight-day forecast on WeatherView. assertForecast compares each slot's day name,
 * temperature text and shown cartoon with the fixed tables here. The tests cover English and both
 * Chinese languages and the warning icons and their clearing. They also cover the forecast stored
 * in myPrefs, which appears after a 15-second wait when no fresh data comes, and the first-run
 * language choice from the locale.
 */
package com.velmerix.weatherwidget3;

import static com.velmerix.weatherwidget3.AppHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The forecast screen, from the pages or from myPrefs. */
public class ForecastTest extends HostedTest {
	private static final int[] DAYS = {R.id.tvDay1, R.id.tvDay2, R.id.tvDay3, R.id.tvDay4, R.id.tvDay5, R.id.tvDay6, R.id.tvDay7, R.id.tvDay8};
	private static final int[] ICONS = {R.id.imgWeather1, R.id.imgWeather2, R.id.imgWeather3, R.id.imgWeather4,
			R.id.imgWeather5, R.id.imgWeather6, R.id.imgWeather7, R.id.imgWeather8};
	private static final int[] TEMPS = {R.id.tvTemp1, R.id.tvTemp2, R.id.tvTemp3, R.id.tvTemp4, R.id.tvTemp5, R.id.tvTemp6, R.id.tvTemp7, R.id.tvTemp8};
	/** Today's cartoon from contente.htm, then days 1 to 7 from nday.htm and ndayc.htm. */
	static final int[] CARTOONS = {R.drawable.pic63, R.drawable.pic51, R.drawable.pic50, R.drawable.pic62,
			R.drawable.pic60, R.drawable.pic52, R.drawable.pic90, R.drawable.pic93};
	/**
	 * Index 0 is the current temperature alone, and indices 1 to 7 are day ranges.
	 */
	static final String[] TEMPERATURES = {"21℃", "16 - 21℃", "15 - 20℃", "16 - 19℃", "17 - 20℃", "17 - 22℃", "14 - 20℃", "12 - 17℃"};

	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** English day names of 16/12 to 22/12 this year, as the phone's calendar gives them. */
	static String englishDay(int offset) {
		Calendar day = Calendar.getInstance();
		// Only the month and day are fixed, so the expected English names change with the year the
		// test runs in, while the Chinese test expects fixed names.
		day.set(day.get(Calendar.YEAR), Calendar.DECEMBER, 16 + offset);
		return new SimpleDateFormat("EEE", Locale.ENGLISH).format(day.getTime());
	}

	private void assertForecast(WeatherView screen, String... days) {
		View root = screen.getWindow().getDecorView();
		for (int i = 0; i < 8; i++) {
			assertEquals(days[i], text(root, DAYS[i]));
			assertEquals(TEMPERATURES[i], text(root, TEMPS[i]));
			assertEquals(CARTOONS[i], shown((ImageView) root.findViewById(ICONS[i])));
		}
	}

	@Test
	public void englishPagesShowDaysIconsTemperaturesAndWarnings() throws Exception {
		WeatherView screen = launch(WeatherView.class);
		AppHost.runServices();

		assertEquals(0, prefs.getInt("language", -1));
		String[] days = new String[8];
		// Slot 0 is Now, and slots 1 to 7 take the days from 16 December on.
		days[0] = "Now";
		for (int i = 1; i < 8; i++) days[i] = englishDay(i - 1);
		assertForecast(screen, days);
		ImageView[] warnings = {screen.findViewById(R.id.imgSignal1), screen.findViewById(R.id.imgSignal2), screen.findViewById(R.id.imgSignal3)};
		assertEquals(R.drawable.tc8ne, shown(warnings[0]));
		assertEquals(R.drawable.rainr, shown(warnings[1]));
		assertEquals(View.VISIBLE, warnings[1].getVisibility());
		assertEquals(View.GONE, warnings[2].getVisibility());
		assertEquals("", text(screen.getWindow().getDecorView(), R.id.tvTitle));

		// A later update without warnings hides the icons shown before.
		WeatherData.aWarning = new String[] {"", "", ""};
		screen.markWarning();
		assertEquals(View.GONE, warnings[0].getVisibility());
		assertEquals("No Weather Warning", text(screen.getWindow().getDecorView(), R.id.tvTitle));
	}

	@Test
	public void chinesePagesGiveChineseDaysAndText() throws Exception {
		language(1);
		WeatherView screen = launch(WeatherView.class);
		AppHost.runServices();
		assertForecast(screen, "現在", "星期三", "星期四", "星期五", "星期六", "星期日", "星期一", "星期二");
		// The Chinese content keeps the page's spaced characters and is stored under content0 and
		// content2.
		assertTrue(prefs.getString("content0", "").startsWith("多 雲 ， 有 狂 風 驟 雨 。"));
		assertEquals("天 晴 。", prefs.getString("content2", ""));

		language(2);
		setStatic(WeatherView.class, "bDirty", true);
		screen = launch(WeatherView.class);
		AppHost.runServices();
		assertForecast(screen, "现在", "星期三", "星期四", "星期五", "星期六", "星期日", "星期一", "星期二");
		assertTrue(prefs.getString("content0", "").contains("\n展 望 ： 周 末 骤 雨 减 少 。"));
	}

	@Test
	public void storedForecastShowsAfterFifteenSecondsWhenNoFreshOneCame() throws Exception {
		launch(WeatherView.class);
		AppHost.runServices();
		// The first run stores the eight ranges without the unit and the three warning codes, each
		// list joined with semicolons.
		assertEquals("21;16 - 21;15 - 20;16 - 19;17 - 20;17 - 22;14 - 20;12 - 17", prefs.getString("temperature", ""));
		assertEquals("tc8ne;rainr;999", prefs.getString("warning", ""));

		// Next launch: the sites answer nothing, so only the stored forecast can show.
		servePages();
		// The in-memory forecast and its date are cleared, so only what myPrefs holds can reach
		// the screen.
		WeatherData.aTempRange = new String[8];
		WeatherData.aDayOfWeek = new String[8];
		WeatherData.dataDate = WeatherData.dataTime = 0;
		setStatic(WeatherView.class, "bDirty", true);
		WeatherView screen = launch(WeatherView.class);
		AppHost.runServices();
		// Right after launch nothing is shown, because the stored forecast only comes after the
		// wait.
		assertEquals("", text(screen.getWindow().getDecorView(), R.id.tvTemp2));

		// Advancing the main looper clock by 15 seconds runs the delayed task that shows the
		// stored forecast, warnings included.
		ShadowLooper.idleMainLooper(15, java.util.concurrent.TimeUnit.SECONDS);
		String[] days = new String[8];
		days[0] = "Now";
		for (int i = 1; i < 8; i++) days[i] = englishDay(i - 1);
		assertForecast(screen, days);
		assertEquals(R.drawable.rainr, shown((ImageView) screen.findViewById(R.id.imgSignal2)));
	}

	@Test
	public void languageIsPickedFromTheLocaleOnTheFirstRunOnly() {
		Locale before = Locale.getDefault();
		try {
			// Each case gives language, region and the expected index; myPrefs is cleared first so
			// that each launch is a first run.
			String[][] cases = {{"zh", "CN", "2"}, {"zh", "TW", "1"}, {"zh", "HK", "1"}, {"en", "GB", "0"}};
			for (String[] c : cases) {
				prefs.edit().clear().commit();
				Locale.setDefault(new Locale(c[0], c[1]));
				launch(WeatherView.class);
				assertEquals(c[1], Integer.parseInt(c[2]), prefs.getInt("language", -1));
			}
			// With language 0 already stored, a simplified Chinese locale no longer changes it,
			// and Global.language follows the stored value.
			Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
			launch(WeatherView.class);
			assertEquals(0, prefs.getInt("language", -1));
			assertEquals(0, Global.language);
		} finally {
			// The default locale is shared by the whole JVM, so it is put back for later tests.
			Locale.setDefault(before);
		}
	}
}
