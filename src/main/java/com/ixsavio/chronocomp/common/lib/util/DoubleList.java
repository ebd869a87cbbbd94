/*
 * Keeps a growable run of doubles inside contents, starting at offset and spanning size elements.
 * removeFront only advances offset, and ensureCapacity later either slides the live values back to
 * index 0 or moves them into a larger array. Most methods synchronize on the instance; size() does
 * not.
 */
package com.ixsavio.chronocomp.common.lib.util;

import java.util.Arrays;

/**
 * Array of doubles that can grow or shrink.
 * The underlying data array is always ahead or at same length as the actual data. 
 * When additional space is needed, unused space at the front of the array is reclaimed
 * first before a bigger array is allocated.
 */
public class DoubleList {

    /**
     * Index in contents of the first live element; live values occupy contents[offset] to
     * contents[offset+size-1].
     */
    private int offset;
    private int size;
    private double[] contents;

    public DoubleList() {
        this(10);
    }

    /**
     * maxLen is only the starting capacity; even zero works, because growth allocates at least the
     * requested total.
     */
    public DoubleList(int maxLen) {
        contents = new double[maxLen];
    }

    public int size() {
        return size;
    }

    synchronized
    public void add(double value) {
        // Reserving size+1 slots guarantees that index offset+size exists before the write.
        ensureCapacity(size+1);
        contents[offset + size++] = value;
    }

    synchronized
    public void addAll(DoubleList list) {
        int n = list.size();
        for (int i = 0; i < n; i++) {
            add(list.get(i));
        }
    }

    synchronized
    public void addAll(double[] other) {
        int n = other.length;
        for (int i = 0; i < n; i++) {
            add(other[i]);
        }
    }

    synchronized
    public void ensureCapacity(int totalCapacity) {
        // If the space after offset is short but the whole array is big enough, the values are
        // compacted to index 0; otherwise the new length is the larger of totalCapacity and twice
        // the old length. Example: length 10, offset 4, size 6, adding one needs 7, so the values
        // shift; length 10, offset 0, size 10 grows to 20.
        if ((offset + totalCapacity) > contents.length) {
            if (totalCapacity <= contents.length) {
                // arraycopy copies correctly even though source and destination overlap here.
                System.arraycopy(contents, offset, contents, 0, size);
                offset = 0;
            } else {
                int doubledSize = contents.length * 2;
                double[] newContents = new double[totalCapacity < doubledSize ? doubledSize : totalCapacity];
                System.arraycopy(contents, offset, newContents, 0, size);
                offset = 0;
                contents = newContents;
            }
        }
    }

    synchronized
    public double get(int pos) {
        // Bounds are checked against size, so stale slots before offset or past the end are never
        // returned.
        if ((pos < 0) || (pos >= size)) {
            throw new ArrayIndexOutOfBoundsException(pos);
        }
        return contents[offset + pos];
    }

    synchronized
    public void sort() {
        Arrays.sort(contents, offset, offset + size);
    }

    synchronized
    public boolean contains(double num) {
        int i = size();
        while (i-- > 0) {
            if (contents[offset + i] == num) {
                return true;
            }
        }
        return false;
    }

    /** Binary search for the given value in the sorted list.
     * @param value
     * @return the index of the value if found, otherwise the index where the search ended
     */
    synchronized
    public int find(double value) {
        // The list must be sorted ascending. The final left is not compared with value, so callers
        // must check get(result); an empty list returns 0. Example: in [1,3,5], finding 3 returns
        // 1, and finding 4 moves left to 2 and returns 2.
        int left = 0;
        int right = size()-1;
        while (left < right) {
            int i = (left + right) / 2;
            double mval = contents[offset+i];
            if (value == mval) return i;
            if (value < contents[offset+i]) right = i-1;
            else left = i+1;
        }
        return left;
    }

    synchronized
    public double[] getAsArray() {
        // Returns a new array, so the caller's copy is independent of later changes.
        double[] result = new double[size];
        System.arraycopy(contents, offset, result, 0, size);
        return result;
    }

	@Override
    synchronized public String toString() {
        String len = "(length=" + size + ") ";
        if (size() != 0) {
            StringBuilder b = new StringBuilder(len);
            int sz = size;
            // Output is capped at 100 values plus a "..." marker; the trailing comma is cut
            // afterwards.
            if (sz > 100) {
                sz = 100;
            }
            for (int i = 0; i < sz; i++) {
                b.append(get(i)).append(",");
            }
            if (sz < size) {
                b.append("...,");
            }
            String result = b.toString();
            len = result.substring(0, result.length() - 1);
        }
        return len;
    }

    synchronized
    public int getInternalOffset() {
        return offset;
    }

    synchronized
    public double[] getInternalArray() {
        // Returns the backing array itself; live data starts at getInternalOffset().
        return contents;
    }

    synchronized
    public void clear() {
        // Old values stay in the array and simply become unreachable.
        size = 0;
        offset = 0;
    }

    /**
     * Same as clear and addAll. 
     */
    synchronized
    public void set(double[] values) {
        clear();
        int len = values.length;
        // clear() has reset offset to 0, so the copy can start at index 0.
        ensureCapacity(len);
        System.arraycopy(values, 0, contents, 0, len);
        size = len;
    }
    
    
    
    synchronized
    public void removeFront(int count) {
        // Removing exactly size elements leaves size 0 with offset advanced; a larger count resets
        // both.
        if (count > size) {
            clear();
        } else {
            size -= count;
            offset += count;
        }
    }

    /**
     * Returns the standard deviation of the values.
     */
    synchronized
    public double getVariance() {
        // Computes the population standard deviation in one pass as sqrt(mean of squares minus
        // squared mean); abs guards against a tiny negative caused by rounding. Example: [1,3]
        // gives 5-4=1, so 1.
        if (size == 0) {
            throw new IllegalStateException();
        }
        double sigma = 0;
        double avg = 0;
        for (int i = 0; i < size; i++) {
            double tmp = contents[offset + i];
            avg += tmp;
            sigma += tmp * tmp;
        }
        avg /= size;
        sigma = Math.sqrt(Math.abs(sigma / size - avg * avg));
        
        return sigma;
    }
}
