/*
 * Carries one int through a Preference's saved instance state. writeToParcel appends it after the
 * parent's state, and the Parcel constructor reads it back in that same order, so the two must
 * stay matched.
 */
package com.dorlavia.android.util.widget.preference;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

public class SavedStateInt extends Preference.BaseSavedState {
	public static final Parcelable.Creator<SavedStateInt> CREATOR = new Parcelable.Creator<SavedStateInt>() {
		@Override
		public SavedStateInt createFromParcel(Parcel in) {
			return new SavedStateInt(in);
		}

		@Override
		public SavedStateInt[] newArray(int size) {
			return new SavedStateInt[size];
		}
	};

	public SavedStateInt(Parcel source) {
		super(source);
		value = source.readInt();
	}

	public SavedStateInt(Parcelable superState) {
		super(superState);
	}

	int value;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(value);
	}
}
