/*
 * Schedules periodic license checks. check runs only when a network is connected; it compares the
 * time stored in private preferences with now, then either runs the check in the background or
 * sets an alarm for the remaining time. A successful check returns the delay in seconds to the
 * next one, which is scheduled through AlarmManager and saved as an absolute time. NetworkReceiver
 * is enabled when the check cannot run or fails, so a connectivity change retries it, and is
 * disabled after a success.
 */
package com.ixsavio.chronocomp.ent.lic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixsavio.licman.ClientLicenseCheckListener;
import com.ixsavio.licman.http.AbstractClientLicenseCheckService;
import com.ixsavio.spi.client.embedded.SpiFactory;
import com.dorlavia.android.util.log.AndroidConfig;
import com.dorlavia.android.util.log.LogUtil;
import com.dorlavia.android.util.widget.AndroidWorker;

import java.io.IOException;

public class LicenseCheckService {
	private static final String TAG = LogUtil.getUtilTagForClass(LicenseCheckService.class);
	
	private final static String CHECK_PREFERENCES = "CheckServicePrefs";
	private final static String NEXT_CHECK_KEY = "nextCheck";
	
	/**
	 * While true, check only builds an AbstractClientLicenseCheckService instance and returns,
	 * with no network, preference or alarm work.
	 */
	static boolean alarmOff = true;
	
	private static void registerNextCheck(Context context, int delay) {
				
		log("registerNextCheck to "+delay);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		
		
		Intent intent = new Intent(context, AlarmReceiver.class);
		// The intent and request code 0 are the same on every call, so cancel drops the previous
		// pending alarm and only one stays scheduled; RTC uses wall-clock time and does not wake a
		// sleeping device.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		alarmManager.cancel(pi);

		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delay * 1000, pi);
	
	}

	public static void check(Context context) {
		
		if (alarmOff) {
			new AbstractClientLicenseCheckService() {
				@Override
				protected void processStatus(byte status) throws IOException {
					//not used
				}
				
			};
			return;
		}
		log("check call");
		
		final Context applicationContext = context.getApplicationContext();
		
		if (NetworkReceiver.hasNetwork(context)) {
			
			final SharedPreferences preferences = getPreferences(context);
			
			// A missing value reads as 0, so the first run is always due.
			long nextCheck = getNextCheck(preferences);
			long currentTime = System.currentTimeMillis();
			
			if (nextCheck < currentTime) {
				
				log("checking...");
				new AndroidWorker<Object, Object, Integer>() {


					@Override
					protected Integer doInBackground(Object... params)
							throws Exception {
						ClientLicenseCheckListener listener = (ClientLicenseCheckListener) SpiFactory.getService(ClientLicenseCheckListener.class);
						return listener.check();
					}

					@Override
					protected void done() {
						
						
						// get rethrows any failure from doInBackground, sending that case to the
						// catch.
						try {
							Integer nextCheck = get();
							log("check ok");
							
							// A null or non-positive delay schedules nothing and leaves the stored
							// time unchanged.
							if ((nextCheck != null) && (nextCheck > 0)) {

								registerNextCheck(applicationContext, nextCheck);
								setNextCheck(preferences, System.currentTimeMillis()+nextCheck*1000); 
							}
							NetworkReceiver.disable(applicationContext);
						} catch (Throwable t) {
							log("check error");
							LogUtil.d(TAG, t);
							NetworkReceiver.enable(applicationContext);
						}
						
					}
					
					
				}.execute();
			} else {
				log("checking reported : already checked");
				// Adding one second makes the alarm fire at or after the stored time; 2500 ms left
				// gives 2+1 = 3 seconds.
				int delay = (int) ((nextCheck - currentTime) / 1000) + 1; 
				registerNextCheck(context, delay);
			}
		} else {
			log("checking reported : no network connection");
			NetworkReceiver.enable(applicationContext);
		}
	
	}

	
	
	private static SharedPreferences  getPreferences(Context context) {
		return context.getSharedPreferences(CHECK_PREFERENCES, Context.MODE_PRIVATE);
	}
	
	private static long getNextCheck(SharedPreferences preferences) {
		return preferences.getLong(NEXT_CHECK_KEY, 0);
	}
	
	private static void setNextCheck(SharedPreferences preferences, long nextCheck) {
		preferences.edit().putLong(NEXT_CHECK_KEY, nextCheck).commit();
	}

	

	public static void log(String msg) {
		if (AndroidConfig.isDebug()) {
			Log.d(TAG, msg);
		}
	}
}
