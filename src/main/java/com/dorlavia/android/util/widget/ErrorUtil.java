/*
 * Shows an error in an AlertDialog and logs it at SEVERE. The dialog is chosen from the
 * throwable's cause chain. A socket failure whose message is "Network unreachable", and any other
 * IOException, lead to a dialog that can open the wireless settings. Other socket failures,
 * timeouts, and IOExceptions mentioning "Internal Server Error" lead to a server-error dialog.
 * Everything else gets a generic dialog built from the message.
 */
package com.dorlavia.android.util.widget;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.provider.Settings;

import com.dorlavia.android.util.AndroidI18nBundle;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ErrorUtil {

	
	/**
	 * With no throwable, getAlertDialog goes straight to the generic dialog showing this message.
	 */
	public static void showMessage(Context context, String message) {
		showMessage(context, message, null);
	}
	
	/**
	 * The message stays null here, so the default connection text is used for the generic dialog
	 * and for the log entry.
	 */
	public static void showMessage(Context context, Throwable throwable) {
		showMessage(context, null, throwable);
	}
	
	/**
	 * The null message is replaced before building the dialog, so the default text also becomes
	 * the log message.
	 */
	public static void showMessage(Context context, String message, Throwable throwable) {
		if (message == null) {
			message = AndroidI18nBundle.get("error.connection.default");
		}
		DialogUtil.showDialog(getAlertDialog(context, message, throwable));
		Logger.getLogger(ErrorUtil.class.getName()).log(Level.SEVERE, message, throwable);
	}
	
	private static AlertDialog getAlertDialog(Context context, String message, Throwable throwable) {
		if (throwable != null) {
			// SocketException and InterruptedIOException are both IOException subclasses, so they
			// must be tested first; otherwise the general IOException branch would catch them. For
			// example, a wrapped SocketTimeoutException skips the socket test, matches
			// InterruptedIOException and yields the server dialog.
			SocketException socketException = (SocketException) getCauseBy(SocketException.class, throwable);
			if (socketException != null) {
				// This is an exact, case-sensitive match on the message; any other socket message
				// falls through to the server dialog.
				if ("Network unreachable".equals(socketException.getMessage())) {
					return getNoConnectionDialog(context);
				}
				return getNoServer(context);
			}
			
			InterruptedIOException interruptedIOException = (InterruptedIOException) getCauseBy(InterruptedIOException.class, throwable);
			if (interruptedIOException != null) {
				return getNoServer(context);
			}
			
			IOException iOException = (IOException) getCauseBy(IOException.class, throwable);
			if (iOException != null) {
				// A null message skips the contains test and leads to the connection dialog.
				if (iOException.getMessage() != null && iOException.getMessage().contains("Internal Server Error")) {
					return getNoServer(context);
				}
				return getNoConnectionDialog(context);
			}
		}
		
		// Reached when the throwable is null or none of its first three causes matches.
		return getDefault(context, message);
		
	}
	
	private static AlertDialog getDefault(Context context, final String message) {

		AlertDialog alertDialog = null;
		
		// With a null message no dialog is built and null is returned.
		if (message != null) {
			Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(message);
			builder.setTitle(AndroidI18nBundle.get("error.default.title"));
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton(context.getString(android.R.string.ok), new OnClickListener() {

				@Override
				public void onClick(DialogInterface alertDialog, int which) {

				}
			});
			alertDialog = builder.create();
		}
		return alertDialog;
	}
	
	
	private static AlertDialog getNoServer(final Context context) {

		Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(AndroidI18nBundle.get("error.connection.server"));
		builder.setTitle(AndroidI18nBundle.get("error.connection.title"));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(context.getString(android.R.string.ok), new OnClickListener() {

			@Override
			public void onClick(DialogInterface alertDialog, int which) {

			}
		});
		
		return builder.create();
	}
	
	private static AlertDialog getNoConnectionDialog(final Context context) {
		final Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		AlertDialog alertDialog = null;
		
		// The dialog is built only if some activity handles the wireless-settings intent;
		// otherwise this returns null.
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(AndroidI18nBundle.get("error.connection.no.http"));
			builder.setTitle(AndroidI18nBundle.get("error.connection.title"));
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton(AndroidI18nBundle.get("dialog.activate"), new OnClickListener() {

				@Override
				public void onClick(DialogInterface alertDialog, int which) {
					// The positive button opens the system wireless settings screen.
					context.startActivity(intent);
				}
			});
			builder.setNegativeButton(context.getString(android.R.string.cancel), new OnClickListener() {
	
				@Override
				public void onClick(DialogInterface alertDialog, int which) {
	
				}
			});
			
			alertDialog = builder.create();
		}
		return alertDialog;
	}
	
	
	/**
	 * Only the direct cause, its cause and the next one are examined, never the throwable itself.
	 * The match uses isAssignableFrom, so subclasses count. For example, an IOException wrapping a
	 * RuntimeException that wraps a SocketException returns that SocketException when asked for
	 * SocketException.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Throwable getCauseBy(Class exceptionClazz, Throwable exception) {
		Throwable cause = exception.getCause();
		Throwable cause_of_cause = null;
		if (cause != null) {
			cause_of_cause = cause.getCause();
		}

		if (cause != null && exceptionClazz.isAssignableFrom(cause.getClass())) {
			return cause;
		}
		
		if (cause_of_cause != null && exceptionClazz.isAssignableFrom(cause_of_cause.getClass())) {
			return cause_of_cause;
		}
		
		if (cause_of_cause != null) {
			cause_of_cause = cause_of_cause.getCause();
		}
		
		if (cause_of_cause != null && exceptionClazz.isAssignableFrom(cause_of_cause.getClass())) {
			return cause_of_cause;
		}
		
		return null;
	}
}
