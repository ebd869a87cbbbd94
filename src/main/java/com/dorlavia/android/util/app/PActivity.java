/*
 * Hands each Android lifecycle step to an ActivityOrientableWrapper and implements the
 * ActivityOrientable hooks create, resume, pause and destroy, which drive the ad service. Ads are
 * built only while billing is not active in the preferences, and they are dropped after a
 * purchase. The billing service is built on the first purchase request and released in onDestroy.
 * Options and popup menus share one preferences item that leads to startPreferences.
 */
package com.dorlavia.android.util.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dorlavia.android.util.ad.Ad;
import com.dorlavia.android.util.ad.AdService;
import com.dorlavia.android.util.ad.BillingService;
import com.dorlavia.android.util.analytics.AnalyticsUtil;
import com.dorlavia.android.util.log.LogUtil;
import com.google.analytics.tracking.android.Tracker;

/**
 * The activity base of the library, as PPreferenceActivity is for preference screens: lifecycle calls
 * are forwarded to an ActivityOrientableWrapper, and the options menu carries the preferences item.
 * No content view is set here.
 */
public class PActivity extends Activity implements ActivityOrientableWrapper.ActivityOrientable,
		BillingService.PurchaseListener {

	/**
	 * Per instance and taken from the runtime class, so each subclass logs and reports its screen
	 * under its own tag.
	 */
	protected final String TAG = LogUtil.getUtilTagForClass(getClass());

	protected AdService adBuilder;
	protected Tracker tracker;
	protected SharedPreferences preferences;

	private ActivityOrientableWrapper wrapper;
	private BillingService billingService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		wrapper = new ActivityOrientableWrapper(this);
		// The preferences come from the wrapper, so it must be built first; preferences and
		// tracker are both set before wrapper.onCreate runs.
		preferences = wrapper.getPreferences();
		tracker = AnalyticsUtil.getTracker(this);
		wrapper.onCreate(savedInstanceState);
	}

	@Override
	public void create() {
		// The null check keeps a repeated create from building a second ad service, and the
		// billing check means no ads once billing is active in the preferences.
		if (adBuilder == null && !Ad.getService().isBillingActivateInPreference(this)) {
			adBuilder = Ad.getService().createAdService(this);
		}
	}

	@Override
	protected void onStart() {
		AnalyticsUtil.sendScreenName(TAG, getClass().getSimpleName());
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		wrapper.onResume();
	}

	@Override
	public void resume() {
		if (adBuilder != null) {
			adBuilder.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		wrapper.onPause();
	}

	@Override
	public void pause() {
		if (adBuilder != null) {
			adBuilder.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		wrapper.onDestroy();
		if (billingService != null) {
			billingService.onDestroy();
		}
	}

	@Override
	public void destroy() {
		if (adBuilder != null) {
			adBuilder.destroy();
			// Clearing the field makes resume, pause and configuration changes skip ads
			// afterwards, and it lets a later create build a new service.
			adBuilder = null;
		}
	}

	@Override
	public boolean isOrientableSupport() {
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		wrapper.onConfigurationChanged(newConfig);
		if (adBuilder != null) {
			adBuilder.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void finish() {
		super.finish();
		ActivityAnimations.finish(this);
	}

	/**
	 * After a purchase there are no ads.
	 */
	@Override
	public void onPurchase() {
		// Reuses destroy so the ads go at once, without waiting for the activity to end.
		destroy();
	}

	protected void launchPurchase() {
		// Built on the first request and kept for later ones on this activity.
		if (billingService == null) {
			billingService = Ad.getService().createBillingService(this, this);
		}
		billingService.launchPurchase(this);
	}

	/**
	 * Run when the preferences item is selected; opens nothing by default.
	 */
	protected void startPreferences() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItemUtil.addPreferenceOptionMenuItem(menu);
		return true;
	}

	/**
	 * Fills the popup menu with the options menu's items; their clicks reach onOptionsItemSelected.
	 */
	public void onCreatePopupMenu(Menu menu) {
		onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MenuItemUtil.PREFERENCES) {
			startPreferences();
			return true;
		}
		// Any item other than preferences goes to the default handling of Activity.
		return super.onOptionsItemSelected(item);
	}
}
