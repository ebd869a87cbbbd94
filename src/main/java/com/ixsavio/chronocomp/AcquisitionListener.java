/*
 * Defines the callbacks for acquisition start and stop, demo amplitude, lift angle and beat rate,
 * and UI-thread posting; STOP_CAUSE tells a listener why acquisition ended.
 */
package com.ixsavio.chronocomp;

import com.ixsavio.chronocomp.common.ent.POSITION;

public interface AcquisitionListener extends UIListener {
	public enum STOP_CAUSE {OVERFLOW, END, USER_REQUEST};
	public void acquisitionStopped(STOP_CAUSE cause);
	public void acquisitionStarted();
	public void setDemoAmplitude(boolean amplOK);
	public void updateDemoLiftAngle(POSITION position, Double liftAngle);
	public void updateDemoBeatsPerHour(POSITION position, Double bph);
	public void runOnUiThread(Runnable action);
}
