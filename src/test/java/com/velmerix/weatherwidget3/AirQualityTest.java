/*
 * Checks the air pollution screen against served pages. Each test stores a language in myPrefs,
 * launches AirPollutionActivity and runs the services it starts so that their results reach the
 * lists. It then reads every row back as one location|index|risk string. It also follows the help
 * button into AirPollutionHelp, and feeds a hand-built page to see how an unreadable index and a
 * page without the table are shown.
 */
package com.velmerix.weatherwidget3;

import static com.velmerix.weatherwidget3.ForecastTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;

/** Air quality stations and the help screen. */
public class AirQualityTest extends HostedTest {

	/** Location, index and risk of each row of the list that eventArea holds. */
	static String[] rows(AirPollutionActivity screen, int area) {
		// The list is the first child of the area, and a header adapter wraps its adapter, so the
		// inner adapter is unwrapped to count only data rows.
		ListView list = (ListView) ((LinearLayout) screen.findViewById(area)).getChildAt(0);
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		String[] rows = new String[adapter.getCount()];
		for (int i = 0; i < rows.length; i++) {
			// Each row view is built fresh from the adapter with no recycled view, so it can be
			// read before the list is laid out.
			View row = adapter.getView(i, null, list);
			rows[i] = text(row, R.id.location) + "|" + text(row, R.id.index) + "|" + text(row, R.id.scale);
		}
		return rows;
	}

	@Test
	public void listsStationsWithIndexAndRiskAndShowsTheScale() throws Exception {
		language(0);
		AirPollutionActivity screen = runWith();
		String[] general = rows(screen, R.id.eventArea);
		assertEquals(12, general.length);
		assertEquals("Central/Western|3|Low", general[0]);
		assertEquals("Kwai Chung|7|High", general[4]);
		assertEquals("Tap Mun|10+|Serious", general[11]);
		String[] roadside = rows(screen, R.id.eventAreaRoadside);
		assertEquals(3, roadside.length);
		assertEquals("Mong Kok|9|Very High", roadside[2]);
		assertEquals("Air Quality Health Index", text(screen.getWindow().getDecorView(), R.id.tvHeading));

		AppHost.click(screen.getWindow().getDecorView(), "Help ?");
		AirPollutionHelp help = launch(AirPollutionHelp.class, shadowOf(screen).getNextStartedActivity());
		View root = help.getWindow().getDecorView();
		assertEquals("Low", text(root, R.id.tvScale1));
		assertEquals("Very High", text(root, R.id.tvScale10));
		assertEquals("Serious", text(root, R.id.tvScale11));
	}

	@Test
	public void stationsAndRisksFollowTheLanguage() throws Exception {
		language(1);
		String[] general = rows(runWith(), R.id.eventArea);
		assertEquals("中西區|3|低", general[0]);
		assertEquals("塔門|10+|嚴重", general[11]);
		language(2);
		assertEquals("旺角|9|甚高", rows(runWith(), R.id.eventAreaRoadside)[2]);
	}

	/**
	 * Launching only records the service starts; runServices is what runs them and delivers their
	 * results to the screen.
	 */
	private AirPollutionActivity runWith() throws Exception {
		AirPollutionActivity screen = launch(AirPollutionActivity.class);
		AppHost.runServices();
		return screen;
	}

	@Test
	public void unknownIndexShowsADashAndAPageWithoutTheTableLeavesTheLists() throws Exception {
		// Builds 15 station rows whose first index cell is n/a and the rest 11, with a Roadside
		// Stations header before row 12, which gives 12 general rows and 3 roadside rows.
		StringBuilder page = new StringBuilder("<p>General Stations</p>\n<tr><th>General Stations</th></tr>\n");
		for (int i = 0; i < 15; i++) {
			String value = i == 0 ? "n/a" : "11";
			if (i == 12) page.append("<tr><th>Roadside Stations</th></tr>\n");
			page.append("<tr>\n<td>").append(value).append("<a></a></td>\n<td></td>\n<td></td>\n<td></td>\n</tr>\n");
		}
		servePages("www.aqhi.gov.hk/gt.html", page.toString());
		language(0);
		AirPollutionActivity screen = runWith();
		String[] general = rows(screen, R.id.eventArea);
		assertEquals("Central/Western|n/a|-", general[0]);
		assertEquals("Eastern|11|-", general[1]);

		// The second fetch gets a page without the table, so the state drops to AQHI_NA, yet the
		// list still shows the rows from the earlier page.
		servePages("www.aqhi.gov.hk/gt.html", "<html><body>No data</body></html>\n");
		screen.getWeatherHTML();
		AppHost.runServices();
		assertEquals(AirPollutionData.AQHI_NA, AirPollutionData.Aqhi_State);
		assertEquals("Central/Western|n/a|-", rows(screen, R.id.eventArea)[0]);
	}
}
