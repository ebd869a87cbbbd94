/*
 * Keeps a set of RadioButtons mutually exclusive without a shared RadioGroup. Each button gets a
 * listener that, when the button becomes checked, unchecks the others and reports its view id to
 * the optional POnCheckedChangeListener. Unchecking fires the same listener with false, which it
 * ignores.
 */
package com.dorlavia.android.util.widget.radiobutton;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

public class PRadioButtonGroup {
	private final List<RadioButton> listRadioButton = new ArrayList<RadioButton>();
	private POnCheckedChangeListener onCheckedChangeListener;

	public void addRadioButton(RadioButton radioButton) {

		if (listRadioButton != null && radioButton != null) {
			listRadioButton.add(radioButton);
			radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonview, boolean isChecked) {
					if (isChecked && buttonview != null) {
						unCheckAll(buttonview);
						if (onCheckedChangeListener != null) {
							onCheckedChangeListener.onCheckedChanged(buttonview.getId());
						}
					}
				}
			});
			// Each added button is checked at once, so the last one added ends up selected, and a
			// listener that is already set is notified.
			radioButton.setChecked(true);
		}
	}

	/**
	 * An id that matches no button leaves every button unchecked.
	 */
	public void check(int idRadioButton) {
		if (listRadioButton != null) {
			for (RadioButton radioButton: listRadioButton) {
				if (radioButton.getId() == idRadioButton) {
					radioButton.setChecked(true);
				}
				else {
					radioButton.setChecked(false);
				}
			}
		}
	}

	protected void unCheckAll(CompoundButton currentButton) {
		if (listRadioButton != null) {
			for (RadioButton radioButton: listRadioButton) {
				if (currentButton == null || (currentButton != null && !radioButton.equals(currentButton))) {
					radioButton.setChecked(false);
				}
			}
		}
	}

	public void setPOnCheckedChangeListener(POnCheckedChangeListener onCheckedChangeListener) {
		this.onCheckedChangeListener = onCheckedChangeListener;
	}
}
