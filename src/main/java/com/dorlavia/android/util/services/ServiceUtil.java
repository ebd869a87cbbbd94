/*
 * Reports whether a service is running by comparing the name with each running service's class
 * name.
 */
package com.dorlavia.android.util.services;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtil {

	public static boolean isServiceRunning(Context context, String serviceName) {

		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// Integer.MAX_VALUE keeps the list from being cut short.
		List<ActivityManager.RunningServiceInfo> servicesInfo = manager.getRunningServices(Integer.MAX_VALUE);

		for (int i = 0; i < servicesInfo.size(); i++) {
			// Matches only a fully qualified class name.
			if (serviceName.equals(servicesInfo.get(i).service.getClassName())) {
				return true;
			}
		}

		return false;
	}
}
