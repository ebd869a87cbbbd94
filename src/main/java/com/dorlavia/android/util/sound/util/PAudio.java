package com.dorlavia.android.util.sound.util;

import android.media.AudioFormat;

public class PAudio {

	/**
	 * These defaults stay until a setter overrides them; readWave only overrides channels and
	 * encoding for values it recognises.
	 */
	private int	sampleRate		= 8000;
	private int	encoding		= AudioFormat.ENCODING_PCM_16BIT;
	private int	channelConfiguration	= AudioFormat.CHANNEL_CONFIGURATION_MONO;

	/**
	 * Raw sample bytes without a WAV header; null until set, and stored as given without copying.
	 */
	private byte[]	audio;

	public byte[] getAudio() {
		return audio;
	}

	public void setAudio(byte[] audio) {
		this.audio = audio;
	}

	
	/**
	 * <ul>
	 *   <li>{@link AudioFormat}.{@link AudioFormat#CHANNEL_CONFIGURATION_MONO CHANNEL_CONFIGURATION_MONO}</li>
	 *   <li>{@link AudioFormat}.{@link AudioFormat#CHANNEL_CONFIGURATION_STEREO CHANNEL_CONFIGURATION_STEREO}</li>
     * </ul>
	 * 
	 * @return
	 */
	public int getChannelConfiguration() {
		return channelConfiguration;
	}

	/**
	 * <ul>
	 *   <li>{@link AudioFormat}.{@link AudioFormat#CHANNEL_CONFIGURATION_MONO CHANNEL_CONFIGURATION_MONO}</li>
	 *   <li>{@link AudioFormat}.{@link AudioFormat#CHANNEL_CONFIGURATION_STEREO CHANNEL_CONFIGURATION_STEREO}</li>
     * </ul>
	 * 
	 * @param channelConfiguration
	 */
	public void setChannelConfiguration(int channelConfiguration) {
		// readWave stores the raw channel count (1 to 3) here.
		this.channelConfiguration = channelConfiguration;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	/**
	 * CutSongTreatment uses this to turn milliseconds into element counts.
	 */
	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	/**
	 * <ul>
	 *   <li>{@link AudioFormat}.{@link AudioFormat#ENCODING_PCM_16BIT ENCODING_PCM_16BIT}</li>
	 *   <li>{@link AudioFormat}.{@link AudioFormat#ENCODING_PCM_8BIT ENCODING_PCM_8BIT}</li>
     * </ul>
	 * 
	 * @return
	 */
	public int getEncoding() {
		return encoding;
	}

	/**
	 * <ul>
	 *   <li>{@link AudioFormat}.{@link AudioFormat#ENCODING_PCM_16BIT ENCODING_PCM_16BIT}</li>
	 *   <li>{@link AudioFormat}.{@link AudioFormat#ENCODING_PCM_8BIT ENCODING_PCM_8BIT}</li>
     * </ul>
     * 
	 * @param encoding
	 */
	public void setEncoding(int encoding) {
		this.encoding = encoding;
	}
}
