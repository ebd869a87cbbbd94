/*
 * Stand-in for Google Analytics v3 (no registry here serves it): the members the app calls, and no
 * hit is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
