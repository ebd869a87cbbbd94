package com.ixsavio.lib.util;

import java.nio.charset.Charset;

/**
 * The charset of every text that the libraries write or read (StandardCharsets came to Android only
 * with API 19).
 */
public final class DefaultCharset {

	public static final Charset UTF8 = Charset.forName("UTF-8");

	private DefaultCharset() {
	}
}
