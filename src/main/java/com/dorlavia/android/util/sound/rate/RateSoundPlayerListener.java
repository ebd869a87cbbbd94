/*
 * Callback that receives each clamped percentage, 0 to 1, set by the player.
 */
package com.dorlavia.android.util.sound.rate;

public interface RateSoundPlayerListener {
	
	void onChangeRate( float rate );
}
