package com.ixsavio.lib.jgraph;

/**
 * Simple extensible buffer for XY integer points. Size is dynamical.
 * 
 * Storage format: <br>
 * buffer[0] holds x values, buffer[1] holds y values.
 * NO NULL VALUES IN BUFFER ! it is buffer.
 */
public class Integer2DList
{
	/**
	 * Both rows always have the same length (the capacity); only the first size entries hold data,
	 * and the rest may be stale.
	 */
	private int[][] buffer;

	/* Current buffer size.
	 */ 
	private int size;

	/**
	 * List with dynamical buffer size. 
	 */
	public Integer2DList() {
		this(10);
	}

	/**
	 * Size is fixed (with smart double size reallocation), not exactly restricted.
	 * @param maxLen Initial buffer size.
	 */
	public Integer2DList(int maxLen) {
		buffer = new int[2][maxLen];
		size = 0;
	}

	public int size() {
		return size;
	}

	/**
	 * Add new element into buffer.
	 * Enlarge buffer size if necessary.
	 */
	public synchronized void add(int x, int y) {
		// Grow before writing. size is advanced only after both x and y are stored.
		ensureCapacity(size + 1);

		buffer[0][size] = x;
		buffer[1][size++] = y;
	}

	public void add(Point p) {
		add(p.x, p.y);
	}

	/**
	 * Add new element into buffer.
	 * Enlarge buffer size if necessary.
	 */
	private void add(int[] p) {
		add(p[0], p[1]);
	}
	
	/**
	 * Add new elements into buffer.
	 * Enlarge buffer size if necessary.
	 */
	public synchronized void addAll(Integer2DList list) {
		// n is read once, so addAll(this) appends each existing point a single time instead of
		// looping forever.
		int n = list.size();
		for (int i = 0; i < n; i++) 
			add(list.get(i));
	}

	/**
	 * Enlarge buffer size if necessary.
	 * @param totalCapacity Total buffer capacity or real data length to use.
	 */
	public synchronized void ensureCapacity(int totalCapacity) {
	  //Expand size check.
	  if (totalCapacity > buffer[0].length)
		{
			//Size every time *2 (smart).
	    int doubleSize = buffer[0].length * 2;
	    // Growth is at least double: capacity 10 needing 11 becomes 20, needing 25 becomes 25. A
	    // capacity of 0 doubles to 0, so the requested total is used.
	    int[][] newBuffer = 
	    	new int[2][totalCapacity < doubleSize ? doubleSize : totalCapacity];
	    // Only the first size entries are copied; slots past size are left at zero.
	    System.arraycopy(buffer[0], 0, newBuffer[0], 0, size);
	    System.arraycopy(buffer[1], 0, newBuffer[1], 0, size);
	    
	    buffer = newBuffer;
	  }
	}
	
	/**
	 * Get XY pair of [integer] array.
	 */
	public Point get(int pos) {
		// A new Point is returned each time, so changing it does not change the list.
		return new Point(buffer[0][pos], buffer[1][pos]);
	}
	
	public boolean contains(Point p) {
		return contains(p.x, p.y);
	}
	
	/**
	 * Check if point with specified coordinates is in the list.
	 * @param x
	 * @param y
	 * @return true if list contains coordinates specified.
	 */
	public boolean contains(int x, int y) {
		int i = size();
		// Searches from the last point back to the first.
		while (i-- > 0) 
			if (buffer[0][i] == x && buffer[1][i] == y)
				return true;

		return false;
	}
	
	/**
	 * Get last XY pair of the array.
	 * @return Last point or null if empty.
	 */
	public Point getLast() {
		return size > 0 ? new Point(buffer[0][size-1], buffer[1][size-1]) : null;
	}
	
	public void removeLast() {
		// Only the count drops; the old values stay in the buffer until overwritten.
		if (size > 0) size--;
	}
	
	/**
	 * Get as 2D array format.
	 */
	public int[][] getAsArray() {
		// The copy is trimmed to size and is independent of the internal buffer.
		int[][] result = new int[2][size];

		System.arraycopy(buffer[0], 0, result[0], 0, size);
		System.arraycopy(buffer[1], 0, result[1], 0, size);

		return result;
	}

	/**
	 * Get string format as follows: <br>
	 * "
	 * com.ixsavio.lib.jgraph.Integer2DList(length=4000)[0,2], [1,3], [2,3], [3,3], ... 
	 * "
	 * At most 20 points are listed; empty list gives an empty string.
	 */
	public String toString() {
		int n = size();
		if (n == 0) return ""; 
		if (n > 20) n = 20;

		StringBuilder sb = new StringBuilder(getClass().getName() + "(length=" + size + ")");
		for (int i = 0; i < n; i++)
			sb.append('[').append(buffer[0][i]).append(',').append(buffer[1][i]).append("], ");

		if (n < size())
			sb.append("..."); else sb.deleteCharAt(sb.length()-2);

		return sb.toString();
	}

  /**
   * This is the live array, and it may be longer than size. A reference held across growth points
   * to the old buffer.
   */
  public int[][] getInternalArray() {
    return buffer;
  }

  /**
   * Clear buffer: set length to 0, without real memory alloc change.
   */
  public void clear() {
    size = 0;
  }
}
