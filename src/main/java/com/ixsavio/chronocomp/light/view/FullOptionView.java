/*
 * Builds the full option panel, where each option and result widget sits under a bold 18sp
 * localized heading and separators divide the groups, with one more at the top and one at the
 * bottom. Result fields are bold centered EditText views made non-editable, and acquisition events
 * change nothing here.
 */
package com.ixsavio.chronocomp.light.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsavio.lib.i18n.I18n;
import com.dorlavia.android.util.widget.WidgetUtil;

public class FullOptionView extends AbstractOptionView {
	
	public FullOptionView(Context context) {
		super(context);
	}

	protected void init() {
		addSeparator();
		addAmplitudeMeasure();
		addLiftAngle();
		addSeparator();
		addBeatRate();
		addAutoRateButton();
		addSeparator();
		addRateError();
		addBeatError();
		addAmplitude();
		addSeparator();
	}

	/**
	 * Each override adds its heading before calling the base helper, so the heading lands directly
	 * above its widget.
	 */
	protected void addAmplitudeMeasure() {
		addTextView(I18n.get("label.amplitudeMeasure"));
		super.addAmplitudeMeasure();
	}
	
	protected void addLiftAngle() {
		addTextView(I18n.get("label.liftAngle"));
		super.addLiftAngle();
	}
	
	protected void addBeatRate() {
		addTextView(I18n.get("label.beatRate"));
		super.addBeatRate();
	}
	
	/**
	 * The result helpers are final, so no further subclass can change the heading-then-field
	 * order.
	 */
	protected final void addRateError() {
		addTextView(I18n.get("label.rateError"));
		super.addRateError();
	}
	
	protected final void addBeatError() {
		addTextView(I18n.get("label.beatError"));
		super.addBeatError();
	}
	
	protected final void addAmplitude() {
		addTextView(I18n.get("label.amplitude"));
		super.addAmplitude();
	}
	
	private void addTextView(String labelText) {
		TextView textView = new TextView(getContext());
		textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
		textView.setGravity(Gravity.CENTER);
		textView.setText(labelText);
		addView(textView);
	}

	@Override
	protected TextView addResultView() {
		// An EditText can be returned where a TextView is expected because EditText extends
		// TextView.
		EditText editText = new EditText(getContext());
		editText.setGravity(Gravity.CENTER);
		editText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
		WidgetUtil.setNotEditableEditTextView(editText);
		addView(editText);
		return editText;
	}

	@Override
	public void acquisitionStopped(STOP_CAUSE cause) {
	}

	@Override
	public void acquisitionStarted() {
	}

	public void runOnUiThread(Runnable action) {
	}

}
