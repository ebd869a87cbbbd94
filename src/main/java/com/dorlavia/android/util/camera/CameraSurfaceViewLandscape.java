/*
 * Shows the back camera's preview in a single SurfaceView child, scaled to the preview's aspect
 * ratio and centered inside this ViewGroup. resume() opens the camera and sets its display
 * orientation on API 9 and above, then requests a layout. onMeasure then picks a preview size from
 * the camera parameters, and onLayout centers the child with that ratio. surfaceChanged writes the
 * size, an optional color effect and subclass parameters to the camera and starts the preview.
 * pause() stops and releases the camera, so calls to resume() and pause() must alternate, and an
 * OrientationEventListener reapplies the display orientation whenever the display rotation
 * changes.
 */
package com.dorlavia.android.util.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dorlavia.android.util.AndroidI18nBundle;
import com.dorlavia.android.util.log.LogUtil;
import com.dorlavia.android.util.resource.ApiLevelUtil;
import com.dorlavia.android.util.resource.ResourceUtil;
import com.dorlavia.android.util.sensor.SensorUtil;

import java.io.IOException;

public class CameraSurfaceViewLandscape extends ViewGroup implements SurfaceHolder.Callback, CameraSurfaceView {

	protected final String TAG = "Preview";
	/**
	 * The only child, so centerChildSurfaceView's getChildAt(0) is always this view.
	 */
	protected final SurfaceView mSurfaceView; 

	protected final SurfaceHolder mHolder;
	protected Camera mCamera;
	/**
	 * Built once here and shown each time Camera.open() fails in resume().
	 */
	protected final Toast errorOpen;

	@SuppressLint("ShowToast")
	public CameraSurfaceViewLandscape(Activity context) {
		super(context);
		mSurfaceView = new SurfaceView(context);
		addView(mSurfaceView);
		mHolder = mSurfaceView.getHolder();
		mHolder.addCallback(this);
		// Camera preview needs push buffers on early API levels; later levels set this type
		// automatically.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		errorOpen = Toast.makeText(context, AndroidI18nBundle.get("camera.preview.error.open"), Toast.LENGTH_SHORT);
		// Without API 9 and reverse-orientation support, eventListener stays null and
		// resume()/pause() skip it.
		if(ApiLevelUtil.API_LEVEL >= 9 
				&& ResourceUtil.isOrientationReverseSupport(context)){
			addOrientationListener(context);
		}
		// Seeds the last known rotation so the listener reacts only to an actual change.
		rotation = SensorUtil.getRotation(context);
	}
	
	/**
	 * A null camera does nothing; otherwise orientation is set and a layout is requested so
	 * onMeasure recomputes previewSize for this camera.
	 */
	protected void setCamera(Camera camera){
		mCamera = camera;
		if(mCamera != null){
			if(ApiLevelUtil.API_LEVEL >= 9){
				processLandscapeOrientation();
			}
			requestLayout();
		}
	}
	
	/**
	 * Null until the first measure with a camera; afterwards it refers to localPoint, so its
	 * values change on every later measure.
	 */
	protected Point previewSize;
	private final Point localPoint = new Point();

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mCamera != null) {
		    final int width = getMeasuredWidth();
		    final int height = getMeasuredHeight();
			// If no size is found, the measured view size is used, e.g. a view of 800x480 gives a
			// preview size of 800x480.
			Camera.Size defaultSize = getOptimalPreviewSizeSafe(width, height);
			if(defaultSize != null){
				localPoint.x = defaultSize.width;
				localPoint.y = defaultSize.height;
			}else{
				localPoint.x = width;
				localPoint.y = height;
			}
			previewSize = localPoint;
		}
	}

	/**
	 * A RuntimeException whose message contains "empty parameters" yields null; any other
	 * RuntimeException is rethrown.
	 */
	protected Size getOptimalPreviewSizeSafe(final int width, final int height) {
		Size defaultSize;
		try {
			defaultSize = CameraCompatibility.getOptimalPreviewSize(mCamera.getParameters(), width, height);
		} catch (RuntimeException re) {
			if(!re.getMessage().contains("empty parameters")){
				throw re;
			}
			defaultSize = null;
		}
		return defaultSize;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only when the bounds changed and a preview size is known; otherwise the child keeps its
		// previous position.
		if (changed && getChildCount() > 0 && previewSize != null) {
			final int width = r - l;
			final int height = b - t;
			centerChildSurfaceView(width, height, previewSize.x, previewSize.y);
		}
	}

	
	/**
	 * Fits a box with the preview's aspect ratio inside width x height, and compares cross
	 * products instead of dividing ratios.
	 */
	protected void centerChildSurfaceView(final int width, final int height, final int previewWidth, final int previewHeight) {
		final View surfaceView = getChildAt(0);
		int previewWidthC = previewWidth;
    	int previewHeightC = previewHeight;
    	
    	// Prevents division by zero below.
    	if (previewWidthC <= 0 || previewHeightC <= 0){
    		return;
		}
    	
        // Example: a 1000x600 view and a 640x480 preview give 480000 > 384000, so the view is
        // relatively wider; the width is 640*600/480 = 800 and the child spans x 100 to 900.
        if (width * previewHeightC > height * previewWidthC) {
            final int scaledChildWidth = previewWidthC * height / previewHeightC;
            surfaceView.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
        } else {
            // Example: an 800x600 view and an 800x480 preview give a height of 480, so the child
            // spans y 60 to 540.
            final int scaledChildHeight = previewHeightC * width / previewWidthC;
            surfaceView.layout(0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
        }
        
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (mCamera != null) {
				mCamera.setPreviewDisplay(holder);
			}
		} catch (IOException exception) {
			Log.e(TAG, "IOException caused by setPreviewDisplay()", exception);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();
			surfaceDestoyed = true;
		}
	}
	
	/**
	 * Starts true. resume() sets it to false, and when it is still false at the next resume(),
	 * resume() itself attaches the new camera to the existing surface.
	 */
	private boolean surfaceDestoyed = true;

	/**
	 * Ignores the format and size arguments; resume() passes -1 for them.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (previewSize != null) {
			setPreviewSize(previewSize.x, previewSize.y);
		}

	}
	

	/**
	 * The size is applied in its own try, so a rejected size still lets the effect be applied and
	 * the preview start; the parameters are then read again so the second step includes any
	 * accepted size.
	 */
	protected void setPreviewSize(int width, int height) {
		if (mCamera != null) {
			try {
				Camera.Parameters parameters = mCamera.getParameters();
				requestLayout();
				parameters.setPreviewSize(width, height);
				mCamera.setParameters(parameters);
			} catch (RuntimeException exception) {
				Log.e(TAG, "RuntimeException caused by setPreviewSize()", exception);
			}
			try {
				Camera.Parameters parameters = mCamera.getParameters();
				if (getColorEffect() != null) {
					// "effect" is the Camera.Parameters color-effect key, written only when a
					// subclass supplies a value.
					parameters.set("effect", getColorEffect());
				}
				onSetParameters(parameters);
				mCamera.setParameters(parameters);
				mCamera.startPreview();
				mCamera.setParameters(parameters);
			} catch (Exception exception) {
				Log.e(TAG, "RuntimeException caused by startPreview()", exception);
			}
		}
	}

	/**
	 * Subclass hook, called after the effect is set and before the parameters are applied and the
	 * preview starts.
	 */
	protected void onSetParameters(Parameters parameters){}
	
	protected String getColorEffect(){return null;}


	
	/**
	 * With fullScreen false the camera is still opened, but the surface is INVISIBLE, which keeps
	 * its layout space.
	 */
	@Override
	public void resume(final  boolean fullScreen) {
		if(fullScreen){
			mSurfaceView.setVisibility(View.VISIBLE);
		}else{
			mSurfaceView.setVisibility(View.INVISIBLE);
		}
		try {
			setCamera(android.hardware.Camera.open());
			if(!surfaceDestoyed ){
				surfaceCreated(mHolder);
				surfaceChanged(mHolder, -1, -1, -1);
			}
		} catch (RuntimeException exception) { 
			Log.e(TAG, "RuntimeException caused by Camera.open()", exception);
			errorOpen.show();
			if (mCamera != null) {
				mCamera.release();
			}
			mCamera = null;
		}
		// Cleared even when opening failed.
		surfaceDestoyed = false;
		if (eventListener != null) {
			eventListener.enable();
		}
	}
	
	
	@Override
	public void pause() {
		if (mCamera != null) {
			// Clears the preview callback before stopping, and nulls the field so getCamera()
			// returns null until the next resume().
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		if (eventListener != null) {
			eventListener.disable();
		}
	}

	@Override
	public Camera getCamera() {
		return mCamera;
	}

    private OrientationEventListener eventListener;
    private int rotation;
    
    /**
     * From API 14 the orientation can change while the preview is running; earlier levels stop and
     * restart it. Any Throwable is logged so the sensor callback never propagates it.
     */
    protected void refreshOrientation(final int rotation) {
    	if(ApiLevelUtil.API_LEVEL >= 9 && mCamera != null) {
    	  try{
        	  if(ApiLevelUtil.API_LEVEL >= 14) {
        		  processLandscapeOrientation();	
        	  }else{
        		  mCamera.stopPreview();
        		  processLandscapeOrientation();
        		  mCamera.startPreview();
        	  }
    	  }catch(Throwable t){
    		  LogUtil.e(TAG, t);
    	  }
    	}
    }
    
	
	private void addOrientationListener(final Activity activity) {
		eventListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int orientation) {
            	// onOrientationChanged fires on small angle changes, so the refresh runs only when
            	// the display rotation value differs.
            	final int newRotation = SensorUtil.getRotation(activity);
            	if(newRotation != rotation){
            		rotation = newRotation;
	            	refreshOrientation(rotation);
            	}
            }
        };
    }
    
	private void processLandscapeOrientation() {
		// Always uses the back-facing camera's id.
		CameraUtil.setCameraDisplayOrientation(getContext(), mCamera, CameraUtil.getCameraFacingBackId());
	}
	
	
	protected void autoFocus(final AutoFocusCallback afc) {
		Camera camera = getCamera();
		// Without a camera nothing happens; a RuntimeException from autoFocus is logged, not
		// thrown.
		if(camera != null){
			try{
				camera.autoFocus(afc);
			}catch (RuntimeException ignore){
				LogUtil.e(TAG, ignore);
			}
		}
	}
}
