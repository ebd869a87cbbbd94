/*
 * Writes each primitive as a fixed number of bytes, most significant first, and reads such bytes
 * back from a given offset. Floats and doubles go through their IEEE bit patterns. Arrays go
 * through ByteBuffer views, whose default order is big-endian, so the single-value methods and the
 * array methods produce the same layout.
 */
package com.ixsavio.lib.util;

import java.nio.ByteBuffer;

/**
 * Fixed-size big-endian (most significant byte first, as ByteBuffer) encodings of the primitive types and of their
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
		// Fills the array from the last byte back, shifting v right 8 bits each round; 0x0102L
		// gives 00 00 00 00 00 00 01 02.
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
		ByteBuffer b = ByteBuffer.allocate(a.length * 2);
		b.asCharBuffer().put(a);
		return b.array();
	}

	public static byte[] toByteArray(short[] a) {
		ByteBuffer b = ByteBuffer.allocate(a.length * 2);
		b.asShortBuffer().put(a);
		return b.array();
	}

	public static byte[] toByteArray(int[] a) {
		ByteBuffer b = ByteBuffer.allocate(a.length * 4);
		b.asIntBuffer().put(a);
		return b.array();
	}

	public static byte[] toByteArray(long[] a) {
		ByteBuffer b = ByteBuffer.allocate(a.length * 8);
		b.asLongBuffer().put(a);
		return b.array();
	}

	public static byte[] toByteArray(float[] a) {
		ByteBuffer b = ByteBuffer.allocate(a.length * 4);
		b.asFloatBuffer().put(a);
		return b.array();
	}

	public static byte[] toByteArray(double[] a) {
		ByteBuffer b = ByteBuffer.allocate(a.length * 8);
		b.asDoubleBuffer().put(a);
		return b.array();
	}

	public static short toShort(byte[] src, int off) {
		// The high byte keeps its sign, so 0x80 in front gives a negative short. The low byte is
		// masked with 0xff; without the mask, a byte such as 0xff would sign-extend and set every
		// high bit.
		return (short) ((src[off] << 8) | (src[off + 1] & 0xff));
	}

	public static char toChar(byte[] src, int off) {
		return (char) toShort(src, off);
	}

	public static int toInt(byte[] src, int off) {
		return (src[off] << 24) | ((src[off + 1] & 0xff) << 16) | ((src[off + 2] & 0xff) << 8) | (src[off + 3] & 0xff);
	}

	public static long toLong(byte[] src, int off) {
		// The low int is masked to 32 unsigned bits, or a negative low half such as 0xffffffff
		// would overwrite the high half with ones.
		return ((long) toInt(src, off) << 32) | (toInt(src, off + 4) & 0xffffffffL);
	}

	public static float toFloat(byte[] src, int off) {
		return Float.intBitsToFloat(toInt(src, off));
	}

	public static double toDouble(byte[] src, int off) {
		return Double.longBitsToDouble(toLong(src, off));
	}
}
