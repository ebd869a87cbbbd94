/*
 * Adds an int value with two copies to the dialog preference base: `value` is the committed value
 * and `valueTmp` is the pending value shown while editing. `setValue` changes only the pending
 * value. `persistValue` copies it into `value` and writes it to storage. `onDismiss` resets the
 * pending value to the committed one, so edits that were never persisted are dropped when the
 * dialog goes away. Saved instance state carries the pending value, so an edit in progress
 * survives a restore.
 */
package com.dorlavia.android.util.widget.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcelable;
import android.util.AttributeSet;

public abstract class AbstractDialogPreferenceInt extends AbstractDialogPreference {
	
	/**
	 * Used as the fallback when nothing has been persisted under the key yet.
	 */
	protected int defaultValue;
	
	protected int value;
	/**
	 * Starts at 0, so a first `setValue(0)` changes nothing and sends no notification.
	 */
	protected int valueTmp;
	

	public AbstractDialogPreferenceInt(Context context, String prefKey, int defaultValue) {
		this(context, null, prefKey, defaultValue);
	}

	public AbstractDialogPreferenceInt(Context context, AttributeSet attrs,
			String prefKey, int defaultValue) {
		super(context, attrs, prefKey);
		this.defaultValue = defaultValue;
		setDefaultValue(defaultValue);
	}

	@Override
	protected void persistValue() {
		value = valueTmp;
		persistInt(value);
	}

	@Override
	protected Parcelable createSaveState(Parcelable superState) {
		final SavedStateInt myState = new SavedStateInt(superState);
		// Stores the pending value, not the committed one, so an unfinished edit is restored.
		myState.value = valueTmp;
		return myState;
	}
	
	@Override
	protected boolean isSupportedState(Parcelable state) {
		return (state instanceof SavedStateInt);
	}

	@Override
	protected Parcelable restoreSaveState(Parcelable state) {
		final SavedStateInt myState = (SavedStateInt) state;
		setValue(myState.value);
		return myState.getSuperState();
	}
	

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

		if(restoreValue) {
			// Uses the constructor's default instead of the parameter, which comes from the same
			// int passed to `setDefaultValue`.
			this.value = getPersistedInt(this.defaultValue);
		} else {
			// The cast holds because `setDefaultValue` received an autoboxed int in the
			// constructor.
			this.value =  (Integer) defaultValue;
		}
		setValue(value);
	}

	/**
	 * Set value.
	 * 
	 * @param value
	 * 			The value  of the dialog preference
	 */
	public void setValue(int value) {
		// An equal value skips both notifications, which avoids redundant dependency and UI
		// refreshes.
		if (this.valueTmp != value) {
			this.valueTmp = value;
			notifyDependencyChange(shouldDisableDependents());
			notifyChanged();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		super.onDismiss(dialogInterface);
		// After a persist, `value` equals `valueTmp` and this does nothing; otherwise it reverts
		// the unsaved edit.
		setValue(value);
	}
}
