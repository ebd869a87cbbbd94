/*
 * Splits a millisecond count into hour, minute, second and millisecond fields. It formats them as
 * HH:MM:SS.mmm and extracts single decimal digits of each field. Hours are not wrapped at 24, so
 * 100 hours or more prints more than two hour digits.
 */
package com.dorlavia.util;

/**
 * The Class Duration.
 */
public class Duration
{
	private long hours;

	private long minutes;

	private long seconds;

	private long millis;

	/**
	 * All fields stay zero until setDuration is called.
	 */
	public Duration()
	{

	}

	public Duration(final long duration)
	{
		setDuration(duration);
	}

	public final void setDuration(final long duration)
	{
		// Worked example: 3,723,456 ms gives seconds 3723 and millis 456, then minutes 62 and
		// seconds 3, then hours 1 and minutes 2, so "01:02:03.456". Negative input gives negative
		// fields, since integer division truncates toward zero.
		millis = duration;
		seconds = millis / 1000;
		millis -= seconds * 1000;

		minutes = seconds / 60;
		seconds -= minutes * 60;

		hours = minutes / 60;
		minutes -= hours * 60;
	}

	@Override
	public String toString()
	{
		return String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, millis);
	}

	public long getHours()
	{
		return hours;
	}

	public long getMinutes()
	{
		return minutes;
	}

	public long getSeconds()
	{
		return seconds;
	}

	public long getMillis()
	{
		return millis;
	}

	public int getHoursDigit1()
	{
		return extractDigit(hours, 1);
	}

	public int getHoursDigit2()
	{
		return extractDigit(hours, 2);
	}

	public int getHoursDigit(final int digit)
	{
		return extractDigit(hours, digit);
	}

	public int getMinutesDigit1()
	{
		return extractDigit(minutes, 1);
	}

	public int getMinutesDigit2()
	{
		return extractDigit(minutes, 2);
	}

	public int getSecondsDigit1()
	{
		return extractDigit(seconds, 1);
	}

	public int getSecondsDigit2()
	{
		return extractDigit(seconds, 2);
	}

	public int getMillisDigit1()
	{
		return extractDigit(millis, 1);
	}

	public int getMillisDigit2()
	{
		return extractDigit(millis, 2);
	}

	public int getMillisDigit3()
	{
		return extractDigit(millis, 3);
	}

	/**
	 * Digits are numbered from the right starting at 1, computed as (value % 10^digit) /
	 * 10^(digit-1). For example, extractDigit(456, 2) = (456 % 100) / 10 = 5. A digit below 1
	 * makes exp1 zero and throws ArithmeticException.
	 */
	public static int extractDigit(final long longToExtract, final int digit)
	{
		int exp1 = (int) Math.pow(10, digit - 1);
		int exp2 = (int) Math.pow(10, digit);
		return (int) ((longToExtract % exp2) / exp1);
	}

	@Override
	public boolean equals(final Object obj)
	{
		boolean equals = false;
		if (obj != null)
		{
			if (this.getClass() == obj.getClass())
			{
				final Duration other = (Duration) obj;
				// Compares the four split fields, so two instances built from the same millisecond
				// count are equal.
				equals = ((this.hours == other.hours) && (this.minutes == other.minutes) && (this.seconds == other.seconds) && (this.millis == other.millis));
			}
		}
		return equals;
	}

	@Override
	public int hashCode()
	{
		int hash = 7;
		// Folds each long into an int by XOR-ing its high and low halves, keeping hashCode
		// consistent with equals.
		hash = 79 * hash + (int) (this.hours ^ (this.hours >>> 32));
		hash = 79 * hash + (int) (this.minutes ^ (this.minutes >>> 32));
		hash = 79 * hash + (int) (this.seconds ^ (this.seconds >>> 32));
		hash = 79 * hash + (int) (this.millis ^ (this.millis >>> 32));
		return hash;
	}
}
