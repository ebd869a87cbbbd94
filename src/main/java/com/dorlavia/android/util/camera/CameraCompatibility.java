package com.dorlavia.android.util.camera;

import android.hardware.Camera;

import java.util.List;

public class CameraCompatibility {

	private static final double ASPECT_TOLERANCE = 0.1;

	/**
	 * @return the supported preview size of the ratio of width / height (within 0.1) whose height is
	 *         the closest to height, else the size of the closest height; null when the camera lists
	 *         no sizes or the view has no size
	 */
	public static Camera.Size getOptimalPreviewSize(Camera.Parameters params, int width, int height) {
		List<Camera.Size> sizes = params.getSupportedPreviewSizes();
		if (sizes == null || sizes.isEmpty() || width <= 0 || height <= 0) {
			return null;
		}
		double ratio = (double) width / height;
		Camera.Size optimal = null;
		for (int pass = 0; pass < 2 && optimal == null; pass++) {
			int best = Integer.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (pass == 0 && Math.abs((double) size.width / size.height - ratio) > ASPECT_TOLERANCE) {
					continue;
				}
				if (Math.abs(size.height - height) < best) {
					best = Math.abs(size.height - height);
					optimal = size;
				}
			}
		}
		return optimal;
	}
}
