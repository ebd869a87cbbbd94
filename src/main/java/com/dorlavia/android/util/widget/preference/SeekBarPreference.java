/*
 * Integer preference edited with a SeekBar in a dialog, with an optional row showing minimum,
 * current value and maximum. The bar runs from 0 to max - min, and getProgressValue and
 * getRealValue shift by min to move between progress and value. Each progress change goes through
 * setValue, which refreshes the summary and the centre label.
 */
package com.dorlavia.android.util.widget.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorlavia.android.util.Style;
import com.dorlavia.android.util.widget.BorderLayout;

public class SeekBarPreference extends AbstractDialogPreferenceInt implements SeekBar.OnSeekBarChangeListener {

	protected int max;
	protected int min;
	protected boolean showLabel;

	protected TextView centerTextView;

	/**
	 * Range 0 to 10 with default 5, and the label row shown.
	 */
	public SeekBarPreference(Context context, String key) {
		this(context, key, 0, 10, 5);
	}

	public SeekBarPreference(Context context, String key, int min, int max, int defaultValue) {
		this(context, key, min, max, defaultValue, true);
	}

	public SeekBarPreference(Context context, String key, int min, int max, int defaultValue, boolean showLabel) {
		super(context, null, key, defaultValue);
		this.max = max;
		this.min = min;
		this.showLabel = showLabel;
	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
		if (getDialog() instanceof AlertDialog) {
			Style.initDialog((AlertDialog) getDialog());
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		Style.initPreference(view);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		// Passing null removes the negative button from the dialog.
		builder.setNegativeButton(null, null);
	}

	@Override
	protected SeekBar createContent() {
		SeekBar seekBar = new SeekBar(getContext());
		// For min 2 and max 10 the bar's maximum is 8, and a value of 5 starts at progress 3.
		seekBar.setMax(getProgressValue(max));
		seekBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		seekBar.setProgress(getProgressValue(valueTmp));
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setPadding(20, 20, 20, 20);
		return seekBar;
	}

	@Override
	protected ViewGroup createView() {
		ViewGroup top = super.createView();
		if (showLabel == true) {
			BorderLayout labelLayout = new BorderLayout(getContext());
			labelLayout.setPadding(20, 0, 20, 20);
			TextView leftTextView = Style.createTextView(getContext());
			setLeftText(leftTextView);
			labelLayout.setLeft(leftTextView);
			// Kept in a field so setValue can update it while the dialog is open; it stays null
			// until a label row is built.
			centerTextView = Style.createTextView(getContext());
			centerTextView.setGravity(Gravity.CENTER);
			setCenterText(centerTextView);
			labelLayout.setCenter(centerTextView);
			TextView rightTextView = Style.createTextView(getContext());
			rightTextView.setText(String.valueOf(max));
			labelLayout.setRight(rightTextView);
			setRightText(rightTextView);
			top.addView(labelLayout);
		}

		return top;
	}

	protected void setLeftText(TextView textView) {
		textView.setText(String.valueOf(min));
	}

	protected void setCenterText(TextView textView) {
		textView.setText(String.valueOf(valueTmp));
	}

	protected void setRightText(TextView textView) {
		textView.setText(String.valueOf(max));
	}

	protected void refreshSummary() {
		setSummary(String.valueOf(valueTmp));
	}

	/**
	 * Inverse of getProgressValue: progress 3 with min 2 gives 5.
	 */
	protected int getRealValue(int valueProgress) {
		return min + valueProgress;
	}

	protected int getProgressValue(int value) {
		return value - min;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int newProgress, boolean fromUser) {
		// fromUser is ignored, so progress set from code also updates the value.
		setValue(getRealValue(newProgress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void setValue(int value) {
		super.setValue(value);
		refreshSummary();
		if (showLabel == true) {
			// centerTextView is null before the label row is first built, or when no label is
			// shown.
			if (centerTextView != null) {
				setCenterText(centerTextView);
			}
		}
	}
}
