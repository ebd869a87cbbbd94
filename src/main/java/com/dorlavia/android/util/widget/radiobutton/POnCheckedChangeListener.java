/*
 * Callback that receives the view id of the newly checked button.
 */
package com.dorlavia.android.util.widget.radiobutton;

public interface POnCheckedChangeListener {
	 void onCheckedChanged(int idRadioButton);
}
