/*
 * Static helpers that inspect and adjust an activity's window and launch state: a config check for
 * in-app billing, a launcher lookup, keep-screen-on, full-screen and no-title flags, and a guard
 * against a second launcher start in an existing task.
 */
package com.dorlavia.android.util.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.dorlavia.android.util.log.AndroidConfig;
import com.dorlavia.android.util.log.LogUtil;
import com.dorlavia.android.util.resource.ApiLevelUtil;

import java.util.Collections;
import java.util.List;

public class ActivityUtil {

	protected static String TAG = LogUtil.getUtilTagForClass(ActivityUtil.class);

	public static boolean checkInAppBillingConfig(Activity activity) {
		Log.d(TAG, activity.getPackageName() + "." + activity.getLocalClassName() + "==" + AndroidConfig.getDefaultInstance().get("enable.inappbilling"));
		// True only when the enable.inappbilling config value equals the package name, a dot and
		// the local class name, for example pkg.MainActivity for package pkg and local class
		// MainActivity.
		return AndroidConfig.getDefaultInstance().get("enable.inappbilling").equals(activity.getPackageName() + "." + activity.getLocalClassName());
	}

	public static boolean isLauncher(Activity activity) {
		boolean found = false;
		final PackageManager pm = activity.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Lists every activity matching the main launcher intent and returns true on the first
		// whose class name equals this activity's package plus local class name.
		List<ResolveInfo> appList = pm.queryIntentActivities(mainIntent, 0);
		Collections.sort(appList, new ResolveInfo.DisplayNameComparator(pm));
		Log.d(TAG, activity.getPackageName() + "." + activity.getLocalClassName());
		for (ResolveInfo temp : appList) {
			if (temp.activityInfo.name.equals(activity.getPackageName() + "." + activity.getLocalClassName())) {
				Log.d(TAG, temp.activityInfo.name);
				found = true;
				break;
			}
		}
		return found;
	}

	public static void setKeepScreenOn(Activity activity) {
		activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public static void setFullScreen(Activity activity) {
		// Preference activities on a manufacturer reported as AMAZON only lose their title bar;
		// all others also get the full-screen and no-limits flags.
		if (activity.getClass().getName().contains("Preferences") && ApiLevelUtil.isManufacturer("AMAZON")) {
			setNoTitle(activity);
		}
		else {
			setNoTitle(activity);
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setFixHeightActivity(activity);
		}
	}

	public static void setFullScreen(Dialog dialog) {
		setNoTitle(dialog);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	public static void setNoTitle(Activity activity) {
		// Like any window feature request, this must run before setContentView.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	public static void setNoTitle(Dialog dialog) {
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * lets the window extend beyond the screen limits
	 */
	private static void setFixHeightActivity(Activity activity) {
		activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	public static boolean isAlreadyStarted(Activity activity) {
	    // A non-root activity started by the launcher's main intent means its task already exists,
	    // so this copy is finished and true is returned.
	    if (!activity.isTaskRoot()) {
	        final Intent intent = activity.getIntent();
	        final String intentAction = intent.getAction();
	        if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN) ) {
	        	activity.finish();
	            return true;
	        }
	    }
		return false;
	}
}
