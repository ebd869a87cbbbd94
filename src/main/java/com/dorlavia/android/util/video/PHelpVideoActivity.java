/*
 * Plays a raw-resource video full screen over a loading overlay, with a checkbox for the
 * show-on-startup preference below it, then hands off to another activity. Every parameter comes
 * from the intent extras read in create(): the resource id, the maximum video size, the border
 * background, and two Class values for the caller and the activity to open next. Playback
 * completion, a tap, the back key and any toggle of the checkbox all end in startActivity(), which
 * stops the video, opens the next activity when it differs from the caller, and finishes this one.
 * create() must run before the other hooks, since they use the fields it sets.
 */
package com.dorlavia.android.util.video;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dorlavia.android.util.AndroidI18nBundle;
import com.dorlavia.android.util.Style;
import com.dorlavia.android.util.app.ActivityUtil;
import com.dorlavia.android.util.app.PActivity;
import com.dorlavia.android.util.help.HelpUtil;
import com.dorlavia.android.util.log.LogUtil;
import com.dorlavia.android.util.widget.LoadingView;
import com.dorlavia.android.util.widget.WidgetUtil;

public class PHelpVideoActivity extends PActivity implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener {

	private final static String TAG = LogUtil.getUtilTagForClass(PHelpVideoActivity.class);

	public static final String INTENT_ACTIVITY_CALLER = "ACTIVITY_CALLER";

	public static final String INTENT_RESOURCE_ID = "RESOURCE_ID";

	public static final String INTENT_VIDEO_WIDTH_MAX = "VIDEO_WIDTH_MAX";

	public static final String INTENT_VIDEO_HEIGHT_MAX = "VIDEO_HEIGHT_MAX";

	public static final String INTENT_VIDEO_BORDER = "VIDEO_BORDER";

	public static final String INTENT_ACTIVITY_TO_START_CLASS = "ACTIVITY_TO_START_CLASS";

	private PVideoView videoView;

	private LoadingView loadingView;

	private Bundle extras;

	@Override
	public void onCreate(final Bundle icicle) {
		// Full-screen mode is applied before super.onCreate, so it is in place before any content
		// is set.
		ActivityUtil.setFullScreen(this);
		super.onCreate(icicle);
	}

	@Override
	public void create() {
		super.create();

		// Bundle extras
		this.extras = this.getIntent().getExtras();

		this.videoView = new PVideoView(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnPreparedListener(this);

		this.loadingView = new LoadingView(this);

		// checkbox
		final CheckBox checkBox = new CheckBox(this);
		// The stored value is set before the listener is attached, so loading it neither saves it
		// back nor leaves the video.
		checkBox.setChecked(HelpUtil.isShowOnStartup(this.preferences));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(final CompoundButton cb, final boolean showOnStartup) {
				HelpUtil.setShowOnStartup(PHelpVideoActivity.this.preferences, showOnStartup);
				// Any toggle both saves the new choice and leaves the video at once.
				PHelpVideoActivity.this.startActivity();
			}
		});
		checkBox.setText(AndroidI18nBundle.get("show.help.on.startup"));

		// layouts
		final FrameLayout frameLayout = new FrameLayout(this);
		final LinearLayout ll = Style.createLinearLayout(this);
		ll.setGravity(Gravity.CENTER);
		ll.setOrientation(LinearLayout.VERTICAL);
		// Video center
		final LinearLayout llVideo = Style.createLinearLayout(this);
		// A missing border extra reads as 0, which removes any background.
		llVideo.setBackgroundResource(extras.getInt(INTENT_VIDEO_BORDER));
		llVideo.addView(videoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Weight 1 lets the centred video area take the height that the checkbox leaves.
		ll.addView(WidgetUtil.getCenteredView(llVideo),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		ll.addView(checkBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		frameLayout.addView(ll);
		// Added last, so the FrameLayout draws the loading view on top of the video and the
		// checkbox.
		frameLayout.addView(loadingView);

		// init
		this.setContentView(frameLayout);

		this.loadingView.loading();

		videoView.setMaxSize(new Point(extras.getInt(INTENT_VIDEO_WIDTH_MAX), extras.getInt(INTENT_VIDEO_HEIGHT_MAX)));
	}

	public void onPrepared(MediaPlayer mp) {
		// Clears the loading state once the media is ready to play.
		this.loadingView.stop();

	}

	@Override
	public void pause() {
		super.pause();
		this.videoView.pause();
	}

	@Override
	public void resume() {
		super.resume();

		// start() is tried first to resume a video paused in pause(); only when nothing is playing
		// is the URI set, which loads the resource again.
		this.videoView.start();
		if (!this.videoView.isPlaying()) {
			videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/"
					+ extras.getInt(INTENT_RESOURCE_ID)));
		}

	}

	@Override
	public void destroy() {
		super.destroy();
		this.videoView.stopPlayback();
	}

	/**
	 * Skip video at tap
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Only the initial press skips, so one tap triggers one hand-off; the event still reaches
		// the base handler.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.startActivity();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and moves on like a tap, instead of the default back handling.
			this.startActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		this.startActivity();
	}

	/**
	 * Unlike Activity.startActivity(Intent), this takes no argument; it is the common exit path
	 * for tap, back, completion and checkbox.
	 */
	protected void startActivity() {
		this.loadingView.loading();
		this.videoView.stopPlayback();
		// Both extras must be present and hold Class values.
		final Class<?> activityCaller = (Class<?>) this.extras.get(INTENT_ACTIVITY_CALLER);

		final Class<?> activityToStart = (Class<?>) this.extras.get(INTENT_ACTIVITY_TO_START_CLASS);

		// When the next activity is the caller itself, nothing new is started and finish() alone
		// closes the video.
		if (!activityCaller.equals(activityToStart)) {
			Log.d(TAG, "startActivity" + activityToStart);
			startActivity(new Intent(this, activityToStart));
		}
		finish();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		loadingView.onConfigurationChanged(newConfig);
	}
}
