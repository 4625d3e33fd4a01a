/*
 * Drives the SetColor screen under Robolectric and checks its captions, its radio buttons and what
 * it stores. Each test sets a starting language or stored values, launches the screen and clicks
 * views found in its decor view. It then reads the "language" and "colorwidget" preferences and
 * the queue of started services to see whether saving took place.
 */
package com.velmerix.weatherwidget3;

import static com.velmerix.weatherwidget3.ForecastTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Language and widget colour. */
public class SettingsTest extends HostedTest {
	/**
	 * Language buttons in stored order: button i is checked when "language" is i, with 0 English,
	 * 1 traditional and 2 simplified Chinese, as the label table in the last test shows.
	 */
	private static final int[] LANGUAGES = {R.id.langEngRBtn, R.id.langChnRBtn, R.id.langSchRBtn};
	/**
	 * Colour button i is checked when "colorwidget" is i + 1, so a stored 0 checks none.
	 */
	private static final int[] COLOURS = {R.id.widgetColor1RBtn, R.id.widgetColor2RBtn, R.id.widgetColor3RBtn, R.id.widgetColor4RBtn};

	/**
	 * Joins the four captions with "|" so that one assertion covers the language of the whole
	 * screen.
	 */
	private String labels(View root) {
		return text(root, R.id.tvSettingLabel) + "|" + text(root, R.id.tvWidgetColorLabel) + "|"
				+ text(root, R.id.btnFinish) + "|" + text(root, R.id.btnCancel);
	}

	@Test
	public void saveStoresLanguageAndColourAndRedrawsTheWidgets() {
		language(1);
		SetColor screen = launch(SetColor.class);
		View root = screen.getWindow().getDecorView();
		// language(1) gives the traditional Chinese captions before any click.
		assertEquals("設置|部件顏色|儲存|取消", labels(root));

		// Clicking a language button relabels the screen at once, before anything is saved.
		root.findViewById(R.id.langEngRBtn).performClick();
		assertEquals("Settings|Widget Color|Save|Cancel", labels(root));
		root.findViewById(R.id.widgetColor3RBtn).performClick();
		root.findViewById(R.id.btnFinish).performClick();

		// English is stored as 0, and the third colour button as 3, one more than its index.
		assertEquals(0, prefs.getInt("language", -1));
		assertEquals(3, prefs.getInt("colorwidget", -1));
		// Saving also queues a start of WeatherReader.
		assertEquals(WeatherReader.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void cancelStoresNothing() {
		prefs.edit().putInt("language", 2).putInt("colorwidget", 4).commit();
		// Snapshot of every preference; after cancel the map must be equal, so no key may be added
		// or changed.
		Map<String, ?> before = prefs.getAll();
		SetColor screen = launch(SetColor.class);
		View root = screen.getWindow().getDecorView();
		// Simplified Chinese (2) is stored, and clicking the traditional button still switches the
		// captions, although cancel then discards the choice.
		root.findViewById(R.id.langChnRBtn).performClick();
		assertEquals("設置|部件顏色|儲存|取消", labels(root));
		root.findViewById(R.id.widgetColor1RBtn).performClick();
		root.findViewById(R.id.btnCancel).performClick();

		assertTrue(screen.isFinishing());
		assertEquals(before, prefs.getAll());
		// No service start was queued, because nothing was saved.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void storedValuesShowCheckedWithLabelsInTheirLanguage() {
		// Pairs of {language, colorwidget}; {1, 0} checks that colour 0 leaves every colour button
		// unchecked.
		int[][] cases = {{0, 2}, {1, 1}, {2, 4}, {1, 0}};
		String[] labels = {"Settings|Widget Color|Save|Cancel", "設置|部件顏色|儲存|取消", "设置|部件颜色|储存|取消"};
		for (int[] c : cases) {
			prefs.edit().putInt("language", c[0]).putInt("colorwidget", c[1]).commit();
			View root = launch(SetColor.class).getWindow().getDecorView();
			assertEquals(labels[c[0]], labels(root));
			for (int i = 0; i < 3; i++) assertEquals(i == c[0], ((RadioButton) root.findViewById(LANGUAGES[i])).isChecked());
			for (int i = 0; i < 4; i++) assertEquals(i + 1 == c[1], ((RadioButton) root.findViewById(COLOURS[i])).isChecked());
		}
	}
}
