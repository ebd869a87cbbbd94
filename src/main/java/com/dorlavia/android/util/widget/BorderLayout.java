/*
 * Arranges up to five child views in top, left, center, right and bottom regions, each held in its
 * own container. A vertical stack holds the top container, a horizontal middle row and the bottom
 * container, in that order; the row holds left, center and right. Each setter empties its
 * container before adding, so a region holds at most the view last set, and passing null clears
 * the region and resets its minimum size to 0. The getters return the containers themselves for
 * callers that need direct access.
 */
package com.dorlavia.android.util.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dorlavia.android.util.Style;

public class BorderLayout extends LinearLayout {

	private final LinearLayout bottom;
	private final LinearLayout center;
	private final LinearLayout left;
	private final LinearLayout right;
	private final LinearLayout top;

	public BorderLayout(final Context context) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBaselineAligned(false);
		// TOP
		this.top = Style.createLinearLayout(context);
		this.top.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		this.addView(this.top);
		// Central Layout
		final LinearLayout centralLayout = Style.createLinearLayout(context);
		// The row's weight of 1 is the only weight in the outer stack, so it takes the height that
		// top and bottom leave.
		centralLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, 1.0f));
		centralLayout.setOrientation(LinearLayout.HORIZONTAL);
		// LEFT
		this.left = Style.createLinearLayout(context);
		this.left.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT));
		centralLayout.addView(this.left);
		// CENTER
		this.center = Style.createLinearLayout(context);
		// In the row, center likewise has the only weight and takes the width that the wrap-width
		// side containers leave.
		this.center.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, 1.0f));
		centralLayout.addView(this.center);
		// RIGHT
		this.right = Style.createLinearLayout(context);
		this.right.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT));
		centralLayout.addView(this.right);
		// ADD centralLayout
		this.addView(centralLayout);
		// BOTTOM
		this.bottom = Style.createLinearLayout(context);
		this.bottom.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.addView(this.bottom);
	}

	public void setTop(final View view) {
		this.setTop(view, 0);
	}

	/**
	 * 
	 * @param view
	 * @param height
	 *            minimum height of the top container (negative values count
	 *            as 0)
	 */
	public void setTop(final View view, int height) {
		this.top.removeAllViews();
		if (view == null) {
			this.top.setMinimumHeight(0);

		} else {
			// A negative height clamps to 0, e.g. -5 gives a minimum of 0; the view then fills the
			// container.
			this.top.setMinimumHeight(Math.max(height, 0));

			this.top.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public void setRight(final View view) {
		this.setRight(view, 0);
	}

	public void setRight(final View view, final int width) {
		this.right.removeAllViews();
		if (view == null) {
			this.right.setMinimumWidth(0);
		} else {
			// Unlike top and bottom, the width here is passed on without clamping.
			this.right.setMinimumWidth(width);

			this.right.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT));
		}
	}

	public void setCenter(final View view) {
		this.center.removeAllViews();
		if (view != null) {
			// The view's own layout params are replaced, so any the caller set are lost; center
			// has no minimum size to reset.
			view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			this.center.addView(view);
		}
	}

	public void setLeft(final View view) {
		this.setLeft(view, 0);
	}

	public void setLeft(final View view, final int width) {
		this.left.removeAllViews();

		if (view == null) {
			this.left.setMinimumWidth(0);

		} else {
			this.left.setMinimumWidth(width);

			this.left.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT));
		}
	}

	public void setBottom(final View view) {
		this.setBottom(view, 0);
	}

	/**
	 * 
	 * @param view
	 * @param height
	 *            minimum height of the bottom container (negative values
	 *            count as 0)
	 */
	public void setBottom(final View view, int height) {
		this.bottom.removeAllViews();
		if (view == null) {
			this.bottom.setMinimumHeight(0);
		} else {
			this.bottom.setMinimumHeight(Math.max(height, 0));
			this.bottom.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * @return the bottom
	 */
	public LinearLayout getBottomContainer() {
		return this.bottom;
	}

	/**
	 * @return the right
	 */
	public LinearLayout getRightContainer() {
		return this.right;
	}

	/**
	 * @return the left
	 */
	public LinearLayout getLeftContainer() {
		return this.left;
	}

	/**
	 * @return the top
	 */
	public LinearLayout getTopContainer() {
		return this.top;
	}

	/**
	 * @return the center
	 */
	public LinearLayout getCenterContainer() {
		return this.center;
	}
}
