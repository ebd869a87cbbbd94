/*
 * Contract shared by the audio analysers: init with a buffer, analyse blocks, reset state.
 */
package com.dorlavia.android.util.sound.analyse;

public interface PAnalyse {

	void init(byte[] sdata, int nBlockAlign);

	void analyse(byte[] dataToAnalyse, int off, int samples);

	void reset();

}
