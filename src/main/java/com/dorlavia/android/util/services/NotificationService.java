package com.dorlavia.android.util.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

/**
 * Posts a notification with id 0 when created and cancels it when destroyed.
 */
public class NotificationService extends Service {

	private NotificationManager notificationManager;
	private final NotificationBinder notificationBinder = new NotificationBinder();

	@Override
	public void onCreate() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		showNotification();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("LocalService", "Received start id " + startId + ": " + intent);
		return START_STICKY; // run until explicitly stopped.
	}

	@Override
	public void onDestroy() {
		// This id must match the one passed to notify in showNotification.
		notificationManager.cancel(0);
		Toast.makeText(this, "toast", Toast.LENGTH_SHORT).show();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind returns the same binder.
		return notificationBinder;
	}
	
	private void showNotification() {
		Notification notification = new Notification(android.R.drawable.status_bar_item_background, "notification", System.currentTimeMillis());
		// The PendingIntent to launch if the user selects this notification
		PendingIntent contentIntent = PendingIntent.getService(this, 0, new Intent(this, NotificationService.class), 0);
		// Set the info for the views that show in the notification panel.
		notification.setLatestEventInfo(this, "title", "text", contentIntent);
		// Send the notification; id 0 is used later to cancel it.
		notificationManager.notify(0, notification);
	}

	/**
	 * Lets clients in the same process reach this instance. getService is package-private, so only
	 * callers in this package can use it.
	 */
	private class NotificationBinder extends Binder {
		NotificationService getService() {
			return NotificationService.this;
		}
	}
}
