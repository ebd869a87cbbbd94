/*
 * A vertical LinearLayout that draws a one-rectangle stroke border on top of its normal drawing,
 * using a paint whose width and colour callers can change.
 */
package com.ixsavio.chronocomp.view.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.LinearLayout;

public class LinearLayoutOutlined extends LinearLayout {
	
	private final Paint strokePaint = new Paint();
	private Rect bounds = new Rect();

	public LinearLayoutOutlined(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// ViewGroups skip onDraw by default, so without this call the border would never be
		// painted.
		setWillNotDraw(false);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Defaults are a 1-pixel gray border until setBorder or its two setters change them.
        setBorderWidth(1);
        setBorderColor(Color.GRAY);
	}

	public final void setBorder(int pixelWidth, int pixelColor) {
		setBorderWidth(pixelWidth);
		setBorderColor(pixelColor);
	}

	public final void setBorderWidth(int pixelWidth) {
		strokePaint.setStrokeWidth(pixelWidth);
	}

	public final void setBorderColor(int pixelColor) {
		strokePaint.setColor(pixelColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.getClipBounds(bounds);
		// Left and top are fixed at 1, while right and bottom come from the clip bounds. For
		// example, a 100x50 clip gives a rectangle from (1,1) to (99,49), so the stroke sits just
		// inside the edge.
		canvas.drawRect(1, 1, bounds.right - 1, bounds.bottom - 1, strokePaint);
	}

}
