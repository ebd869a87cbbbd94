package com.dorlavia.android.util.widget.ringtone;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;

/**
 * Dialog to create ringtone mediaStore of user mobile
 */
public abstract class RingtoneDialog extends Dialog {

	/**
	 * Absolute path to sound file
	 */
	private final String pathToFile;
	/**
	 * Ringtone title
	 */
	private final String title;
	/**
	 * View pannel to set options
	 */
	private RingtoneView ringtoneView;

	/**
	 * Constructor 
	 * @param context the context 
	 * @param pathToFile the absolute path to ringtone file
	 * @param title the title of ringtone
	 */
	public RingtoneDialog(Context context, String pathToFile, String title) {
		super(context);
		// The title feature must be requested before any content is set, so it is done here,
		// before onCreate calls setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// While the dialog is shown, the volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.pathToFile = pathToFile;
		this.title = title;
		// This runs before subclass constructors finish, so overrides must return a value without
		// reading subclass fields.
		int backgroundDrawableResource = getBackgroundDrawableResource();
		if (backgroundDrawableResource != -1) {
			getWindow().setBackgroundDrawableResource(backgroundDrawableResource);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The anonymous subclass makes the view's close hook also dismiss this dialog.
		this.ringtoneView = new RingtoneView(getContext(), pathToFile, title) {
			@Override
			public void closeDialog() {
				super.closeDialog();
				RingtoneDialog.this.dismiss();
			}
		};
		setContentView(ringtoneView);
	}

	/**
	 * The resource of background
	 * @return the resource of background
	 */
	public int getBackgroundDrawableResource() {
		// -1 means keep the default window background.
		return -1;
	}

}
