/*
 * Checks the China, Guangdong and world city screens. open stores the language, launches the
 * screen and runs its services. rows reads the first child of eventArea back either as the single
 * empty notice or as one location|temperature|weather(|icon) string per row. The world test also
 * drives the region Spinner and checks that the choice survives a relaunch through myPrefs.
 */
package com.velmerix.weatherwidget3;

import static com.velmerix.weatherwidget3.AppHost.shown;
import static com.velmerix.weatherwidget3.ForecastTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

/** China, Guangdong and world city weather. */
public class CitiesTest extends HostedTest {

	private <T extends Activity> T open(Class<T> type, int language) throws Exception {
		language(language);
		T screen = launch(type);
		AppHost.runServices();
		return screen;
	}

	/** City, temperature, weather and icon (when the row has one) of each row in eventArea. */
	static String[] rows(Activity screen) {
		View shown = ((LinearLayout) screen.findViewById(R.id.eventArea)).getChildAt(0);
		// When tvEmpty is shown in place of the list, its text becomes the only row, so callers
		// compare rows[0] with the notice.
		if (shown.getId() == R.id.tvEmpty) return new String[] {text(shown, R.id.tvEmpty)};
		ListView list = (ListView) shown;
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		String[] rows = new String[adapter.getCount()];
		for (int i = 0; i < rows.length; i++) {
			View row = adapter.getView(i, null, list);
			// Guangdong rows have no imgWeather, so their strings end at the weather text; an icon
			// that is present adds its resource id, or 0 when it shows nothing.
			ImageView icon = row.findViewById(R.id.imgWeather);
			rows[i] = text(row, R.id.location) + "|" + text(row, R.id.temp) + "|" + text(row, R.id.weather)
					+ (icon == null ? "" : "|" + shown(icon));
		}
		return rows;
	}

	/** Height of the screen's heading once laid out, with the text it shows. */
	static String heading(Activity screen) {
		TextView heading = screen.findViewById(R.id.tvHeading);
		// The suffix makes a heading with zero height fail the equality checks, even though
		// getText still returns its text.
		return heading.getText() + (heading.getHeight() > 0 ? "" : " (no height)");
	}

	/** Contrast ratio of two colours, 1 for the same to 21 for black on white. */
	static double contrast(int a, int b) {
		double la = luminance(a), lb = luminance(b);
		// Adding 0.05 to both luminances keeps black from dividing by zero: white on black gives
		// 1.05 / 0.05 = 21.
		return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
	}

	private static double luminance(int colour) {
		double sum = 0, weights[] = {0.2126, 0.7152, 0.0722};
		for (int i = 0; i < 3; i++) {
			double c = ((colour >> (16 - 8 * i)) & 0xFF) / 255.0;
			// Linearises each channel before the weighted sum: small values are divided by 12.92
			// and the rest go through the 2.4 power curve, so a channel of 128 gives c≈0.502 and
			// about 0.216.
			sum += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
		}
		return sum;
	}

	@Test
	public void chinaListsCitiesWithTemperaturesWeatherAndIcons() throws Exception {
		ChinaActivity screen = open(ChinaActivity.class, 0);
		assertEquals("China Cities Weather", heading(screen));
		String[] rows = rows(screen);
		assertEquals(3, rows.length);
		assertEquals("Beijing|-6 - 3℃|Sunny|" + R.drawable.world_pic01, rows[0]);
		assertEquals("Guangzhou|12 - 20℃|Sunny Periods|" + R.drawable.world_pic02, rows[2]);
	}

	@Test
	public void guangdongListsCitiesWithTemperaturesAndWeather() throws Exception {
		GuangdongActivity screen = open(GuangdongActivity.class, 0);
		assertEquals("Guangdong Weather", heading(screen));
		String[] rows = rows(screen);
		assertEquals(3, rows.length);
		assertEquals("Guangzhou|12 - 20℃|Sunny periods", rows[0]);
		assertEquals("Zhanjiang|16 - 23℃|Cloudy", rows[2]);
	}

	@Test
	public void worldShowsTheChosenRegionAndKeepsTheChoice() throws Exception {
		WorldActivity screen = open(WorldActivity.class, 0);
		assertEquals("World Cities Weather", heading(screen));
		assertEquals("Tokyo|3 - 11℃|Sunny|" + R.drawable.world_pic01, rows(screen)[0]);
		Spinner regions = screen.findViewById(R.id.spinnerRegion);
		assertEquals(6, regions.getCount());
		assertEquals("Europe", regions.getItemAtPosition(2));

		regions.setSelection(2);
		// Idling the main looper delivers the spinner's selection callback, after which the rows
		// show Europe and region 2 is stored.
		shadowOf(Looper.getMainLooper()).idle();
		String[] rows = rows(screen);
		assertEquals(2, rows.length);
		assertEquals("Paris|3 - 8℃|Cloudy|" + R.drawable.world_pic06, rows[1]);
		assertEquals(2, prefs.getInt("region", -1));

		screen = open(WorldActivity.class, 0);
		assertEquals(2, ((Spinner) screen.findViewById(R.id.spinnerRegion)).getSelectedItemPosition());
		assertEquals("London|4 - 9℃|Rain|" + R.drawable.world_pic12, rows(screen)[0]);
		String[] firstCity = {"Tokyo", "New York", "London", "Sydney", "Lima", "Cairo"};
		for (int region = 0; region < 6; region++) {
			// regions still pointed at the first screen's spinner, so the relaunched screen's
			// spinner is fetched, and each of the six regions must lead with its expected city.
			regions = screen.findViewById(R.id.spinnerRegion);
			regions.setSelection(region);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(firstCity[region], rows(screen)[0].split("\\|")[0]);
		}
	}

	@Test
	public void theLanguagePicksThePageAndItsMarkers() throws Exception {
		assertEquals("北京|-6 - 3℃|天晴|" + R.drawable.world_pic01, rows(open(ChinaActivity.class, 1))[0]);
		assertEquals("广州|12 - 20℃|部分时间有阳光|" + R.drawable.world_pic02, rows(open(ChinaActivity.class, 2))[2]);
		assertEquals("深圳|14 - 21℃|天晴", rows(open(GuangdongActivity.class, 1))[1]);
		assertEquals("湛江|16 - 23℃|多云", rows(open(GuangdongActivity.class, 2))[2]);
		WorldActivity world = open(WorldActivity.class, 1);
		assertEquals("東京|3 - 11℃|天晴|" + R.drawable.world_pic01, rows(world)[0]);
		assertEquals("世界城市天氣", heading(world));
		Spinner regions = world.findViewById(R.id.spinnerRegion);
		assertEquals("亞洲", regions.getItemAtPosition(0));
		TextView region = (TextView) regions.getSelectedView();
		int behind = ((ColorDrawable) ((View) regions.getParent()).getBackground()).getColor();
		// The background colour comes from the spinner's parent, which must hold a ColorDrawable
		// or the cast throws, and the selected text must reach a ratio of 4.5 against it.
		assertTrue(region.getText() + " drawn too faint", contrast(region.getCurrentTextColor(), behind) >= 4.5);
		assertEquals("中国城市天气", heading(open(ChinaActivity.class, 2)));
		assertEquals("廣東省天氣", heading(open(GuangdongActivity.class, 1)));
		prefs.edit().putInt("region", 5).commit();
		assertEquals("开罗|12 - 22℃|晴朗|" + R.drawable.world_pic02, rows(open(WorldActivity.class, 2))[0]);
	}

	@Test
	public void anEmptyOrBrokenPageShowsTheEmptyNotice() throws Exception {
		String empty = "No data  沒有資料  没有数据";
		// Serves a China page with an empty table, a Guangdong page with no forecast lines and a
		// world page whose city row breaks off; every other page is absent.
		servePages("www.weather.gov.hk/wxinfo/worldwx/ci.htm", "<p>Climate</p>\n<TABLE>\n</TABLE>\n",
				"www.hko.gov.hk/textonly/other/wfg.htm", "<pre>\nNo forecast\n</pre>\n",
				"www.weather.gov.hk/wxinfo/worldwx/majorcities.htm", "<p>Climate</p>\n<tr class=\"city\"><td>Tokyo</td>\n");
		assertEquals(empty, rows(open(ChinaActivity.class, 0))[0]);
		assertEquals(empty, rows(open(GuangdongActivity.class, 0))[0]);
		assertEquals(empty, rows(open(WorldActivity.class, 0))[0]);
		// A row that has a city name but no complete cells still gives the notice rather than a
		// partial row.
		servePages("www.weather.gov.hk/wxinfo/worldwx/ci.htm", "<p>Climate</p>\n<tr class=\"row\">Beijing\n<td>\n");
		assertEquals(empty, rows(open(ChinaActivity.class, 0))[0]);
	}
}
