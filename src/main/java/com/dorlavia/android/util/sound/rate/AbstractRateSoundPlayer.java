/*
 * Plays one selected sound at a time in a loop through a sound pool, and moves its rate and volume
 * gradually toward a requested percentage. playSound starts the stream and schedules a timer task
 * that steps currentRate toward goalRate every refreshTime ms. setRate records a new goal and
 * takes one step at once. Each applied step is clamped to 0..1, pushed to the pool as rate and
 * volume, and reported to the listener. Subclasses load sounds, and callers must call selectSound
 * before playSound; stopSound, selecting another sound and release cancel the task and reset the
 * rate state.
 */
package com.dorlavia.android.util.sound.rate;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.dorlavia.android.util.log.LogUtil;
import com.dorlavia.android.util.sound.player.SoundPoolManager;

import java.util.Timer;
import java.util.TimerTask;

abstract public class AbstractRateSoundPlayer {

	protected static final String TAG = LogUtil.getTagForClass(AbstractRateSoundPlayer.class);

	// -------------------------------------------- Parameter

	protected final Context context;

	private final int refreshTime;
    /**
     * LINEAR moves by a fixed amount per step; LOG moves by a fraction of the remaining distance.
     */
    private final Inertia inertiaMode;
      
    private TimerTask setRateTask;
    
    protected float currentRate;
    private float goalRate;
    protected AbstractRateSound currentSound;
    /**
     * Pool stream id, where 0 means nothing is playing; isPlaying and playSound rely on this.
     */
    protected int currentSoundId;
    protected final Timer timer = new Timer();
    private boolean release;
    
	/**
	 * Uptime in ms of the last inertia step. It is reset to 0 by stopSound, so the first step
	 * afterwards sees a long gap and uses the fixed 0.5 factor.
	 */
	private long lastTimeChangeRate;

	protected final SoundPoolManager soundPoolManager;
    
 // -------------------------------------------- Listener
    protected RateSoundPlayerListener playerListener;

    // -------------------------------------------- Enum
    
    public enum Inertia {
    	LINEAR,
    	LOG
    }
    
    // -------------------------------------------- Constructor
    
    public AbstractRateSoundPlayer(final Context context, final int refreshTime, final Inertia inertia) {
		this.context = context;
		this.refreshTime = refreshTime;
		this.inertiaMode = inertia;
		this.soundPoolManager = new SoundPoolManager(context, 10);
	}
    
    // -------------------------------------------- Listener
    
    public void setPlayerListener( final RateSoundPlayerListener playerListener ) {
    	this.playerListener = playerListener;
    }
        
    // -------------------------------------------- Load sound
    
    public abstract void loadSounds();
        
    // -------------------------------------------- Select sound
    
    public void selectSound(final AbstractRateSound sound) {
        Log.d(TAG, "SOUND SELECTED " + sound);
        // Reselecting the same instance does nothing, so that sound keeps playing. A different
        // sound stops the current stream, and playSound must be called again.
        if ( sound != null && currentSound != sound) {
    		stopSound();
            this.currentSound = sound;
        }
    }
    
    // -------------------------------------------- Play sound
    
    public void playSound() {
    	playSound(0);
    }
    
    public void playSound(float rate) {
    	// Starts only when no stream is active, so while a sound plays this call is ignored, along
    	// with its rate.
    	if( currentSound != null && currentSoundId == 0 ) {
    		currentRate = rate;
    		goalRate = rate;
    		// Starts at the mapped values of the start percentage; for example, 0 gives rate 0.5
    		// and volume 0.7.
    		currentSoundId = this.soundPoolManager.play(Integer.valueOf(currentSound.resource), 1, -1, currentSound.getRate(rate), currentSound.getVolume(rate));
    		Log.d(TAG, "SOUND PLAYED " + currentSound + ", id:" + currentSoundId );
			// Locking on timer keeps replacing the task serialised with cancelSetRateTask, which
			// stopSound calls.
			synchronized (timer) {
				// noinspection ResultOfMethodCallIgnored
				cancelSetRateTask();
				// This runs on the timer thread. It reads goalRate without writing it, so the task keeps
				// converging toward the last requested value.
				setRateTask = new TimerTask() {
					@Override
					public void run() {
						// Uses the same lock as setRate, so timer ticks and caller updates don't
						// interleave on currentRate and lastTimeChangeRate.
						synchronized (AbstractRateSoundPlayer.this) {
							setInternalRate(getInternalInertia(goalRate));
						}
					}
				};
				// The first tick runs immediately and then every refreshTime ms. After release the
				// timer is cancelled, and Timer.schedule throws IllegalStateException.
				timer.schedule(setRateTask, 0, refreshTime);
			}
    	}
    }
    
    public boolean isPlaying() {
    	return currentSoundId != 0;
    }
    
    public void stopSound() {
    	if ( isPlaying() ) {
    		soundPoolManager.stop(currentSoundId);
    		Log.d(TAG, "SOUND STOPPED " + currentSound + ", id:" + currentSoundId);
    	} else {
    		Log.d(TAG, "NOTHING TO STOP");
    	}
		// The reset runs even when nothing was playing. setCurrentRate(0) also notifies the
		// listener with 0.
		currentSoundId = 0;
		setCurrentRate(0);
		lastTimeChangeRate = 0;
		// noinspection ResultOfMethodCallIgnored
		cancelSetRateTask();
    }

    // -------------------------------------------- Change rate manager
    
	public synchronized void setRate( float rate ) {
		goalRate = rate;
		setInternalRate(getInternalInertia(rate));
	}
	
	public float getRate() {
		return currentRate;
	}
	
	// -------------------------------------------- Release
	
	public void release() {
		stopSound();
		soundPoolManager.release();
		// A cancelled Timer cannot schedule again, so this player cannot play after release.
		timer.cancel();
		this.release = true;
	}
	
	public boolean isReleased() {
		return this.release;
	}
	
	// -------------------------------------------- Change rate manager
    
	protected void setInternalRate( float rateWithInertia ) {
    	if ( currentSoundId != 0 && currentSound != null ) {
    		setCurrentRate(rateWithInertia);
    		soundPoolManager.setRate(currentSoundId, currentSound.getRate(currentRate) );
            soundPoolManager.setVolume(currentSoundId, currentSound.getVolume(currentRate) );
    	}
    }
    
    /**
     * Clamps the value, so 1.3 becomes 1 and -0.2 becomes 0. The listener is called on the calling
     * thread, which may be the timer thread.
     */
    protected void setCurrentRate( float rate ) {
    	if ( rate < 0 ) {
    		rate = 0;
    	}   
    	if ( rate > 1 ) {
    		rate = 1;
    	}
    	this.currentRate = rate;
    	if ( playerListener != null ) {
    		playerListener.onChangeRate(rate);
    	}
    }
	
	// -------------------------------------------- TimerTask SetRate using inertia
    
	private float getInternalInertia(float targetRate) {
		float result = -1;
    	if ( currentSound != null ) {
    		final long currentTime = SystemClock.uptimeMillis();
    		// Turns the gap since the last step into a factor. Up to 100 ms it is gap/100, so 40
    		// ms gives 0.4 and 100 ms gives 1.0; over 100 ms it is a fixed 0.5.
    		float timeOfInertia = currentTime - lastTimeChangeRate;
    		if( timeOfInertia > 100 ) {
    			timeOfInertia = 0.5f;
    		} else {
    			timeOfInertia = timeOfInertia / 100;
    		}
    		lastTimeChangeRate = currentTime;
        	final float inertie;
            final float diffRate = targetRate - currentRate;
            // The direction picks the factor. For example, an accelerate inertia of 0.2 times a
            // time factor of 0.4 gives a step of 0.08.
            if ( diffRate > 0 ) {
        		inertie = currentSound.getInertiaAccelerate() * timeOfInertia;
        	} else if ( diffRate < 0 ) {
        		inertie = currentSound.getInertiaDecelerate() * timeOfInertia;
        	} else {
        		return currentRate;
        	}
        	switch (inertiaMode) {
				case LOG:
					result = getLogInertia(currentRate, targetRate, inertie);
					break;
				default:
					result = getLinearInertia(currentRate, targetRate, inertie);
			}        	
    	}
    	return result;
    }
    
	protected float getLinearInertia(float fromRate, float targetRate, float inertie) {
		// Fixed-size step: going from 0.3 toward 0.8 with inertie 0.08 gives 0.38.
		return this.currentRate + inertie * (targetRate - fromRate > 0 ? 1 : -1);
	}
	
	protected float getLogInertia(float fromRate, float targetRate, float inertie) {
		// Proportional step: going from 0.3 toward 0.8 with inertie 0.4 gives 0.3 + 0.5 × 0.4 =
		// 0.5, so steps shrink as the rate nears the goal.
		return this.currentRate + (targetRate - fromRate) * inertie;
	}
	
	/**
	 * Cancels only the task and keeps the Timer alive for the next playSound. The return value
	 * reports whether a task existed.
	 */
	private boolean cancelSetRateTask() {
		boolean result = false;
		synchronized (timer) {
			if ( setRateTask != null ) {
				Log.d(TAG, "STOP SET RATE TASK");
				setRateTask.cancel();
				setRateTask = null;
				result = true;
			}
		}
		return result;
	}
}
