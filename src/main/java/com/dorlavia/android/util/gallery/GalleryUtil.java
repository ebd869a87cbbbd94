/*
 * Picks between an external image viewer and the built-in GalleryActivity for showing pictures
 * under a named directory. A check-box preference stores the choice. showGallery falls back to the
 * built-in gallery when that preference is off or no viewer can be resolved. Both paths do nothing
 * unless AndroidFileUtil.tryToAccesSdDirectory returns non-null.
 */
package com.dorlavia.android.util.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceGroup;

import com.dorlavia.android.util.resource.AndroidFileUtil;
import com.dorlavia.android.util.resource.ResourceUtil;
import com.dorlavia.android.util.widget.preference.PreferencesUtil;

public class GalleryUtil {

	public static final String USE_EXTERNAL_GALLERY = "use.external.gallery";
	public static final boolean USE_EXTERNAL_GALLERY_DEFAULT = false;

	public static void addGalleryPreference(Context context, PreferenceGroup parent) {
		// The option is offered only when a viewer exists, and showGallery checks for one again at
		// show time.
		if (hasExternalGallery(context)) {
			parent.addPreference(PreferencesUtil.createCheckBoxPreference(context, USE_EXTERNAL_GALLERY, USE_EXTERNAL_GALLERY_DEFAULT));
		}
	}

	public static void showGallery(Activity activity, SharedPreferences preferences, String directoryName) {
		if (preferences.getBoolean(USE_EXTERNAL_GALLERY, USE_EXTERNAL_GALLERY_DEFAULT) && hasExternalGallery(activity)) {
			showExternalGallery(activity, directoryName);
		} else {
			showDorlaviaGallery(activity, directoryName);
		}
	}

	/**
	 * Opens the URI from ResourceUtil.getLastExternalUri; a null URI means nothing is started.
	 */
	private static void showExternalGallery(Activity activity, String directoryName) {
		if (AndroidFileUtil.tryToAccesSdDirectory(activity, directoryName) != null) {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			Uri contentUri = ResourceUtil.getLastExternalUri(activity, directoryName);
			if (contentUri != null) {
				intent.setDataAndType(contentUri, "image/*");
				activity.startActivity(intent);
			}
		}
	}

	private static boolean hasExternalGallery(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType("image/*");

		if (intent.resolveActivity(context.getPackageManager()) != null) {
			return true;
		} else {
			return false;
		}
	}

	private static void showDorlaviaGallery(Context context, String directoryName) {
		if (AndroidFileUtil.tryToAccesSdDirectory(context, directoryName) != null) {
			Intent intent = new Intent(context, GalleryActivity.class);
			// GalleryActivity reads this extra back to build its GalleryView.
			intent.putExtra(GalleryActivity.DIRECTORY_NAME, directoryName);
			context.startActivity(intent);
		}
	}
}
