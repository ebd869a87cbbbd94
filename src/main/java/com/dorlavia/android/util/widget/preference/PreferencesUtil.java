/*
 * Builds Android preference widgets in code and applies the shared Style look to each row and
 * dialog it creates. Titles come from getI18nValue, which asks I18nBundle.getStructure first and
 * falls back to AndroidI18nBundle when that gives null or an empty string. Edit-text preferences
 * can require a minimum trimmed length before OK is enabled. That length is checked once when the
 * dialog opens and again on every text change. List preferences keep their summary in step with
 * the chosen entry, both when attached and on each change.
 */
package com.dorlavia.android.util.widget.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorlavia.android.util.AndroidI18nBundle;
import com.dorlavia.android.util.Style;
import com.dorlavia.util.i18n.I18nBundle;

public final class PreferencesUtil {

	/**
	 * The anonymous subclass restyles the category's view each time it is bound, after the
	 * platform has set it up.
	 */
	public static PreferenceCategory createPreferenceCategory(Context context) {
		PreferenceCategory preferenceCategory = new PreferenceCategory(context) {

			@Override
			protected void onBindView(View view) {
				super.onBindView(view);
				Style.initPreferenceCategory(view);
			}
		};
		return preferenceCategory;
	}

	/**
	 * The checkbox defaults to checked.
	 */
	public static CheckBoxPreference createCheckBoxPreference(Context context, String key) {
		return createCheckBoxPreference(context, key, true);
	}

	public static String getI18nValue(String key){
	       String title = I18nBundle.getStructure(key);
	        if (title == null || title.length() == 0) {
	        	title = AndroidI18nBundle.get(key);
	        }
	        return title;
	}
	
	public static CheckBoxPreference createCheckBoxPreference(Context context, String key, boolean defaultValue) {
		CheckBoxPreference checkBoxPreference = new CheckBoxPreference(context) {

			@Override
			protected void onBindView(View view) {
				// Style runs after super so it works on the views the platform has already bound.
				super.onBindView(view);
				Style.initPreference(view);

			}

		};

		initCheckBoxPreference(checkBoxPreference, key, defaultValue);

		return checkBoxPreference;
	}

	/**
	 * Lets an existing CheckBoxPreference be given the same key, translated title and default as
	 * the created ones; the key itself is the lookup key for the title.
	 */
	public static void initCheckBoxPreference(CheckBoxPreference checkBoxPreference, String key, boolean defaultValue) {
		checkBoxPreference.setKey(key);
        checkBoxPreference.setTitle(getI18nValue(key));
		checkBoxPreference.setDefaultValue(defaultValue);
	}

	/**
	 * A minimum of zero keeps OK always enabled and adds no text watcher.
	 */
	public static EditTextPreference createEditTextPreference(Context context, final String key, String defaultValue) {
		return createEditTextPreference(context, key, defaultValue, 0);
	}

	public static EditTextPreference createEditTextPreference(Context context, final String key,
			String defaultValue, final int minimumLengthToEnabledOkButton) {
		final EditTextPreference editTextPreference = new EditTextPreference(context) {

			@Override
			protected void onBindView(View view) {
				super.onBindView(view);
				Style.initPreference(view);
			}

			@Override
			protected void showDialog(Bundle state) {
				// The dialog exists only after super.showDialog, so styling and the first
				// OK-button check must follow it; the watcher below reacts only to later edits, so
				// this call sets the starting state.
				super.showDialog(state);
				if (getDialog() instanceof AlertDialog) {
					Style.initDialog((AlertDialog) getDialog());
					disabledOkButtonIfStringLengthIsTooShort((AlertDialog) getDialog(), getEditText().getText()
							.toString(), minimumLengthToEnabledOkButton);
				}
			}
		};

		// Dynamic control of OK button
		if (minimumLengthToEnabledOkButton > 0) {
			// The watcher is attached once to the preference's EditText and serves every dialog;
			// while no dialog is showing, getDialog is null and edits are skipped.
			EditText editText = editTextPreference.getEditText();
			editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (editTextPreference.getDialog() != null) {
						disabledOkButtonIfStringLengthIsTooShort((AlertDialog) editTextPreference.getDialog(), s
								.toString(), minimumLengthToEnabledOkButton);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

		}

		// The minimum width is in pixels.
		editTextPreference.getEditText().setMinimumWidth(600); // Set size preference
		editTextPreference.setKey(key);
        editTextPreference.setTitle(getI18nValue(key));
		editTextPreference.setDefaultValue(defaultValue);
		Style.initEditTextView(editTextPreference.getEditText());
		return editTextPreference;
	}

	/**
	 * Enables the positive button only when the trimmed text is at least the minimum long: for a
	 * minimum of 3, "  ab " trims to "ab" of length 2 and OK is disabled. A null dialog or a
	 * missing button leaves nothing to change.
	 */
	public static void disabledOkButtonIfStringLengthIsTooShort(AlertDialog alertDialog, String string,
			int minimumLengthToEnabledOkButton) {
		if (alertDialog != null) {
			Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			if (positive != null) {
				positive.setEnabled(string.trim().length() >= minimumLengthToEnabledOkButton);
			}
		}
	}

	/**
	 * The raw values become the stored entry values, and their translations become the shown
	 * entries, so both arrays share indexes.
	 */
	public static ListPreference createListPreference(Context context, String key, String defaultValue,
			String... values) {
		String[] entries = new String[values.length];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = getI18nValue(values[i]);
		}
		return createListPreference(context, key, defaultValue, values, entries);
	}

	public static ListPreference createListPreference(Context context, String key, String defaultValue,
			String[] values, String[] entries) {
		ListPreference listPreference = new ListPreference(context) {

			@Override
			protected void onBindView(View view) {
				super.onBindView(view);
				Style.initPreference(view);
			}

			@Override
			protected void showDialog(Bundle state) {
				super.showDialog(state);
				if (getDialog() instanceof AlertDialog) {
					Style.initDialog((AlertDialog) getDialog());
				}
			}

			@Override
			protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
				super.onAttachedToHierarchy(preferenceManager);
				// The summary shows the entry that matches the value held at attach time.
				setSummary(getEntry());
			}
		};

		listPreference.setKey(key);
        listPreference.setTitle(getI18nValue(key));
		listPreference.setEntries(entries);
		listPreference.setEntryValues(values);
		listPreference.setDefaultValue(defaultValue);
		listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				ListPreference listPreference = (ListPreference) preference;
				// The new value is mapped back to its shown entry by index: with values {"a","b"}
				// and entries {"A","B"}, "b" gives index 1 and the summary "B".
				int index = listPreference.findIndexOfValue((String) newValue);
				listPreference.setSummary(listPreference.getEntries()[index]);
				// Returning true lets the new value be stored.
				return true;
			}
		});
		return listPreference;
	}
}
