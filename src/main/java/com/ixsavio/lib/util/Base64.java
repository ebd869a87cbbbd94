package com.ixsavio.lib.util;

/**
 * Standard base 64 (RFC 4648 alphabet, '=' padding, no line breaks), for PatchedBase64.
 */
public final class Base64 {

	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	private Base64() {
	}

	public static String encode(byte[] data) {
		StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			int n = Math.min(3, data.length - i);
			int v = (data[i] & 0xff) << 16;
			if (n > 1) {
				v |= (data[i + 1] & 0xff) << 8;
			}
			if (n > 2) {
				v |= data[i + 2] & 0xff;
			}
			for (int j = 0; j < 4; j++) {
				sb.append(j <= n ? ALPHABET[(v >> (18 - 6 * j)) & 0x3f] : '=');
			}
		}
		return sb.toString();
	}

	/**
	 * @throws IllegalArgumentException when s is not base 64
	 */
	public static byte[] decode(String s) {
		int pad = s.endsWith("==") ? 2 : s.endsWith("=") ? 1 : 0;
		if (s.length() % 4 != 0) {
			throw new IllegalArgumentException("Bad base 64 length");
		}
		byte[] out = new byte[s.length() / 4 * 3 - pad];
		int o = 0;
		for (int i = 0; i < s.length(); i += 4) {
			int v = 0;
			for (int j = 0; j < 4; j++) {
				char c = s.charAt(i + j);
				int d = c == '=' ? 0 : indexOf(c);
				v = (v << 6) | d;
			}
			for (int j = 0; j < 3 && o < out.length; j++) {
				out[o++] = (byte) (v >> (16 - 8 * j));
			}
		}
		return out;
	}

	private static int indexOf(char c) {
		for (int i = 0; i < ALPHABET.length; i++) {
			if (ALPHABET[i] == c) {
				return i;
			}
		}
		throw new IllegalArgumentException("Bad base 64 char " + c);
	}
}
