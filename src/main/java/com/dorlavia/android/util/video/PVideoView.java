package com.dorlavia.android.util.video;

import android.content.Context;
import android.graphics.Point;
import android.widget.VideoView;

/**
 * A VideoView whose size can be capped, keeping the video's proportions.
 */
public class PVideoView extends VideoView {

	private Point maxSize;

	public PVideoView(Context context) {
		super(context);
	}

	/**
	 * @param maxSize the largest width and height in pixels; a value of 0 or less sets no cap
	 */
	public void setMaxSize(Point maxSize) {
		this.maxSize = maxSize;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth(), height = getMeasuredHeight();
		if (maxSize != null && maxSize.x > 0 && maxSize.y > 0 && width > 0 && height > 0) {
			float scale = Math.min(1f, Math.min((float) maxSize.x / width, (float) maxSize.y / height));
			setMeasuredDimension(Math.round(width * scale), Math.round(height * scale));
		}
	}
}
