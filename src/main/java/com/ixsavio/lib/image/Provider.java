package com.ixsavio.lib.image;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import android.graphics.BitmapFactory;

/**
 * Gives the image loaders.
 */
public final class Provider {

	private Provider() {
	}

	/**
	 * @return a new loader, one per image
	 */
	public static ImageLoader getImageLoader() {
		return new BitmapImageLoader();
	}

	/**
	 * Reads the bounds of the image through BitmapFactory, without decoding its pixels.
	 */
	private static final class BitmapImageLoader implements ImageLoader {

		private final BitmapFactory.Options options = new BitmapFactory.Options();

		public boolean load(File f) throws IOException {
			InputStream in = new FileInputStream(f);
			try {
				return load(in);
			} finally {
				in.close();
			}
		}

		public boolean load(InputStream in) throws IOException {
			options.inJustDecodeBounds = true;
			options.outWidth = -1;
			BitmapFactory.decodeStream(in, null, options);
			return isLoaded();
		}

		public boolean isLoaded() {
			return options.outWidth > 0;
		}

		public int getWidth() {
			return options.outWidth;
		}

		public int getHeight() {
			return options.outHeight;
		}
	}
}
