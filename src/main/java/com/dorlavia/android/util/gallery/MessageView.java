/*
 * Full-size overlay for GalleryView that shows a spinning PendingView with a processing text while
 * a load runs, or a text such as the no-image message. While a text is visible it consumes every
 * touch, so views below receive none; otherwise touches pass through.
 */
package com.dorlavia.android.util.gallery;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlavia.android.util.AndroidI18nBundle;
import com.dorlavia.android.util.Style;
import com.dorlavia.android.util.widget.AnimationFactory;
import com.dorlavia.android.util.widget.list.PendingView;

public class MessageView extends LinearLayout {

	/**
	 * Field initializers run after super(context), so getContext() is already valid here.
	 */
	private PendingView pendingView = new PendingView(getContext());
	private TextView messageTextView;

	public MessageView(Context context) {
		super(context);
		pendingView.setVisibility(GONE);
		messageTextView = new TextView(getContext());
		messageTextView.setGravity(Gravity.CENTER);
		messageTextView.setVisibility(GONE);
		LinearLayout messageLayout = Style.createLinearLayout(context);
		messageLayout.setGravity(Gravity.CENTER);
		messageLayout.setOrientation(VERTICAL);
		messageLayout.addView(pendingView);
		messageLayout.addView(messageTextView);
		addView(messageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * loading(false) also hides whatever text is showing.
	 */
	void loading(boolean loading) {
		if (loading) {
			pendingView.startAnimation(AnimationFactory.createRotateAnimation());
			pendingView.setVisibility(VISIBLE);
			showCustomMessage(AndroidI18nBundle.get("gallery.processing"));
		} else {
			pendingView.clearAnimation();
			pendingView.setVisibility(GONE);
			clearMessage();
		}
	}

	void showNoImageFoundMessage() {
		showCustomMessage(AndroidI18nBundle.get("gallery.no.image.found"));
	}

	void showCustomMessage(String message) {
		messageTextView.setText(message);
		messageTextView.setVisibility(VISIBLE);
	}

	void clearMessage() {
		messageTextView.setVisibility(GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets the event reach the sibling views beneath this overlay.
		return messageTextView.getVisibility() == VISIBLE;
	}
}
