/*
 * Drives camera zoom from touch gestures by giving ZoomManager the current, minimum and maximum
 * zoom and applying the chosen level. zoom() records the camera before delegating to tryToZoom,
 * and the other methods then work on a cached Parameters object.
 */
package com.dorlavia.android.util.camera;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.view.MotionEvent;
import android.view.View;

import com.dorlavia.android.util.touch.ZoomManager;

public class CameraZoomUtil extends ZoomManager  {

	private Camera camera;

	private Parameters parameters;
	
	public boolean zoom(MotionEvent event, View parent, final Camera mCamera) {
		// Returns false without changing state; passing a different camera drops the cached
		// parameters.
		if(mCamera == null){
			return false;
		}
		if(this.camera != mCamera){
			parameters = null;
		}
		this.camera = mCamera;
		return super.tryToZoom(event, parent);
	}
	
	/**
	 * Parameters are read once and then reused until a later zoom() passes another camera.
	 */
	private Parameters getCameraParameters(){
		if(parameters == null){
			parameters = camera.getParameters();	
		}
		return parameters;
	}
	
	@Override
	public int getCurrentZoom() {
		return getCameraParameters().getZoom();
	}

	@Override
	public int getMaxZoom() {
		return getCameraParameters().getMaxZoom();
	}
	
	@Override
	public int getMinZoom() {
		// Camera zoom values start at 0.
		return 0;
	}

	@Override
	public void applyZoom(MotionEvent event, int newZoom) {
		getCameraParameters().setZoom(newZoom);
		// The whole cached object is sent, so it carries the values read when it was cached plus
		// the new zoom.
		camera.setParameters(getCameraParameters());
	}
}
