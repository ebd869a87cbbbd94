/*
 * Preference whose dialog contains a `ColorPickerView` and stores the chosen color as an int. The
 * constructor builds one listener, and every dialog's picker receives it. Each reported color
 * becomes the pending value. The color is persisted, and the dialog dismissed, when auto-selection
 * is on or when the picker reports that the center is being tracked. With auto-selection on, the
 * dialog has no positive or negative buttons, so a selection is the way to commit. Background
 * color and alpha are passed through to the picker.
 */
package com.dorlavia.android.util.widget.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.dorlavia.android.util.Style;
import com.dorlavia.android.util.widget.colorpicker.ColorPickerView;

public class ColorPickerPreference extends
		AbstractDialogPreferenceInt {

	private final boolean autoSelection;
	private final boolean advancedMode;
	
	private final float alpha;

	private final ColorPickerView.OnColorChangedListener changedListener;
	private ColorPickerView colorPickerView;

	private final int backgroundColor;

	public ColorPickerPreference(Context context, String prefKey, int defaultValue) {
		// Defaults to a white background and an alpha of 1.0.
		this(context, prefKey, defaultValue, Color.WHITE, 1.0F);
	}
	
	public ColorPickerPreference(Context context, String prefKey, int defaultValue, int backgroundColor, float alpha) {
		// Defaults to auto-selection off and advanced mode on.
		this(context, null, prefKey, defaultValue, false, true, backgroundColor, alpha);
	}

	public ColorPickerPreference(Context context, AttributeSet attrs,
			String prefKey, int defaultValue, final boolean autoSelection, final boolean advancedMode, int backgroundColor, float alpha) {
		super(context, attrs, prefKey, defaultValue);
		this.autoSelection = autoSelection;
		this.advancedMode = advancedMode;
		this.alpha = alpha;
		this.backgroundColor = backgroundColor;

		// new color : setValue(color), then persist and close once selected
		changedListener = new ColorPickerView.OnColorChangedListener() {
			@Override
			public void colorChanged(ColorPickerView colorPickerView,
					int color) {
				ColorPickerPreference.super.setValue(color);
				// Without auto-selection, only a color reported while the picker tracks its center
				// commits and closes; other changes stay pending.
				if(autoSelection || colorPickerView.isTrackingCenter()) {
					persistValue();
					// Dismissing triggers `onDismiss`, whose `setValue(value)` is then a no-op
					// because the value was just committed.
					getDialog().dismiss();
				}
			}
		};
		setTitle(PreferencesUtil.getI18nValue(prefKey));
		setDialogTitle(PreferencesUtil.getI18nValue(prefKey));
	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
		if (getDialog() instanceof AlertDialog) {
			Style.initDialog((AlertDialog) getDialog());
		}
	}

	@Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
       super.onPrepareDialogBuilder(builder);
       
       if(autoSelection) {
    	   // A null label with a null listener removes the button, leaving selection or back as
    	   // the only ways to close.
    	   builder.setNegativeButton(null, null);
    	   builder.setPositiveButton(null, null);
       }
    }
	
	@Override
	protected View createContent() {
		colorPickerView = new ColorPickerView(getContext(), changedListener,
				value, valueTmp, backgroundColor, alpha);
		// The view is always set to auto-selection; the `autoSelection` field only drives the
		// commit rule and the buttons above.
		colorPickerView.setAutoSelection(true);
		colorPickerView.setAdvancedMode(this.advancedMode);
		return colorPickerView;
	}
}
