package com.ixsavio.lib.util;

/**
 * Standard base 64 (RFC 4648 alphabet, '=' padding, no line breaks), for PatchedBase64, through
 * android.util.Base64.
 */
public final class Base64 {

	private Base64() {
	}

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/**
	 * @throws IllegalArgumentException when s is not base 64
	 */
	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.NO_WRAP);
	}
}
