/*
 * Exercises the options menu: the About and Licence dialogs, the start of Preferences, the phone
 * popup offering the same items, and the status message area. Items are clicked by id through
 * Robolectric's activity shadow. Dialog contents are read as the visible texts that App.texts
 * collects.
 */
package com.ixsavio.chronocomp.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.dorlavia.android.util.app.MenuItemUtil;
import com.ixsavio.chronocomp.ChronocompApp;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * The tests click the About and Licence items by these ids, Menu.FIRST and the id after it.
	 */
	static final int ABOUT = Menu.FIRST, LICENCE = Menu.FIRST + 1;

	static List<String> dialogTexts() {
		return App.texts(App.dialog().getWindow().getDecorView());
	}

	@Test
	public void aboutShowsTheVersionVendorAndTheInvalidLicenceWhenUnlicensed() {
		Launcher launcher = App.start(App.TABLET);
		Shadows.shadowOf(launcher).clickMenuItem(ABOUT);
		// Texts are trimmed before the labels are looked for, so padding around a label does not
		// matter.
		List<String> texts = dialogTexts().stream().map(String::trim).toList();
		for (String text : new String[] { "About ChronoComp", "Version", "3.0-14.1.1", "Vendor", "Example Vendor",
				"E-mail", "Licence", "No valid licence" }) {
			assertTrue(text + texts, texts.contains(text));
		}
		// The About dialog must also carry an icon view.
		assertNotNull(((AlertDialog) App.dialog()).findViewById(android.R.id.icon));
	}

	@Test
	public void theLicenceItemShowsTheEulaWithTheBrandAndCloses() {
		Launcher launcher = App.start(App.TABLET);
		Shadows.shadowOf(launcher).clickMenuItem(LICENCE);
		List<String> texts = dialogTexts();
		assertTrue(texts.toString(), texts.contains("Licence agreement"));
		// When unlicensed, the number line shows the no-licence text and the owner is empty after
		// its label.
		assertTrue(texts.contains("Licence number: No valid licence"));
		assertTrue(texts.contains("Licence owner: "));
		// The EULA is the first text starting with "End-user"; get() fails the test if there is
		// none. It must contain the brand both in normal case and in capitals.
		String eula = texts.stream().filter(t -> t.startsWith("End-user")).findFirst().get();
		assertTrue(eula.contains("by eSolution") && eula.contains("ESOLUTION SHALL"));
		App.withText(App.dialog().getWindow().getDecorView(), android.widget.Button.class, "Close").performClick();
		App.idle(50);
		// After Close and a short idle, the latest dialog is no longer showing, so App.dialog()
		// gives null.
		assertNull(App.dialog());
	}

	@Test
	public void thePreferencesItemOpensThePreferences() {
		Launcher launcher = App.start(App.TABLET);
		// clickMenuItem returns true only when the activity handled the item.
		assertTrue(Shadows.shadowOf(launcher).clickMenuItem(MenuItemUtil.PREFERENCES));
		Intent started = Shadows.shadowOf(launcher).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void theCompactPopupOffersTheMenuItemsAndTheyDoWhatTheMenuDoes() {
		Launcher launcher = App.start(App.PHONE);
		// The compact layout's popup button is found by the id 1234, which StartTest also checks.
		// Clicking it shows a PopupMenu.
		launcher.findViewById(1234).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		Menu menu = popup.getMenu();
		assertEquals("Licence", menu.findItem(LICENCE).getTitle().toString());
		assertEquals("Preferences", menu.findItem(MenuItemUtil.PREFERENCES).getTitle().toString());
		// The popup's own listener is called directly, so each item must do what the options menu
		// item does.
		PopupMenu.OnMenuItemClickListener click = Shadows.shadowOf(popup).getOnMenuItemClickListener();

		click.onMenuItemClick(menu.findItem(LICENCE));
		assertTrue(dialogTexts().contains("Licence agreement"));
		// The licence dialog is closed with its positive button before the next item is tried.
		App.dialogButton(DialogInterface.BUTTON_POSITIVE);

		click.onMenuItemClick(menu.findItem(MenuItemUtil.PREFERENCES));
		assertEquals(Preferences.class.getName(), Shadows.shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void statusMessagesShowInTheActionBarOrACentredToastAndAMenuItemClearsThem() {
		Launcher launcher = App.start(App.TABLET);
		// On the tablet the message goes to the action bar's custom view, prefixed with three
		// spaces. Clicking a menu item, here Licence, clears it.
		ChronocompApp.getMessager(launcher).showMessage(ChronocompApp.AMPLITUDE_ERROR);
		View status = launcher.getActionBar().getCustomView();
		assertEquals(List.of("   Poor tic/tac detection: the amplitude is not reliable."), App.texts(status));
		Shadows.shadowOf(launcher).clickMenuItem(LICENCE);
		assertEquals(List.of(), App.texts(status));

		// A second start uses the phone layout, where the action bar is not shown. The same
		// message then appears as a centred toast without the leading spaces.
		Launcher compact = App.start(App.PHONE);
		ChronocompApp.getMessager(compact).showMessage(ChronocompApp.AMPLITUDE_ERROR);
		assertEquals("Poor tic/tac detection: the amplitude is not reliable.", ShadowToast.getTextOfLatestToast());
		assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
	}
}
