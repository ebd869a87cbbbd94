/*
 * Receives a broadcast and hands the same context and intent to a new Google Analytics
 * CampaignTrackingReceiver, printing any Throwable it raises so the error goes no further than
 * this receiver.
 */
package com.dorlavia.android.util.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.analytics.tracking.android.CampaignTrackingReceiver;

public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			new CampaignTrackingReceiver().onReceive(context, intent);
		} catch(Throwable throwable){
			throwable.printStackTrace();
		}
	}
	

}
