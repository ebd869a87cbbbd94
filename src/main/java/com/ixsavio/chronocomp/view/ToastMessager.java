package com.ixsavio.chronocomp.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Implémentation de la classe de message utilisant un Toast Android.
 * 
 */
public class ToastMessager implements Messager {
	private Toast currentToast;
	private final Context context;
	private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	
	/**
	 * Retourne un nouveau Messager tenant compte du contexte courant de l'application.
	 * @param context Le contexte de l'application
	 */
	public ToastMessager(Context context) {
		this.context = context;
	}

	@Override
	public synchronized void clearMessage() {
		showMessage(null);
	}

	@Override
	public void showMessage(String message) {
		showMessageAutoErase(message);
	}

	@Override
	public void showMessageAutoErase(String message) {
		showMessageAutoErase(message, 0);
	}

	@Override
	public synchronized void showMessageAutoErase(String message, int timeToShow) {
		if (message == null) {
			if (currentToast != null) {
				// A null message only cancels the current toast.
				currentToast.cancel();
			}
		} else {
			// Only one toast shows at a time; the previous one is cancelled first.
			if (currentToast != null) {
				currentToast.cancel();
			}
			// timeToShow is used as the Toast duration, where 0 is Toast.LENGTH_SHORT.
			currentToast = Toast.makeText(context, message, timeToShow);
			currentToast.setGravity(gravity, 0, 0);
			currentToast.show();
		}
	}

	/**
	 * Permet de changer le point d'affichage.
	 * @param gravity La constante de position
	 */
	public void setGravity(int gravity) {
		this.gravity = gravity;
	}
}
