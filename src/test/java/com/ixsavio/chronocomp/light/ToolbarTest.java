/*
 * Exercises the two graph toolbars after a short demo recording. On the isochrone these are the
 * fit, zoom, axes and tA/tC sync controls; on the chronogram, the axes toggle and zoom-out. It
 * also covers the playback dialog opened by the expand button and the chronogram axes setting kept
 * across a restart. Buttons are taken by index from App.views in layout order, so the tests depend
 * on the toolbar layout.
 */
package com.ixsavio.chronocomp.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.ixsavio.chronocomp.ChronocompApp;
import com.ixsavio.chronocomp.common.ent.POSITION;
import com.ixsavio.chronocomp.view.PlaybackDialog;
import com.ixsavio.chronocomp.view.UISettings;
import com.ixsavio.lib.jgraph.AndroidJGraph;
import com.ixsavio.lib.jgraph.GraphRect;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {

	/** Records a few seconds of the demo, then stops. */
	static void recordBriefly(Launcher launcher, long ms) {
		// The record item is clicked twice, first to start and then, after ms, to stop. The 2 s
		// idle lets the stop finish before a measure for HF is asserted.
		MeasureTest.recordItem(launcher).performClick();
		App.idle(ms);
		MeasureTest.recordItem(launcher).performClick();
		App.idle(2000);
		assertNotNull(ChronocompApp.MEASURES.getMeasure(POSITION.HF));
	}

	@Test
	public void theGraphToolbarsZoomScaleShowAxesAndSwitchTheSync() {
		Launcher launcher = App.start(App.TABLET);
		// 13 s is within the 20 s demo, so the recording is stopped by the click, not by the demo
		// ending.
		recordBriefly(launcher, 13000);
		List<AndroidJGraph> graphs = App.views(App.window(launcher), AndroidJGraph.class);
		AndroidJGraph isochrone = graphs.get(0), chronogram = graphs.get(1);
		List<ImageButton> buttons = App.views(App.window(launcher), ImageButton.class);
		List<ToggleButton> toggles = App.views(App.window(launcher), ToggleButton.class);
		// The toggles come in the order the StartTest comment gives: the isochrone's fit, axes and
		// tA/tC sync, then the chronogram's axes.
		ToggleButton fit = toggles.get(0), axes = toggles.get(1), sync = toggles.get(2), chronoAxes = toggles.get(3);

		fit.performClick();
		assertTrue(isochrone.isXAutoScale() && isochrone.isYAutoScale());
		// The first image button changes the isochrone's scale by hand, which must turn off
		// auto-scale and uncheck fit.
		buttons.get(0).performClick();
		assertFalse(fit.isChecked() || isochrone.isXAutoScale());

		boolean shown = isochrone.isShowXAxis();
		axes.performClick();
		assertEquals(!shown, isochrone.isShowXAxis());
		chronoAxes.performClick();
		// The chronogram's x axis must be shown exactly when its toggle is checked.
		assertEquals(chronoAxes.isChecked(), chronogram.isShowXAxis());

		// Results are read before the sync is switched; turning it on must leave the figures
		// unchanged and not empty.
		List<String> results = MeasureTest.results(launcher);
		sync.performClick();
		App.idle(100);
		assertTrue(UISettings.syncOnTaSelected);
		assertEquals(results, MeasureTest.results(launcher));
		assertNotEquals("", results.get(0));
		sync.performClick();
		assertFalse(UISettings.syncOnTaSelected);

		GraphRect whole = chronogram.getAxis();
		// Narrows the chronogram's x range to its first quarter, e.g. 0..20 becomes 0..5. The
		// second image button must restore the full maxX.
		chronogram.setXAxisMinMax(whole.minX, whole.minX + (whole.maxX - whole.minX) / 4);
		buttons.get(1).performClick();
		assertEquals(whole.maxX, chronogram.getAxis().maxX, 1e-9);
	}

	@Test
	public void expandPlaysBackTheMeasuredSignalOrSaysThereIsNone() {
		Launcher launcher = App.start(App.TABLET);
		// The third image button is expand; with no measure yet it only shows a toast.
		ImageButton expand = App.views(App.window(launcher), ImageButton.class).get(2);
		expand.performClick();
		assertEquals("No measure to play back.", ShadowToast.getTextOfLatestToast());

		recordBriefly(launcher, 12000);
		expand.performClick();
		App.idle(100);
		Dialog dialog = App.dialog();
		assertTrue(dialog instanceof PlaybackDialog);
		AndroidJGraph graph = App.views(dialog.getWindow().getDecorView(), AndroidJGraph.class).get(0);
		assertEquals(0, graph.getAxis().minX, 1e-9);
		// The playback graph starts on the window 0..5. The menu item with id 2 moves the window
		// start to 5 and id 3 moves it back to 0; id 0 is also sent, and id 1 closes the dialog.
		assertEquals(5, graph.getAxis().maxX, 1e-6);
		dialog.onMenuItemSelected(0, new RoboMenuItem(2));
		assertEquals(5, graph.getAxis().minX, 1e-6);
		dialog.onMenuItemSelected(0, new RoboMenuItem(3));
		assertEquals(0, graph.getAxis().minX, 1e-9);
		dialog.onMenuItemSelected(0, new RoboMenuItem(0));

		List<ToggleButton> toggles = App.views(dialog.getWindow().getDecorView(), ToggleButton.class);
		// Takes the dialog's last toggle button as play; it plays for 500 ms and is then stopped.
		ToggleButton play = toggles.get(toggles.size() - 1);
		play.performClick();
		App.idle(500);
		play.performClick();
		dialog.onMenuItemSelected(0, new RoboMenuItem(1));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theChronogramAxesChosenBeforeARestartAreShownAfterIt() {
		Launcher launcher = App.start(App.TABLET);
		// The fourth toggle is the chronogram's axes, and clicking it sets the static
		// UISettings.showAxisSelected2.
		App.views(App.window(launcher), ToggleButton.class).get(3).performClick();
		assertTrue(UISettings.showAxisSelected2);

		// A second start clears the measure, but the axes choice must survive and be applied to
		// both the toggle and the chronogram.
		launcher = App.start(App.TABLET);
		assertTrue(App.views(App.window(launcher), ToggleButton.class).get(3).isChecked());
		assertTrue(App.views(App.window(launcher), AndroidJGraph.class).get(1).isShowXAxis());
	}
}
