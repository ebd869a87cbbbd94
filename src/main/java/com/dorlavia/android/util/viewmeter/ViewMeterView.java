/*
 * Draws a meter as three stacked bitmaps, background, needle and glass, each scaled from a
 * drawable resource to fit a target size. internalPrepareImages() rebuilds them only when that
 * size changes, and runs on window visibility and on size changes; it then calls the
 * prepareImages() hook that subclasses can override. The target is the maximum given to the
 * constructor, or the view's own size when both maxima are MATCH_PARENT. onDraw paints every
 * bitmap with the background's scale result, so all three share one placement.
 */
package com.dorlavia.android.util.viewmeter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorlavia.android.util.graphics.GraphicsUtil;
import com.dorlavia.android.util.resource.ResourceManager;
import com.dorlavia.util.Pair;

public class ViewMeterView extends android.view.View {

	/**
	 * Holds the two sentinel values, matching Android's -1 for MATCH_PARENT and -2 for
	 * WRAP_CONTENT.
	 */
	public static class LayoutParams {
		public static final int MATCH_PARENT = -1;
		public static final int WRAP_CONTENT = -2;
		public int width;
		public int height;

		public LayoutParams(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	private int idResourceViewMeterBackground;

	private int idResourceViewMeterGlass;

	private int idResourceViewMeterNeedle;

	private GraphicsUtil.ScaleResult scaleResult;

	private int maxWidth;

	private int maxHeight;

	private int oldHeight;

	private int oldWidth;

	private ResourceManager resourceManager;

	private Bitmap bitmapViewMeterBackground;

	private Bitmap bitmapViewMeterNeedle;

	private Bitmap bitmapViewMeterGlass;

	public ViewMeterView(Context context, int idResourceViewMeterBackground, int idResourceViewMeterNeedle,
			int idResourceViewMeterGlass) {
		// Passing -1, -1 makes the meter follow its own laid-out size.
		this(context, idResourceViewMeterBackground, idResourceViewMeterNeedle, idResourceViewMeterGlass, -1, -1);
	}

	public ViewMeterView(Context context, int idResourceViewMeterBackground, int idResourceViewMeterNeedle,
			int idResourceViewMeterGlass, int maxWidth, int maxHeight) {
		super(context);
		this.idResourceViewMeterBackground = idResourceViewMeterBackground;
		this.idResourceViewMeterGlass = idResourceViewMeterGlass;
		this.idResourceViewMeterNeedle = idResourceViewMeterNeedle;
		this.maxHeight = maxHeight;
		this.maxWidth = maxWidth;

		this.resourceManager = new ResourceManager(context);
	}

	/**
	 * Empty hook, run after each size change with the new target size, even when that size is not
	 * positive and no bitmaps were made.
	 */
	protected void prepareImages(int width, int height) {
	}

	private void internalPrepareImages() {
		int w = maxWidth;
		int h = maxHeight;
		if (maxWidth == LayoutParams.MATCH_PARENT && maxHeight == LayoutParams.MATCH_PARENT) {
			w = getWidth();
			h = getHeight();
		}

		// oldWidth and oldHeight start at 0, so the first nonzero size always rebuilds, while a
		// zero size, as before layout, waits. E.g. maxWidth -1 with maxHeight 200 gives w=-1,
		// h=200: the size is recorded, no bitmaps are made, and the hook runs once.
		if (w != 0 && h != 0 && (oldHeight != h || oldWidth != w)) {

			oldHeight = h;
			oldWidth = w;

			if (w > 0 && h > 0) {

				Pair<Bitmap, GraphicsUtil.ScaleResult> bitmapPair = this.resourceManager.createScaleSizeMaxBitmap(
						this.idResourceViewMeterBackground, w, h);

				this.bitmapViewMeterBackground = bitmapPair.getKey();
				// Only the background's scale result is kept, and it is reused to draw the needle
				// and the glass.
				this.scaleResult = bitmapPair.getValue();

				this.bitmapViewMeterGlass = this.resourceManager.createScaleSizeMaxBitmap(
						this.idResourceViewMeterGlass, w, h).getKey();

				this.bitmapViewMeterNeedle = this.resourceManager.createScaleSizeMaxBitmap(
						this.idResourceViewMeterNeedle, w, h).getKey();
			}
			this.prepareImages(w, h);
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		if (visibility == View.VISIBLE) {
			internalPrepareImages();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (w > 0 && h > 0) {
			this.internalPrepareImages();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draw order sets stacking: the needle lies over the background and the glass over both;
		// nothing is drawn until a positive size has been prepared.
		if (this.bitmapViewMeterBackground != null && this.scaleResult != null) {
			GraphicsUtil.drawBitmap(canvas, this.bitmapViewMeterBackground, this.scaleResult);
		}
		if (this.bitmapViewMeterNeedle != null && this.scaleResult != null) {
			GraphicsUtil.drawBitmap(canvas, this.bitmapViewMeterNeedle, this.scaleResult);
		}
		if (this.bitmapViewMeterGlass != null && this.scaleResult != null) {
			GraphicsUtil.drawBitmap(canvas, this.bitmapViewMeterGlass, this.scaleResult);
		}
	}

}
