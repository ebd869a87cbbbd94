/*
 * Base preferences activity that adds a bordered layout, ads, analytics, transition animations and
 * a reset entry. Android lifecycle callbacks are forwarded to an `ActivityOrientableWrapper`,
 * while the interface methods `create`, `pause`, `resume` and `destroy` hold this class's own
 * work. `create` builds the preferences through the subclass, then re-inflates the layout id
 * recorded by `setContentView(int)` inside a `BorderLayout`. `registerPreferenceScreen` must set a
 * screen before categories or the reset entry are added. Reset clears all stored preferences
 * except the natural-portrait flag, reapplies the orientation and rebuilds the preferences.
 */
package com.dorlavia.android.util.widget.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.View;

import com.dorlavia.android.util.AndroidI18nBundle;
import com.dorlavia.android.util.Style;
import com.dorlavia.android.util.ad.Ad;
import com.dorlavia.android.util.ad.AdService;
import com.dorlavia.android.util.analytics.AnalyticsUtil;
import com.dorlavia.android.util.app.ActivityAnimations;
import com.dorlavia.android.util.app.ActivityOrientableWrapper;
import com.dorlavia.android.util.log.LogUtil;
import com.dorlavia.android.util.widget.BorderLayout;
import com.dorlavia.android.util.widget.DialogUtil;

public abstract class PPreferenceActivity extends PreferenceActivity  implements ActivityOrientableWrapper.ActivityOrientable {

	/**
	 * Built from the runtime class, so each subclass logs and reports analytics under its own
	 * name.
	 */
	protected final String TAG = LogUtil.getUtilTagForClass(getClass());
	
	/**
	 * Remains null until `initAdBuilder` runs, when billing is active, or after `destroy`.
	 */
	protected AdService adBuilder;	
	protected SharedPreferences preferences;

	/**
	 * Layout resource recorded by `setContentView(int)` and re-inflated in `create`.
	 */
	private int id;
	
	protected BorderLayout borderLayout;
	
    private ActivityOrientableWrapper wrapper;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
		// Makes the volume keys control the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

    	this.wrapper = new ActivityOrientableWrapper(this);
    	
    	// The preferences come from the wrapper and are set before `wrapper.onCreate` runs, so the
    	// field is already available at that point.
    	this.preferences = wrapper.getPreferences();
    	
    	this.wrapper.onCreate(savedInstanceState);
    	
	}
	
	@Override
	public void create() {
		
		preparePreferences();
		
		borderLayout = new BorderLayout(this);
		// A subclass must have called `setContentView(int)` before this runs, so that `id` names
		// its layout.
		borderLayout.setCenter(getLayoutInflater().inflate(id, null));

		setContentView(borderLayout);

		// The list view exists only once the content is set, so this must come after
		// `setContentView`.
		Style.initListView(getListView());
		
	}

	@Override
	public void setContentView(int id) {
		this.id = id;
		super.setContentView(id);
	}
	
	protected abstract void preparePreferences();
	

	protected void addResetButton() {
		
		// Anonymous subclass so the reset row gets the same styling as the other preferences.
		Preference resetPreference = new Preference(this) {
			@Override
			protected void onBindView(View view) {
				super.onBindView(view);
				Style.initPreference(view);
			}
		};
		resetPreference.setTitle(AndroidI18nBundle.get("preference.reset.title"));
		resetPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(PPreferenceActivity.this);
				builder.setMessage(AndroidI18nBundle.get("preference.reset.message"))
				.setPositiveButton(PPreferenceActivity.this.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Only 'yes' triggers the reset; 'no' just cancels the dialog.
						reset();
					}
				})
				.setNegativeButton(PPreferenceActivity.this.getString(android.R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alertDialog = builder.create();

				DialogUtil.showDialog(alertDialog);
				// Styled after showing, once the dialog's views exist.
				Style.initDialog(alertDialog);
				return true;
			}
		});
		
		getPreferenceScreen().addPreference(resetPreference);
	}
	
	public PreferenceScreen registerPreferenceScreen() {
		PreferenceScreen preferenceScreen = getPreferenceManager().createPreferenceScreen(this);
		// Replaces any current screen; `createCategory` and `addResetButton` add to whichever
		// screen is set.
		setPreferenceScreen(preferenceScreen);
		return preferenceScreen;
	}

	public PreferenceCategory createMiscellaneousCategory() {
		return createCategory(AndroidI18nBundle.get("miscellaneous"));
	}
	
	public PreferenceCategory createColorCategory() {
		return createCategory(AndroidI18nBundle.get("colors"));
	}


	protected PreferenceCategory createCategory(String title) {
		PreferenceCategory category = new PreferenceCategory(this);
		category.setTitle(title);
		// Each category is attached to the screen immediately, so a screen must be registered
		// first.
		getPreferenceScreen().addPreference(category);
		return category;
	}
	
	protected void initAdBuilder() {
		if(this.adBuilder == null) {
			// Ads are created at most once, and never when billing is marked active in the
			// preferences.
			if(!Ad.getService().isBillingActivateInPreference(this)) {
				this.adBuilder = Ad.getService().createAdService(this);
			}
		}		
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.wrapper.onPause();
	}
	
	@Override
	public void pause() {
		if(adBuilder != null) {
			adBuilder.pause();
		}
		// The animation works on `borderLayout`, which `create` sets up.
		ActivityAnimations.onPause(this, borderLayout);
	}
	@Override
	protected void onResume() {
		super.onResume();
		this.wrapper.onResume();

	}
	
	@Override
	protected void onStart() {
		// The screen name is sent before the superclass `onStart` runs.
		AnalyticsUtil.sendScreenName(TAG, getClass().getSimpleName());
		super.onStart();
	}
	@Override
	public void resume() {
		
		if(adBuilder != null) {
			adBuilder.resume();
		}
		ActivityAnimations.onResume(this, borderLayout);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.wrapper.onDestroy();
	}
	@Override
	public void destroy() {
		if(adBuilder != null) {
			adBuilder.destroy();
			// Cleared so that later `pause`, `resume` or configuration calls skip it, and so
			// `initAdBuilder` can create a new one.
			adBuilder = null;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// The exit animation is applied after `finish`.
		ActivityAnimations.finish(this);
	}
	
	protected void reset() {
		// Clears first, so `preparePreferences` rebuilds from defaults.
		clearAll();
		preparePreferences();
	}

	protected void clearAll() {
		boolean orientationNative = false;
		// The natural-portrait flag is read before clearing because `clear` removes every key; if
		// it was never recorded, nothing is restored and the orientation is not reapplied.
		boolean orientationSupport = this.preferences.contains(OrientationPreference.ORIENTATION_NATIVE_PORTRAIT);
		if(orientationSupport) {
			orientationNative = this.preferences.getBoolean(OrientationPreference.ORIENTATION_NATIVE_PORTRAIT, false);
		}
		getPreferenceManager().getSharedPreferences().edit().clear().commit();
		if(orientationSupport) {
			// `ORIENTATION_NATIVE` was cleared, so `applyTo` falls back to its default of true and
			// requests the natural orientation.
			this.preferences.edit().putBoolean(OrientationPreference.ORIENTATION_NATIVE_PORTRAIT, orientationNative).commit();
			OrientationPreference.applyTo(this, this.preferences);
		}
	}

	@Override
	public boolean isOrientableSupport() {
		// Always false, telling the wrapper that this activity does not support orientation
		// handling.
		return false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.wrapper.onConfigurationChanged(newConfig);
		// The configuration change reaches the ads only when an ad service exists.
		if(this.adBuilder != null) {
			adBuilder.onConfigurationChanged(newConfig);
		}
	}
}
