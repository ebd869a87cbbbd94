/*
 * Resolves a writable directory under external storage and creates it when it is missing. When
 * storage is not mounted, or the directory cannot be made writable, it shows a long toast with a
 * localized message and returns null.
 */
package com.dorlavia.android.util.resource;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.dorlavia.android.util.AndroidI18nBundle;

import java.io.File;

public class AndroidFileUtil {
	
	/**
	 * Both toasts are built once with the application context of the first context passed and are
	 * reused on later calls.
	 */
	private static Toast pathNotCreatedToast;
	private static Toast sdNotMountedToast;
	
	public static File tryToAccesSdDirectory(Context context, String directory) {
		File file = null;
		String state = Environment.getExternalStorageState();

		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			getNotMountedToast(context).show();
		} else {
			file = new File(Environment.getExternalStorageDirectory(), directory);
			// The mkdirs result is ignored because the exists and canWrite check below decides
			// success, so a directory that already exists also passes.
			file.mkdirs();

			if (!file.exists() || !file.canWrite()) {
				getPathNotFoundToast(context).show();
				file = null;
			}
		}

		return file;
	}

	private static Toast getNotMountedToast(Context context) {
		if (sdNotMountedToast == null) {
			sdNotMountedToast = createToast(context, "sd.not.mounted");
		}
		return sdNotMountedToast;
	}

	private static Toast getPathNotFoundToast(Context context) {
		if (pathNotCreatedToast == null) {
			pathNotCreatedToast = createToast(context, "path.not.created");
		}
		return pathNotCreatedToast;
	}

	private static Toast createToast(Context context, String structureKey) {
		// The application context is used because the toast is kept in a static field beyond the
		// caller's lifetime.
		return Toast.makeText(context.getApplicationContext(), AndroidI18nBundle.get(structureKey), Toast.LENGTH_LONG);
	}
}
