/*
 * Checkbox preference that stores under `ORIENTATION_NATIVE` whether the app should use the
 * device's natural orientation, plus static helpers that lock an activity to the resulting
 * orientation. A second key, `ORIENTATION_NATIVE_PORTRAIT`, records whether the natural
 * orientation is portrait. It is filled lazily from `ResourceUtil.isDefaultPortraitOrientation`
 * the first time it is read, and kept after that. Portrait is requested exactly when the two flags
 * are equal. A change listener on the checkbox applies the new value before it is stored, and the
 * summary names the natural orientation.
 */
package com.dorlavia.android.util.widget.preference;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.util.Log;
import android.view.View;

import com.dorlavia.android.util.AndroidI18nBundle;
import com.dorlavia.android.util.Style;
import com.dorlavia.android.util.log.LogUtil;
import com.dorlavia.android.util.resource.ApiLevelUtil;
import com.dorlavia.android.util.resource.ResourceUtil;

public class OrientationPreference extends CheckBoxPreference {

	private final static String TAG = LogUtil.getUtilTagForClass(OrientationPreference.class);

	/**
	 * Key recording whether the device's natural orientation is portrait; written once by
	 * `isNativePortrait` and preserved across a reset.
	 */
	public static final String ORIENTATION_NATIVE_PORTRAIT = "orientation.native.portrait";
	public static final String ORIENTATION_NATIVE = "orientation.native";

	public static final boolean ORIENTATION_NATIVE_DEFAULT = true;

	public static final String ORIENTATION_MESSAGE_PORTRAIT = "orientation.portrait";
	public static final String ORIENTATION_MESSAGE_LANDSCAPE = "orientation.landscape";

	/**
	 * Set the android orientation according to the value of the preference.
	 * 
	 * @return {@code true} if the graphic rendering does not yet conform to the value of preference, so an orientation change is pending, and {@code false} if it conforms.
	 */
	public static boolean applyTo (Activity activity, SharedPreferences preferences) {
		// Reads the stored choice, defaulting to true, and applies it.
		return applyTo(activity, preferences, isNative(activity, preferences));
	}

	/**
	 * Example: natural portrait true and checkbox false gives 'true == false', so the else branch
	 * requests landscape.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD) 
	private static boolean applyTo (Activity activity, SharedPreferences preferences, boolean orientationNative) {
		boolean r = true;
		boolean defaultPortraitOrientation = ResourceUtil.isDefaultPortraitOrientation(activity);
		boolean portrait = isNativePortrait(activity, preferences);
		// Equal flags mean portrait: natural portrait with native chosen, or natural landscape
		// with native declined.
		if(portrait == orientationNative) {
			Log.i(TAG, "apply orientation portrait");
			if(ApiLevelUtil.API_LEVEL < 9) {
				setRequestedOrientation(activity, preferences, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, orientationNative);
			} else {
				// From API level 9, the sensor variants are used, which also allow the upside-down
				// form of the same orientation.
				setRequestedOrientation(activity, preferences, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, orientationNative);
			}
		} else  {
			Log.i(TAG, "apply orientation landscape");
			if(ApiLevelUtil.API_LEVEL < 9) {
				setRequestedOrientation(activity, preferences, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, orientationNative);
			} else {
				setRequestedOrientation(activity, preferences, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, orientationNative);
			}
		}
		// 'portrait != orientationNative' is true when landscape was requested, so `r` becomes
		// false when the requested orientation equals the one that `isDefaultPortraitOrientation`
		// reports for the activity. For example, requested portrait with a portrait result gives
		// false, meaning no change is pending.
		if(defaultPortraitOrientation != (portrait != orientationNative) ) {
			r = false;
		}
		return r;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD) 
	private static void setRequestedOrientation(Activity activity, SharedPreferences preferences, int orientation, boolean orientationNative) {
		// Nothing is written unless the requested orientation actually changes.
		if(activity.getRequestedOrientation() != orientation) {
			activity.setRequestedOrientation(orientation);
			// Records the flag that produced this orientation, writing only if it is missing or
			// differs.
			if(!preferences.contains(ORIENTATION_NATIVE) || preferences.getBoolean(ORIENTATION_NATIVE, true) != orientationNative) {
				// `commit` writes synchronously, so a following read sees the new flag.
				preferences.edit().putBoolean(ORIENTATION_NATIVE, orientationNative).commit();
			}
		}
	}
	
	public static boolean isPortrait(Context context, SharedPreferences preferences) {
		// Same rule as `applyTo`, giving the orientation that `applyTo` would request from the
		// current settings.
		return isNativePortrait(context, preferences) == isNative(context, preferences);
	}

	private static boolean isNative(Context context, SharedPreferences preferences) {
		boolean r;
		// An absent key counts as the default, which is true.
		if(!preferences.contains(ORIENTATION_NATIVE)) {
			r = ORIENTATION_NATIVE_DEFAULT;
		} else {
			r = preferences.getBoolean(ORIENTATION_NATIVE, ORIENTATION_NATIVE_DEFAULT);
		}
		return r;
	}

	private static boolean isNativePortrait(Context context, SharedPreferences preferences) {
		boolean r;
		if(preferences.contains(OrientationPreference.ORIENTATION_NATIVE_PORTRAIT)) {
			r = preferences.getBoolean(OrientationPreference.ORIENTATION_NATIVE_PORTRAIT, false);
		} else {
			// First read: takes the current resource orientation and stores it, so later calls
			// return this same value even after rotation.
			r = ResourceUtil.isDefaultPortraitOrientation(context);
			preferences.edit().putBoolean(OrientationPreference.ORIENTATION_NATIVE_PORTRAIT, r).commit();
		}
		return r;
	}

	public OrientationPreference(final Activity preferenceActivity, final SharedPreferences preferences) {
		super(preferenceActivity);
		// The checkbox is tied to `ORIENTATION_NATIVE` with the same default that `isNative` uses.
		PreferencesUtil.initCheckBoxPreference(this, OrientationPreference.ORIENTATION_NATIVE, ORIENTATION_NATIVE_DEFAULT);
		setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The new value is passed explicitly because it is not yet stored when the
				// listener runs; returning true lets the checkbox store it.
				OrientationPreference.applyTo(preferenceActivity, preferences, ((Boolean) newValue).booleanValue());
				return true;
			}
		});
		// The summary reflects the natural orientation, not the checkbox state, and is set only
		// once at construction.
		setSummary(AndroidI18nBundle.get(getOrientationMessageKey(OrientationPreference.isNativePortrait(preferenceActivity, preferences))));
	}

	private static String getOrientationMessageKey(boolean o) {
		return (o)?OrientationPreference.ORIENTATION_MESSAGE_PORTRAIT:OrientationPreference.ORIENTATION_MESSAGE_LANDSCAPE;
	}
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		Style.initPreference(view);
	}
}
