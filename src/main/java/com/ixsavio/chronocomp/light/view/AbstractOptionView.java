/*
 * Builds a vertical side panel of measurement options and results, which each subclass lays out in
 * init() using the protected add* helpers; those helpers create widgets into the shared fields.
 * Option widgets write the user's choices straight into static UISettings fields: the amplitude
 * flag, and the lift angle and beat rate together with their indexes. updateUI reads the current
 * measure from ChronocompApp.MEASURES and writes formatted text into the three result views. The
 * panel registers itself as an acquisition listener when constructed, and enableUI and the demo
 * setters expect init() to have created the widgets they touch.
 */
package com.ixsavio.chronocomp.light.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavio.chronocomp.AcquisitionListener;
import com.ixsavio.chronocomp.ChronocompApp;
import com.ixsavio.chronocomp.common.ent.POSITION;
import com.ixsavio.chronocomp.ent.Config;
import com.ixsavio.chronocomp.ent.Measures;
import com.ixsavio.chronocomp.lib.util.MeasuresFormatter;
import com.ixsavio.chronocomp.view.BeatRateAutoDialog;
import com.ixsavio.chronocomp.view.Messager;
import com.ixsavio.chronocomp.view.UIConstants;
import com.ixsavio.chronocomp.view.UISettings;
import com.ixsavio.chronocomp.view.util.ArraySpinner;
import com.ixsavio.lib.i18n.I18n;
import com.dorlavia.android.util.graphics.GraphicsUtil;
import com.dorlavia.android.util.widget.WidgetUtil;

public abstract class AbstractOptionView extends LinearLayout implements AcquisitionListener {
	
	protected CheckBox amplitudeMeasureCheckBox;
	protected ArraySpinner<Integer> liftAngleSpinner;
	protected Button buttonAuto;
	protected ArraySpinner<Integer> beatRateSpinner;
	protected TextView rateErrorEditText;
	protected TextView beatErrorEditText;
	protected TextView amplituteEditText;
	
	/**
	 * Registers with the app context before init() builds any widgets, so listener callbacks are
	 * routed here from construction on. Because init() runs inside this super constructor, any
	 * subclass field it assigns must not have a field initializer, since that initializer runs
	 * afterwards and would overwrite the value.
	 */
	public AbstractOptionView(Context context) {
		super(context);
		ChronocompApp.getChronocompContext(context).addListener(this);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setPadding(0, 0, UIConstants.DEFAULT_PADDING, 0);
		init();
	}

	protected abstract void init();

	/**
	 * A separator is a blank row of DEFAULT_PADDING height, a 2 dip line, then another blank row.
	 */
	protected void addSeparator() {
		this.addSpaceView();
		this.addLine();
		this.addSpaceView();
	}

	private void addSpaceView() {
		TextView spaceView = new TextView(this.getContext());
		addView(spaceView);
		// The layout params exist only once addView has attached the view, so the height is set on
		// that object afterwards.
		LinearLayout.LayoutParams lp = (LayoutParams) spaceView.getLayoutParams();
		lp.height = UIConstants.DEFAULT_PADDING;
	}

	private void addLine() {
		TextView lineView = new TextView(this.getContext());
		// The gradient runs transparent, DEFAULT_COLOR, transparent, so the line fades out toward
		// both ends.
		lineView.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] { 0, UIConstants.DEFAULT_COLOR, 0 }));
		addView(lineView);
		LinearLayout.LayoutParams lp = (LayoutParams) lineView.getLayoutParams();
		lp.height = GraphicsUtil.convertDipToPixel(this.getContext(), 2);
	}

	protected void addAmplitudeMeasure() {
		amplitudeMeasureCheckBox = new CheckBox(this.getContext());
		amplitudeMeasureCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Every toggle goes straight to the shared static setting; this view keeps no
				// copy.
				UISettings.amplitudeMeasureSelected = isChecked;
			}
		});
		// Restores the saved state; since the listener is already attached, a change of state
		// writes the value back to UISettings.
		amplitudeMeasureCheckBox.setChecked(UISettings.amplitudeMeasureSelected);
		addView(WidgetUtil.getHorizontalCenteredView(amplitudeMeasureCheckBox));
	}

	protected void addLiftAngle() {
		liftAngleSpinner = new ArraySpinner<Integer>(this.getContext());
		liftAngleSpinner.setGravityContent(Gravity.CENTER);
		liftAngleSpinner.addAll(Config.getLiftAngles());
		liftAngleSpinner.setSelection(32, true);
		liftAngleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Both the position and the item are stored, so other code can use either the
				// index into Config.getLiftAngles() or the angle itself.
				UISettings.liftAngleIndex = position;
				UISettings.liftAngle = (Integer) liftAngleSpinner.getSelectedItem();
			}

			public void onNothingSelected(AdapterView<?> parent) {}
		});
		addView(liftAngleSpinner);
	}

	protected void addBeatRate() {
		beatRateSpinner = new ArraySpinner<Integer>(this.getContext());
		beatRateSpinner.setGravityContent(Gravity.CENTER);
		beatRateSpinner.addAll(Config.getBeatRates());
		beatRateSpinner.setSelection(13);
		beatRateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Same as the lift angle listener: the index and value of the chosen beat rate go
				// to UISettings.
				UISettings.beatRateIndex = position;
				UISettings.beatRate = (Integer) beatRateSpinner.getSelectedItem();
			}

			public void onNothingSelected(AdapterView<?> parent) {}
		});
		addView(beatRateSpinner);
	}

	protected void addAutoRateButton() {
		buttonAuto = new Button(this.getContext());
		buttonAuto.setGravity(Gravity.CENTER);
		buttonAuto.setText(I18n.get("button.auto"));
		buttonAuto.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				new BeatRateAutoDialog(getContext()) {

					@Override
					public void onRateChange(int newRate) {
						// Finds the rate's index in Config.BEATS_PER_HOUR and selects that index
						// in the spinner, which relies on the items from Config.getBeatRates()
						// being in the same order. A rate that is not in the array leaves the
						// selection unchanged.
						int[] bphs = Config.BEATS_PER_HOUR;
						for (int i = 0; i < bphs.length; i++) {
							if (newRate == bphs[i]) {
								beatRateSpinner.setSelection(i);
								break;
							}
						}
					}
				}.show();
			}
		});
		addView(buttonAuto);
	}

	/**
	 * Each subclass chooses the widget type and placement of a result field; the three helpers
	 * below store whatever it returns.
	 */
	protected abstract TextView addResultView();
	
	protected void addRateError() {
		rateErrorEditText = addResultView();
	}

	protected void addBeatError() {
		beatErrorEditText = addResultView();
	}

	protected void addAmplitude() {
		amplituteEditText = addResultView();
	}

	/**
	 * Only the single displayed position is handled, and any other position is ignored. A non-null
	 * measure also drives the status message: null when TAC detection quality is good, otherwise
	 * the amplitude error.
	 */
	public void updateUI(POSITION position, boolean transmission) {
		if (position == RootView.SINGLE_POSITION) {
			boolean syncOnTac = UISettings.syncOnTaSelected;
			Measures measures = ChronocompApp.MEASURES;
			Measures.Measure measure = measures.getMeasure(position);
			if (measure != null) {
				Messager messager = ChronocompApp.getMessager(getContext());
				if (messager != null) {
					messager.showMessage(measure.isTACDetectQualityGood() ? null : ChronocompApp.AMPLITUDE_ERROR);
				}
			}
			// Passed to the formatters as the fallback for a missing measure; the compact subclass
			// turns empty text into a blank field.
			String retValIfNull = "";
			setRateErrorValue(MeasuresFormatter.getRateError(measure, syncOnTac, retValIfNull));
			setBeatErrorValue(MeasuresFormatter.getBeatError(measure, syncOnTac, retValIfNull));
			setAmplitudeValue(MeasuresFormatter.getAmplitude(measure,retValIfNull));
		}
	}

	public void runOnUiThread(Runnable action) {
	}

	public void acquisitionStopped(STOP_CAUSE cause) {
	}

	public void acquisitionStarted() {
	}
	
	protected void setRateErrorValue(String text) {
		rateErrorEditText.setText(text);
	}
	
	protected void setBeatErrorValue(String text) {
		beatErrorEditText.setText(text);
	}
	
	protected void setAmplitudeValue(String text) {
		amplituteEditText.setText(text);
	}

	/**
	 * Only the input widgets are toggled and the result views are left as they are; init() must
	 * have created all four of these.
	 */
	public void enableUI(boolean enable) {
		amplitudeMeasureCheckBox.setEnabled(enable);
		liftAngleSpinner.setEnabled(enable);
		beatRateSpinner.setEnabled(enable);
		buttonAuto.setEnabled(enable);
	}

	public void setDemoAmplitude(boolean value) {
		// Goes through the checkbox, so if the state changes its listener also stores the value in
		// UISettings.
		amplitudeMeasureCheckBox.setChecked(value);
	}

	public void updateDemoLiftAngle(POSITION position, Double liftAngle) {
		if (liftAngle != null) {
			// The index is the angle minus 20, so a lift angle of 52.0 selects index 32;
			// intValue() drops any fraction.
			liftAngleSpinner.setSelection(liftAngle.intValue() - 20, true);
		}
	}

	public void updateDemoBeatsPerHour(POSITION position, Double bph) {
		if (bph != null) {
			int intBph = bph.intValue();
			int[] bphArray = Config.BEATS_PER_HOUR;
			int cpt = 0;
			// Scans the whole array without stopping, so if a value appears twice the last index
			// wins, and an unknown rate leaves the selection as it was. As in the auto-rate
			// dialog, the array index is used as the spinner position.
			for (int bphValue : bphArray) {
				if (bphValue == intBph) {
					beatRateSpinner.setSelection(cpt);
				}
				cpt++;
			}
		}
	}
}
