package com.ixsavio.lib.util;

/**
 * The part of java.util.BitSet that the serializer uses; toByteArray and valueOf came to Android only
 * with API 19. Bit n is stored at bytes[n / 8] & (1 << (n % 8)).
 */
public class BitSet {

	private byte[] bits;

	/**
	 * nbits is only the starting capacity: set grows it as needed.
	 */
	public BitSet(int nbits) {
		bits = new byte[(nbits + 7) >> 3];
	}

	public void set(int bitIndex) {
		int i = bitIndex >> 3;
		if (i >= bits.length) {
			byte[] grown = new byte[Math.max(i + 1, bits.length * 2)];
			System.arraycopy(bits, 0, grown, 0, bits.length);
			bits = grown;
		}
		bits[i] |= 1 << (bitIndex & 7);
	}

	public boolean get(int bitIndex) {
		int i = bitIndex >> 3;
		return i < bits.length && (bits[i] & (1 << (bitIndex & 7))) != 0;
	}

	/**
	 * @return the index of the highest set bit plus one, 0 when no bit is set
	 */
	public int length() {
		for (int i = bits.length - 1; i >= 0; i--) {
			if (bits[i] != 0) {
				return (i << 3) + 32 - Integer.numberOfLeadingZeros(bits[i] & 0xff);
			}
		}
		return 0;
	}

	public byte[] toByteArray() {
		byte[] result = new byte[(length() + 7) >> 3];
		System.arraycopy(bits, 0, result, 0, result.length);
		return result;
	}

	public static BitSet valueOf(byte[] bytes) {
		BitSet bs = new BitSet(0);
		bs.bits = bytes.clone();
		return bs;
	}
}
