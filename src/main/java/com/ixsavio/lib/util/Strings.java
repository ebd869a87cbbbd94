package com.ixsavio.lib.util;

/**
 * String and ellipsis tools
 * 
 *
 */
public class Strings
{

	/**
	 * Shorten a string with "..." if size was reached
	 * @param s
	 * @param size
	 * @return Available chars plus ellipsis
	 */
	public static String limitStringLength(String s, int size)
	{
		// A size of 3 or less returns the string untouched. With size 10, 7 chars are kept plus
		// "...".
		if(s != null && size > 3 && s.length() > size)
		{
			return s.substring(0,size-3)+"...";
		}
		else
			return s;
	}
}
