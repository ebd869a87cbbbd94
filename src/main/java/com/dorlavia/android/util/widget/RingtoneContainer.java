/*
 * Starts with the ringtone URI given as a string, or with the device's default ringtone when that
 * string is null. The button's text is the ringtone title, or empty when there is none.
 * onRingtoneActivityResult stores the picked URI and updates the text. setEnabled tints the
 * speaker icon with a style colour, and setVisibility acts on the button alone.
 */
package com.dorlavia.android.util.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorlavia.android.util.AndroidI18nBundle;
import com.dorlavia.android.util.Style;

/**
 * Button that shows the ringtone title and opens the system ringtone picker. The host activity
 * must forward its result to onRingtoneActivityResult.
 */
public class RingtoneContainer extends LinearLayout {
	
	@SuppressWarnings("unused")
	private static final String TAG = RingtoneContainer.class.getSimpleName();

	private Button ringtoneButton;
	private Uri uri = null; 
	private Drawable drawable;
	private Context context;

	public RingtoneContainer(Context context, String uriRingtone, String buttonTextSize, String buttonTextColor, String buttonPressedTextColor) {
		super(context);

		this.context = context;
		
		Style.initLinearLayout(this);
		
		BorderLayout borderLayout = new BorderLayout(context);
		
		ringtoneButton = Style.createButton(this.context, buttonTextSize, buttonTextColor, buttonPressedTextColor);
		
		ringtoneButton.setGravity(Gravity.CENTER);
		
		ringtoneButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		ringtoneButton.setGravity(Gravity.CENTER);
		

		// mutate gives this view its own drawable, so the colour filter set in setEnabled does not
		// tint other users of the same system icon.
		drawable = this.context.getResources().getDrawable(android.R.drawable.ic_lock_silent_mode_off).mutate();
		ringtoneButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

		// The default ringtone URI can also be null, in which case the button starts without text.
		if (uriRingtone == null) {
			uri = RingtoneManager.getActualDefaultRingtoneUri(this.context, RingtoneManager.TYPE_RINGTONE);
		}
		else {
			uri = Uri.parse(uriRingtone);
		}

		
		if (uri != null) {
			setTitle(uri);
		}

		ringtoneButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The context must be an Activity, because the picker is started for a result with
				// request code 999. The current URI is preselected and TYPE_ALL lists every kind
				// of tone.
				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, AndroidI18nBundle.get("select.tone"));
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
				((Activity) context).startActivityForResult(intent, 999);
			}
		});
		
		borderLayout.setCenter(ringtoneButton);
		
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setOrientation(LinearLayout.VERTICAL);
		addView(borderLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * requestCode is not read here, so the host must pass only the picker's result. The method
	 * returns null unless the result is RESULT_OK. When it is OK, the picked URI is stored, even
	 * if null, and the button text is refreshed.
	 */
	public Uri onRingtoneActivityResult(int requestCode, int resultCode, Intent intent) {
		Uri _uri = null;
		if (resultCode == Activity.RESULT_OK) {
			uri = (Uri) intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			setTitle(uri);	
			if (uri != null) {
				_uri = uri;
			}
			else {
				// A null pick (the silent choice) comes back as Uri.EMPTY, so callers can tell it
				// apart from a cancelled picker, which returns null.
				_uri = Uri.EMPTY;
			}
		}
		return _uri;
	}
	
	private void setTitle(Uri uri) {
		if (uri != null) {
			// A URI that no ringtone resolves to leaves the button with empty text.
			Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
			if (ringtone != null) {
				ringtoneButton.setText(ringtone.getTitle(context));
			}
			else {
				ringtoneButton.setText("");
			}
		}
		else {
			ringtoneButton.setText("");
		}
	}
		
	public void setEnabled(boolean enabled) {
		if (enabled) {
			// The enabled and disabled states use the button text and pressed-text style colours,
			// applied with MULTIPLY.
			drawable.setColorFilter(Style.getColor("style.button.text.color"), PorterDuff.Mode.MULTIPLY);
		}
		else {
			drawable.setColorFilter(Style.getColor("style.button.pressed.text.color"), PorterDuff.Mode.MULTIPLY);
		}
		ringtoneButton.setEnabled(enabled);
	}
	
	@Override
	public void setVisibility(int visibility) {
		// Only the button's visibility changes; the container and its layout keep their own
		// visibility.
		ringtoneButton.setVisibility(visibility);
	}

	public Button getRingtoneButton() {
		return ringtoneButton;
	}
}
