/*
 * Maps image rows of the external MediaStore to content URIs. It builds a URI from a cursor row's
 * _ID, inserts a new JPEG entry that points at a file path, and deletes the row a cursor is
 * positioned on.
 */
package com.dorlavia.android.util.resource;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaStoreUtil {
	public static Uri getContentUriFromCursor(Cursor cursor){
		// The cursor must already sit on a row and include the _ID column, otherwise
		// getColumnIndexOrThrow throws IllegalArgumentException.
		int id = cursor.getInt(
				cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
		Uri contentUri = ContentUris.withAppendedId(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
		return contentUri;
	}
	
	public static Uri insertImageInMediaStore(Context context, String title, String fileName){
		ContentValues m11MediaViewContentValues = new ContentValues();
		m11MediaViewContentValues.put(MediaStore.Images.Media.TITLE, title);
		// The MIME type is always JPEG, whatever format the file actually holds.
		m11MediaViewContentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		m11MediaViewContentValues.put(MediaStore.Images.Media.DATA, fileName);

		Uri uri = context.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				m11MediaViewContentValues);
		return uri;
	}
	
	public static void deleteFromCursor(Context context, Cursor cursor){
		int id = cursor.getInt(
				cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
		Uri contentUri = ContentUris.withAppendedId(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
		// Deletes only the MediaStore row; no file is removed by this code.
		context.getContentResolver().delete(contentUri, null, null);
	}

}
