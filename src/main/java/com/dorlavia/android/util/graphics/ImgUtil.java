/*
 * Flattens an image file onto an opaque white background and writes the result to a temporary file
 * in the chosen compressed format. The source is decoded and drawn over white on a new ARGB_8888
 * bitmap with alpha turned off. That bitmap is compressed into a temp file that is deleted when
 * the virtual machine exits, and the file is returned. Null input or an undecodable file is logged
 * and yields null, while I/O errors propagate as exceptions.
 */
package com.dorlavia.android.util.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;

import com.dorlavia.android.util.log.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImgUtil {

	private static final String TAG = LogUtil.getUtilTagForClass(ImgUtil.class);

	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * flatten picture
	 * 
	 * @param oldImgPathFile
	 * @param compressFormat
	 * @param compressionRate
	 * 
	 * @exception FileNotFoundException
	 * @exception IOException
	 */
	public static File flatten(final String oldImgPathFile, final Bitmap.CompressFormat compressFormat,
			final int compressionRate) throws FileNotFoundException, IOException {
		File fileTmp;
		// The labeled block lets each failed check set fileTmp to null and jump straight to the
		// single return.
		jump: {
			if (compressFormat == null || compressFormat.name() == null) {
				Log.e(TAG, "compressFormat null");
				fileTmp = null;
				break jump;
			}

			if (oldImgPathFile == null) {
				Log.e(TAG, "oldImgPathFile null");
				fileTmp = null;
				break jump;
			}

			Log.i(TAG, "oldImgPathFile " + oldImgPathFile);
			// decodeFile returns null for a missing or undecodable file, and the check below turns
			// that into a null result.
			Bitmap bmSource = BitmapFactory.decodeFile(oldImgPathFile);
			if (bmSource == null) {
				Log.e(TAG, "bmSource " + bmSource);
				fileTmp = null;
				break jump;
			}
			Log.i(TAG, "bmSource " + bmSource);

			Bitmap bmResult = Bitmap.createBitmap(bmSource.getWidth(), bmSource.getHeight(), Bitmap.Config.ARGB_8888);
			if (bmResult == null) {
				Log.e(TAG, "bmResult null");
				fileTmp = null;
				break jump;
			}
			bmResult.setHasAlpha(false);
			Log.i(TAG, "bmResult " + bmResult);
			Canvas canvas = new Canvas(bmResult);

			// Ajout du fond en blanc pour évité tout soucis sur le fond non
			// affiché si l'image sous-jacente est transparente
			canvas.drawColor(Color.WHITE);

			// Dessin de l'image par dessus
			GraphicsUtil.drawBitmap(canvas, bmSource, 0f, 0f);

			// The suffix is the format's enum name in lower case, so PNG gives a name starting
			// with tmp and ending in .png in the default temp directory.
			fileTmp = File.createTempFile("tmp", "." + compressFormat.name().toLowerCase());

			if (fileTmp == null) {
				Log.e(TAG, "fileTmp null");
				fileTmp = null;
				break jump;
			}

			// The file is removed when the virtual machine exits, so a caller that needs it longer
			// must copy it.
			fileTmp.deleteOnExit();

			try {
				OutputStream out = new FileOutputStream(fileTmp);
				try {
					// compressionRate is passed as the compress quality, and the boolean result
					// only reaches the log; the file is returned either way.
					Log.i(TAG, "Compress OK " + bmResult.compress(compressFormat, compressionRate, out));
				} finally {
					out.close();
				}

				// File temporary has been write
			} finally {
				// Both bitmaps are recycled even if writing throws, so neither may be used after
				// this call.
				bmSource.recycle();
				bmResult.recycle();
			}

			Log.i(TAG, "fileTmp " + fileTmp.getAbsolutePath());
		}

		return fileTmp;
	}
}
