/*
 * Runs the whole app once for inspection, with no assertions. It serves the sample pages, takes
 * WeatherView through its full setup lifecycle and lets the services finish. It then prints every
 * visible text and draws the decor view into a PNG bitmap, which native graphics mode renders for
 * real.
 */
package com.velmerix.weatherwidget3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.WeatherSites;

/**
 * The start: launches WeatherView as the launcher would, with the web stand-in serving the sample
 * pages, runs the services it starts, then prints the screen's text and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		WeatherSites sites = AppHost.serve(AppHost.PAGES);
		try {
			WeatherView screen = Robolectric.buildActivity(WeatherView.class).setup().get();
			AppHost.runServices();
			System.out.println("---- screen ----");
			for (String text : AppHost.texts(screen)) System.out.println(text);
			View root = screen.getWindow().getDecorView();
			// The decor view has a size only because setup laid it out; a width or height of zero
			// would make createBitmap throw.
			Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			try (OutputStream out = new FileOutputStream("target/screen.png")) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("---- screenshot: target/screen.png ----");
		} finally {
			sites.stop();
		}
	}
}
