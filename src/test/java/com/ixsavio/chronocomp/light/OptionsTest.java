/*
 * Checks that the option controls write the static UISettings fields that the next measure reads.
 * The controls are the amplitude check box, the lift-angle and beat-rate spinners, and the Auto
 * dialog, which finds the demo calibre's beat rate and applies it to the spinner.
 */
package com.ixsavio.chronocomp.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.ixsavio.chronocomp.view.UISettings;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	@Test
	public void theOptionsSetWhatTheNextMeasureUses() {
		Launcher launcher = App.start(App.TABLET);
		// The first check box in layout order is the amplitude option. The click must flip the
		// setting from whatever value it had before.
		CheckBox amplitude = App.views(App.window(launcher), CheckBox.class).get(0);
		boolean before = UISettings.amplitudeMeasureSelected;
		amplitude.performClick();
		assertEquals(!before, UISettings.amplitudeMeasureSelected);

		List<Spinner> spinners = App.views(App.window(launcher), Spinner.class);
		// Positions in the adapters' lists: item 25 of the lift-angle spinner is 45 and item 15 of
		// the beat-rate spinner is 21600, as the asserts below expect.
		spinners.get(0).setSelection(25);
		spinners.get(1).setSelection(15);
		App.idle(100);
		assertEquals(45, UISettings.liftAngle);
		assertEquals(21600, UISettings.beatRate);
	}

	@Test
	public void autoBeatRateFindsTheDemoCalibresRateAndApplySelectsIt() {
		Launcher launcher = App.start(App.TABLET);
		Spinner beatRate = App.views(App.window(launcher), Spinner.class).get(1);
		// Sets the beat rate away from 18000 first, so that applying the Auto result visibly
		// changes the selection.
		beatRate.setSelection(15);
		App.idle(100);
		App.withText(App.window(launcher), Button.class, "Auto").performClick();
		App.idle(100);
		AlertDialog dialog = (AlertDialog) App.dialog();
		assertTrue(App.texts(dialog.getWindow().getDecorView()).contains("Automatic beat rate"));
		// The neutral button starts the detection. The dialog stays open and is polled up to 200
		// times at 100 ms until it shows "Completed".
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		for (int i = 0; i < 200 && !App.texts(dialog.getWindow().getDecorView()).contains("Completed"); i++) {
			App.idle(100);
		}
		assertTrue(App.texts(dialog.getWindow().getDecorView()).contains("18000"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(100);
		// assertEquals boxes 18000 as an Integer, so this passes only if the spinner's items are
		// Integer values.
		assertEquals(18000, beatRate.getSelectedItem());
		assertEquals(18000, UISettings.beatRate);
	}
}
