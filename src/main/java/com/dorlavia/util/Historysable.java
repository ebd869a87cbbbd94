/*
 * Keeps the latest historySize float samples in a ring buffer and averages them. The methods are
 * synchronized, so adding and reading can happen on different threads.
 */
package com.dorlavia.util;

/**
 * The Class Historysable.
 */
public class Historysable
{

	/**
	 * Slot the next value is written to; it wraps to 0.
	 */
	private int index;

	/**
	 * Number of filled slots, capped at historySize, and the count getAvg divides by.
	 */
	private int lastIndex;

	private final int historySize;

	private final float[] histories;

	public Historysable(final int historySize)
	{
		this.historySize = historySize;
		histories = new float[historySize];
	}

	public synchronized void addValue(final float newValue)
	{
		histories[index++] = newValue;
		if (index >= historySize)
		{
			index = 0;
		}
		if (lastIndex < historySize)
		{
			lastIndex++;
		}
	}

	public synchronized float getAvg()
	{
		float avg = 0;
		for (int i = 0; i < lastIndex; i++)
		{
			avg += histories[i];
		}
		// Returns 0 when empty. Once the buffer wraps, every slot is filled and all are averaged.
		return lastIndex == 0 ? 0 : avg / lastIndex;
	}

	public synchronized void reset()
	{
		lastIndex = 0;
		// Old values stay in the array, but lastIndex limits getAvg to slots written since the
		// reset.
		index = 0;
	}

	public synchronized boolean isNewLoop()
	{
		return index == 0;
	}
}
