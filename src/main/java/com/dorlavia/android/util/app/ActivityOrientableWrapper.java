/*
 * Wraps an activity's lifecycle so its create and resume work can wait for a preferred screen
 * orientation to take effect. When orientable support is on and OrientationPreference.applyTo
 * returns true, onCreate and onResume only set a pending flag and post a replay 2500 ms later; the
 * replay, or any onConfigurationChanged call, then runs the pending create before the pending
 * resume. Pause and destroy reach the activity only when nothing is pending, and onPause cancels
 * the replay.
 */
package com.dorlavia.android.util.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorlavia.android.util.log.LogUtil;
import com.dorlavia.android.util.resource.ResourceUtil;
import com.dorlavia.android.util.widget.preference.OrientationPreference;

public class ActivityOrientableWrapper {

	private static final String TAG = LogUtil.getUtilTagForClass(ActivityOrientableWrapper.class);

	public interface ActivityOrientable {

		/**
		 * when true, create and resume may be delayed until the preferred orientation is applied
		 */
		public boolean isOrientableSupport();

		public void create();

		public void pause();

		public void resume();

		public void destroy();

	}

	private final ActivityOrientable activityOrientable;

	private final SharedPreferences preferences;

	private boolean createAsync;

	private boolean resumeAsync;

	/**
	 * Bound to the looper of the thread that builds the wrapper, so the replay runs on that
	 * thread.
	 */
	private final Handler handler = new Handler();

	private final Runnable onConfigurationChangedCalledDelayed = new Runnable() {

		public void run() {
			// While the lock screen is shown the replay is posted again, 2500 ms later each time,
			// instead of running.
			if (!ResourceUtil.isLockScreen(activity)) {
				ActivityOrientableWrapper.this.onConfigurationChanged(null);
			}
			else {
				ActivityOrientableWrapper.this.forceOnConfigurationChangedDelayed();
			}

		}

	};

	private final Activity activity;

	/**
	 * The type bound requires one object that is both the Activity and its ActivityOrientable
	 * callbacks.
	 */
	public <T extends Activity & ActivityOrientable> ActivityOrientableWrapper(T activity) {
		super();
		this.activity = activity;
		this.activityOrientable = activity;
		this.preferences = PreferenceManager
				.getDefaultSharedPreferences(activity);
	}

	public synchronized void onCreate(Bundle savedInstanceState) {

		if (activityOrientable.isOrientableSupport() && OrientationPreference.applyTo(activity, preferences)) {
			Log.d(TAG, "create skeep");
			createAsync = true;
			forceOnConfigurationChangedDelayed();
		}
		else {
			Log.d(TAG, "create");
			activityOrientable.create();
		}
	}

	public synchronized void onPause() {
		if (!createAsync && !resumeAsync) {
			activityOrientable.pause();
		}
		// With the replay removed, a deferred create or resume waits for the next onResume or
		// configuration change.
		handler.removeCallbacks(onConfigurationChangedCalledDelayed);
	}

	public synchronized void onResume() {
		Log.d(TAG, "onResume");
		if ((activityOrientable.isOrientableSupport() && OrientationPreference.applyTo(activity, preferences)) || createAsync) {
			Log.d(TAG, "resume skeep");
			resumeAsync = true;
			// When create is still pending, any earlier replay is replaced by a single new post; the
			// replay that runs create also runs resume.
			if (!createAsync) {
				forceOnConfigurationChangedDelayed();
			}
			else {
				handler.removeCallbacks(onConfigurationChangedCalledDelayed);
				forceOnConfigurationChangedDelayed();
			}
		}
		else {
			Log.d(TAG, "resume");
			activityOrientable.resume();
		}
	}


	public void onDestroy() {
		if (!createAsync && !resumeAsync) {
			activityOrientable.destroy();
		}
	}

	private void forceOnConfigurationChangedDelayed() {
		handler.postDelayed(onConfigurationChangedCalledDelayed, 2500);
	}

	public synchronized void onConfigurationChanged(Configuration newConfig) {
		// Create runs first so that a resume deferred in the same round finds the activity
		// created.
		if (createAsync) {
			createAsync = false;
			Log.d(TAG, "create async");
			activityOrientable.create();
		}
		if (resumeAsync) {
			resumeAsync = false;
			Log.d(TAG, "resume async");
			activityOrientable.resume();
		}

	}

	public SharedPreferences getPreferences() {
		return preferences;
	}

}
