/*
 * Base class for a dialog preference that builds its dialog body as a vertical layout around
 * content supplied by a subclass. Each time the dialog builder is prepared, `createView` wraps a
 * fresh `createContent` result in a layout that is at least 300 dip wide. Closing the dialog with
 * the positive result is the only path here to `persistValue`. Instance state goes through the
 * subclass hooks: `createSaveState` wraps the superclass state, and on restore `isSupportedState`
 * decides whether `restoreSaveState` unwraps it before the superclass sees what remains.
 */
package com.dorlavia.android.util.widget.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorlavia.android.util.Style;
import com.dorlavia.android.util.graphics.GraphicsUtil;

public abstract class AbstractDialogPreference extends DialogPreference {

	public AbstractDialogPreference(Context context, String prefKey) {
		this(context, null, prefKey);
	}

	public AbstractDialogPreference(Context context, AttributeSet attrs,
			String prefKey) {
		super(context, attrs);
		// The key is assigned after the superclass constructor runs, so it replaces any key read
		// from the attributes.
		setKey(prefKey);
	}

	@Override
	protected abstract void onSetInitialValue(boolean restore, Object defaultValue);

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		// Runs on every dialog opening, so each dialog gets a newly built content view rather than
		// a reused one.
		builder.setView(createView());
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		Style.initPreference(view);
	}

	protected ViewGroup createView() {
		LinearLayout layout = Style.createLinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The minimum width is given as 300 dip and converted to pixels for the current context.
		layout.setMinimumWidth(GraphicsUtil.convertDipToPixel(getContext(), 300));
		layout.addView(createContent());
		return layout;
	}

	@Override
	protected void onDialogClosed(boolean dialogState) {
		// A negative or cancelled close persists nothing, so the stored value stays as it was.
		if (dialogState == true) {
			persistValue();
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		// The subclass must embed `superState` in what it returns, otherwise the superclass state
		// is lost on restore.
		return createSaveState(superState);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state != null) {
			// A state of another type is handed to the superclass unchanged, without calling
			// `restoreSaveState`.
			if(isSupportedState(state)) {
				state = restoreSaveState(state);
			}
		}

		super.onRestoreInstanceState(state);
	}

	/**
	 * Must return true only for the state type that `createSaveState` builds, since
	 * `restoreSaveState` relies on receiving that type.
	 */
	protected abstract boolean isSupportedState(Parcelable state);
	
	/**
	 * Additional code to include in onRestoreInstanceState. Will run before
	 * super method.
	 * 
	 * @param state
	 *            The saved state
	 * 
	 * @return Restored state
	 */
	protected abstract Parcelable restoreSaveState(Parcelable state);
	
	/**
	 * Must return a `Parcelable` that carries `superState`, so that `restoreSaveState` can return
	 * it later.
	 */
	protected abstract Parcelable createSaveState(final Parcelable superState);
	
	/**
	 * Called on a positive dialog close; must write the chosen value to storage.
	 */
	protected abstract void persistValue();

	/**
	 * Built anew for every dialog, and placed as the only child of the layout from `createView`.
	 */
	protected abstract View createContent();
}
