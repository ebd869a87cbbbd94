package com.ixsavio.lib.image;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the size of one image.
 */
public interface ImageLoader {

	/**
	 * @return true when the image was read
	 */
	boolean load(File f) throws IOException;

	/**
	 * Reads the image from in, which is left open.
	 * @return true when the image was read
	 */
	boolean load(InputStream in) throws IOException;

	boolean isLoaded();

	int getWidth();

	int getHeight();
}
