package com.ixsavio.lib.ui;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

/**
 * A vertical bar of image buttons and toggle buttons, made from drawable ids.
 */
public class VToolBar extends LinearLayout {

	/**
	 * Padding in pixels.
	 */
	public static final int PADDING = 8;

	public VToolBar(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	/**
	 * Adds a push button that shows the drawable.
	 */
	public void addButton(int drawableResId, View.OnClickListener l) {
		ImageButton button = new ImageButton(getContext());
		button.setBackgroundResource(drawableResId);
		button.setOnClickListener(l);
		addView(button);
	}

	/**
	 * Adds a toggle button, unchecked, that shows the first drawable when checked and the second when
	 * not; l gets the clicks, once the button has changed its state.
	 */
	public ToggleButton addToggleButton(final int checkedResId, final int uncheckedResId, View.OnClickListener l) {
		ToggleButton button = new ToggleButton(getContext());
		button.setText("");
		button.setTextOn("");
		button.setTextOff("");
		button.setBackgroundResource(uncheckedResId);
		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton b, boolean isChecked) {
				b.setBackgroundResource(isChecked ? checkedResId : uncheckedResId);
			}
		});
		button.setOnClickListener(l);
		addView(button);
		return button;
	}
}
