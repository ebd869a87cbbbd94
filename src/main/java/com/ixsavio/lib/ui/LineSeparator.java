package com.ixsavio.lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grey horizontal line across its parent.
 */
public class LineSeparator extends View {

	public LineSeparator(Context context) {
		this(context, 1);
	}

	/**
	 * @param thickness the height of the line in pixels
	 */
	public LineSeparator(Context context, int thickness) {
		super(context);
		setBackgroundColor(Color.GRAY);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, thickness));
	}
}
