package com.ixsavio.lib.util;

/**
 * The main class of any preference that can be serialized to
 * a byte array
 * 
 *
 */
public interface KeyMapSerializer
{
	/**
	 * Key under which the value is stored in a serialized map, as read by ObjectMapConverter.get.
	 */
	public String getKey();
	
}
