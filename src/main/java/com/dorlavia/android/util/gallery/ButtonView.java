/*
 * Overlays a translucent gray bar of four equally wide icon buttons along the top of a full-size
 * RelativeLayout: rewind, share, delete and fast-forward. Each button container carries an id from
 * 1 to 4. One shared touch listener maps that id to left(), share(), delete() or right(), which
 * subclasses implement. The rewind and fast-forward buttons start hidden and are shown through
 * setVisibleLeft and setVisibleRight.
 */
package com.dorlavia.android.util.gallery;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorlavia.android.util.Style;
import com.dorlavia.android.util.graphics.ColorUtil;
import com.dorlavia.android.util.graphics.GraphicsUtil;

public abstract class ButtonView extends RelativeLayout {

	private final int buttonSize;
	private View left;
	private View right;

	public ButtonView(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Acts on press rather than release, and returns true for every event so the whole gesture
		// stays with the button.
		View.OnTouchListener onTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					switch (v.getId()) {
					case 1:
						left();
						break;
					case 2:
						share();
						break;
					case 3:
						delete();
						break;
					case 4:
						right();
						break;
					default:
						break;
					}
				}
				return true;
			}
		};
		// 50 dp in pixels, used for the bar height and the maximum icon size.
		buttonSize = GraphicsUtil.convertDipToPixel(getContext(), 50);
		LinearLayout buttonLayout = Style.createLinearLayout(context);

		// Gray with an alpha factor of 0.3f, so the image below shows through.
		buttonLayout.setBackgroundColor(ColorUtil.getColorWithAlpha(Color.GRAY, 0.3f));

		left = addButton(buttonLayout, 1, android.R.drawable.ic_media_rew, onTouchListener);
		addButton(buttonLayout, 2, android.R.drawable.ic_menu_share, onTouchListener);
		addButton(buttonLayout, 3, android.R.drawable.ic_menu_delete, onTouchListener);
		right = addButton(buttonLayout, 4, android.R.drawable.ic_media_ff, onTouchListener);
		// Hidden until the owner knows whether a previous or next image exists.
		setVisibleLeft(false);
		setVisibleRight(false);
		LayoutParams buttonLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, buttonSize);
		buttonLayoutParams.addRule(ALIGN_PARENT_TOP);
		addView(buttonLayout, buttonLayoutParams);
	}

	public abstract void right();

	public abstract void share();
	
	public abstract void delete();
	
	public abstract void left();
	
	/**
	 * buttonIndice becomes the container id that the listener switches on. Weight 1 gives each
	 * button an equal share, e.g. 100 px each on a 400 px bar. The container is returned so hiding
	 * it also hides the touch target.
	 */
	private View addButton(LinearLayout buttonLayout, int buttonIndice, int buttonResId, View.OnTouchListener onTouchListener) {
		ImageView buttonImageView = new ImageView(getContext());
		buttonImageView.setImageResource(buttonResId);
		buttonImageView.setAdjustViewBounds(true);
		buttonImageView.setMaxHeight(buttonSize);
		buttonImageView.setMaxWidth(buttonSize);
		LinearLayout buttonContainer = Style.createLinearLayout(getContext());
		buttonContainer.setId(buttonIndice);
		buttonContainer.setOnTouchListener(onTouchListener);
		buttonContainer.setGravity(Gravity.CENTER);
		buttonContainer.addView(buttonImageView);
		buttonLayout.addView(buttonContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		return buttonContainer;
	}

	public void setVisibleLeft(boolean visible) {
		setVisibleView(left, visible);
	}

	public void setVisibleRight(boolean visible) {
		setVisibleView(right, visible);
	}

	/**
	 * INVISIBLE rather than GONE keeps the slot, so the other buttons do not widen or shift.
	 */
	private void setVisibleView(View view, boolean visible) {
		if (visible) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.INVISIBLE);
		}
	}
}
