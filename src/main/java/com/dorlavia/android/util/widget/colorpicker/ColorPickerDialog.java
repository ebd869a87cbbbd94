/*
 * Shows a ColorPickerView in a dialog titled from AndroidI18nBundle, and passes every color the
 * view reports on to the caller's listener. The view is built in onCreate, so setAutoSelection
 * only reaches it when called before the dialog is first created.
 */
package com.dorlavia.android.util.widget.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.dorlavia.android.util.AndroidI18nBundle;
import com.dorlavia.android.util.widget.colorpicker.ColorPickerView.OnColorChangedListener;

/**
 * A Dialog to pick a color.
 */
public class ColorPickerDialog extends Dialog {

	private final OnColorChangedListener colorChangedListener;

	private final int initialColor;

	private boolean autoSelection;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);

		this.colorChangedListener = listener;
		this.initialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		OnColorChangedListener l = new OnColorChangedListener() {
			
			@Override
			public void colorChanged(ColorPickerView colorPickerView, int color) {
				colorChangedListener.colorChanged(colorPickerView, color);
				// The view notifies before clearing its tracking flag, so this is true only for a
				// release that ended a touch begun on the center disk.
				if (colorPickerView.isTrackingCenter()) {
					dismiss();
				}
			}
		};
		
		ColorPickerView colorPickerView = new ColorPickerView(getContext(), l, initialColor) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				// Height is two thirds of the width, e.g. 300 px wide gives 200 px tall.
				setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() / 1.5));
			}
		};
		
		// Copied once here; later setAutoSelection calls do not reach an existing view.
		colorPickerView.setAutoSelection(autoSelection);
		setContentView(colorPickerView);
		setTitle(AndroidI18nBundle.get("dialog.picker.title"));
	}

	public void setAutoSelection(boolean autoSelection) {
		this.autoSelection = autoSelection;
	}

}
