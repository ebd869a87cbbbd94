/*
 * Static Android helpers that decode resource bitmaps, scale or mirror them, draw bitmaps and
 * centred text onto canvases, and map touch points back to unscaled image coordinates.
 * createScaleResult computes a fit-to-view scale and a centring offset and stores them in a
 * ScaleResult. The drawing, scaling and hit-test methods read that ScaleResult, so an image laid
 * out for one size can be drawn and touched at another. Several drawBitmap overloads and
 * getScreenSize reuse static RectF, Rect, Paint and Point instances, so each call overwrites what
 * the previous call left there. Bitmap-producing methods return new bitmaps and in places recycle
 * the intermediate bitmaps they decoded.
 */
package com.dorlavia.android.util.graphics;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.dorlavia.android.util.resource.ApiLevelUtil;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GraphicsUtil {

	/**
	 * Reused destination rectangle, filled in by the float-coordinate drawBitmap overloads just
	 * before each draw and overwritten by the next such call.
	 */
	private static final RectF BITMAP_DEST = new RectF();
	/**
	 * Reused source rectangle; only right and bottom are ever assigned, so left and top stay 0 and
	 * the whole bitmap is always the source.
	 */
	private static final Rect BITMAP_SRC = new Rect();

	public static final Paint BITMAP_PAINT = createBitmapPaint();

	/**
	 * Separate shared paint whose colour filter is replaced on every filtered RectF draw, so
	 * BITMAP_PAINT itself never carries a filter.
	 */
	private static final Paint BITMAP_PAINT_WITH_COLOR_FILTER = createBitmapPaint();

	public static Paint createBitmapPaint() {
		return new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}

	/**
	 * Undoes the ScaleResult transform by subtracting the offset and dividing by the scale, then
	 * tests the point against each rectangle in original image coordinates; for example scale 2,
	 * xCenter 40 and touch x 140 give (140 - 40) / 2 = 50. Returns false when no rectangles are
	 * passed, and stops at the first hit.
	 */
	public static boolean isButtonSelected(MotionEvent event, Context context, ScaleResult scaleResult, Rect... originalRects) {

		boolean selected = false;
		for (Rect originalRect : originalRects) {
			if (originalRect.contains((int) ((event.getX() - scaleResult.xCenter) / scaleResult.scale), (int) ((event.getY() - scaleResult.yCenter) / scaleResult.scale))) {
				selected = true;
				break;
			}
		}

		return selected;
	}

	/**
	 * Same inverse mapping as the MotionEvent overload, for raw coordinates that are already
	 * extracted.
	 */
	public static boolean isButtonSelected(float x, float y, Context context, ScaleResult scaleResult, Rect... originalRects) {

		boolean selected = false;
		for (Rect originalRect : originalRects) {
			if (originalRect.contains((int) ((x - scaleResult.xCenter) / scaleResult.scale), (int) ((y - scaleResult.yCenter) / scaleResult.scale))) {
				selected = true;
				break;
			}
		}

		return selected;
	}

	/**
	 * Recomputes the fit scale for each call instead of taking a ScaleResult. When considerDensity
	 * is set, the content size is first divided by screen density; for example 300 px at density
	 * 1.5 becomes 200 units. With a 400x400 container and 200x100 content, scale is min(2, 4) = 2
	 * and yOrigin is (400 - 200) / 2 = 100.
	 */
	@Deprecated
	public static boolean isButtonSelected(MotionEvent event, Context context, int contentWidth, int contentHeight, int containerWidth, int containerHeight, Rect originalRect, boolean considerDensity) {

		float density = 1.0f;

		if (considerDensity) {
			density = context.getResources().getDisplayMetrics().density;
		}

		float imageWidth = contentWidth / density;
		float imageHeight = contentHeight / density;

		float viewWidth = containerWidth;
		float viewHeight = containerHeight;

		double scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);

		double xOrigin = (viewWidth - (imageWidth * scale)) / 2;
		double yOrigin = (viewHeight - (imageHeight * scale)) / 2;

		return originalRect.contains((int) ((event.getX() - xOrigin) / scale), (int) ((event.getY() - yOrigin) / scale));

	}

	/**
	 * Mirrors left to right by scaling x by -1; the platform createBitmap sizes the result from
	 * the mapped bounds, so the output has the same dimensions as the input.
	 */
	public static Bitmap createVerticalReverseBitmap(Bitmap bitmap) {

		Matrix matrice = new Matrix();
		matrice.setScale(-1, 1);

		matrice.postTranslate(bitmap.getWidth(), 0);

		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrice, true);
	}

	/**
	 * Flips top to bottom by scaling y by -1, producing a bitmap with the input's dimensions.
	 */
	public static Bitmap createHorizontalReverseBitmap(Bitmap bitmap) {

		Matrix matrice = new Matrix();
		matrice.setScale(1, -1);

		matrice.postTranslate(bitmap.getWidth(), 0);

		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrice, true);
	}

	/**
	 * The decoded source is recycled after scaling. This holds because createScaledBitmap always
	 * returns a distinct bitmap, either a copy or a fresh canvas target.
	 */
	public static Bitmap createScaledBitmap(Resources resources, int ressourceId, int dstWidth, int dstHeight) {

		Bitmap srcB = GraphicsUtil.createBitmap(resources, ressourceId);
		Bitmap newB = GraphicsUtil.createScaledBitmap(srcB, dstWidth, dstHeight);
		srcB.recycle();

		return newB;

	}

	/**
	 * Returns null for a null source. Otherwise builds independent x and y factors, so the aspect
	 * ratio can change; for example 200x100 to 50x50 uses factors 0.25 and 0.5.
	 */
	public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight) {

		Bitmap bitmap = null;

		if (src != null) {

			Matrix m = new Matrix();

			final int width = src.getWidth();
			final int height = src.getHeight();
			m.setScale(((float) dstWidth) / width, ((float) dstHeight) / height);

			bitmap = createBitmap(src, 0, 0, width, height, m, true);
		}

		return bitmap;
	}

	/**
	 * Target size is the source size times the uniform scale, truncated; for example 101 px at 0.5
	 * gives 50.
	 */
	public static Bitmap createScaledBitmap(Bitmap src, ScaleResult scaleResult) {
		return createScaledBitmap(src, (int) (src.getWidth() * scaleResult.scale), (int) (src.getHeight() * scaleResult.scale));
	}

	/**
	 * The caller supplies the image's real dimensions, because nothing here reads the resource
	 * bounds. The given options object is modified in place by setting inSampleSize.
	 */
	public static Bitmap createBitmap(Resources resources, int bitmapResource, int widthImg, int heightImg, int reqWidth, int reqHeight, BitmapFactory.Options options) {

		options.inSampleSize = calculateInSampleSize(widthImg, heightImg, reqWidth, reqHeight);

		Bitmap bitmap = BitmapFactory.decodeResource(resources, bitmapResource, options);

		return bitmap;

	}

	public static Bitmap createBitmap(Resources resources, int bitmapResource, int widthImg, int heightImg, int reqWidth, int reqHeight, Bitmap.Config config) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = true;
		// inScaled false makes BitmapFactory decode at the resource's stored pixel size, ignoring
		// density-folder scaling.
		options.inScaled = false;
		options.inPreferredConfig = config;

		return createBitmap(resources, bitmapResource, widthImg, heightImg, reqWidth, reqHeight, options);

	}

	public static Bitmap createBitmap(Resources resources, int bitmapResource, int widthImg, int heightImg, int reqWidth, int reqHeight) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = true;
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		return createBitmap(resources, bitmapResource, widthImg, heightImg, reqWidth, reqHeight, options);

	}

	public static Bitmap createBitmap(Resources resources, int bitmapResource) {
		return createBitmap(resources, bitmapResource, Bitmap.Config.ARGB_8888);
	}

	public static Bitmap createBitmap(Resources resources, int bitmapResource, Bitmap.Config config) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = true;
		options.inScaled = false;
		options.inPreferredConfig = config;

		return BitmapFactory.decodeResource(resources, bitmapResource, options);

	}

	/**
	 * Works like the platform's createBitmap but always produces ARGB_8888 output. Only the far
	 * edges are checked against the source, so x and y are expected to be non-negative.
	 */
	public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter) {

		if (x + width > source.getWidth()) {
			throw new IllegalArgumentException("x + width must be <= bitmap.width()");
		}
		if (y + height > source.getHeight()) {
			throw new IllegalArgumentException("y + height must be <= bitmap.height()");
		}

		// a copy that would be identical to the source is made directly
		if (!source.isMutable() && x == 0 && y == 0 && width == source.getWidth() && height == source.getHeight() && (m == null || m.isIdentity())) {
			// The identity shortcut applies only to immutable sources; a mutable source of full
			// size goes through the canvas path below instead.
			return source.copy(Bitmap.Config.ARGB_8888, true);
		}

		int newWidth = width;
		int newHeight = height;

		Canvas canvas = new Canvas();
		Rect srcR = new Rect(x, y, x + width, y + height);
		RectF dstR = new RectF(0, 0, width, height);

		Bitmap bitmap;
		Paint paint;

		if ((m != null) && !m.isIdentity()) {

			// The output must start transparent when the source has alpha or the matrix rotates or
			// skews, because parts of the new bounds are not covered by the drawn image.
			boolean transparent = source.hasAlpha() || !m.rectStaysRect();

			// Map the destination rectangle through m to get the size of the result
			RectF deviceR = new RectF();
			// Sizing comes from the transformed bounds; for example a 0.5 scale of a 200x100
			// region gives 100x50, and a 90-degree rotation swaps the two sides.
			m.mapRect(deviceR, dstR);
			newWidth = Math.round(deviceR.width());
			newHeight = Math.round(deviceR.height());

			bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

			if (transparent) {
				bitmap.eraseColor(0);
			}

			canvas.setBitmap(bitmap);
			// Shifting by the negative mapped origin moves content that the matrix placed at
			// negative coordinates, such as after a mirror, back into the bitmap.
			canvas.translate(-deviceR.left, -deviceR.top);
			canvas.concat(m);

			paint = new Paint();
			paint.setFilterBitmap(filter);

			if (!m.rectStaysRect()) {
				// Rotated or skewed edges are not pixel-aligned, so anti-aliasing smooths them.
				paint.setAntiAlias(true);
			}

		} else {
			// Without a transform the region is copied one-to-one at its own size, with no
			// filtering paint.
			bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
			canvas.setBitmap(bitmap);
			paint = null;
		}

		canvas.drawBitmap(source, srcR, dstR, paint);

		return bitmap;
	}

	/**
	 * Return the width of the specified text, using the specified canvas.
	 * 
	 * @param text
	 *            a String object.
	 * @param paint
	 *            a Paint object.
	 * @return the width of the specified text.
	 */
	public static float getTextWidth(String text, Paint paint) {
		// Sums the per-character advance widths that Paint reports, over the count it returns; an
		// empty string gives 0.
		final float widthArray[] = new float[text.length()];
		final int nbChar = paint.getTextWidths(text, widthArray);
		float textWidth = 0;
		for (int i = 0; i < nbChar; i++)
			textWidth += widthArray[i];
		return textWidth;
	}

	/**
	 * Measures the tight ink bounds of the text rather than its advance width, and forces both
	 * sides to be non-negative.
	 */
	public static Point getTextSize(String text, Paint paint) {

		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);

		int x = bounds.width();
		if (x < 0)
			x *= -1;

		int y = bounds.height();
		if (y < 0)
			y *= -1;

		return new Point(x, y);
	}

	public static void drawText(Canvas canvas, Paint paint, String text, int width, int height) {
		drawText(canvas, paint, text, 0, 0, width, height);
	}

	public static void drawText(Canvas canvas, Paint paint, String text, int x, int y, int width, int height) {
		final Point textSize = getTextSize(text, paint);
		// Centres the text horizontally inside the box. Because drawText takes a baseline, the
		// baseline is placed at y + textHeight + (height - textHeight) / 2; for example height 100
		// and text height 20 put it at y + 60, so the ink is vertically centred.
		canvas.drawText(text, (width - textSize.x) / 2 + x, textSize.y + y + (height - textSize.y) / 2, paint);
	}

	/**
	 * Places text using the bounds of a different string, so labels of varying content can share
	 * one position, for example by measuring a fixed sample string.
	 */
	public static void drawText(Canvas canvas, Paint paint, String text, String textUsedForSize, int x, int y, int width, int height) {
		final Point textSize = getTextSize(textUsedForSize, paint);
		canvas.drawText(text, (width - textSize.x) / 2 + x, textSize.y + y + (height - textSize.y) / 2, paint);
	}

	public static void drawBitmap(Canvas canvas, Bitmap bitmap, float x, float y) {
		drawBitmap(canvas, bitmap, x, y, null);
	}

	public static void drawBitmap(Canvas canvas, Bitmap bitmap, float x, float y, ColorFilter colorFilter) {
		if (colorFilter == null) {
			canvas.drawBitmap(bitmap, x, y, BITMAP_PAINT);
		} else {
			// A fresh paint with the shared flags carries the filter, leaving the shared
			// BITMAP_PAINT unfiltered.
			final Paint paint = new Paint(BITMAP_PAINT.getFlags());
			paint.setColorFilter(colorFilter);
			canvas.drawBitmap(bitmap, x, y, paint);
		}
	}

	/**
	 * The bitmap is first made mutable, which may replace it with a new copy and recycle the
	 * argument. A canvas over the resulting bitmap then has that same bitmap drawn onto it at x,
	 * y.
	 */
	public static void drawBitmap(Context context, Bitmap bitmap, float x, float y, ColorFilter colorFilter) {
		if (bitmap != null && !bitmap.isMutable()) {
			bitmap = GraphicsUtil.convertToMutable(context, bitmap);
		}
		Canvas canvas = new Canvas(bitmap);
		drawBitmap(canvas, bitmap, x, y, colorFilter);
	}

	public static void drawBitmap(Canvas canvas, Bitmap bitmap, float left, float top, float right, float bottom) {
		drawBitmap(canvas, bitmap, left, top, right, bottom, (ColorFilter) null);
	}

	public static void drawBitmap(Canvas canvas, Bitmap bitmap, ScaleResult scaleResult) {
		drawBitmap(canvas, bitmap, scaleResult, (ColorFilter) null);
	}

	/**
	 * Destination spans the centred, scaled rectangle, from (xCenter, yCenter) to (xCenter +
	 * width, yCenter + height).
	 */
	public static void drawBitmap(Canvas canvas, Bitmap bitmap, ScaleResult scaleResult, ColorFilter colorFilter) {
		drawBitmap(canvas, bitmap, scaleResult.xCenter, scaleResult.yCenter, scaleResult.xCenter + scaleResult.width, scaleResult.yCenter + scaleResult.height, colorFilter);
	}

	public static void drawBitmap(Canvas canvas, Bitmap bitmap, float left, float top, float right, float bottom, ColorFilter colorFilter) {

		// Writes into the shared BITMAP_DEST, so dest values do not survive past the next
		// float-coordinate draw.
		BITMAP_DEST.left = left;
		BITMAP_DEST.top = top;
		BITMAP_DEST.right = right;
		BITMAP_DEST.bottom = bottom;

		drawBitmap(canvas, bitmap, BITMAP_DEST, colorFilter);
	}

	public static void drawBitmap(Canvas canvas, Bitmap bitmap, RectF dest, ColorFilter colorFilter) {
		if (colorFilter == null) {
			drawBitmap(canvas, bitmap, dest, BITMAP_PAINT);
		} else {
			// The filter stays attached to the shared paint after the draw, but every use on this
			// path sets it again first.
			BITMAP_PAINT_WITH_COLOR_FILTER.setColorFilter(colorFilter);
			drawBitmap(canvas, bitmap, dest, BITMAP_PAINT_WITH_COLOR_FILTER);
		}
	}

	public static void drawBitmap(Canvas canvas, Bitmap bitmap, ScaleResult scaleResult, Paint paint) {
		drawBitmap(canvas, bitmap, scaleResult.xCenter, scaleResult.yCenter, scaleResult.xCenter + scaleResult.width, scaleResult.yCenter + scaleResult.height, paint);
	}

	public static void drawBitmap(Canvas canvas, Bitmap bitmap, float left, float top, float right, float bottom, Paint paint) {

		BITMAP_DEST.left = left;
		BITMAP_DEST.top = top;
		BITMAP_DEST.right = right;
		BITMAP_DEST.bottom = bottom;

		drawBitmap(canvas, bitmap, BITMAP_DEST, paint);
	}

	/**
	 * Draws the whole bitmap, stretched to fill dest.
	 */
	public static void drawBitmap(Canvas canvas, Bitmap bitmap, RectF dest, Paint paint) {
		BITMAP_SRC.right = bitmap.getWidth();
		BITMAP_SRC.bottom = bitmap.getHeight();
		canvas.drawBitmap(bitmap, BITMAP_SRC, dest, paint);
	}

	/**
	 * Tries to flip the bitmap's private mutability flag by reflection, so the same object is
	 * returned. If any exception occurs, it falls back to a pixel copy that recycles the argument,
	 * so callers must use the returned bitmap from then on.
	 */
	public static Bitmap convertToMutable(Context context, Bitmap bitmap) {
		try {
			// convert internal bitmap to mutable mode (bypass mechanism)
			Field f = bitmap.getClass().getDeclaredField("mIsMutable");
			f.setAccessible(true);
			f.set(bitmap, true);
		} catch (Exception e) {
			Logger.getLogger(GraphicsUtil.class.getName()).log(Level.INFO, e.getMessage());
			bitmap = createBitamp(context, bitmap);
		}

		return bitmap;
	}

	/**
	 * Copies the raw pixels into a direct buffer sized rowBytes * height, releases the original,
	 * and rebuilds a new bitmap with the same size and config.
	 */
	public static Bitmap createBitamp(Context context, Bitmap bitmap) {

		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		final Bitmap.Config type = bitmap.getConfig();

		ByteBuffer bb = ByteBuffer.allocateDirect(bitmap.getRowBytes() * height);
		bb.order(ByteOrder.nativeOrder());
		bitmap.copyPixelsToBuffer(bb);

		// The original is recycled before allocating the copy, so the pixels briefly exist only in
		// the buffer, and the input bitmap is unusable afterwards.
		bitmap.recycle();
		System.gc();

		final Bitmap newBitmap = Bitmap.createBitmap(width, height, type);
		// The buffer position is rewound because copyPixelsToBuffer leaves it at the end, and
		// copyPixelsFromBuffer reads from the current position.
		bb.position(0);
		newBitmap.copyPixelsFromBuffer(bb);

		return newBitmap;
	}

	public static void setPurgeableAndShareable(BitmapFactory.Options options) {
		// Sets the two option fields by reflection only from API level 4; any lookup or access
		// failure is logged at INFO and the options are left as they were.
		if (ApiLevelUtil.API_LEVEL >= 4) {
			try {
				options.getClass().getDeclaredField("inPurgeable").set(options, true);
				options.getClass().getDeclaredField("inInputShareable").set(options, true);
			} catch (IllegalArgumentException ex) {
				Logger.getLogger(GraphicsUtil.class.getName()).log(Level.INFO, ex.getMessage());
			} catch (IllegalAccessException ex) {
				Logger.getLogger(GraphicsUtil.class.getName()).log(Level.INFO, ex.getMessage());
			} catch (NoSuchFieldException ex) {
				Logger.getLogger(GraphicsUtil.class.getName()).log(Level.INFO, ex.getMessage());
			} catch (SecurityException ex) {
				Logger.getLogger(GraphicsUtil.class.getName()).log(Level.INFO, ex.getMessage());
			}
		}
	}

	public static ScaleResult createScaleResult(final int viewWidth, final int viewHeight, Bitmap bitmap) {
		float imageWidth = bitmap.getWidth();
		float imageHeight = bitmap.getHeight();
		return createScaleResult(viewWidth, viewHeight, imageWidth, imageHeight);
	}

	public static ScaleResult createScaleResult(final int viewWidth, final int viewHeight, Bitmap bitmap, float scale) {
		float imageWidth = bitmap.getWidth();
		float imageHeight = bitmap.getHeight();
		return createScaleResult(viewWidth, viewHeight, imageWidth, imageHeight, scale);
	}

	/**
	 * Uses the smaller of the two ratios, so the whole image fits inside the view.
	 */
	public static ScaleResult createScaleResult(final int viewWidth, final int viewHeight, final float imageWidth, final float imageHeight) {
		float scale = (float) Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
		return createScaleResult(viewWidth, viewHeight, imageWidth, imageHeight, scale);
	}

	public static ScaleResult createScaleResult(final int viewWidth, final int viewHeight, final float imageWidth, final float imageHeight, float scale) {

		// For example a 480x800 view and a 240x320 image give scale min(2, 2.5) = 2. The scaled
		// size becomes 480x640 and the offsets are 0 and (800 - 640) / 2 = 80; the offsets turn
		// negative when the scale makes the image larger than the view.
		int newWidth = (int) (imageWidth * scale);
		int newHeight = (int) (imageHeight * scale);

		int xCenterOrigin = (viewWidth - newWidth) / 2;
		int yCenterOrigin = (viewHeight - newHeight) / 2;

		return new ScaleResult((int) imageWidth, (int) imageHeight, newWidth, newHeight, viewWidth, viewHeight, xCenterOrigin, yCenterOrigin, scale);
	}

	/**
	 * For the MULTI variants the output is twice as long: scaled originals occupy indices 0..n-1
	 * and their flipped copies occupy n..2n-1. HORIZONTAL and VERTICAL replace each entry with its
	 * flipped copy and recycle the unflipped one.
	 */
	@Deprecated
	public static Bitmap[] createScaleBitmaps(float scale, Transformation transformation, final Resources resources, int... bitmapIds) {

		int initialLength = bitmapIds.length;
		int newLength = initialLength;

		if (transformation != null) {
			switch (transformation) {
			case MULTI_HORIZONTAL:
			case MULTI_VERTICAL:
				// Both MULTI cases share this doubling, then fall through to the default break.
				newLength = newLength * 2;
			default:
				break;
			}
		}

		Bitmap[] bitmaps = new Bitmap[newLength];

		for (int i = 0; i < initialLength; i++) {

			try {

				Bitmap bitmapTmp = createBitmap(resources, bitmapIds[i]);
				Bitmap bitmap = GraphicsUtil.createScaledBitmap(bitmapTmp, (int) (bitmapTmp.getWidth() * scale), (int) (bitmapTmp.getHeight() * scale));
				bitmapTmp.recycle();

				if (transformation != null) {
					switch (transformation) {
					case MULTI_HORIZONTAL:
						bitmaps[i] = bitmap;
						bitmaps[initialLength + i] = GraphicsUtil.createHorizontalReverseBitmap(bitmap);
						break;
					case MULTI_VERTICAL:
						bitmaps[i] = bitmap;
						bitmaps[initialLength + i] = GraphicsUtil.createVerticalReverseBitmap(bitmap);
						break;
					case HORIZONTAL:
						bitmaps[i] = GraphicsUtil.createHorizontalReverseBitmap(bitmap);
						bitmap.recycle();
						break;
					case VERTICAL:
						bitmaps[i] = GraphicsUtil.createVerticalReverseBitmap(bitmap);
						bitmap.recycle();
						break;
					default:
						bitmaps[i] = bitmap;
						break;
					}
				} else {

					bitmaps[i] = bitmap;
				}
			} catch (OutOfMemoryError e) {
				Logger.getLogger(GraphicsUtil.class.getName()).log(Level.INFO, null, e);
				break;
			}
		}

		return bitmaps;
	}

	/**
	 * Same layout and transformation rules as createScaleBitmaps, but the decoded bitmaps are used
	 * at their stored size.
	 */
	public static Bitmap[] loadBitmaps(Transformation transformation, final Resources resources, int... bitmapIds) {

		int initialLength = bitmapIds.length;
		int newLength = initialLength;

		if (transformation != null) {
			switch (transformation) {
			case MULTI_HORIZONTAL:
			case MULTI_VERTICAL:
				newLength = newLength * 2;
			default:
				break;
			}
		}

		Bitmap[] bitmaps = new Bitmap[newLength];

		for (int i = 0; i < initialLength; i++) {

			try {

				Bitmap bitmap = createBitmap(resources, bitmapIds[i]);

				if (transformation != null) {
					switch (transformation) {
					case MULTI_HORIZONTAL:
						bitmaps[i] = bitmap;
						bitmaps[initialLength + i] = GraphicsUtil.createHorizontalReverseBitmap(bitmap);
						break;
					case MULTI_VERTICAL:
						bitmaps[i] = bitmap;
						bitmaps[initialLength + i] = GraphicsUtil.createVerticalReverseBitmap(bitmap);
						break;
					case HORIZONTAL:
						bitmaps[i] = GraphicsUtil.createHorizontalReverseBitmap(bitmap);
						bitmap.recycle();
						break;
					case VERTICAL:
						bitmaps[i] = GraphicsUtil.createVerticalReverseBitmap(bitmap);
						bitmap.recycle();
						break;
					default:
						bitmaps[i] = bitmap;
						break;
					}
				} else {

					bitmaps[i] = bitmap;
				}
			} catch (OutOfMemoryError e) {
				Logger.getLogger(GraphicsUtil.class.getName()).log(Level.INFO, null, e);
				break;
			}
		}

		return bitmaps;
	}

	public static float convertDipToPixel(final Context context, final float dip) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The float variant returns the exact product without rounding.
		return dip * scale;
	}

	public static int convertDipToPixel(final Context context, final int dip) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel for non-negative input; for
		// example 11 dip at density 1.5 gives 16.5 + 0.5, which truncates to 17.
		return (int) (dip * scale + 0.5f);
	}

	private static final DisplayMetrics SCREEN_SIZE_DISPLAY_METRICS = new DisplayMetrics();
	private static final Point SCREEN_SIZE_POINT = new Point();

	/**
	 * Fills the shared static metrics and Point, so the returned Point is overwritten by the next
	 * call and is not a private copy.
	 */
	public static Point getScreenSize(Activity activity) {
		(activity.getWindowManager().getDefaultDisplay()).getMetrics(SCREEN_SIZE_DISPLAY_METRICS);
		SCREEN_SIZE_POINT.x = SCREEN_SIZE_DISPLAY_METRICS.widthPixels;
		SCREEN_SIZE_POINT.y = SCREEN_SIZE_DISPLAY_METRICS.heightPixels;
		return SCREEN_SIZE_POINT;
	}

	/**
	 * Returns the largest power of two that still keeps both halved dimensions at or above the
	 * request. For example 4000x3000 requested at 1000x750 doubles to 2 (2000 >= 1000 and 1500 >=
	 * 750), then to 4 (1000 and 750 still fit), then stops because 500 < 1000, giving 4. An image
	 * already within the request returns 1.
	 */
	public static int calculateInSampleSize(int widthImg, int heightImg, final int reqWidth, final int reqHeight) {

		int height = heightImg;
		int width = widthImg;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Double inSampleSize until either halved dimension falls below the requested size
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;

	}

	/**
	 * In the loaders, HORIZONTAL and MULTI_HORIZONTAL use the top-to-bottom flip and VERTICAL and
	 * MULTI_VERTICAL use the left-to-right mirror. NONE keeps the bitmap as decoded.
	 */
	public static enum Transformation {
		HORIZONTAL, VERTICAL, MULTI_HORIZONTAL, MULTI_VERTICAL, NONE;
	}

	/**
	 * Immutable result of createScaleResult that the drawing, scaling and hit-test helpers read.
	 * Width and height are the scaled size truncated to integers, and xCenter and yCenter hold the
	 * top-left offset that centres that scaled image in the view.
	 */
	public static final class ScaleResult {

		public final int originalWidth;
		public final int originalHeight;
		public final int width;
		public final int height;
		public final int viewWidth;
		public final int viewHeight;
		public final int xCenter;
		public final int yCenter;
		public final float scale;

		public ScaleResult(int originalWidth, int originalHeight, int width, int height, int viewWidth, int viewHeight, int xCenterOrigin, int yCenterOrigin, float scale) {
			super();
			this.originalWidth = originalWidth;
			this.originalHeight = originalHeight;
			this.width = width;
			this.height = height;
			this.viewWidth = viewWidth;
			this.viewHeight = viewHeight;
			this.xCenter = xCenterOrigin;
			this.yCenter = yCenterOrigin;
			this.scale = scale;
		}

	}

}
