/*
 * Shows a seek bar that sets the system volume of one audio stream. The range runs from 0 to that
 * stream's maximum, read from AudioManager at construction. Opening the dialog loads the current
 * stream volume, and persisting the value also applies it to the stream.
 */
package com.dorlavia.android.util.sound.ihm;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.TextView;

import com.dorlavia.android.util.AndroidI18nBundle;
import com.dorlavia.android.util.widget.preference.SeekBarPreference;

/**
 * Cette preference montre une barre de seekbar qui permet de moduler la valeur du volume du media.
 * <p>
 *
 */
public class VolumePreference extends SeekBarPreference {

    /**
     * Key used by the single-argument constructor, together with the music stream.
     */
    public static final String DEFAULT_VOLUME_KEY = "preference.volume.key";

    private final int streamType;

    public VolumePreference(Context context) {
        this(context, DEFAULT_VOLUME_KEY, AudioManager.STREAM_MUSIC);
    }

    public VolumePreference(Context context, String key, int type) {
        super(context, key);
        this.streamType = type;
        max = getAudioManager().getStreamMaxVolume(streamType);
        min = 0;
        setTitle(AndroidI18nBundle.get("preference.volume.title"));
    }

    @Override
    protected void showDialog(Bundle state) {
        // Shows the live stream volume, not the stored value, so volume changes made elsewhere
        // appear in the dialog.
        value = getVolume();
        setValue(value);
        super.showDialog(state);
        // Volume keys pressed while the dialog is open always act on the music stream, whatever
        // streamType is.
        getDialog().setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Persist the value, then apply it as the stream volume.
     */
    @Override
    protected void persistValue() {
        super.persistValue();
        // Flags 0 changes the volume without showing the system volume UI.
        setVolume(value);
    }

    @Override
    protected void setRightText(TextView textView) {
        textView.setText(AndroidI18nBundle.get("preference.volume.max"));
    }

    @Override
    protected void setLeftText(TextView textView) {
        textView.setText(AndroidI18nBundle.get("preference.volume.min"));
    }

    @Override
    protected void setCenterText(TextView textView) {
    }

    /**
     * Empty, so the summary is left unchanged.
     */
    @Override
    protected void refreshSummary() {
    }

    private void setVolume(int volume) {
        getAudioManager().setStreamVolume(streamType, volume, 0);
    }

    private int getVolume() {
        return getAudioManager().getStreamVolume(streamType);
    }

    private AudioManager getAudioManager() {
        return (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

}
