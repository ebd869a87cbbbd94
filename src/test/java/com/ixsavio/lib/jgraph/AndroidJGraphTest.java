/*
 * Draws an AndroidJGraph into a 400 by 300 bitmap and checks the pixels where the screen mapping
 * places each point. Each plotted point must appear in opaque red at the position realToPixelRect
 * gives. Mapping that pixel back with pixelToRealPoint must return the real point within 0.1.
 */
package com.ixsavio.lib.jgraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AndroidJGraphTest {

	@Test
	public void plottedPointsAreDrawnInTheGraphColourWhereRealToPixelPutsThem() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AndroidJGraph jGraph = new AndroidJGraph(activity);
		// Starting with no graphs means only the series added below can colour the sampled pixels.
		jGraph.removeGraphs();
		jGraph.setStyle(GraphStyle.DOT_CIRCLE);
		jGraph.setPointSize(9);
		jGraph.setAxis(new GraphRect(0, -10, 10, 10));
		// As GraphTaskPerformer adds the isochrone: offset, x0, beat period, y0, values, count, colour.
		double[] py = { 0, 5, -5, 2 };
		jGraph.addGraph("HF", 0, 2.0, 2.0, 0, py, py.length, Color.red);

		// The view is never attached to a window, so it is measured and laid out by hand. Without
		// this its size stays zero and there is no scale to map points with.
		jGraph.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
		jGraph.layout(0, 0, 400, 300);
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		jGraph.draw(new Canvas(bitmap));

		assertTrue(jGraph.screen.xScaleFactor > 0);
		for (int i = 0; i < py.length; i++) {
			// Point i is expected at x = 2.0 + 2.0 * i, from the x0 and beat period passed to
			// addGraph. For example, i = 1 gives the real point (4, 5).
			Point p = jGraph.screen.realToPixelRect(new Point2D.Double(2.0 + 2.0 * i, py[i]));
			assertEquals("point " + i, 0xffff0000, bitmap.getPixel(p.x, p.y));
			Point2D back = jGraph.screen.pixelToRealPoint(p);
			// The 0.1 tolerance absorbs the rounding to whole pixels on the way out.
			assertEquals(2.0 + 2.0 * i, back.getX(), 0.1);
			assertEquals(py[i], back.getY(), 0.1);
		}
	}
}
