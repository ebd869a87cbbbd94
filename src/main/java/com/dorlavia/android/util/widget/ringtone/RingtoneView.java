package com.dorlavia.android.util.widget.ringtone;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlavia.android.util.AndroidI18nBundle;
import com.dorlavia.android.util.Style;
import com.dorlavia.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * View to display option of ringtone edition
 */
public class RingtoneView extends LinearLayout {

	/**
	 * ContentValues to set ringtone
	 */
	private ContentValues values;
	/**
	 * File to ringtone to copy
	 */
	private File filePathToFile;
	/**
	 * File of ringtone call
	 */
	private File fileCall;
	/**
	 * File of ringtone alarm
	 */
	private File fileAlarm;
	/**
	 * File of ringtone notification
	 */
	private File fileNotification;
	/**
	 * True if call is checked
	 */
	private CheckBox checkBoxCall;
	/**
	 * True if alarm is checked
	 */
	private CheckBox checkBoxAlarm;
	/**
	 * True if notification is checked
	 */
	private CheckBox checkBoxNotification;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the context
	 * @param pathToFile
	 *            the absolute path to file ring
	 * @param title
	 *            the title of ring tone
	 */
	public RingtoneView(Context context, final String pathToFile, final String title) {
		super(context);
		setOrientation(VERTICAL);

		TextView textViewTextInfo = new TextView(getContext());
		textViewTextInfo.setPadding(20, 20, 20, 20);
		textViewTextInfo.setGravity(Gravity.CENTER);
		textViewTextInfo.setText(AndroidI18nBundle.get("text.info.ringtone"));
		textViewTextInfo.setTextColor(Color.WHITE);
		Style.setTextSizeInDip(textViewTextInfo, 20);
		addView(textViewTextInfo);

		checkBoxCall = createCheckBox(AndroidI18nBundle.get("call"));
		checkBoxAlarm = createCheckBox(AndroidI18nBundle.get("alarm"));
		checkBoxNotification = createCheckBox(AndroidI18nBundle.get("notification"));

		// Fixed paths use the title as the file name, so "Bell" gives
		// /sdcard/media/audio/ringtones/Bell.wave; the reset button deletes these same files.
		fileCall = new File(File.separator + "sdcard" + File.separator + "media" + File.separator + "audio" + File.separator + "ringtones" + File.separator + title + ".wave"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		fileAlarm = new File(File.separator + "sdcard" + File.separator + "media" + File.separator + "audio" + File.separator + "alarms" + File.separator + title + ".wave"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		fileNotification = new File(File.separator + "sdcard" + File.separator + "media" + File.separator + "audio" + File.separator + "notifications" + File.separator + title + ".wave"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

		LinearLayout layoutButton = Style.createLinearLayout(context);
		layoutButton.setPadding(0, 20, 0, 20);
		layoutButton.setOrientation(HORIZONTAL);
		layoutButton.setGravity(Gravity.CENTER);
		Button buttonReset = Style.createButton(context);
		buttonReset.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				resetRingtone(RingtoneManager.TYPE_RINGTONE, fileCall, title);
				resetRingtone(RingtoneManager.TYPE_ALARM, fileAlarm, title);
				resetRingtone(RingtoneManager.TYPE_NOTIFICATION, fileNotification, title);
				// This hook does nothing here; RingtoneDialog overrides it to dismiss itself.
				closeDialog();
			}

		});

		buttonReset.setText(AndroidI18nBundle.get("ringtone.reset"));
		Button buttonOk = Style.createButton(context);
		buttonOk.setText(AndroidI18nBundle.get("ringtone.ok"));
		buttonOk.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				filePathToFile = new File(pathToFile);
				// Values is rebuilt on every click and read by setRingtone through the field, so
				// it must be filled before setRingtone runs.
				values = new ContentValues();
				values.put(MediaStore.MediaColumns.TITLE, title); // Le titre de
																	// la
																	// sonnerie
				values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/wav"); // Type //$NON-NLS-1$
																				// MIME
																				// de
																				// la
																				// sonnerie
				values.put(MediaStore.Audio.Media.ARTIST, "Dorlavia"); // L'artiste //$NON-NLS-1$
																		// de
																		// la
																		// sonnerie

				if ((filePathToFile != null) && filePathToFile.exists()) {
					// Values is shared by all three branches, so each one resets DATA, SIZE and
					// all four type flags; leaving a flag out would carry over the previous type's
					// value when several boxes are checked.
					if (checkBoxCall.isChecked()) {
						values.put(MediaStore.MediaColumns.DATA, fileCall.getAbsolutePath());
						values.put(MediaStore.MediaColumns.SIZE, fileCall.length());
						values.put(MediaStore.Audio.Media.IS_RINGTONE, true); // Spécifie
																				// qu'il
																				// s'agit
																				// d'une
																				// sonnerie
						values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false); // Pas
																					// une
																					// notification
						values.put(MediaStore.Audio.Media.IS_ALARM, false); // Pas
																			// d'une
																			// alarme
						values.put(MediaStore.Audio.Media.IS_MUSIC, false); // Pas
																			// une
																			// musique
						setRingtone(filePathToFile, fileCall, RingtoneManager.TYPE_RINGTONE, title);
					}
					if (checkBoxAlarm.isChecked()) {
						values.put(MediaStore.MediaColumns.DATA, fileAlarm.getAbsolutePath());
						values.put(MediaStore.MediaColumns.SIZE, fileAlarm.length());
						values.put(MediaStore.Audio.Media.IS_ALARM, true); // //
																			// E'une
																			// alarme
						values.put(MediaStore.Audio.Media.IS_RINGTONE, false); // //
																				// Pas
																				// une
																				// sonnerie
						values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false); // Pas
																					// une
																					// notification
						values.put(MediaStore.Audio.Media.IS_MUSIC, false); // Pas
																			// une
																			// musique
						setRingtone(filePathToFile, fileAlarm, RingtoneManager.TYPE_ALARM, title);
					}
					if (checkBoxNotification.isChecked()) {
						values.put(MediaStore.MediaColumns.DATA, fileNotification.getAbsolutePath());
						values.put(MediaStore.MediaColumns.SIZE, fileNotification.length());
						values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true); // //
																					// E'une
																					// notification
						values.put(MediaStore.Audio.Media.IS_RINGTONE, false); // //
																				// Pas
																				// une
																				// sonnerie
						values.put(MediaStore.Audio.Media.IS_ALARM, false); // Pas
																			// d'une
																			// alarme
						values.put(MediaStore.Audio.Media.IS_MUSIC, false); // Pas
																			// une
																			// musique
						setRingtone(filePathToFile, fileNotification, RingtoneManager.TYPE_NOTIFICATION, title);
					}
				}
				// The dialog closes even when the source file is missing and nothing was applied.
				closeDialog();
			}
		});
		layoutButton.addView(buttonReset);
		layoutButton.addView(buttonOk);
		addView(layoutButton);
		Style.initLinearLayout(this);
	}

	/**
	 * Reset a ringtone
	 * 
	 * @param type
	 *            the type of ringtone to the call
	 * @param fileToDelete
	 *            the file to delete
	 * @param title
	 *            the title of ringtone
	 */
	private void resetRingtone(int type, File fileToDelete, String title) {
		if (fileToDelete != null) {
			// Rows are matched by title only, so every row with this title under that volume is
			// removed, whatever its path.
			getContext().getContentResolver().delete(MediaStore.Audio.Media.getContentUriForPath(fileToDelete.getAbsolutePath()), MediaStore.MediaColumns.TITLE + "=?", new String[] {title}); //$NON-NLS-1$
			try {
				// A database error while restoring the system default is only printed; the file is
				// still deleted.
				RingtoneManager.setActualDefaultRingtoneUri(getContext(), type, RingtoneManager.getDefaultUri(type));
			} catch (SQLiteException ignore) {
				ignore.printStackTrace();
			}
			fileToDelete.delete();
		}
	}

	/**
	 * Action when dialog is about to close
	 */
	public void closeDialog() {
	}

	/**
	 * Add a new ringtone
	 * 
	 * @param src
	 *            the source of ringtone to the call
	 * @param dest
	 *            the destination of ringtone to the call
	 * @param type
	 * @param title
	 */
	private void setRingtone(File src, File dest, int type, String title) {
		// Copy errors are logged, and no row is inserted when the copy is missing or incomplete.
		copyRingtones(src, dest);
		if (!dest.exists() || dest.length() != src.length()) {
			return;
		}
		values.put(MediaStore.MediaColumns.SIZE, dest.length());
		// The old row with the same title and path is removed first, so the insert below doesn't
		// add a second entry for the file.
		getContext().getContentResolver().delete(MediaStore.Audio.Media.getContentUriForPath(dest.getAbsolutePath()), MediaStore.MediaColumns.TITLE + "=? and " + MediaStore.MediaColumns.DATA + "=?", new String[] {title, dest.getAbsolutePath()}); //$NON-NLS-1$ //$NON-NLS-2$
		Uri newUri = getContext().getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(dest.getAbsolutePath()), values);
		try {
			// A database error here is only printed, so the new row stays in the media store even
			// if it was not made the default.
			RingtoneManager.setActualDefaultRingtoneUri(getContext(), type, newUri);
		} catch (SQLiteException ignore) {
			ignore.printStackTrace();
		}
	}

	/**
	 * Create a check box with the given text and add it to this view
	 * 
	 * @param title
	 *            the text of the check box
	 * @return the created check box
	 */
	private CheckBox createCheckBox(String title) {
		CheckBox checkBox = new CheckBox(getContext());
		checkBox.setText(title);
		// Each box is added as it is created, so the order of the calls in the constructor sets
		// the on-screen order, between the info text and the buttons.
		addView(checkBox);
		return checkBox;
	}

	/**
	 * Copy a ringtone file
	 * 
	 * @param src
	 *            the source file
	 * @param dest
	 *            the destination file
	 */
	private void copyRingtones(File src, File dest) {
		try {
			FileUtil.copyFile(src, dest, true);
		} catch (final IOException ex) {
			Logger.getLogger(RingtoneView.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

}
