package com.dorlavia.android.util.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;

import com.dorlavia.android.util.sensor.SensorUtil;

@TargetApi(9)
public class CameraUtil {

	/**
	 * @return the id of the first camera facing back, 0 when there is none
	 */
	public static int getCameraFacingBackId() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.getCameraInfo(id, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return id;
			}
		}
		return 0;
	}

	/**
	 * Turns the preview of camera to follow the rotation of the display.
	 */
	public static void setCameraDisplayOrientation(Context context, Camera camera, int cameraId) {
		if (camera == null) {
			return;
		}
		// Surface.ROTATION_0 to ROTATION_270 are 0 to 3
		int degrees = Math.max(0, SensorUtil.getRotation(context)) * 90;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (360 - (info.orientation + degrees) % 360) % 360;
		} else {
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}
}
