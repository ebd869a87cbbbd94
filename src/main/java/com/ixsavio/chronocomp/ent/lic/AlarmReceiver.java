/*
 * Runs LicenseCheckService.check when the alarm set by registerNextCheck fires; check decides
 * whether a check is due.
 */
package com.ixsavio.chronocomp.ent.lic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LicenseCheckService.log("alarm wakeup");
		LicenseCheckService.check(context);
	}

}
