/*
 * Checks the widget library against Robolectric activities. Dialogs must show their texts and
 * views, containers must report their values and start the expected intents, and loading dialogs
 * must run their work and then close or show the failure. Tab hosts, radio groups and input
 * filters must keep their rules. Each test builds its own activity through activity(), and
 * listeners record what they receive in the shared events list.
 */
package com.dorlavia.android.util.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.text.SpannableStringBuilder;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorlavia.android.util.app.ScreensTest;
import com.dorlavia.android.util.widget.colorpicker.ColorPickerDialog;
import com.dorlavia.android.util.widget.preference.ColorPickerPreference;
import com.dorlavia.android.util.widget.ringtone.RingtoneDialog;
import com.ixsavio.chronocomp.light.Preferences;
import com.dorlavia.android.util.widget.colorpicker.ColorPickerView;
import com.dorlavia.android.util.widget.radiobutton.POnCheckedChangeListener;
import com.dorlavia.android.util.widget.radiobutton.PRadioButtonGroup;
import com.ixsavio.chronocomp.light.App;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	/**
	 * Listeners append what they receive here. JUnit creates a new test instance for each test
	 * method, so every test starts with an empty list.
	 */
	private final List<Object> events = new ArrayList<Object>();

	/**
	 * Robolectric's setup() takes a new activity through create, start and resume.
	 */
	private Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void theColourPickerDialogShowsItsPicker() {
		// The picker starts on opaque green, ARGB 0xff00ff00.
		ColorPickerDialog dialog = new ColorPickerDialog(activity(), new ColorPickerView.OnColorChangedListener() {
			public void colorChanged(ColorPickerView view, int color) {
				events.add(color);
			}
		}, 0xff00ff00);
		dialog.show();
		assertEquals(1, App.views(dialog.getWindow().getDecorView(), ColorPickerView.class).size());
		assertTrue(App.texts(dialog.getWindow().getDecorView()).contains("Pick a colour"));
	}

	@Test
	public void theContainersCarryTheirValues() {
		Activity activity = activity();
		CheckBoxContainer check = new CheckBoxContainer(activity, null, null, null);
		check.getCheckBox().setChecked(true);
		// isEnabled must follow the checkbox's checked state.
		assertTrue(check.isEnabled());
		check.getCheckBox().setChecked(false);
		assertFalse(check.isEnabled());

		ChoiceContainer choice = new ChoiceContainer(activity, "Mode", null, null, null, "slow", "fast");
		choice.setOnChoiceChangeListener(new ChoiceContainer.AbstractOnChoiceChangeListener() {
			public void onChoiceChanged(String c) {
				events.add(c);
			}
		});
		choice.setChoice("slow");
		// Clicking the second ImageButton must move the choice from slow to fast.
		// events.toString() serves as the failure message, so it shows what was actually received.
		App.views(choice, ImageButton.class).get(1).performClick();
		App.idle(500);
		assertTrue(events.toString(), events.contains("fast"));

		RingtoneContainer ringtone = new RingtoneContainer(activity, null, null, null, null);
		ringtone.getRingtoneButton().performClick();
		// Robolectric records each activity started for a result; the ringtone button must launch
		// the system ringtone picker.
		Intent picker = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		// A RESULT_OK intent that carries EXTRA_RINGTONE_PICKED_URI must give back that Uri, while
		// a canceled result with null data must give null.
		assertEquals(tone, ringtone.onRingtoneActivityResult(0, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone)));
		assertNull(ringtone.onRingtoneActivityResult(0, Activity.RESULT_CANCELED, null));
	}

	@Test
	public void loadingDialogsRunTheirWorkThenCloseOrShowTheFailure() {
		Activity activity = activity();
		// done() calls super first and then get(), which either returns the background result or
		// throws; the value or the exception goes into events.
		LoadingDialog<String> loading = new LoadingDialog<String>(activity) {
			@Override
			protected String doInBackground() {
				return "loaded";
			}

			@Override
			protected void done() {
				super.done();
				try {
					events.add(get());
				} catch (Exception e) {
					events.add(e);
				}
			}
		};
		loading.show();
		assertTrue(App.texts(loading.getWindow().getDecorView()).contains("Loading..."));
		// After the pause, the work must be finished and the dialog dismissed, with "loaded"
		// recorded exactly once.
		App.idle(500);
		assertFalse(loading.isShowing());
		assertEquals(List.of("loaded"), events);

		// The background work throws. After confirming with the platform's localized "yes" button,
		// the dialog must close and the most recently shown dialog must display "Error".
		YesNoLoadingDialog<String> yesNo = new YesNoLoadingDialog<String>(activity) {
			@Override
			protected String doInBackground() {
				throw new IllegalStateException("refused");
			}
		};
		yesNo.show();
		assertTrue(App.texts(yesNo.getWindow().getDecorView()).contains("Are you sure?"));
		App.withText(yesNo.getWindow().getDecorView(), Button.class, activity.getString(android.R.string.yes)).performClick();
		App.idle(500);
		assertFalse(yesNo.isShowing());
		assertTrue(App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Error"));
	}

	@Test
	public void errorMessagesAndAlertDialogsShow() {
		Activity activity = activity();
		// A plain message must appear in a dialog together with "Error".
		ErrorUtil.showMessage(activity, "Something failed");
		List<String> texts = App.texts(App.dialog().getWindow().getDecorView());
		assertTrue(texts.contains("Something failed") && texts.contains("Error"));
		// An IOException whose cause is a SocketTimeoutException must be shown as the
		// unreachable-server text rather than as the raw exception.
		ErrorUtil.showMessage(activity, new IOException(new SocketTimeoutException("timeout")));
		assertTrue(App.texts(App.dialog().getWindow().getDecorView()).contains("The server could not be reached."));

		PAlertDialog alert = new PAlertDialog(activity, "Notice");
		TextView body = new TextView(activity);
		body.setText("Body");
		alert.setView(body);
		alert.show();
		assertTrue(App.texts(alert.getWindow().getDecorView()).containsAll(List.of("Notice", "Body")));
	}

	@Test
	public void tabsRadioGroupsAndInputFiltersKeepTheirRules() {
		Activity activity = activity();
		// The keys give the tab order, createView builds each page and getViewTitle labels each
		// tab.
		PTabHost<String, TextView> tabs = new PTabHost<String, TextView>(activity) {
			@Override
			protected String[] getViewKeys() {
				return new String[] { "rate", "amplitude" };
			}

			@Override
			protected TextView createView(String key) {
				TextView view = new TextView(getContext());
				view.setText(key + " page");
				return view;
			}

			@Override
			protected String getViewTitle(String key) {
				return key;
			}
		};
		activity.setContentView(tabs);
		// Index 1 is the second key, "amplitude"; getView(key) must still return the "rate" page
		// while that tab is not current.
		tabs.setCurrentTab(1);
		assertEquals("amplitude page", tabs.getCurrentView().getText().toString());
		assertEquals("rate page", tabs.getView("rate").getText().toString());

		PRadioButtonGroup group = new PRadioButtonGroup();
		RadioButton a = new RadioButton(activity), b = new RadioButton(activity);
		// The ids matter because the group reports the checked button by id.
		a.setId(1);
		b.setId(2);
		group.addRadioButton(a);
		group.addRadioButton(b);
		group.setPOnCheckedChangeListener(new POnCheckedChangeListener() {
			public void onCheckedChanged(int id) {
				events.add(id);
			}
		});
		// Checking a must uncheck b and report id 1 exactly once.
		a.setChecked(true);
		assertFalse(b.isChecked());
		assertEquals(List.of(1), events);

		SimpleInputFilter digits = new SimpleInputFilter() {
			@Override
			public boolean isCharValid(String ch) {
				// isCharValid receives each character as a one-character string.
				return Character.isDigit(ch.charAt(0));
			}
		};
		// Only the digits of "18a0b0" are kept, giving "1800". When every character is valid the
		// filter returns null, which InputFilter treats as accepting the source unchanged.
		assertEquals("1800", digits.filter("18a0b0", 0, 6, new SpannableStringBuilder(), 0, 0).toString());
		assertNull(digits.filter("42", 0, 2, new SpannableStringBuilder(), 0, 0));
	}

	@Test
	public void theRingtoneAndSpeechContainersAndTheColourPreferenceOpenWhatTheyOffer() {
		Activity activity = activity();
		// Registers ScreensTest's provider under the MediaStore authority, so MediaStore queries
		// in this test resolve to it.
		Robolectric.setupContentProvider(ScreensTest.MediaStoreProvider.class, MediaStore.AUTHORITY);
		RingtoneDialog ringtone = new RingtoneDialog(activity, "/nowhere/tic.wav", "Tic") {
		};
		ringtone.show();
		List<String> texts = App.texts(ringtone.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(List.of("Use this sound as:", "Ringtone", "Alarm", "Notification", "OK")));
		// The reset button must dismiss the dialog.
		App.withText(ringtone.getWindow().getDecorView(), Button.class, "Reset the tones").performClick();
		assertFalse(ringtone.isShowing());

		TtsContainer tts = new TtsContainer(activity, "Voice", null, null, null);
		// The first Button must start the speech engine's voice-data check for a result.
		App.views(tts, Button.class).get(0).performClick();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA,
				Shadows.shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		// A CHECK_VOICE_DATA_FAIL result must lead to starting the activity that installs voice
		// data.
		tts.onActivityResult(45255, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, Shadows.shadowOf(activity).getNextStartedActivity().getAction());

		// The colour preference is attached to the screen of the app's Preferences activity, and
		// clicking it opens its dialog.
		Preferences preferences = Robolectric.buildActivity(Preferences.class).setup().get();
		ColorPickerPreference colour = new ColorPickerPreference(preferences, "style.text.color", 0xff336699);
		preferences.getPreferenceScreen().addPreference(colour);
		colour.performClick(preferences.getPreferenceScreen());
		Dialog dialog = colour.getDialog();
		assertEquals(1, App.views(dialog.getWindow().getDecorView(), ColorPickerView.class).size());
		((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(100);
		assertEquals(0xff336699, PreferenceManager.getDefaultSharedPreferences(preferences).getInt("style.text.color", 0));
	}
}
