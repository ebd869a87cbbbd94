package com.dorlavia.android.util.graphics;

import android.graphics.Color;

public class ColorUtil {

	/**
	 * @return color with its alpha replaced by alpha (0 to 1)
	 */
	public static int getColorWithAlpha(int color, float alpha) {
		int a = Math.round(alpha * 255);
		return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
	}
}
