/*
 * A LinearLayout holding one TextView with an alert icon, which shows or hides a message and is
 * installed as an action bar's custom view through registerFor. Every public message call ends in
 * showMessageAutoErase. That method updates the text directly when called on the thread that built
 * the view, and otherwise posts the update through a static Handler. A positive delay with a
 * non-null message schedules the shared erase runnable, which replaces any erase already pending.
 */
package com.ixsavio.chronocomp.view;

import android.app.ActionBar;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionBarCustom extends LinearLayout implements Messager {

	/**
	 * Created with the looper of the thread that initializes the class and shared by all
	 * instances; removeCallbacks matches by runnable, so each instance only cancels its own erase.
	 */
	private static final Handler HANDLER = new Handler();
	
	private final Runnable ERASE_RUNNABLE = new Runnable() {
		@Override
		public void run() {
			internalShowMessage(null);
		}
	};
	
	private final TextView messageTextView;
	
	/**
	 * Records the constructing thread so showMessageAutoErase can tell whether it may touch the
	 * TextView directly or must post.
	 */
	private final Thread uiThread = Thread.currentThread();
	
	public ActionBarCustom(Context context) {
		super(context);
		this.messageTextView = new TextView(context);
		messageTextView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(android.R.drawable.ic_dialog_alert), null, null, null);
		messageTextView.setGravity(Gravity.CENTER);
		addView(messageTextView);
		clearMessage();
	}
	
	public void registerFor(ActionBar actionBar) {
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(this, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
	}

	@Override
	public void clearMessage() {
		internalShowMessage(null);
	}

	@Override
	public void showMessage(final String message) {
		// A delay of -1 never schedules an erase, because only positive delays do.
		showMessageAutoErase(message, -1);
	}

	@Override
	public void showMessageAutoErase(String message) {
		showMessageAutoErase(message, 3000);
	}
	
	@Override
	public void showMessageAutoErase(final String message, int delay) {
		if (Thread.currentThread() == uiThread) {
			internalShowMessage(message);
		} else {
			HANDLER.post(new Runnable() {
				@Override
				public void run() {
					internalShowMessage(message);
				}
			});
		}
		// Removing before posting keeps at most one pending erase, so a new message restarts the
		// full delay instead of being wiped early by an older one.
		if (delay > 0 && message != null) {
			HANDLER.removeCallbacks(ERASE_RUNNABLE);
			HANDLER.postDelayed(ERASE_RUNNABLE, delay);
		}
	}

	private void internalShowMessage(String message) {
		if (message != null) {
			message = message.trim();
			// The leading spaces keep the text clear of the left alert drawable.
			messageTextView.setText("   " + message);
			messageTextView.setVisibility(View.VISIBLE);
		} else {
			messageTextView.setText(null);
			// INVISIBLE rather than GONE keeps the view's space in the action bar while empty.
			messageTextView.setVisibility(View.INVISIBLE);
		}
	}

}
