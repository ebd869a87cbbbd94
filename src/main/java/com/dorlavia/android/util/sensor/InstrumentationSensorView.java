/*
 * Plots a scrolling history of three-axis sensor readings as white, red and green lines inside a
 * square cell of the view. update() stores the latest reading and invalidates the view; each
 * onDraw then writes that reading, negated, into the last slot of the history arrays, shifts them
 * left by one and draws them with gray reference lines at plus gravity, zero and minus gravity.
 * onSizeChanged sets all geometry, so drawing before it uses zero sizes. The static counter places
 * views in a two-column grid. getYGraph shares one scale, maxAmplitude, which only grows while
 * drawing and is reset every nbPoint frames.
 */
package com.dorlavia.android.util.sensor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.SensorManager;
import android.view.View;

public class InstrumentationSensorView extends View {

	/**
	 * Latest reading; at least three entries are read on every draw.
	 */
	protected float[] values;

	private float[] graph;

	/**
	 * Geometry fields stay 0 until onSizeChanged sets them.
	 */
	protected float sizeOnePoint = 0;

	protected float yCenter = 0;

	protected float sizeBetweenPoint = 0;

	private final float sizeGraph = 10;

	/**
	 * Side of the square cell, half the view width.
	 */
	protected float size;

	private final Paint border;
	private final Paint point;

	private final float[] sensorPointX;
	private final float[] sensorPointY;
	private final float[] sensorPointZ;

	private final int nbPoint;

	private float horizontalGap = 0;
	private float verticalGap = 0;

	/**
	 * Odd numbers go to the left column, even numbers to the right.
	 */
	public int nbView = 0;

	private int colorDefault = Color.WHITE;

	public static int NB_INSTRUMENTATION_VIEW = 0;

	public InstrumentationSensorView(Context context, int nbPoint) {
		super(context);
		
		// The static counter gives each view a 1-based index; a view detached from its window
		// gives its number back.
		NB_INSTRUMENTATION_VIEW++;
		nbView = NB_INSTRUMENTATION_VIEW;
		
		border = new Paint();
		border.setColor(Color.rgb(255, 255, 255));
		border.setStrokeWidth(sizeGraph);

		this.nbPoint = nbPoint;

		sensorPointX = new float[this.nbPoint];
		sensorPointY = new float[this.nbPoint];
		sensorPointZ = new float[this.nbPoint];

		point = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Moves the origin into this view's cell of the grid.
		canvas.translate(horizontalGap, verticalGap);

		if (graph != null) {
			canvas.drawLines(graph, border);
		}

		if (values != null) {

			// Negated so that a positive reading plots above the centre line, since screen y grows
			// downward.
			sensorPointX[nbPoint - 1] = -values[0];
			sensorPointY[nbPoint - 1] = -values[1];
			sensorPointZ[nbPoint - 1] = -values[2];

			float x = sizeBetweenPoint;

			xPrec = x;

			point.setColor(Color.WHITE);
			// Labels sit at the height of the oldest sample.
			canvas.drawText(" X", x, yCenter + getYGraph(sensorPointX[0]) - (sizeOnePoint * 2), point);

			point.setColor(Color.RED);
			canvas.drawText(" Y", x, yCenter + getYGraph(sensorPointY[0]) - (sizeOnePoint * 2), point);

			point.setColor(Color.GREEN);

			canvas.drawText(" Z", x, yCenter + getYGraph(sensorPointZ[0]) - (sizeOnePoint * 2), point);

			point.setStrokeWidth(sizeOnePoint / 2);
			point.setColor(Color.GRAY);

			canvas.drawLine(x, yCenter + getYGraph(SensorManager.GRAVITY_EARTH), size, yCenter
					+ getYGraph(SensorManager.GRAVITY_EARTH), point);

			canvas.drawLine(x, yCenter, size, yCenter, point);

			canvas.drawLine(x, yCenter - getYGraph(SensorManager.GRAVITY_EARTH), size, yCenter
					- getYGraph(SensorManager.GRAVITY_EARTH), point);

			point.setStrokeWidth(sizeOnePoint);

			// The history is shifted left one place as it is drawn, so each frame scrolls the plot
			// by one sample.
			for (int i = 0; i < nbPoint; i++) {
				if (i < nbPoint - 1) {
					sensorPointX[i] = sensorPointX[i + 1];
					sensorPointY[i] = sensorPointY[i + 1];
					sensorPointZ[i] = sensorPointZ[i + 1];
				}

				point.setColor(Color.WHITE);
				// Each segment uses y values read in the previous iteration, or in the previous
				// frame when i is 0; at i 0 xPrec equals x, so that segment is vertical.
				canvas.drawLine(xPrec, yCenter + getYGraph(yXPrec), x, yCenter + getYGraph(yx), point);

				point.setColor(Color.RED);
				canvas.drawLine(xPrec, yCenter + getYGraph(yYPrec), x, yCenter + getYGraph(yy), point);

				point.setColor(Color.GREEN);
				canvas.drawLine(xPrec, yCenter + getYGraph(yZPrec), x, yCenter + getYGraph(yz), point);

				xPrec = x;

				yXPrec = yx;
				yYPrec = yy;
				yZPrec = yz;

				// With sizeOnePoint 2 and sizeBetweenPoint 2, x runs 2, 6, 10 and so on.
				x += sizeOnePoint + sizeBetweenPoint;

				yx = sensorPointX[i];
				yy = sensorPointY[i];
				yz = sensorPointZ[i];
			}
			nbDraw++;
			// Resetting the scale lets it shrink again once a large spike has scrolled out.
			if (nbDraw >= nbPoint) {
				maxAmplitude = SensorManager.GRAVITY_EARTH;
				nbDraw = 0;
			}
		}
	}

	private float xPrec;

	private float yXPrec;
	private float yYPrec;
	private float yZPrec;

	private float yx = -1;
	private float yy = -1;
	private float yz = -1;

	private float maxAmplitude = 0;

	private int nbDraw = 0;

	public float getYGraph(float amplitudeY) {

		// This call changes maxAmplitude, so an input of either sign can widen the scale. With
		// yCenter 100 and maxAmplitude 9.81, coef is about 9.24 and gravity maps to about 90.7 px.
		// The +1 keeps the divisor positive while maxAmplitude is 0.
		maxAmplitude = Math.max(maxAmplitude, Math.abs(amplitudeY));

		float coef = yCenter / (maxAmplitude + 1);

		return amplitudeY * coef;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);

		// With w 400, size is 200 and yCenter 100.
		size = w / 2;

		yCenter = size / 2;

		if (nbView % 2 != 0) {
			horizontalGap = 0;
		} else {
			horizontalGap = size;
		}

		// Integer division pairs views into rows: views 1 and 2 at offset 0, views 3 and 4 at
		// offset size.
		verticalGap = ((nbView - 1) / 2) * size;

		sizeBetweenPoint = 2;

		// With size 200 and nbPoint 50: (200 - 100) / 50 = 2; once 2 * nbPoint reaches size, the
		// width is 0 or negative.
		sizeOnePoint = (size - (sizeBetweenPoint * nbPoint)) / nbPoint;

		point.setColor(colorDefault);
		point.setStrokeWidth(sizeOnePoint);

		// Two segments: the left edge and the bottom edge of the cell.
		graph = new float[] { 0, 0, 0, size, 0, size, size, size };
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		NB_INSTRUMENTATION_VIEW--;
	}

	public void setGraphColor(int color) {

		// Kept so that onSizeChanged applies it again.
		colorDefault = color;
		point.setColor(color);
	}

	public void update(float[] values) {
		// A null reading is ignored; the array itself is kept, so later writes by the caller show
		// up on the next draw.
		if (values != null) {
			this.values = values;
			invalidate();
		}
	}
}
