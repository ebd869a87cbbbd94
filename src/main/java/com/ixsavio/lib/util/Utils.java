package com.ixsavio.lib.util;

/**
 * Fixed-size big-endian (most significant byte first) encodings of the primitive types and of their
 * arrays, and the reads that reverse them.
 */
public final class Utils {

	private Utils() {
	}

	public static byte[] toByteArray(short v) {
		return new byte[] { (byte) (v >> 8), (byte) v };
	}

	public static byte[] toByteArray(char v) {
		return toByteArray((short) v);
	}

	public static byte[] toByteArray(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	public static byte[] toByteArray(long v) {
		byte[] b = new byte[8];
		for (int i = 7; i >= 0; i--) {
			b[i] = (byte) v;
			v >>= 8;
		}
		return b;
	}

	public static byte[] toByteArray(float v) {
		return toByteArray(Float.floatToIntBits(v));
	}

	public static byte[] toByteArray(double v) {
		return toByteArray(Double.doubleToLongBits(v));
	}

	public static byte[] toByteArray(char[] a) {
		byte[] b = new byte[a.length * 2];
		for (int i = 0; i < a.length; i++) {
			System.arraycopy(toByteArray(a[i]), 0, b, i * 2, 2);
		}
		return b;
	}

	public static byte[] toByteArray(short[] a) {
		byte[] b = new byte[a.length * 2];
		for (int i = 0; i < a.length; i++) {
			System.arraycopy(toByteArray(a[i]), 0, b, i * 2, 2);
		}
		return b;
	}

	public static byte[] toByteArray(int[] a) {
		byte[] b = new byte[a.length * 4];
		for (int i = 0; i < a.length; i++) {
			System.arraycopy(toByteArray(a[i]), 0, b, i * 4, 4);
		}
		return b;
	}

	public static byte[] toByteArray(long[] a) {
		byte[] b = new byte[a.length * 8];
		for (int i = 0; i < a.length; i++) {
			System.arraycopy(toByteArray(a[i]), 0, b, i * 8, 8);
		}
		return b;
	}

	public static byte[] toByteArray(float[] a) {
		byte[] b = new byte[a.length * 4];
		for (int i = 0; i < a.length; i++) {
			System.arraycopy(toByteArray(a[i]), 0, b, i * 4, 4);
		}
		return b;
	}

	public static byte[] toByteArray(double[] a) {
		byte[] b = new byte[a.length * 8];
		for (int i = 0; i < a.length; i++) {
			System.arraycopy(toByteArray(a[i]), 0, b, i * 8, 8);
		}
		return b;
	}

	public static short toShort(byte[] src, int off) {
		return (short) ((src[off] << 8) | (src[off + 1] & 0xff));
	}

	public static char toChar(byte[] src, int off) {
		return (char) toShort(src, off);
	}

	public static int toInt(byte[] src, int off) {
		return (src[off] << 24) | ((src[off + 1] & 0xff) << 16) | ((src[off + 2] & 0xff) << 8) | (src[off + 3] & 0xff);
	}

	public static long toLong(byte[] src, int off) {
		return ((long) toInt(src, off) << 32) | (toInt(src, off + 4) & 0xffffffffL);
	}

	public static float toFloat(byte[] src, int off) {
		return Float.intBitsToFloat(toInt(src, off));
	}

	public static double toDouble(byte[] src, int off) {
		return Double.longBitsToDouble(toLong(src, off));
	}
}
