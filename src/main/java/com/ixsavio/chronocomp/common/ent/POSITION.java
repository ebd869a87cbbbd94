/*
 * Lists the measurement positions; getName and toString both return the reversed text, so H21
 * gives 12H, while valueOf still needs the constant name.
 */
package com.ixsavio.chronocomp.common.ent;

public enum POSITION {
	HF, HC, H3, H6, H9, H21 ;

	private final String name;
	
	// display name is the constant's name reversed
	POSITION()
	{
	    StringBuilder dest = new StringBuilder(name());
		dest.reverse();
		name = dest.toString();
	}

	public String getName() {
		return name;
	}
	
	@Override
	public String toString()
	{
		return name;
	}
}
