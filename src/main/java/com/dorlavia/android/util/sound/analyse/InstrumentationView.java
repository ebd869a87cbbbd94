/*
 * Draws a spectrum as vertical bars in a square whose side is half the view width, with a left and
 * bottom axis. A static counter numbers views in construction order, and the number picks a cell
 * in a two-column grid. update stores the data and redraws; colors set with setColorIndex last for
 * one frame.
 */
package com.dorlavia.android.util.sound.analyse;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class InstrumentationView extends View {

	/**
	 * Counts the views constructed and not yet detached from their window; each view's number
	 * fixes its cell in the layout.
	 */
	public static int NB_INSTRUMENTATION_VIEW = 0;

	private final float  sizeGraph            = 10;

	protected float[]    spectrumData;

	private float[]      graph;

	private final Paint  border;

	protected float      size;

	private final Paint  bar;

	protected float      sizeOneBar         = 0f;

	protected float      sizeBetweenBar     = 0f;

	protected int[]      spectrumColor;

	/**
	 * Bars drawn per frame; update's array needs at least this many values.
	 */
	private final int    sizeSpectrum;

	private float        horizontalGap      = 0f;

	private float        verticalGap        = 0f;

	public int           nbView             = 0;

	private int          colorDefault       = 0xFFFFFFFF;

	public InstrumentationView(final Context context, final int sizeSpectrum) {
		super(context);
		NB_INSTRUMENTATION_VIEW++;
		nbView = NB_INSTRUMENTATION_VIEW;

		border = new Paint();
		border.setColor(Color.rgb(0xFF, 0xFF, 0xFF));
		border.setStrokeWidth(sizeGraph);

		this.sizeSpectrum = sizeSpectrum;
		spectrumColor = new int[sizeSpectrum];
		bar = new Paint();

	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		canvas.translate(horizontalGap, verticalGap);

		if (graph != null) {
			canvas.drawLines(graph, border);
		}
		if (spectrumData != null) {
			float data;
			float x = sizeBetweenBar;
			float y;
			int barColor;
			for (int i = 0; i < sizeSpectrum; i++) {
				data = spectrumData[i];
				barColor = spectrumColor[i];
				// A stored color of 0 means unset, so Color.TRANSPARENT cannot be chosen per bar.
				if (barColor != 0) {
					bar.setColor(barColor);
				}
				else {
					bar.setColor(colorDefault);
				}
				y = getYGraph(data);
				canvas.drawLine(x, size, x, y, bar);
				x += sizeOneBar + sizeBetweenBar;
				spectrumColor[i] = colorDefault;
			}

		}

	}

	/**
	 * Percent scale from the bottom: with size 200, amplitude 25 maps to 150 and 100 maps to the
	 * top.
	 */
	public float getYGraph(final float amplitude) {
		return size - size * (amplitude / 100);
	}

	/**
	 * Depth from the top by absolute value: with size 200, -30 maps to 60.
	 */
	public float getYGraphDb(final float bd) {
		return size * (Math.abs(bd) / 100);
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		size = w / 2;

		// views are laid out two per row
		if (nbView % 2 != 0) {
			horizontalGap = 0;
		}
		else {
			horizontalGap = size;
		}

		// Integer division gives the row: views 1 and 2 share row 0, views 3 and 4 row 1, odd
		// numbers on the left, even on the right.
		verticalGap = (nbView - 1) / 2 * size;

		sizeBetweenBar = 2f;

		// Leaves 2 pixels per gap: size 200 with 64 bars gives (200 - 128) / 64 = 1.125.
		sizeOneBar = (size - (sizeBetweenBar * sizeSpectrum)) / sizeSpectrum;

		bar.setColor(colorDefault);
		bar.setStrokeWidth(sizeOneBar);

		// Two segments as x0,y0,x1,y1: the left edge and the bottom edge.
		graph = new float[] { 0, 0, 0, size, 0, size, size, size };
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		NB_INSTRUMENTATION_VIEW--;
	}

	public void setGraphColor(final int color) {
		colorDefault = color;
		bar.setColor(color);
	}

	public void setColorIndex(final int i, final int color) {
		spectrumColor[i] = color;
	}

	public void update(final float[] spectrumData) {
		this.spectrumData = spectrumData;
		invalidate();
	}
	
}
