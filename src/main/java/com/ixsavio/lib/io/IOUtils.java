package com.ixsavio.lib.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import com.dorlavia.util.StreamUtil;

/**
 * Full reads of a stream, through StreamUtil. No stream is closed here.
 */
public final class IOUtils {

	private IOUtils() {
	}

	/**
	 * Reads until buf is full or the stream ends; returns the count read.
	 */
	public static int readFully(byte[] buf, InputStream in) throws IOException {
		return StreamUtil.readFully(buf, in);
	}

	/**
	 * Reads to the end of the stream.
	 */
	public static byte[] readFully(InputStream in) throws IOException {
		return StreamUtil.convertToByteArray(in);
	}

	/**
	 * Reads length bytes, fewer if the stream ends first; a negative length (unknown) reads to the end.
	 */
	public static byte[] readFully(InputStream in, int length) throws IOException {
		if (length < 0) {
			return readFully(in);
		}
		byte[] buf = new byte[length];
		int n = readFully(buf, in);
		return n < length ? Arrays.copyOf(buf, n) : buf;
	}
}
