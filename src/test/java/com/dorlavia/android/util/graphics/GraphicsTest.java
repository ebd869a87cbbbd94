/*
 * Robolectric tests run in native graphics mode, so bitmaps hold real pixels. They cover the
 * geometry and hue helpers, flattening an image onto white, the meter view's drawing, and the
 * frame timing of an animated view against the shadow system clock.
 */
package com.dorlavia.android.util.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.dorlavia.android.util.image.AnimatedView;
import com.dorlavia.android.util.viewmeter.ViewMeterView;
import com.ixsavio.chronocomp.light.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void geometryAndHueHelpers() {
		// The 3-4-5 right triangle.
		assertEquals(5, GeoUtil.distance(0, 0, 3, 4), 1e-9);
		// The point (5,2) lies above the middle of the segment from (0,0) to (10,0), so the
		// distance is its height, 2. The point (13,4) lies past the end, so the distance is
		// measured to (10,0): sqrt(9 + 16) = 5.
		assertEquals(2, GeoUtil.distanceToSegment(0, 0, 10, 0, 5, 2), 1e-9);
		assertEquals(5, GeoUtil.distanceToSegment(0, 0, 10, 0, 13, 4), 1e-9);

		Bitmap red = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		Bitmap shifted = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		// A hue turn of 120 degrees moves pure red toward green, so green must exceed red in the
		// filtered pixel.
		paint.setColorFilter(ColorFilterHue.adjustHue(120));
		new Canvas(shifted).drawBitmap(red, 0, 0, paint);
		int c = shifted.getPixel(0, 0);
		assertTrue(Integer.toHexString(c), Color.green(c) > Color.red(c));
	}

	@Test
	public void flatteningPutsAnImageOnWhite() throws Exception {
		// A new ARGB_8888 bitmap is fully transparent, so after flattening its pixels should read
		// as opaque white.
		Bitmap clear = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		File png = folder.newFile("clear.png");
		FileOutputStream out = new FileOutputStream(png);
		clear.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		File flat = ImgUtil.flatten(png.getPath(), Bitmap.CompressFormat.PNG, 100);
		assertEquals(Color.WHITE, BitmapFactory.decodeFile(flat.getPath()).getPixel(1, 1));
	}

	@Test
	public void theViewMeterDrawsItsDialNeedleAndGlass() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Three drawables on an 80 by 80 view, measured and laid out at that size before it is
		// drawn.
		ViewMeterView meter = new ViewMeterView(activity, R.drawable.clock, R.drawable.stop, R.drawable.icon, 80, 80);
		activity.setContentView(meter);
		meter.measure(View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
		meter.layout(0, 0, 80, 80);
		Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		meter.draw(new Canvas(bitmap));
		// Pixel (20,20) must hold something other than 0, the value of a fully transparent pixel.
		assertNotEquals(0, bitmap.getPixel(20, 20));
	}

	@Test
	public void anAnimatedViewStepsThroughItsFramesInRealTime() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Four frames of the drawable "tick" over 400 ms, which is 100 ms a frame.
		AnimatedView view = new AnimatedView(activity) {
			@Override
			public Configuration createConfiguration() {
				Configuration c = new Configuration();
				c.drawableName = "tick";
				c.drawableCount = 4;
				c.duration = 400;
				return c;
			}
		};
		Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		view.start();
		view.draw(new Canvas(bitmap));
		// After 250 ms at 100 ms a frame, 2.5 frames have passed, so the level is expected to be
		// 2.
		ShadowSystemClock.advanceBy(Duration.ofMillis(250));
		view.draw(new Canvas(bitmap));
		assertEquals(2, view.getImageLevel());
		view.pause();
		// While the view is paused, 100 more ms pass but the level must stay at 2.
		ShadowSystemClock.advanceBy(Duration.ofMillis(100));
		view.draw(new Canvas(bitmap));
		assertEquals(2, view.getImageLevel());
		view.stop();
		assertTrue(view.isStop());
	}
}
