/*
 * Settings screen whose title comes from the I18n key preferences.title; preparePreferences
 * installs a freshly created preference screen holding only a volume preference, then adds a reset
 * button.
 */
package com.ixsavio.chronocomp.light;

import android.os.Bundle;
import android.preference.PreferenceScreen;

import com.ixsavio.lib.i18n.I18n;
import com.dorlavia.android.util.sound.ihm.VolumePreference;
import com.dorlavia.android.util.widget.preference.PPreferenceActivity;

public class Preferences extends PPreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(I18n.get("preferences.title"));
	}

	@Override
	protected void preparePreferences() {
		final PreferenceScreen preferenceScreen = this.getPreferenceManager().createPreferenceScreen(
				this);
		setPreferenceScreen(preferenceScreen);

		preferenceScreen.addPreference(new VolumePreference(this));

		addResetButton();
	}
}
