/*
 * Opens the Preferences activity and drives two of its items by title. Volume opens a dialog whose
 * seek bar sets the music stream volume and stores it under VolumePreference.DEFAULT_VOLUME_KEY.
 * Reset clears the stored preferences only when its confirmation is answered yes.
 */
package com.ixsavio.chronocomp.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.SeekBar;

import com.dorlavia.android.util.sound.ihm.VolumePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	/**
	 * Searches only the screen's top-level items. String.valueOf turns a null title into "null",
	 * which is compared instead of throwing.
	 */
	static Preference titled(PreferenceScreen screen, String title) {
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			if (title.equals(String.valueOf(screen.getPreference(i).getTitle()))) {
				return screen.getPreference(i);
			}
		}
		throw new AssertionError("no preference " + title);
	}

	@Test
	public void theVolumeSettingSetsAndKeepsTheMusicVolumeAndResetClearsOnlyOnYes() {
		Preferences preferences = Robolectric.buildActivity(Preferences.class).setup().get();
		assertEquals("Preferences", preferences.getTitle().toString());
		PreferenceScreen screen = preferences.getPreferenceScreen();
		AudioManager audio = (AudioManager) preferences.getSystemService(Context.AUDIO_SERVICE);
		// The volume is set to max - 1, which stays within 0..max; for example, with a maximum of
		// 15 both checks expect 14.
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		titled(screen, "Volume").performClick(screen);
		Dialog volume = App.dialog();
		App.views(volume.getWindow().getDecorView(), SeekBar.class).get(0).setProgress(max - 1);
		App.dialogButton(DialogInterface.BUTTON_POSITIVE);
		// Confirming must both set the system volume and write the value to the default shared
		// preferences.
		assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(preferences);
		assertEquals(max - 1, stored.getInt(VolumePreference.DEFAULT_VOLUME_KEY, -1));

		titled(screen, "Reset").performClick(preferences.getPreferenceScreen());
		assertTrue(App.texts(App.dialog().getWindow().getDecorView()).contains("Reset all preferences?"));
		// Answering no must leave the stored volume in place.
		App.dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(stored.contains(VolumePreference.DEFAULT_VOLUME_KEY));
		// Reset is found again on the screen the activity now holds; confirming it must remove the
		// stored volume key.
		titled(preferences.getPreferenceScreen(), "Reset").performClick(preferences.getPreferenceScreen());
		App.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(stored.contains(VolumePreference.DEFAULT_VOLUME_KEY));
	}
}
