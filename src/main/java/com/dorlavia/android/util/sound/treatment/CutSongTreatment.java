/*
 * Trims a fixed span of milliseconds from the start and end of the PCM bytes held in a PAudio, as
 * one PTreatment step; it swaps in a shorter array on the same object and returns that object.
 */
package com.dorlavia.android.util.sound.treatment;

import com.dorlavia.android.util.sound.util.PAudio;

public class CutSongTreatment implements PTreatment {

	private final float	msEnd;
	private final float	msBegin;

	public CutSongTreatment(int msBegin, int msEnd) {
		this.msBegin = msBegin;
		this.msEnd = msEnd;
	}

	@Override
	public PAudio treatment(PAudio pAudioTreatmentSetup) {
		if (pAudioTreatmentSetup != null && pAudioTreatmentSetup.getAudio() != null) {
			// Converts milliseconds to a count of bytes of 16-bit samples, e.g. 500 ms at 8000 Hz
			// gives 8000.
			int removeNbShortBegin = 2 * Math.round(((float) msBegin / 1000) / (1 / (float) pAudioTreatmentSetup.getSampleRate()));
			int removeNbShortEnd = 2 * Math.round(((float) msEnd / 1000) / (1 / (float) pAudioTreatmentSetup.getSampleRate()));
			int bufferSize = (int) (pAudioTreatmentSetup.getAudio().length - removeNbShortBegin - removeNbShortEnd);
			// When the two trims together exceed the buffer length, the audio is left as it was.
			if (bufferSize >= 0) {
				byte[] audio = new byte[bufferSize];
				int nbShort = 0;
				for (int i = 0; i < pAudioTreatmentSetup.getAudio().length; i++) {
					// Only bytes past the leading trim and before the trailing one are copied;
					// e.g. length 20000 with trims 8000 and 4000 keeps bytes 8000 to 15999.
					if (i >= removeNbShortBegin && i < pAudioTreatmentSetup.getAudio().length - removeNbShortEnd) {
						audio[nbShort] = pAudioTreatmentSetup.getAudio()[i];
						nbShort++;
					}
				}
				pAudioTreatmentSetup.setAudio(audio);
			}
		}
		return pAudioTreatmentSetup;
	}

}
