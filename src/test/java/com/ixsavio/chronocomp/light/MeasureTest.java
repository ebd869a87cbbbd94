/*
 * Drives measures through the UI on the demo signal. On the tablet this uses the action bar's
 * record item; on the phone layout it uses the record button, found by its rec_menu background.
 * The helpers find these controls, wait for the "Measure completed" toast and read the three
 * result fields; ToolbarTest and StartTest reuse them. The tests check the results, the
 * acquisition state held in ChronocompApp.MEASURES, the replace prompt, and the button's drawable
 * swapping between rec_menu and stop_menu.
 */
package com.ixsavio.chronocomp.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsavio.chronocomp.ChronocompApp;
import com.ixsavio.chronocomp.common.ent.POSITION;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeasureTest {

	/** The action bar's record item: its only action view. */
	static View recordItem(Launcher launcher) {
		// Matches the view by its simple class name, because ActionMenuItemView is a
		// framework-internal class. The first match is returned.
		for (View v : App.views(App.window(launcher), View.class)) {
			if (v.getClass().getSimpleName().equals("ActionMenuItemView")) {
				return v;
			}
		}
		throw new AssertionError("no action item");
	}

	/** Waits for the end of a demo measure, which lasts 20 s of beats. */
	static void awaitEnd() {
		// 400 rounds of 100 ms allow about 40 s, twice the demo's length. The assert after the
		// loop reports a timeout.
		for (int i = 0; i < 400 && !"Measure completed".equals(ShadowToast.getTextOfLatestToast()); i++) {
			App.idle(100);
		}
		assertEquals("Measure completed", ShadowToast.getTextOfLatestToast());
		// Gives the main thread a further 200 ms to run what is posted after the toast, before the
		// callers read the fields.
		App.idle(200);
	}

	static List<String> results(Launcher launcher) {
		List<String> texts = new java.util.ArrayList<String>();
		// The fields are read in layout order (rate, beat error, amplitude), as the expected list
		// +10, 0.5, 280 shows.
		for (EditText e : App.views(App.window(launcher), EditText.class)) {
			texts.add(e.getText().toString());
		}
		return texts;
	}

	@Test
	public void aDemoMeasureGivesTheRecordingsFiguresEndsByItselfAndIsKeptWhenReplacingIsDeclined() {
		Launcher launcher = App.start(App.TABLET);
		recordItem(launcher).performClick();
		assertEquals("Measuring: hold the watch still on the microphone.", ShadowToast.getTextOfLatestToast());
		awaitEnd();
		assertEquals(List.of("+10", "0.5", "280"), results(launcher));
		assertFalse(ChronocompApp.MEASURES.isAcquisitionRunning());

		// A second click while a measure for FH is kept asks before replacing it. Declining must
		// start no acquisition and leave the results as they were.
		recordItem(launcher).performClick();
		assertTrue(App.texts(App.dialog().getWindow().getDecorView()).contains("Replace the measure of position FH?"));
		App.dialogButton(DialogInterface.BUTTON_NEGATIVE);
		// Waits 1.5 s so that an acquisition started by mistake would be seen running.
		App.idle(1500);
		assertFalse(ChronocompApp.MEASURES.isAcquisitionRunning());
		assertEquals(List.of("+10", "0.5", "280"), results(launcher));
	}

	@Test
	public void theCompactRecordButtonStartsAndStopsAMeasure() {
		Launcher launcher = App.start(App.PHONE);
		Button rec = recButton(launcher);
		rec.performClick();
		// After 2.5 s the acquisition must be running and the button's background must have become
		// stop_menu.
		App.idle(2500);
		assertTrue(ChronocompApp.MEASURES.isAcquisitionRunning());
		assertEquals(R.drawable.stop_menu, Shadows.shadowOf(rec.getBackground()).getCreatedFromResId());

		rec.performClick();
		App.idle(2500);
		assertFalse(ChronocompApp.MEASURES.isAcquisitionRunning());
		assertEquals(R.drawable.rec_menu, Shadows.shadowOf(rec.getBackground()).getCreatedFromResId());
		// Stopping a measure early still keeps a measure for HF.
		assertTrue(ChronocompApp.MEASURES.getMeasure(POSITION.HF) != null);
	}

	static Button recButton(Launcher launcher) {
		for (Button b : App.views(App.window(launcher), Button.class)) {
			// Buttons without a background are skipped before shadowOf is called. The record
			// button is identified by the drawable resource its background was created from.
			if (b.getBackground() != null && Shadows.shadowOf(b.getBackground()).getCreatedFromResId() == R.drawable.rec_menu) {
				return b;
			}
		}
		throw new AssertionError("no record button");
	}
}
