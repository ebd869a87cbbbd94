/*
 * Preference for choosing a hue in a dialog that contains a `ColorPickerHueView`. The view is
 * built from the committed value, a background color and a bitmap resource id. When the positive
 * button is pressed, the view's progress is taken as the hue and passed through a listener that
 * sets the pending value and persists it. Title and dialog title both come from
 * `PreferencesUtil.getI18nValue(prefKey)`.
 */
package com.dorlavia.android.util.widget.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.dorlavia.android.util.Style;
import com.dorlavia.android.util.widget.colorpicker.ColorPickerHueView;

public class ColorPickerHuePreference extends AbstractDialogPreferenceInt {

	/**
	 * Resource id handed unchanged to the hue view.
	 */
	private final int ressourceBitmap;
	
	private ColorPickerHueView.OnHueChangedListener changedListener;
	private ColorPickerHueView colorPickerHueView;

	/**
	 * Used only as the argument to `getBackgroundColor`.
	 */
	private final SharedPreferences preferences;

	public ColorPickerHuePreference(Context context, String prefKey, int defaultValue, final SharedPreferences preferences, int ressourceBitmap) {
		super(context, null, prefKey, defaultValue);
		this.preferences = preferences;
		this.ressourceBitmap = ressourceBitmap;
		setTitle(PreferencesUtil.getI18nValue(prefKey));
		setDialogTitle(PreferencesUtil.getI18nValue(prefKey));
	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
		if (getDialog() instanceof AlertDialog) {
			// Styling needs the dialog instance, which exists only after `super.showDialog`.
			Style.initDialog((AlertDialog) getDialog());
		}
	}
	
	@Override
	protected View createContent() {

		// new hue : setValue(hue) + persist
		changedListener = new ColorPickerHueView.OnHueChangedListener() {
			@Override
			public void hueChanged(ColorPickerHueView colorPickerHueView, int hue) {
					// Sets the pending hue, and `persistValue` then commits it to `value` and to
					// storage in the same step.
					ColorPickerHuePreference.super.setValue(hue);
					persistValue();
			}
		};

		// Starts from the committed `value`, not the pending one.
		colorPickerHueView =  new ColorPickerHueView(getContext(), 
				value, getBackgroundColor(preferences), ressourceBitmap);
		return colorPickerHueView;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int w) {
		super.onClick(dialogInterface, w);
		switch (w) {
		case AlertDialog.BUTTON_POSITIVE:
			// `super.onClick` runs first; the positive close then also reaches
			// `onDialogClosed(true)`, which persists the same hue a second time.
			changedListener.hueChanged(colorPickerHueView, colorPickerHueView.getProgress());
			break;
		default:
			break;
		}
	}

	/**
	 * Returns white and ignores the preferences here; a subclass can override it to choose from
	 * the stored settings.
	 */
	public int getBackgroundColor(SharedPreferences preferences) {
		return Color.WHITE;
	}
}
