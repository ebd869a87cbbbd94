/*
 * Full-screen activity that shows a GalleryView for the directory named in its launching intent
 * and makes the view release its resources when the activity finishes.
 */
package com.dorlavia.android.util.gallery;

import android.content.Intent;
import android.os.Bundle;

import com.dorlavia.android.util.app.ActivityUtil;
import com.dorlavia.android.util.app.PActivity;

public class GalleryActivity extends PActivity {

	public static final String DIRECTORY_NAME = "DIRECTORY_NAME";
	private GalleryView galleryView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and setContentView.
		ActivityUtil.setFullScreen(this);
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		
		// The launching intent must carry DIRECTORY_NAME extras. showDorlaviaGallery in
		// GalleryUtil always adds them.
		galleryView = new GalleryView(this, intent.getExtras().getString(DIRECTORY_NAME));
		setContentView(galleryView);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Closes the cursor, recycles the bitmap and makes any pending background load discard its
		// result.
		galleryView.finish();
	}
}
