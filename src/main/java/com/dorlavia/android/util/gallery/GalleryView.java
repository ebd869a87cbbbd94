/*
 * Browses, one at a time and in ascending path order, the MediaStore images whose path starts with
 * external storage plus the given directory. The query runs in an AndroidWorker on every size
 * change and after each delete. done() installs the resulting cursor and then shows the current
 * image or a no-image message. previous() and next() move the cursor, and each image is decoded
 * downsampled to the view size after the previous bitmap is recycled. finish() increments
 * loadGeneration, so a load that completes afterwards closes its cursor instead of using it.
 */
package com.dorlavia.android.util.gallery;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorlavia.android.util.graphics.GraphicsUtil;
import com.dorlavia.android.util.resource.MediaStoreUtil;
import com.dorlavia.android.util.social.SocialUtil;
import com.dorlavia.android.util.widget.AndroidWorker;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GalleryView extends FrameLayout {

	private Cursor cursor;
	private final ImageView imageView;
	private final ButtonView buttonView;
	private final MessageView messageView;
	private final String directory;
	private String currentImagePath;
	/**
	 * Changed only by finish(); each background load compares it with the value it captured.
	 */
	private int loadGeneration;

	public GalleryView(Activity activity, final String directory) {
		super(activity);
		imageView = new ImageView(activity);
		buttonView = new ButtonView(activity) {
			@Override
			public void left() {
				previous();
			}

			@Override
			public void right() {
				next();
			}

			@Override
			public void share() {
				GalleryView.this.share();
			}
			
			@Override
			public void delete() {
				GalleryView.this.delete();
			}
		};
		messageView = new MessageView(activity);
		this.directory = directory;
		addView(imageView);
		addView(buttonView);
		addView(messageView);
	}

	public boolean previous() {
		// Requires a loaded cursor; returns false at the first image.
		if (cursor.getPosition() > 0) {
			cursor.moveToPrevious();
			loadCurrent();
			return true;
		}
		return false;
	}

	public boolean next() {
		// Returns false at the last image, i.e. position count - 1.
		if (cursor.getPosition() < cursor.getCount() - 1) {
			cursor.moveToNext();
			loadCurrent();
			return true;
		}
		return false;
	}

	public void share() {
		SocialUtil.shareImage(getContext(), MediaStoreUtil.getContentUriFromCursor(cursor));
	}

	/**
	 * Removes the MediaStore entry and the file, then steps back one place (unless at the first
	 * image) so the reload opens near the deleted image.
	 */
	public void delete() {
		MediaStoreUtil.deleteFromCursor(getContext(), cursor);
		// currentImagePath was set by the last loadCurrent().
		new File(currentImagePath).delete();
		if (cursor.getPosition() > 0) {
			cursor.moveToPrevious();
		}
		
		// The reload reopens at the moved position, clamped to the new count. Example: deleting
		// index 4 of 5 moves to 3, and the 4 remaining images open at 3.
		loadCursorInBackground();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// loadCurrent decodes to getWidth() x getHeight(), so a size must exist before images are
		// shown.
		loadCursorInBackground();
	}

	public void loadCurrent() {
		recylceCurrentBitmap();
		int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		currentImagePath = cursor.getString(columnIndex);

		// A file that cannot be decoded gives a null bitmap, which leaves the view empty.
		imageView.setImageBitmap(decodeURI(currentImagePath, getWidth(), getHeight()));
		
		int cursorPosition = cursor.getPosition();
		// Each arrow is shown only where a neighbouring image exists.
		buttonView.setVisibleLeft(cursorPosition > 0);
		buttonView.setVisibleRight(cursorPosition < cursor.getCount() - 1);
	}

	/**
	 * Makes two passes: the first reads only the bounds, which GraphicsUtil turns into a sample
	 * size, and the second decodes the pixels at that size.
	 */
	private static Bitmap decodeURI(String filePath, int withMax, int heightMax) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		options.inSampleSize = GraphicsUtil.calculateInSampleSize(options.outWidth, options.outHeight, withMax, heightMax);

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	private void recylceCurrentBitmap() {
		// This class only ever sets bitmaps or null on imageView, so the drawable is a
		// BitmapDrawable or null.
		BitmapDrawable currentBitmapDrawble = (BitmapDrawable) imageView.getDrawable();
		if (currentBitmapDrawble != null) {
			Bitmap bitmap = currentBitmapDrawble.getBitmap();
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		// Detaches the recycled bitmap so the view never draws it.
		imageView.setImageDrawable(null);
	}

	public void loadCursorInBackground() {
		messageView.loading(true);
		final int oldPosition;
		if(cursor != null){
			// The position is saved before closing so the new cursor can reopen at the same index.
			oldPosition = cursor.getPosition();
			cursor.close();
		}else{
			oldPosition = -1;
		}
		final int generation = loadGeneration;
		new AndroidWorker(){
			@Override
			protected Object doInBackground(Object... params) throws Exception {
				return loadCursor(oldPosition);
			}

			@Override
			protected void done() {
				try {
					// A result from before finish() is closed and otherwise ignored.
					if (generation != loadGeneration) {
						Cursor stale = (Cursor) get();
						if (stale != null) {
							stale.close();
						}
						return;
					}
					recylceCurrentBitmap();
					cursor = (Cursor) get();
					messageView.loading(false);
					// For an empty result the buttons are hidden and the no-image message is
					// shown.
					if(cursor.getCount() > 0){
						loadCurrent();
					}else{
						buttonView.setVisibility(INVISIBLE);
						messageView.showNoImageFoundMessage();
					}
				} catch (InterruptedException ex) {
					Logger.getLogger(GalleryView.class.getName()).log(Level.SEVERE, null, ex);
					loadFailed(generation);
				} catch (ExecutionException ex) {
					Logger.getLogger(GalleryView.class.getName()).log(Level.SEVERE, null, ex);
					loadFailed(generation);
				}
			}
		}.execute();
	}
	
	/**
	 * Acts only if no finish() happened since the load started.
	 */
	private void loadFailed(int generation) {
		if (generation == loadGeneration) {
			cursor = null;
			messageView.loading(false);
			buttonView.setVisibility(INVISIBLE);
		}
	}

	/**
	 * Runs in the worker. The LIKE pattern is the directory path followed by "%". With no previous
	 * position (-1), the cursor opens at the last row; otherwise the position is clamped, e.g. 7
	 * with 5 rows gives 4. An empty result stays before the first row.
	 */
	protected Cursor loadCursor(final int oldPosition){
		
		final String[] imageColumns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };

		final String imageOrderBy = MediaStore.Images.Media.DATA + " ASC";
		final String pathCondition = MediaStore.Images.Media.DATA + " like ?";

		Cursor theCursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, pathCondition, new String[] { new File(
				Environment.getExternalStorageDirectory(), directory).getPath() + "%" }, imageOrderBy);
		final int count = theCursor.getCount();
		if (count > 0) {
			if(oldPosition < 0){
				theCursor.moveToLast();
			}else{
				int newPosition = oldPosition;
				if(newPosition >= count){
					newPosition = count - 1;
				}else if(newPosition < 0){
					newPosition = 0;
				}
				theCursor.moveToPosition(newPosition);
			}
		}
		return theCursor;
	}

	/**
	 * Called from GalleryActivity.finish().
	 */
	void finish() {
		loadGeneration++;
		recylceCurrentBitmap();
        if (cursor != null) {
        	cursor.close();
        	cursor = null;
        }
        System.gc();
	}
}
