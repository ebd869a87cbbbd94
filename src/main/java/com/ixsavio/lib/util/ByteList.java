package com.ixsavio.lib.util;

/**
 * Array of bytes that grows as bytes are appended, as DoubleList does for doubles.
 */
public class ByteList {

	private int size;
	private byte[] contents;

	public ByteList() {
		this(10);
	}

	/**
	 * initialCapacity is only the starting capacity: add grows it as needed.
	 */
	public ByteList(int initialCapacity) {
		contents = new byte[initialCapacity];
	}

	public int size() {
		return size;
	}

	public void add(byte value) {
		ensureCapacity(size + 1);
		contents[size++] = value;
	}

	public void addAll(byte[] other) {
		ensureCapacity(size + other.length);
		System.arraycopy(other, 0, contents, size, other.length);
		size += other.length;
	}

	private void ensureCapacity(int totalCapacity) {
		if (totalCapacity > contents.length) {
			int doubledSize = contents.length * 2;
			byte[] newContents = new byte[totalCapacity < doubledSize ? doubledSize : totalCapacity];
			System.arraycopy(contents, 0, newContents, 0, size);
			contents = newContents;
		}
	}

	/**
	 * @return a new array of exactly size() bytes
	 */
	public byte[] getAsArray() {
		byte[] result = new byte[size];
		System.arraycopy(contents, 0, result, 0, size);
		return result;
	}
}
