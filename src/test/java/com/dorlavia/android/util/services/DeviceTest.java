/*
 * Robolectric tests of the device helpers. They cover the numbering of instrument views across a
 * recreated activity, the public preferences, the shake detector, foreground notifications, the
 * vibrator, and the running-service lookup. They also check that the usage trigger throws
 * EntException and leaves the processor uninstalled. Most tests set up state through Robolectric
 * shadows, such as the activity manager's service list, and then read the helper's answer or the
 * shadow's record of what the helper did.
 */
package com.dorlavia.android.util.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;

import com.dorlavia.android.util.resource.ResourceUtil;
import com.dorlavia.android.util.sensor.InstrumentationSensorView;
import com.dorlavia.android.util.sensor.ShakeDetector;
import com.dorlavia.android.util.sound.analyse.InstrumentationView;
import com.ixsavio.chronocomp.AppUsageTrigger;
import com.ixsavio.chronocomp.common.ent.EntException;
import com.ixsavio.chronocomp.common.processor.ProcessorFacade;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	/**
	 * An empty service, enough for Robolectric to create it and for its name to appear in a list
	 * of running services.
	 */
	public static class Player extends Service {
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	}

	/** A screen of two sensor graphs over two spectra, in the grid their numbers give. */
	public static class Instruments extends Activity {
		/**
		 * Kept in creation order, so numbers() reads the views back in the same order on every
		 * instance.
		 */
		final List<View> views = new ArrayList<View>();

		@Override
		protected void onCreate(Bundle state) {
			super.onCreate(state);
			LinearLayout layout = new LinearLayout(this);
			// Two of each kind, alternating a sensor graph with a spectrum.
			for (int i = 0; i < 2; i++) {
				views.add(new InstrumentationSensorView(this, 20));
				views.add(new InstrumentationView(this, 16));
			}
			for (View view : views) {
				layout.addView(view);
			}
			setContentView(layout);
		}

		/**
		 * Reads nbView from each view in order, casting to whichever of the two types the view is.
		 */
		List<Integer> numbers() {
			List<Integer> numbers = new ArrayList<Integer>();
			for (View view : views) {
				numbers.add(view instanceof InstrumentationView ? ((InstrumentationView) view).nbView
						: ((InstrumentationSensorView) view).nbView);
			}
			return numbers;
		}
	}

	@Test
	public void aRecreatedScreenNumbersItsInstrumentViewsAsBefore() {
		ActivityController<Instruments> controller = Robolectric.buildActivity(Instruments.class).setup();
		List<Integer> numbers = controller.get().numbers();
		// The new instance builds new views, and the test expects them to receive the same numbers
		// the first ones had.
		controller.recreate();
		assertEquals(numbers, controller.get().numbers());
	}

	@Test
	public void thePublicPreferencesKeepAValue() {
		Context context = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the value is there for the second getPublicPreferences
		// call.
		ResourceUtil.getPublicPreferences(context).edit().putString("volume", "7").commit();
		assertEquals("7", ResourceUtil.getPublicPreferences(context).getString("volume", null));
	}

	@Test
	public void theShakeDetectorReportsAShakeAndNotStillness() {
		ShakeDetector detector = new ShakeDetector();
		float g = SensorManager.GRAVITY_EARTH;
		// 0.1 on x with gravity on z is expected to fall short of a shake.
		assertFalse(detector.isShake(0.1f, 0, g));
		// a jerk of 1.5 g on x
		assertEquals(0.75f, detector.getPowerShake(1.5f * g, 0, g), 0.01f);
		// Coming after the 1.5 g reading, -0.2 g on x is expected to count as a shake.
		assertTrue(detector.isShake(-0.2f * g, 0, g));
	}

	@Test
	public void servicesGoForegroundWithTheirNotificationAndTheVibratorVibrates() {
		Player service = Robolectric.buildService(Player.class).create().get();
		Notification notification = new Notification.Builder(service, "player").setContentTitle("Playing").build();
		// The same id, 7, is passed to stopForeground below.
		NotificationUtil.startForeground(service, 7, notification);
		assertEquals(notification, Shadows.shadowOf(service).getLastForegroundNotification());
		NotificationUtil.stopForeground(service, 7);
		assertTrue(Shadows.shadowOf(service).isForegroundStopped());

		Context context = RuntimeEnvironment.getApplication();
		Vibrator vibrator = VibratorUtil.getVibrator(context);
		// The shadow records the 200 ms, which the test reads back.
		VibratorUtil.vibrate(vibrator, 200);
		assertTrue(Shadows.shadowOf(vibrator).isVibrating());
		assertEquals(200, Shadows.shadowOf(vibrator).getMilliseconds());
		VibratorUtil.cancel(vibrator);
		assertFalse(Shadows.shadowOf(vibrator).isVibrating());

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(context, Player.class);
		List<ActivityManager.RunningServiceInfo> services = new ArrayList<ActivityManager.RunningServiceInfo>();
		services.add(running);
		// The activity manager reports only Player as running, so a lookup by its class name
		// succeeds and any other name fails.
		Shadows.shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
		assertTrue(ServiceUtil.isServiceRunning(context, Player.class.getName()));
		assertFalse(ServiceUtil.isServiceRunning(context, "some.other.Service"));
	}

	@Test
	public void theUsageTriggerStopsAtTheLicence() throws Exception {
		try {
			// trig must throw EntException. If it returns instead, the AssertionError fails the
			// test, and the catch below does not swallow it because it is not an EntException.
			AppUsageTrigger.trig(getClass().getClassLoader(), "/nowhere", "SCL30A", "KEY");
			throw new AssertionError("the usage trigger passed the licence");
		} catch (EntException expected) {
			// After the exception, the processor must not be installed.
			assertFalse(ProcessorFacade.isPocessorInstalled());
		}
	}
}
