/*
 * Builds the compact option panel: a top row with the record button, plus a popup-menu button on
 * API level 11 and above, then the option widgets, one separator and plain centered result labels.
 * Result text gets a localized unit suffix, and the record button's icon switches between the
 * record and stop images as the acquisition callbacks arrive.
 */
package com.ixsavio.chronocomp.light.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavio.chronocomp.ChronocompApp;
import com.ixsavio.chronocomp.light.R;
import com.ixsavio.lib.i18n.I18n;
import com.dorlavia.android.util.app.PActivity;
import com.dorlavia.android.util.graphics.GraphicsUtil;
import com.dorlavia.android.util.resource.ApiLevelUtil;
import com.dorlavia.android.util.widget.PPopupMenuUtil;

public class CompactOptionView extends AbstractOptionView {
	
	private Button recButton;

	public CompactOptionView(Context context) {
		super(context);
	}

	/**
	 * Each helper appends to this vertical layout, so this order is the on-screen order from top
	 * to bottom.
	 */
	protected void init() {
		addButtons();
		addAmplitudeMeasure();
		addLiftAngle();
		addBeatRate();
		addAutoRateButton();
		addSeparator();
		addRateError();
		addBeatError();
		addAmplitude();
	}

	protected void addAmplitudeMeasure() {
		super.addAmplitudeMeasure();
		// Labels the checkbox inline once the base class has created it.
		amplitudeMeasureCheckBox.setText(I18n.get("label.amplitudeMeasure"));
	}

	protected void setRateErrorValue(String value) {
		// A non-empty value gets a space and the localized unit, so "12" becomes "12 " followed by
		// the label text; null and empty both clear the field. The beat error and amplitude
		// setters below follow the same rule.
		if (value != null && value.length() > 0) {
			super.setRateErrorValue(value + " " + I18n.get("label.rateError.min"));
		} else {
			super.setRateErrorValue("");
		}
	}
	
	protected void setBeatErrorValue(String value) {
		if (value != null && value.length() > 0) {
			super.setBeatErrorValue(value + " " + I18n.get("label.beatError.min"));
		} else {
			super.setBeatErrorValue("");
		}
	}
	
	protected void setAmplitudeValue(String value) {
		if (value != null && value.length() > 0) {
			super.setAmplitudeValue(value + " " + I18n.get("label.amplitude.min"));
		} else {
			super.setAmplitudeValue("");
		}
	}

	private void addButtons() {
		
		int buttonSize = GraphicsUtil.convertDipToPixel(this.getContext(), 32);
		// One 32 dip square params object is shared by the record and popup buttons.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
		LinearLayout recButtonLayout = new LinearLayout(this.getContext());
		recButtonLayout.addView(createRecButton(), layoutParams);
		
		// On API 11 and above the popup button sits on the left and the record button is pushed to
		// the right inside a full-width row; on older levels only the record button is added,
		// centered.
		if (ApiLevelUtil.API_LEVEL >= 11) {
			recButtonLayout.setGravity(Gravity.RIGHT);
			LinearLayout buttonsLayout = new LinearLayout(this.getContext());
			buttonsLayout.addView(createPopupButton(), layoutParams);
			buttonsLayout.addView(recButtonLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, buttonSize));
			addView(buttonsLayout);
		}
		else {
			recButtonLayout.setGravity(Gravity.CENTER);
			addView(recButtonLayout);
		}
	}

	private Button createRecButton() {
		recButton = new Button(this.getContext());
		recButton.setBackgroundResource(R.drawable.rec_menu);
		recButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This view changes the icon only in the acquisition callbacks below, not on the
				// tap itself.
				ChronocompApp.getChronocompContext(getContext()).startOrStopRecord();
			}
		});
		return recButton;
	}
	
	private Button createPopupButton() {
		final Button popupButton = new Button(this.getContext());
		popupButton.setId(1234);
		popupButton.setBackgroundResource(android.R.drawable.ic_dialog_dialer);
		popupButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Requires the hosting context to be a PActivity; the cast fails for any other
				// context.
				PPopupMenuUtil.show((PActivity) getContext(), popupButton);
			}
		});
		return popupButton;
	}

	@Override
	protected TextView addResultView() {
		TextView textView = new TextView(getContext());
		textView.setGravity(Gravity.CENTER);
		addView(textView);
		return textView;
	}

	@Override
	public void acquisitionStopped(STOP_CAUSE cause) {
		// Returns to the record image whenever acquisition ends, whatever the cause.
		recButton.setBackgroundResource(R.drawable.rec_menu);
	}

	@Override
	public void acquisitionStarted() {
		recButton.setBackgroundResource(R.drawable.stop_menu);
	}

}
