/*
 * Callback for playback volume and recording level changes.
 */
package com.ixsavio.chronocomp.lib.audio;

public interface AudioSettingsChangeListener {

	public void playVolumeChanged(int val);

	public void recordLevelChanged(int val);

}
