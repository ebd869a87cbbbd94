/*
 * Wraps one styled, centred checkbox in a full-width container whose enabled state follows the
 * checkbox: the container is enabled only while the box is both checked and enabled.
 */
package com.dorlavia.android.util.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dorlavia.android.util.Style;

public class CheckBoxContainer extends LinearLayout {

	private final CheckBox checkBox;

	/**
	 * @param fontSizeKey
	 *            <code>Style</code> fontSize key
	 * @param colorKey
	 * @param pressedColorKey
	 */
	public CheckBoxContainer(Context context, String fontSizeKey, String colorKey, String pressedColorKey) {
		super(context);
		Style.initLinearLayout(this, true);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		this.checkBox = new CheckBox(context) {
			@Override
			public void setEnabled(boolean enabled) {
				super.setEnabled(enabled);
				// Disabling the box disables the container, while enabling it re-enables the
				// container only when checked. A LinearLayout's setEnabled does not reach its
				// children, so the checkbox stays usable.
				CheckBoxContainer.this.setEnabled(enabled && isChecked());
			}

			@Override
			public void setChecked(boolean checked) {
				super.setChecked(checked);
				CheckBoxContainer.this.setEnabled(checked && isEnabled());
			}
		};
		Style.initCheckBox(checkBox, fontSizeKey, colorKey, pressedColorKey);
		checkBox.setGravity(Gravity.CENTER);
		checkBox.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(checkBox);

	}

	/**
	 * @return the checkBox
	 */
	public CheckBox getCheckBox() {
		return checkBox;
	}

}
