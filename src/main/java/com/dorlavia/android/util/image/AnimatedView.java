/*
 * Plays a frame animation in an ImageView by switching the level of a LevelListDrawable loaded
 * through a ResourceManager, with subclasses supplying the Configuration. Each onDraw computes a
 * level from elapsed uptime, sets it, and invalidates again, so drawing repeats while neither
 * paused nor stopped. In REAL_TIME mode the level follows the clock directly, while in NORMAL mode
 * it steps by one per change. Images are loaded when the view becomes visible or gets a positive
 * size. pause, pauseAt, start, stop and reset share the timing fields, and start shifts the start
 * time by the paused span.
 */
package com.dorlavia.android.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.SystemClock;
import android.widget.ImageView;

import com.dorlavia.android.util.graphics.GraphicsUtil;
import com.dorlavia.android.util.graphics.GraphicsUtil.ScaleResult;
import com.dorlavia.android.util.log.LogUtil;
import com.dorlavia.android.util.resource.ResourceManager;
import com.dorlavia.util.Pair;

public abstract class AnimatedView extends ImageView {

	private static final String TAG = LogUtil.getUtilTagForClass(AnimatedView.class);

	private static final boolean DEBUG = false;

	// ===========================================================
	// Fields
	// ===========================================================

	private final Configuration configuration;

	private final ResourceManager resourceManager;

	/**
	 * Uptime when playback began, 0 until the first unpaused draw.
	 */
	private long movieStartTime;

	/**
	 * Frame count at the time of the pauseAt call, used to push a target that is already behind
	 * into the next loop.
	 */
	private int currentFrameWhenPauseAtCall;

	/**
	 * Last level set by onDraw, -1 before the first frame.
	 */
	private int currentImageLevel;

	private boolean stop;

	private boolean pause;

	/**
	 * Last size images were prepared for; an unchanged size skips reloading.
	 */
	private int oldW;

	private int oldH;

	/**
	 * Frames played since start, counted across loops and compared with loopsCount ×
	 * drawableCount.
	 */
	private int currentFrame;

	/**
	 * Wall-clock time of the first pause call, 0 after reset and -1 once start has used it.
	 */
	private long timeOfPause;

	/**
	 * Level to pause on when it is next reached, or -1 when none is requested.
	 */
	private int imageToPause;

	/**
	 * In NORMAL mode with replayInverse, true while the levels count downward.
	 */
	private boolean normalTimeDecrease;

	/**
	 * Scale computed from the target size and the first bitmap's size.
	 */
	private ScaleResult viewScaleResult;

	private ScaleResult bitmapScaleResult;

	// ===========================================================
	// Constructors
	// ===========================================================

	public AnimatedView(Context context) {
		this(context, null);
	}

	public AnimatedView(Context context, ResourceManager resourceManager) {
		// createConfiguration runs during this constructor, before the subclass's own fields are
		// initialized, so it must not depend on them.
		super(context);

		// Configuration
		configuration = createConfiguration();

		if (resourceManager == null) {
			this.resourceManager = new ResourceManager(context, false);
		} else {
			this.resourceManager = resourceManager;
		}

		// reset must come after configuration is assigned because it reads pauseAtStart.
		reset();
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public Configuration getConfiguration() {
		return configuration;
	}

	// ===========================================================
	// Draw methods
	// ===========================================================

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		if (!pause && !stop) {

			long now = SystemClock.uptimeMillis();
			// The first unpaused draw anchors the clock, so time before it skips no frames.
			if (movieStartTime == 0) { // first time
				movieStartTime = now;
			}

			// -1 means no level change on this draw, and then neither the level nor onNewFrame is
			// touched.
			int newImageLevel = -1;
			long timeSinceMovieStart = now - movieStartTime;

			if (configuration.playMode == Configuration.PLAY_MODE.REAL_TIME) {
				newImageLevel = onDrawInRealTime(timeSinceMovieStart);
			} else {
				newImageLevel = onDrawNormalTime(timeSinceMovieStart);
			}

			if (newImageLevel >= 0) {
				// With loopsCount 2 and drawableCount 5, playback stops once currentFrame exceeds
				// 10; a loopsCount of 0 or less loops forever.
				if (configuration.loopsCount > 0
						&& currentFrame > configuration.loopsCount * configuration.drawableCount) {
					stop();
				} else {
					setImageLevel(newImageLevel);
					currentImageLevel = newImageLevel;
				}

				onNewFrame();
			}

			// Each draw schedules the next, and once paused or stopped the cycle ends until start
			// invalidates again.
			invalidate();
		}
	}

	/**
	 * Maps elapsed time directly to a level, so late draws skip frames instead of slowing
	 * playback.
	 */
	private int onDrawInRealTime(long timeSinceMovieStart) {

		int newImageLevel = -1;
		// Whole loops completed; duration 1000 and 1200 ms elapsed give loop 1.
		int loop = (int) (timeSinceMovieStart / configuration.duration);

		boolean isPairLoop = loop % 2 == 0;
		// With replayInverse, odd loops play backwards.
		boolean inversedLoop = configuration.replayInverse && !isPairLoop;

		// Compute the position [0..drawableCount-1] in the cyclical of animation
		long timeInLoop = timeSinceMovieStart % configuration.duration;
		// For 1200 ms and 5 drawables, timeInLoop is 200, and 200/1000 × 5 truncates to level 1.
		int tmpImageLevel = (int) (((float) timeInLoop / configuration.duration) * configuration.drawableCount);

		// In the inverted loop 1 this becomes 5 - 1 - 1 = 3.
		newImageLevel = inversedLoop ? configuration.drawableCount - tmpImageLevel - 1 : tmpImageLevel;

		int oldFrame = currentFrame;
		// Absolute frame index, here 5 × 1 + 1 = 6.
		currentFrame = (configuration.drawableCount) * loop + tmpImageLevel;
		// An unchanged frame returns -1 so the same level is not reapplied on every draw.
		if (currentFrame != oldFrame) {

			if (imageToPause >= 0) {
				// Frame at which the requested level occurs in this loop, mirrored when the loop
				// is inverted.
				int frameToPause = inversedLoop ? (configuration.drawableCount) - imageToPause
						+ (configuration.drawableCount) * loop : imageToPause + (configuration.drawableCount) * loop;
				// A target at or before the frame of the pauseAt call moves one loop later, so the
				// pause lands on the next occurrence.
				if (frameToPause <= currentFrameWhenPauseAtCall) {
					frameToPause += configuration.drawableCount;
				}

				// Because real time can skip frames, reaching or passing the target shows the
				// requested level and pauses.
				if (currentFrame >= frameToPause) {
					newImageLevel = imageToPause;
					imageToPause = -1;
					pause();
				}
			}
		} else {
			newImageLevel = -1;
		}

		return newImageLevel;
	}

	/**
	 * Takes exactly one step each time the time-based level changes, whatever the elapsed time.
	 */
	private int onDrawNormalTime(long timeSinceMovieStart) {

		int result = -1;

		// Compute the position [0..drawableCount-1] in the cyclical of animation
		long timeInLoop = timeSinceMovieStart % configuration.duration;
		int newImageLevel = (int) (((float) timeInLoop / configuration.duration) * configuration.drawableCount);

		// Only a change in the computed level matters here, not its value.
		if (currentImageLevel != newImageLevel) {
			// Draw the image at this frame
			if (normalTimeDecrease) {

				newImageLevel = currentImageLevel - 1;
				// After counting down past 0, level 0 is kept and counting turns upward again.
				if (newImageLevel == -1) {
					newImageLevel = 0;
					normalTimeDecrease = false;
				}
			} else {
				// From the initial -1, the first step gives level 0.
				newImageLevel = currentImageLevel + 1;
				
				// With 5 drawables and replayInverse the sequence runs 3, 4, 4, 3, and without it
				// 4 wraps to 0.
				if (newImageLevel == configuration.drawableCount) {
					if (configuration.replayInverse) {
						newImageLevel = configuration.drawableCount - 1;
						normalTimeDecrease = true;
					} else {
						newImageLevel = 0;
					}
				}
			}

			// Counts steps for the loopsCount check in onDraw.
			currentFrame++;

			// Pauses as soon as the requested level is produced.
			if (newImageLevel == imageToPause) {
				imageToPause = -1;
				pause();
			}

			result = newImageLevel;
		}

		return result;
	}

	@Override
	public void setImageLevel(int level) {
		super.setImageLevel(level);
	}

	/**
	 * Returns the tracked level, not the drawable's, and -1 after reset.
	 */
	public int getImageLevel() {
		return currentImageLevel;
	}

	/**
	 * Hook run after images are loaded for a new size; it does nothing by default.
	 */
	protected void prepareImages(int w, int h) {
	}

	private void internalPrepareImages() {

		int w = configuration.maxWidth;
		int h = configuration.maxHeight;

		// Only when both are MATCH_PARENT is the view's own size used.
		if (w == Configuration.LayoutParams.MATCH_PARENT && h == Configuration.LayoutParams.MATCH_PARENT) {
			w = getWidth();
			h = getHeight();
		}

		// Nothing loads until a nonzero size is known.
		if (w == 0 || h == 0) {
			return;
		}

		if (oldH == h && oldW == w) {
			return;
		}

		oldH = h;
		oldW = w;

		Pair<LevelListDrawable, ScaleResult> pair = resourceManager.getLevelListDrawable(configuration.drawableName,
				configuration.drawableCount, w, h);
		LevelListDrawable currentAnimation = pair.getKey();

		setImageDrawable(currentAnimation);

		bitmapScaleResult = pair.getValue();
		// With WRAP_CONTENT or a single MATCH_PARENT the size is negative, so viewScaleResult
		// keeps its previous value.
		if (w > 0 && h > 0) {
			// The current level's drawable is cast to BitmapDrawable, so the list must hold bitmap
			// drawables.
			Bitmap bitmap = ((BitmapDrawable) currentAnimation.getCurrent()).getBitmap();
			if (bitmap != null) {
				viewScaleResult = GraphicsUtil.createScaleResult(w, h, bitmap.getWidth(), bitmap.getHeight());
			}
		}

		prepareImages(w, h);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		if (visibility == VISIBLE) {
			internalPrepareImages();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (w > 0 && h > 0) {
			internalPrepareImages();
		}
	}

	/**
	 * Runs after each computed frame, including the one that triggers stop.
	 */
	public void onNewFrame() {
		// CALLBACK
	}

	public void onAnimationStopped() {
		// CALLBACK
	}
	
	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public ScaleResult getBitmapScaleResult() {
		return bitmapScaleResult;
	}

	public ScaleResult getViewScaleResult() {
		return viewScaleResult;
	}

	public boolean isStop() {
		return stop;
	}

	public void pause() {

		if (!pause) {
			// Only the first of repeated pause calls records the time, so start credits the whole
			// paused span.
			timeOfPause = System.currentTimeMillis();
		}

		pause = true;
	}

	/**
	 * Playback continues until the given level is next reached.
	 */
	public void pauseAt(int imageToPause) {

		this.imageToPause = imageToPause;
		currentFrameWhenPauseAtCall = currentFrame;
	}

	public boolean isPause() {
		return pause;
	}

	public void start() {
		
		// Shifting movieStartTime by the paused span resumes REAL_TIME at the same position. The
		// two clocks differ, but only their difference is added.
		if (pause && timeOfPause > 0) {
			long now = System.currentTimeMillis();
			movieStartTime += now - timeOfPause;
			timeOfPause = -1;
		}

		pause = false;
		stop = false;
		// Invalidating restarts the draw cycle that ended while paused.
		invalidate();
	}

	/**
	 * reset pauses again if pauseAtStart is set, and level 0 is shown.
	 */
	public void stop() {
		stop = true;
		reset();
		setImageLevel(0);
	}

	public void reset() {
		pause = configuration.pauseAtStart;
		currentImageLevel = -1;
		currentFrame = 0;
		movieStartTime = 0;
		timeOfPause = 0;
		currentFrameWhenPauseAtCall = -1;
		imageToPause = -1;
		normalTimeDecrease = false;
	}

	// ===========================================================
	// CONFIGURATION
	// ===========================================================

	/**
	 * Definis la configuration de l'animation
	 */
	public abstract Configuration createConfiguration();

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	public static class Configuration {

		// ===========================================================
		// Fields
		// ===========================================================

		/**
		 * Le nom du drawable contenant la liste des animations.
		 */
		public String drawableName;

		/**
		 * Le nombre d'animations contenues dans le drawableName.
		 */
		public int drawableCount;

		/**
		 * La duree de l'animation en millise secondes (defaut 1 seconde).
		 */
		public int duration = 1000;

		/**
		 * Le type de lecture (defaut REAL_TIME).
		 */
		public PLAY_MODE playMode = PLAY_MODE.REAL_TIME;

		/**
		 * Rejoue l'animation a l'envers une boucle sur deux (defaut false).
		 */
		public boolean replayInverse;

		/**
		 * Met la lecture en pause au demarrage (defaut false).
		 */
		public boolean pauseAtStart = false;

		/**
		 * Le nombre d'iterations.
		 */
		public int loopsCount = -1;

		/**
		 * Width of the ImageView
		 */
		public int maxWidth = LayoutParams.WRAP_CONTENT;

		/**
		 * Height of the ImageView
		 */
		public int maxHeight = LayoutParams.WRAP_CONTENT;

		// ===========================================================
		// Inner and Anonymous Classes
		// ===========================================================

		public enum PLAY_MODE {
			/**
			 * NORMAL steps one level per change of the time-based level, and REAL_TIME takes the
			 * level straight from elapsed time.
			 */
			NORMAL, REAL_TIME
		}

		/**
		 * AnimatedView reads only the WRAP_CONTENT and MATCH_PARENT constants, as values for
		 * maxWidth and maxHeight.
		 */
		public class LayoutParams {

			// ===========================================================
			// Constants
			// ===========================================================

			/**
			 * Special value for the height.
			 */
			public static final int WRAP_CONTENT = -2;

			/**
			 * Special value for the height.
			 */
			public static final int MATCH_PARENT = -1;

			// ===========================================================
			// Fields
			// ===========================================================

			public int width;

			public int height;

			// ===========================================================
			// Constructors
			// ===========================================================

			public LayoutParams(int width, int height) {
				super();
				this.width = width;
				this.height = height;
			}
		}
	}

}
