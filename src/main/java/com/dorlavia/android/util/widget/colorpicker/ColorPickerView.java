/*
 * Draws a color picker with three parts: a hue wheel whose radius sets saturation, a vertical
 * strip blending from a fixed shade through the current color to another fixed shade, and, in
 * advanced mode, swatches of the starting and current color. onSizeChanged derives all layout
 * values from the view size. onDraw paints from those values, and onTouchEvent maps touches back
 * through the same offsets to update currentColor. Listeners hear of a color only through
 * notifyOnColorChanged: on a release from the center disk, or on any release or setCurrentColor
 * while autoSelection is on.
 */
package com.dorlavia.android.util.widget.colorpicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

import com.dorlavia.android.util.graphics.ColorUtil;
import com.dorlavia.android.util.graphics.GraphicsUtil;
import com.dorlavia.android.util.widget.WidgetUtil;

public class ColorPickerView extends View {

	private final OnColorChangedListener colorChangedListener;

	/**
	 * paint strokes the hue wheel, centerPaint fills and outlines the center disk in currentColor,
	 * and mHSVPaint carries the strip's gradient.
	 */
	private final Paint paint, centerPaint, mHSVPaint;

	/**
	 * firstColor has the view's alpha applied; backgroundColor is kept as given and feeds the
	 * advanced-mode radial shader.
	 */
	private final int firstColor, backgroundColor;

	private int currentColor;

	/**
	 * Hue stops for the sweep gradient and for interpColor; the first and last entries are equal,
	 * so the wheel closes without a seam at angle 0.
	 */
	private final static int[] COLORS = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };

	/**
	 * Stops of the vertical strip; entry 1 is replaced by currentColor before each redraw, and
	 * strip touches blend between neighbouring entries.
	 */
	private final int hsvColors[] = new int[] { 0xFF000000, 0x00000000, 0xFFFFFFFF };

	/**
	 * True from an ACTION_DOWN inside the center disk until the following ACTION_UP;
	 * highlightCenter tracks whether the finger is still inside.
	 */
	private boolean trackingCenter;

	private boolean highlightCenter;

	private float centerX;

	private float centerY;

	/**
	 * Outer radius of the wheel in pixels; centerX and centerY equal it, so the wheel's bounding
	 * square starts at (xOffset, yOffset).
	 */
	private float centerMin;

	private float xOffset;

	private float yOffset;

	/**
	 * Bounds of the strip, written by onDraw and read by onTouchEvent, both under a lock on this
	 * object.
	 */
	private final RectF rectArea = new RectF();

	private final Paint backgroundPaint = new Paint();
	
	private float alpha;
	
	private float xRectOffset;

	private float yRectOffset;

	private int ratioX;

	private final Paint paintRect = new Paint();
	
	private final Paint paintTextCenterColor = new Paint();

	/**
	 * Radius of the center disk, one third of centerMin.
	 */
	private int colorWidth;

	private static final float PI = 3.1415925f;

	/**
	 * Cleared by a strip touch so the next draw keeps the gradient that touch sampled instead of
	 * rebuilding it around the newly picked color; onDraw sets it back afterwards.
	 */
	private boolean redrawHSV = true;

	private float widthRect;
	
	private boolean autoSelection;

	private boolean advancedMode = false;
	
	private int heightLabel;
	
	private int yLabel;
	
	private int ratioXLabel;
	
	private final Rect currentColorRect = new Rect();
	
	/**
	 * Created by the first advanced-mode draw; while it is null, onTouchEvent ignores touches in
	 * advanced mode.
	 */
	private Rect firstColorRect;
	
	private final RectF ovalRect = new RectF();
	

	/**
	 * initialColor serves as the first color, the current color and the background color, at full
	 * opacity.
	 */
	public ColorPickerView(Context context, OnColorChangedListener listener, int initialColor) {
		this(context, listener, initialColor, initialColor, 1f);
	}

	public ColorPickerView(Context context, OnColorChangedListener listener, int firstColor, int backgroundColor, float alpha) {
		this(context, listener, firstColor, firstColor, backgroundColor, alpha);
	}

	/**
	 * Both swatch colors and every strip stop get the alpha applied, so colors picked from the
	 * strip carry it too.
	 */
	public ColorPickerView(Context context, OnColorChangedListener listener, int firstColor, int currentColor, int backgroundColor, float alpha) {
		super(context);
		
		backgroundPaint.setColor(backgroundColor);

		colorChangedListener = listener;

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);

		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

		mHSVPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mHSVPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

		paintRect.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

		this.firstColor = ColorUtil.getColorWithAlpha(firstColor, alpha);
		this.currentColor = ColorUtil.getColorWithAlpha(currentColor, alpha);
		this.alpha = alpha;
		this.backgroundColor = backgroundColor;

		for (int i = 0; i < hsvColors.length; i++) {
			hsvColors[i] = ColorUtil.getColorWithAlpha(hsvColors[i], alpha);
		}

		WidgetUtil.disableHardwareAcceleration(this);
	}
	
	
	/* (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWitdh = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int measuredHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

		// A view taller than wide is capped at 1.25 times its width; e.g. 400 wide with 800
		// offered gives 500.
		if (measuredHeight > measuredWitdh) {
			setMeasuredDimension(measuredWitdh, Math.min(measuredHeight, (int) (measuredWitdh * 1.25f)));
		} else {
			setMeasuredDimension(measuredWitdh, measuredHeight);
		}
	}
	

	/* (non-Javadoc)
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Zero-size passes are skipped, which leaves the earlier geometry in place.
		if ((w > 0) && (h > 0)) {
			int tempXOffset = getPaddingLeft() + getPaddingRight();
			int tempYOffset = getPaddingTop() + getPaddingBottom();

			if (advancedMode) {
				// Height / Width
				if (h > w * 0.8) {
					// Tall view: the top quarter becomes a label band split into seven columns
					// (margin, first swatch of two columns, arrow, current swatch of two columns,
					// margin). E.g. w 350, h 400, no padding: ratioXLabel 50, band 100,
					// heightLabel 50, yLabel 25, and the wheel area shrinks to 300 px high.
					this.ratioXLabel = (w - tempXOffset) / 7;
					
					int labelArea = (h - tempYOffset) / 4;					
					this.heightLabel = labelArea / 2;
					if (heightLabel > this.ratioXLabel) {
						this.heightLabel = this.ratioXLabel ;
					}
					tempYOffset += labelArea;
					
					this.yLabel = getPaddingTop() + (labelArea - heightLabel) / 2; 					
				}
				// Width > > Height
				else {
					// Wide view: the left half holds the labels and the wheel and strip share the
					// right half, with the label row centred vertically.
					int labelWidth = (w - tempXOffset) / 2;

					tempXOffset += labelWidth;
					this.ratioXLabel = labelWidth / 7;

					int labelArea = (h - tempYOffset);	
					this.heightLabel = labelArea / 2;
					
					if (heightLabel > this.ratioXLabel) {
						this.heightLabel = this.ratioXLabel ;
					}

					this.yLabel = getPaddingTop() + (h - tempYOffset - heightLabel) / 2; 
					
				}
			}

			// Non-advanced example, w 300, h 200, no padding: ratioX 30, heightCircle 180,
			// centerMin min(105, 90) = 90, colorWidth 30, stroke 45, widthRect min(60, 90) = 60.
			this.ratioX = (w - tempXOffset) / 10;

			final int heightCircle = (int) ((h - tempYOffset) * 0.9f);

			this.centerMin = (float) Math.min((double) ratioX * 3.5, (double) (heightCircle) * 0.5);
			this.centerX = centerMin;
			this.centerY = centerMin;

			this.colorWidth = (int) (centerMin / 3);

			if (advancedMode) {
				// The stroke of width centerMin, drawn at radius centerMin/2, fills the whole
				// disk; hues are screened over a radial fade of backgroundColor from opaque at the
				// center to 1 - alpha opacity at the rim.
				Shader s1 = new SweepGradient(0, 0, COLORS, null);
				Shader s2 = new RadialGradient(0, 0, centerMin, ColorUtil.getColorWithAlpha(backgroundColor, 1f), ColorUtil.getColorWithAlpha(backgroundColor, 1f - alpha),
						Shader.TileMode.CLAMP);
				Shader shader = new ComposeShader(s1, s2, PorterDuff.Mode.SCREEN);
				paint.setShader(shader);
				paint.setStrokeWidth(centerMin);
			} else {
				// A stroke of centerMin/2 at radius 0.75 centerMin draws a ring from centerMin/2
				// to centerMin around the separate center disk.
				final Shader shader = new SweepGradient(0, 0, COLORS, null);
				paint.setShader(shader);
				paint.setStrokeWidth(centerMin / 2);
			}

			this.widthRect = ratioX * 2;
			if (widthRect > centerMin) {
				widthRect = centerMin;
			}

			// Centres the wheel, a 10 px gap and the strip in the remaining width; the example
			// gives xOffset (300 - 180 - 10 - 60) / 2 = 25, yOffset 10 and the strip at x 215.
			this.xOffset = (tempXOffset - getPaddingLeft())
					+ ((w - tempXOffset - centerMin * 2 - 10 - widthRect) / 2);
			this.yOffset = (tempYOffset - getPaddingTop()) + ((h - tempYOffset - centerMin * 2) / 2);

			this.xRectOffset = (float) (xOffset + centerMin * 2 + 10);
			this.yRectOffset = yOffset;
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (advancedMode) {
			canvas.save();
			
			paintRect.setColor(firstColor);
			
			// Swatches follow the seven-column layout: first swatch in columns 1-2, arrow in 3,
			// current swatch in 4-5.
			int left = (int) (ratioXLabel + getPaddingLeft());
			int top = yLabel;
			
			if (this.firstColorRect == null) {
				this.firstColorRect = new Rect();
			}
			firstColorRect.left = left;
			firstColorRect.top = top;
			firstColorRect.right = left + ratioXLabel * 2;
			firstColorRect.bottom = top + heightLabel;

			// backgroundPaint goes underneath so a translucent swatch shows over backgroundColor,
			// and paintRect's SRC_ATOP keeps the swatch within that area.
			canvas.drawRect(firstColorRect, backgroundPaint);
			canvas.drawRect(firstColorRect, paintRect);


			paintTextCenterColor.setTextSize(ratioXLabel);
			left += ratioXLabel * 2;
			GraphicsUtil.drawText(canvas, paintTextCenterColor, ">", "A", left, top, ratioXLabel, heightLabel);
	
			paintRect.setColor(currentColor);
			
			left += ratioXLabel;
			currentColorRect.left = left;
			currentColorRect.top = top;
			currentColorRect.right = left + ratioXLabel * 2;
			currentColorRect.bottom = top + heightLabel;

			canvas.drawRect(currentColorRect, backgroundPaint);
			canvas.drawRect(currentColorRect, paintRect);
			
			canvas.restore();
		}

		canvas.save();
		// Wheel drawing uses coordinates relative to the wheel's center until restore.
		canvas.translate(xOffset + centerX, yOffset + centerY);

		centerPaint.setColor(currentColor);

		float r;
		if (advancedMode) {
			r = (float) (centerMin / 2);
		} else {
			// In the example r = 90 - 22.5 = 67.5, so the 45 px stroke spans radii 45 to 90.
			r = centerMin - paint.getStrokeWidth() * 0.5f;
			canvas.drawCircle(0, 0, (float) colorWidth, centerPaint);
		}

		ovalRect.left = -r;
		ovalRect.top = -r;
		ovalRect.right = r;
		ovalRect.bottom = r;

		canvas.drawOval(ovalRect, paint);

		// Outline around the pressed center disk: full alpha with the finger inside, half alpha
		// after it slides out; the style returns to FILL for the next draw's disk.
		if (trackingCenter) {
			centerPaint.setStyle(Paint.Style.STROKE);

			if (highlightCenter) {
				centerPaint.setAlpha(0xFF);
			} else {
				centerPaint.setAlpha(0x80);
			}

			canvas.drawCircle(0, 0, colorWidth + centerPaint.getStrokeWidth(), centerPaint);

			centerPaint.setStyle(Paint.Style.FILL);
		}

		canvas.restore();

		canvas.save();

		final float height = (float) (centerMin * 2);
		final float top = yRectOffset;
		final float left = xRectOffset;
		final int width = (int) widthRect;

		// Rebuilt on every draw unless a strip touch just cleared the flag.
		if (redrawHSV) {
			hsvColors[1] = currentColor;
			setShader(top, top + height);
		}

		synchronized (rectArea) {
			rectArea.left = left;
			rectArea.top = top;
			rectArea.right = width + left;
			rectArea.bottom = top + height;
		}

		canvas.drawRect(rectArea, backgroundPaint);
		canvas.drawRect(rectArea, mHSVPaint);

		redrawHSV = true;

		canvas.restore();
	}

	@SuppressLint("DrawAllocation")
	private final void setShader(float top, float bottom) {
		mHSVPaint.setShader(new LinearGradient(0, top, 0, bottom, hsvColors, null, Shader.TileMode.CLAMP));
	}

	/**
	 * Linear interpolation between the colors of the array, unit in [0...1].
	 */
	private int interpColor(int colors[], float unit) {
		final int result;
		// Example with the seven COLORS: unit 0.25 gives p 1.5, i 1 and fraction 0.5, so each
		// channel lies halfway between COLORS[1] and COLORS[2]; the clamps keep i + 1 within the
		// array.
		if (unit <= 0) {
			result = colors[0];
		} else if (unit >= 1) {
			result = colors[colors.length - 1];
		} else {

			float p = unit * (colors.length - 1);
			final int i = (int) p;
			p -= i;

			// now p is just the fractional part [0...1) and i is the index
			final int c0 = colors[i];
			final int c1 = colors[i + 1];
			final int a = ave(Color.alpha(c0), Color.alpha(c1), p);
			final int r = ave(Color.red(c0), Color.red(c1), p);
			final int g = ave(Color.green(c0), Color.green(c1), p);
			final int b = ave(Color.blue(c0), Color.blue(c1), p);

			result = Color.argb(a, r, g, b);
		}
		return result;
	}

	private int ave(int s, int d, float p) {
		// Rounds the blended step, e.g. s 0, d 255, p 0.5 gives 128.
		return s + Math.round(p * (d - s));
	}

	/* (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// In advanced mode no touch is handled until the first draw has created firstColorRect.
		if (firstColorRect != null || !advancedMode) {
			float x = event.getX() - xOffset;
			float y = event.getY() - yOffset;

			float xc = x - centerX;
			float yc = y - centerY;
			float r = (float) Math.sqrt(xc * xc + yc * yc);

			// The center disk lies inside the wheel radius, so inCircle is also true there; the
			// switch checks trackingCenter first. inCenter is never true in advanced mode, which
			// has no center disk.
			boolean inCircle = Math.sqrt(xc * xc + yc * yc) <= centerMin;
			boolean inCenter = r <= colorWidth && !advancedMode;

			boolean inRectArea;
			synchronized (rectArea) {
				inRectArea = rectArea.contains(event.getX(), event.getY());
			}

			boolean inFirstColorRect = advancedMode && firstColorRect.contains((int) event.getX(), (int) event.getY());

			switch (event.getAction()) {
			// A down on the center disk or the first swatch stops here; any other down falls
			// through to ACTION_MOVE, so it picks a color at once.
			case MotionEvent.ACTION_DOWN:
				trackingCenter = inCenter;
				if (inCenter) {
					highlightCenter = true;
					invalidate();
					break;
				} else if (inFirstColorRect) {
					currentColor = firstColor;
					invalidate();
					break;
				}
			case MotionEvent.ACTION_MOVE:
				if (trackingCenter) {
					if (highlightCenter != inCenter) {
						highlightCenter = inCenter;
						invalidate();
					}
				} else if (inCircle) {
					// atan2 gives -PI..PI; negative values wrap by adding 1, e.g. -PI/2 gives
					// -0.25, then 0.75.
					float angle = (float) Math.atan2(yc, xc);
					// need to turn angle [-PI ... PI] into unit [0....1]
					float unit = angle / (2 * PI);
					if (unit < 0) {
						unit += 1;
					}

					int c1 = interpColor(COLORS, unit);

					// Color
					float[] hsv = new float[3];
					Color.colorToHSV(c1, hsv);
					float[] mHSV = new float[3];
					mHSV[0] = hsv[0];
					// Saturation grows linearly from 0 at the center to 1 at the rim; hue and
					// value come from the wheel color.
					mHSV[1] = r / (centerMin);
					mHSV[2] = hsv[2];
					c1 = Color.HSVToColor(mHSV);

					currentColor = ColorUtil.getColorWithAlpha(c1, alpha);
					invalidate();
				} else if (inRectArea) {
					// The top half blends hsvColors[0] into the current stop and the bottom half
					// blends the current stop into hsvColors[2]; e.g. a 180 px strip touched 45 px
					// down gives p 0.5 between the first two.
					int halfHeight = (int) (rectArea.height() / 2);

					int c0;
					int c1;
					float p;

					int pp = (int) (event.getY() - rectArea.top);

					if (pp < halfHeight) {
						c0 = hsvColors[0];
						c1 = hsvColors[1];
						p = (float) (event.getY() - rectArea.top) / halfHeight;
					} else {
						c0 = hsvColors[1];
						c1 = hsvColors[2];
						p = (float) (event.getY() - rectArea.top - halfHeight) / halfHeight;
					}

					final int a = ave(Color.alpha(c0), Color.alpha(c1), p);
					final int red = ave(Color.red(c0), Color.red(c1), p);
					final int green = ave(Color.green(c0), Color.green(c1), p);
					final int blue = ave(Color.blue(c0), Color.blue(c1), p);

					currentColor = Color.argb(a, red, green, blue);
					redrawHSV = false;
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				// Notifies before clearing trackingCenter so a listener can detect a center
				// release through isTrackingCenter; a release outside the disk still notifies when
				// autoSelection is on.
				if (trackingCenter) {
					if (autoSelection || inCenter) {
						notifyOnColorChanged();
					}
					trackingCenter = false;
					invalidate();
				} else {
					// Releases after wheel, strip or swatch touches notify only with
					// autoSelection.
					if (autoSelection) {
						notifyOnColorChanged();
					}
				}
				break;
			}
		}

		// Every event is consumed, including those ignored above.
		return true;
	}
	
	public void setAutoSelection(boolean autoSelection) {
		this.autoSelection = autoSelection;
	}
	
	public boolean isTrackingCenter() {
		return trackingCenter;
	}
	
	/**
	 * Only stored; geometry and shaders follow it at the next onSizeChanged.
	 */
	public void setAdvancedMode(boolean advancedMode) {
		this.advancedMode = advancedMode;
	}

	/**
	 * Takes the color as given, without the view's alpha, and notifies only with autoSelection.
	 */
	public void setCurrentColor(int currentColor) {
		this.currentColor = currentColor;
		
		if (autoSelection) {
			notifyOnColorChanged();
		}
		
		invalidate();
	}
	
	private void notifyOnColorChanged() {
		colorChangedListener.colorChanged(this, currentColor);
	}

	public interface OnColorChangedListener {
		void colorChanged(ColorPickerView colorPicker, int color);
	}

}
