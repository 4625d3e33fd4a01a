/*
 * Checks the TyphoonMapActivity screen against the pages served for each test: the signal and rain
 * icons, the special weather tips and the track map with its zoom buttons. open() launches the
 * screen and then runs the services queued so far, so views are inspected only after those
 * services have run. The default pages give signal tc8ne and rain icon rainr. Other tests serve no
 * pages or a single page to reach the fallback images and each signal code.
 */
package com.velmerix.weatherwidget3;

import static com.velmerix.weatherwidget3.AppHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

/** Signals, special weather tips and the track map. */
public class TyphoonTest extends HostedTest {
	private TyphoonMapActivity screen;

	private void open() throws Exception {
		screen = launch(TyphoonMapActivity.class);
		AppHost.runServices();
	}

	/** As a user does: the forecast screen sets the language, its menu opens this screen. */
	private void openFromForecast(int language) throws Exception {
		language(language);
		launch(WeatherView.class);
		open();
	}

	private ImageView view(int id) {
		return screen.findViewById(id);
	}

	/**
	 * Reads the bitmap the track map shows now; it throws ClassCastException if the view holds any
	 * drawable other than a bitmap.
	 */
	private Bitmap map() {
		return ((BitmapDrawable) view(R.id.imgTyphoon).getDrawable()).getBitmap();
	}

	@Test
	public void showsSignalRainTipsAndMapAndZooms() throws Exception {
		openFromForecast(0);
		assertEquals(R.drawable.tc8ne, shown(view(R.id.imgSignal)));
		assertEquals(R.drawable.rainr, shown(view(R.id.imgRain)));
		assertEquals("Gale force winds are expected.\n\nStay away from the shoreline.",
				((TextView) screen.findViewById(R.id.tvSpecialWeatherTips)).getText().toString().trim());
		// Before zooming, the view shows the very bitmap kept in WeatherData.bmTyphoon, 137 pixels
		// wide.
		assertSame(WeatherData.bmTyphoon, map());
		assertEquals(137, map().getWidth());

		screen.findViewById(R.id.btnZoomIn).performClick();
		// Zooming in gives a 68 by 75 image; 68 is 137 / 2 rounded down. Zooming out brings back
		// the full width of 137.
		assertEquals(68, map().getWidth());
		assertEquals(75, map().getHeight());
		screen.findViewById(R.id.btnZoomOut).performClick();
		assertEquals(137, map().getWidth());
	}

	@Test
	public void chineseTipsComeFromTheChinesePage() throws Exception {
		openFromForecast(1);
		// With language 1 the tips open with a Chinese sentence, so they come from a different
		// page than the English ones.
		assertTrue(((TextView) screen.findViewById(R.id.tvSpecialWeatherTips)).getText().toString().startsWith("預料吹烈風。"));
	}

	@Test
	public void noMapPageGivesNoDataAndAPageWithoutACycloneGivesNoTyphoon() throws Exception {
		// With no pages served there is no track map, so the nodata image shows and both warning
		// icons are hidden.
		servePages();
		open();
		assertEquals(R.drawable.nodata, shown(view(R.id.imgTyphoon)));
		assertEquals(View.GONE, view(R.id.imgSignal).getVisibility());
		assertEquals(View.GONE, view(R.id.imgRain).getVisibility());

		// A track page that shows no cyclone gives the notyphoon image instead.
		servePages("www.hko.gov.hk/wxinfo/currwx/tc_track.htm", "<html><body>\n<p>No tropical cyclone.</p>\n</body></html>\n");
		open();
		assertEquals(R.drawable.notyphoon, shown(view(R.id.imgTyphoon)));
	}

	@Test
	public void eachSignalCodeShowsItsIcon() throws Exception {
		// Parallel arrays: codes[i] is the gif name on the warnings page, and icons[i] is the
		// drawable it must show.
		String[] codes = {"tc1", "tc3", "tc8ne", "tc8nw", "tc8se", "tc8sw", "tc9", "tc10", "raina", "rainb"};
		int[] icons = {R.drawable.tc1, R.drawable.tc3, R.drawable.tc8ne, R.drawable.tc8nw, R.drawable.tc8se,
				R.drawable.tc8sw, R.drawable.tc9, R.drawable.tc10, R.drawable.raina, R.drawable.rainb};
		for (int i = 0; i < codes.length; i++) {
			// Each round serves a warnings page with one icon only; rain codes go to imgRain, the
			// rest to imgSignal.
			servePages("www.hko.gov.hk/contente.htm", "<h2>Warnings in force</h2>\n<img src=\"images_e/" + codes[i] + ".gif\">\n");
			open();
			// The code is the assertion message, so a failure names the signal that failed.
			assertEquals(codes[i], icons[i], shown(view(codes[i].startsWith("rain") ? R.id.imgRain : R.id.imgSignal)));
		}
	}
}
