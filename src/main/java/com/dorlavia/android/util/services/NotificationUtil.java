/*
 * Starts and stops a service in the foreground through whichever platform method exists, found
 * once by reflection. startForeground runs the lookup; stopForeground does not, so it relies on an
 * earlier start. When startForeground is missing, setForeground is used and the notification is
 * posted or cancelled by id through NotificationManager.
 */
package com.dorlavia.android.util.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class provide a API to centralise call of the two method of the API 5
 * (startForeground and stopForeground) according to their availability.
 * 
 */
public class NotificationUtil {

	/**
	 * Null until the first init, so the method lookups run only once.
	 */
	private static NotificationManager mNM;
	private static Method startForeground;
	private static Method stopForeground;
	private static Method setForeground;

	private static void init(Service service) {
		if (mNM == null) {
			mNM = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
			try {
				startForeground = Service.class.getMethod("startForeground", new Class[] { int.class,
						Notification.class });
				stopForeground = Service.class.getMethod("stopForeground", new Class[] { boolean.class });
			} catch (NoSuchMethodException e) {

				// If either method is missing, both are cleared, so the two calls always take the
				// same branch.
				stopForeground = null;
				startForeground = null;

				try {
					setForeground = Service.class.getMethod("setForeground", new Class[] { boolean.class });
				} catch (NoSuchMethodException ee) {
					setForeground = null;
				}
			}
		}
	}

	public static void startForeground(Service service, int id, Notification notification) {

		init(service);

		if (startForeground != null) {

			try {
				startForeground.invoke(service, new Object[] { Integer.valueOf(id), notification });
			} catch (InvocationTargetException e) {
				Log.w("DorlaviaAndroidUtil", "Unable to invoke startForeground", e);
			} catch (IllegalAccessException e) {
				Log.w("DorlaviaAndroidUtil", "Unable to invoke startForeground", e);
			}
		} else {
			try {
				setForeground.invoke(service, new Object[] { Boolean.TRUE });
			} catch (InvocationTargetException e) {
				Log.w("DorlaviaAndroidUtil", "Unable to invoke startForeground", e);
			} catch (IllegalAccessException e) {
				Log.w("DorlaviaAndroidUtil", "Unable to invoke startForeground", e);
			}
			// The fallback path posts the notification itself.
			mNM.notify(id, notification);
		}
	}

	public static void stopForeground(Service service, int id) {

		if (stopForeground != null) {
			try {
				// True also removes the notification.
				stopForeground.invoke(service, new Object[] { Boolean.TRUE });
			} catch (InvocationTargetException e) {
				Log.w("DorlaviaAndroidUtil", "Unable to invoke stopForeground", e);
			} catch (IllegalAccessException e) {
				Log.w("DorlaviaAndroidUtil", "Unable to invoke stopForeground", e);
			}
		} else {
			// The notification is cancelled before setForeground(false) is invoked.
			mNM.cancel(id);

			try {
				setForeground.invoke(service, new Object[] { Boolean.FALSE });
			} catch (InvocationTargetException e) {
				Log.w("DorlaviaAndroidUtil", "Unable to invoke startForeground", e);
			} catch (IllegalAccessException e) {
				Log.w("DorlaviaAndroidUtil", "Unable to invoke startForeground", e);
			}
		}
	}
}
