/*
 * Reruns LicenseCheckService.check on connectivity broadcasts, and provides helpers that test for
 * a connected active network and switch this receiver on or off as a package component.
 * LicenseCheckService enables it while a check is still owed and disables it after success; a
 * disabled component receives no broadcasts.
 */
package com.ixsavio.chronocomp.ent.lic;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LicenseCheckService.log("network changes ");
		LicenseCheckService.check(context);

	}
	
	public static boolean hasNetwork(Context context) {
		
		ConnectivityManager conn =  (ConnectivityManager)
         context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conn.getActiveNetworkInfo();
		return (networkInfo != null) && networkInfo.isConnected();
	}
	
	public static void enable(Context context) {
		LicenseCheckService.log("enable NetworkReceiver");
		changeState(context, NetworkReceiver.class, true);
	}
	
	public static void disable(Context context) {
		LicenseCheckService.log("disable NetworkReceiver");
		changeState(context, NetworkReceiver.class, false);
	}

	private static void changeState(Context context,
			Class<? extends BroadcastReceiver> broadcastClass, boolean enable) {
		int enabledState = 
				(enable) ?
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		
		PackageManager packageManager = context.getPackageManager();
		ComponentName componentName = new ComponentName(context, broadcastClass);

		// A component never set reports COMPONENT_ENABLED_STATE_DEFAULT, which matches neither
		// target, so the first call always writes; later calls skip a state already in effect.
		int currectState = packageManager.getComponentEnabledSetting(componentName);
		if (enabledState != currectState) {
			packageManager.setComponentEnabledSetting(componentName, enabledState, 0);
		}
		
	}
}
