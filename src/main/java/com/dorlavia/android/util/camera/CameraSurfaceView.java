package com.dorlavia.android.util.camera;

import android.hardware.Camera;

/**
 * A view that shows the preview of a camera.
 */
public interface CameraSurfaceView {

	/**
	 * Opens the camera and starts its preview, shown when fullScreen is set.
	 */
	void resume(boolean fullScreen);

	/**
	 * Releases the camera.
	 */
	void pause();

	/**
	 * @return the open camera, or null
	 */
	Camera getCamera();
}
