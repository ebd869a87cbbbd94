/*
 * Checks what each screen kind shows right after start. The tablet qualifiers give the full
 * layout: captions, default values, two spinners, three result fields, two graphs, four toggle
 * buttons, and a visible action bar with the record item, followed by the activation dialog, which
 * its neutral button closes. The phone qualifiers give a full-screen compact layout with no
 * visible action bar or result captions, but with the popup button.
 */
package com.ixsavio.chronocomp.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.ixsavio.lib.jgraph.AndroidJGraph;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void aTabletStartsInFullModeThenAsksForActivation() {
		// Uses launch rather than start, so the activation dialog is still open for the checks
		// below.
		Launcher launcher = App.launch(App.TABLET);
		List<String> texts = App.texts(App.window(launcher));
		for (String caption : new String[] { "Measure amplitude", "Lift angle (\u00b0)", "Beat rate (bph)", "Auto",
				"Rate (s/day)", "Beat error (ms)", "Amplitude (\u00b0)", "52", "18000", "ChronoComp Light" }) {
			assertTrue(caption + texts, texts.contains(caption));
		}
		assertEquals(2, App.views(App.window(launcher), Spinner.class).size());
		assertEquals(3, App.views(App.window(launcher), EditText.class).size());
		assertEquals(2, App.views(App.window(launcher), AndroidJGraph.class).size());
		// the isochrone toolbar: fit, axes, tA/tC; the chronogram's: axes
		assertEquals(4, App.views(App.window(launcher), ToggleButton.class).size());
		assertTrue(launcher.getActionBar().isShowing());
		assertNotNull(MeasureTest.recordItem(launcher));

		List<String> dialog = App.texts(App.dialog().getWindow().getDecorView());
		assertTrue(dialog.toString(), dialog.contains("Activate ChronoComp"));
		App.dialogButton(DialogInterface.BUTTON_NEUTRAL);
		assertNull(App.dialog());
	}

	@Test
	public void aPhoneStartsInCompactModeFullScreen() {
		Launcher launcher = App.start(App.PHONE);
		// Full-screen mode is read from the window's flag bits.
		assertTrue((launcher.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// The check passes whether the phone layout has no action bar at all or only hides it.
		assertTrue(launcher.getActionBar() == null || !launcher.getActionBar().isShowing());
		assertNotNull(App.withText(App.window(launcher), CheckBox.class, "Measure amplitude"));
		// the record and popup buttons above the options
		List<Button> buttons = App.views(App.window(launcher), Button.class);
		assertNotNull(launcher.findViewById(1234));
		assertFalse(App.texts(App.window(launcher)).contains("Rate (s/day)"));
		// CheckBox and ToggleButton are Button subclasses and are counted too, so this is only a
		// lower bound.
		assertTrue(buttons.size() >= 3);
	}
}
