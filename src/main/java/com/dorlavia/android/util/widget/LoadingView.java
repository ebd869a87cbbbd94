/*
 * An overlay panel with a spinning PendingView and a centred text line, hidden until start is
 * called. It remembers the last background colour set on it. start shows the panel, restores that
 * colour and starts the rotation; stop clears the background and hides the panel again.
 */
package com.dorlavia.android.util.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlavia.android.util.AndroidI18nBundle;
import com.dorlavia.android.util.Style;
import com.dorlavia.android.util.widget.list.PendingView;

public class LoadingView extends LinearLayout {
	
	private final LinearLayout pendingLayout;
	private final TextView textView;
	private final PendingView pendingView;
	private int backgroundColor = Color.BLACK;
	private int orientation;
	
	public LoadingView(Context context) {
		super(context);
		pendingLayout = Style.createLinearLayout(context);
		pendingLayout.setGravity(Gravity.CENTER);
		pendingLayout.setOrientation(VERTICAL);
		pendingView = new PendingView(getContext());
		pendingLayout.addView(pendingView);
		addView(pendingLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		textView = new TextView(getContext());
		textView.setGravity(Gravity.CENTER);
		pendingLayout.addView(textView);
		// The panel stays invisible until start runs.
		pendingLayout.setVisibility(INVISIBLE);
		orientation = context.getResources().getConfiguration().orientation;
	}

	public void loading() {
		start(AndroidI18nBundle.get("loading"));	
	}
	
	public void processing() {
		start(AndroidI18nBundle.get("processing"));
	}
	
	public void start(String message) {
		// A running animation is the "already started" marker, so calling start again changes
		// neither the text nor the animation until stop clears it.
		if (pendingView.getAnimation() == null) {
			textView.setText(message);
			setBackgroundColor(backgroundColor);
			pendingView.startAnimation(AnimationFactory.createRotateAnimation());
			pendingLayout.setVisibility(VISIBLE);
		}
	}
	
	public void stop() {
		// The super call is used so the remembered colour survives and start can restore it.
		super.setBackgroundColor(Color.TRANSPARENT);
		pendingView.clearAnimation();
		pendingLayout.setVisibility(INVISIBLE);
	}
	
	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		// The stored colour starts as black and is what start reapplies.
		backgroundColor = color;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		int _orientation = newConfig.orientation;
		// An orientation change restarts any running rotation from its first frame.
		if (orientation != _orientation) {
			Animation animation = pendingView.getAnimation();
			if (animation != null) {
				animation.reset();
			}
		}
		orientation = _orientation;
	}
}
