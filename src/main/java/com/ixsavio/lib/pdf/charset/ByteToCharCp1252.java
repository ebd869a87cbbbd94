package com.ixsavio.lib.pdf.charset;

/**
 * The windows-1252 (WinAnsi) code page.
 */
public class ByteToCharCp1252 {

	/**
	 * The characters of the bytes 0x80 to 0x9F; 0 where the code page has none.
	 */
	private static final char[] HIGH = { '\u20ac', 0, '\u201a', '\u0192', '\u201e', '\u2026', '\u2020', '\u2021',
			'\u02c6', '\u2030', '\u0160', '\u2039', '\u0152', 0, '\u017d', 0, 0, '\u2018', '\u2019', '\u201c', '\u201d',
			'\u2022', '\u2013', '\u2014', '\u02dc', '\u2122', '\u0161', '\u203a', '\u0153', 0, '\u017e', '\u0178' };

	/**
	 * @return the byte (0 to 255) of c, or -1 when the code page has no such character
	 */
	public static int getByte(char c) {
		if (c < 0x80 || (c >= 0xa0 && c <= 0xff)) {
			return c;
		}
		for (int i = 0; i < HIGH.length; i++) {
			if (HIGH[i] == c && c != 0) {
				return 0x80 + i;
			}
		}
		return -1;
	}
}
