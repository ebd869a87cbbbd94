package com.dorlavia.android.util.sound.treatment;

import com.dorlavia.android.util.sound.util.PAudio;

/**
 * One audio processing step; implementations may change and return the passed instance.
 */
public interface PTreatment {

	/**
	 * Applies a treatment to the given audio.
	 * 
	 * @param pAudioTreatmentSetup
	 * @return the treated audio
	 */
	public PAudio treatment(PAudio pAudioTreatmentSetup);

}
