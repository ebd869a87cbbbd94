package com.dorlavia.android.util.widget.ringtone;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.dorlavia.android.util.log.LogUtil;
import com.dorlavia.util.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Util class to share and edit ringtone in mediaStore of user mobile
 */
public class RingtoneUtil {

	/**
	 * Tag of Logger
	 */
	private static final String TAG = LogUtil.getUtilTagForClass(RingtoneUtil.class);

	/**
	 * Add a ringtone into user mobile
	 * 
	 * @param context
	 *            the context
	 * @param ressourceId
	 *            the id of the ressource (sound)
	 * @param title
	 *            the title of the ringtone
	 * @param folder
	 *            the name of the folder
	 * @param fileName
	 *            the name of file sound
	 * @param artist
	 *            the artist
	 * @param erase
	 *            true to erase previous file (if exists)
	 * @return the Uri of ressource into mediaStore
	 */
	public static Uri addRessourceRingtone(Context context, int ressourceId, String title, String folder, String fileName, String artist, boolean erase) {
		// The folder is relative to external storage root and is created with any missing parents
		// on first use.
		File parent = new File(Environment.getExternalStorageDirectory(), folder);
		if (!parent.exists()) {
			parent.mkdirs();
		}
		File destFile = new File(parent, fileName);
		// The resource is copied only if the file is absent or erase is set; otherwise the
		// existing file is reused as is.
		if (!destFile.exists() || erase) {
			if (!copyRingtoneToSd(context, ressourceId, destFile)) {
				return null;
			}
		}
		// The path is given in absolute form even if the file already existed and was not copied.
		String absolutPath = destFile.getAbsolutePath();
		Uri uri = setRingtoneInMediaStore(context, absolutPath, title, fileName, artist, erase);
		return uri;
	}

	/**
	 * 
	 * @param context
	 * @param absolutPath
	 * @param title
	 * @param fileName
	 * @param artist
	 * @param erase
	 * @return the Uri of ressource into mediaStore
	 */
	private static Uri setRingtoneInMediaStore(Context context, String absolutPath, String title, String fileName, String artist, boolean erase) {
		// Etape 1: prépare les informations pour la base de données des médias
		ContentValues values = new ContentValues();
		// The MIME subtype is the text after the last dot: "bell.mp3" gives "audio/mp3"; with no
		// dot, lastIndexOf gives -1 and the whole name is used.
		values.put(MediaStore.MediaColumns.DATA, absolutPath);
		values.put(MediaStore.MediaColumns.TITLE, title); // Le titre de la
															// sonnerie
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/" + fileName.substring(fileName.lastIndexOf(".") + 1)); // Type
																													// MIME
																													// de
																													// la
																													// sonnerie
		values.put(MediaStore.Audio.Media.ARTIST, artist); // L'artiste de la
															// sonnerie
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true); // Spécifie qu'il
																// s'agit d'une
																// sonnerie
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false); // Pas une
																	// notification
		values.put(MediaStore.Audio.Media.IS_ALARM, false); // Pas d'une alarme
		values.put(MediaStore.Audio.Media.IS_MUSIC, false); // Pas une musique
		Uri uri = null;
		try {
			uri = MediaStore.Audio.Media.getContentUriForPath(absolutPath);
			// Erase drops the existing row for this path, so the update below matches nothing and
			// a fresh row is inserted.
			if (erase) {
				int delete = context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] {absolutPath});
				Log.d(TAG, "delete :" + delete);
			}
			Log.d(TAG, "update :" + uri);
			// Update first; zero rows means the path has no entry, so the inserted URI is
			// returned, which may be null.
			int update = context.getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[] {absolutPath});
			if (update == 0) {
				Uri inserted = context.getContentResolver().insert(uri, values);
				Log.d(TAG, "inserted :" + uri + "->" + inserted);
				return inserted;
			}
			Cursor cursorRingtone = null;
			try {
				// After an update the row id is looked up in the external audio table; the first
				// match in path order wins.
				cursorRingtone = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + " like ?", new String[] {absolutPath},
						MediaStore.MediaColumns.DATA + " ASC"); //$NON-NLS-1$
				int count = cursorRingtone.getCount();
				// An updated row that can't be found again yields null.
				if (count == 0) {
					return null;
				}
				cursorRingtone.moveToNext();
				uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursorRingtone.getInt(cursorRingtone.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
			} finally {
				if (cursorRingtone != null) {
					cursorRingtone.close();
				}
			}

		} catch (UnsupportedOperationException ignore) {
			ignore.printStackTrace();
			uri = null;
		} catch (IllegalArgumentException ignore) {
			ignore.printStackTrace();
			uri = null;
		}
		return uri;
	}

	/**
	 * Copy a ringtone on SDCARD
	 * 
	 * @param context
	 *            the context
	 * @param ressourceId
	 *            the id of the ressource (sound)
	 * @param destFile
	 *            the destination of file
	 * @return true if the file is copied
	 */
	private static boolean copyRingtoneToSd(Context context, int ressourceId, File destFile) {
		Log.d(TAG, "copy sound on sd");
		byte[] buffer = null;
		InputStream fIn = null;
		// The whole resource is read into memory before the destination is opened, so a read
		// failure leaves any existing file untouched.
		try {
			fIn = context.getResources().openRawResource(ressourceId);
			int size = fIn.available();
			buffer = new byte[size];
			StreamUtil.readFully(buffer, fIn, true);
		} catch (IOException e) {
			Log.w(TAG, e);
			return false;
		} finally {
			if (fIn != null) {
				try {
					fIn.close();
				} catch (IOException e) {
					Log.w(TAG, e);
				}
			}
		}

		FileOutputStream save = null;
		try {
			// Opening the stream truncates an existing file.
			save = new FileOutputStream(destFile);
			save.write(buffer);
			save.flush();
			save.close();
		} catch (IOException e) {
			LogUtil.e(TAG, e);
			return false;
		} finally {
			// Closing again covers a failed write; after a normal close this second close does
			// nothing.
			if (save != null) {
				try {
					save.close();
				} catch (IOException e) {
					Log.w(TAG, e);
				}
			}
		}
		return true;
	}

}
