/*
 * Robolectric test that takes the landscape camera preview through resume, surface creation, a
 * two-finger zoom and pause. A back camera has to be registered with ShadowCamera first, because
 * resume opens a camera, and the zoom parameters have to be set on that camera before the pinch
 * events arrive.
 */
package com.dorlavia.android.util.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	/**
	 * Builds a two-pointer event with pointers 0 and 1 on the same horizontal line, spacing pixels
	 * apart, so the distance between the fingers equals spacing.
	 */
	static MotionEvent pinch(int action, float spacing) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[0].id = 0;
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = 100;
		coords[0].y = 100;
		coords[1].x = 100 + spacing;
		coords[1].y = 100;
		return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void theLandscapePreviewOpensTheBackCameraStartsItsPreviewAndZooms() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		// Camera 0 faces back and is mounted at 90 degrees. It is registered before resume so that
		// there is a camera to open.
		ShadowCamera.addCameraInfo(0, back);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CameraSurfaceViewLandscape preview = new CameraSurfaceViewLandscape(activity);
		activity.setContentView(preview, new FrameLayout.LayoutParams(640, 480));

		preview.resume(true);
		Camera camera = preview.getCamera();
		assertNotNull(camera);
		preview.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		preview.layout(0, 0, 640, 480);
		SurfaceView surface = (SurfaceView) preview.getChildAt(0);
		// the surface comes up, as the system tells the view
		preview.surfaceCreated(surface.getHolder());
		preview.surfaceChanged(surface.getHolder(), 0, 640, 480);
		assertTrue(Shadows.shadowOf(camera).isPreviewing());
		assertEquals(View.VISIBLE, surface.getVisibility());

		Camera.Parameters parameters = camera.getParameters();
		// Zoom support, a maximum of 10 and a starting zoom of 0 are set through the parameter
		// strings.
		parameters.set("zoom-supported", "true");
		parameters.set("max-zoom", "10");
		parameters.set("zoom", "0");
		camera.setParameters(parameters);
		CameraZoomUtil zoom = new CameraZoomUtil();
		// With a null camera, the zoom call returns false.
		assertFalse(zoom.zoom(pinch(MotionEvent.ACTION_MOVE, 100), preview, null));
		// The second pointer going down, index 1 in the action bits, starts the pinch at a spacing
		// of 100.
		assertTrue(zoom.zoom(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100), preview, camera));
		// Spreading the fingers from 100 to 420 pixels is expected to raise the zoom from 0 to 5
		// of the maximum 10.
		assertTrue(zoom.zoom(pinch(MotionEvent.ACTION_MOVE, 420), preview, camera));
		assertEquals(5, zoom.getCurrentZoom());

		preview.pause();
		// pause releases the camera, so getCamera returns null afterwards.
		assertNull(preview.getCamera());
	}
}
