/*
 * Stores one Weight per POSITION in an array indexed by the enum ordinal, each starting at 4.0.
 * getPonderationsAsString prints each value rounded to an integer with a leading space, giving " 4
 * 4 …" in position order.
 */
package com.ixsavio.chronocomp.ent;

import com.ixsavio.chronocomp.common.ent.POSITION;

public class Weights {

	static final double DEFAULT_VALUE = 4.0d;

	private String name = "";

	private Weight[] ponds;

	Weights() {
		int len = POSITION.values().length;
		ponds = new Weight[len];
		for (POSITION pos : POSITION.values()) {
			ponds[pos.ordinal()] = new Weight(pos, DEFAULT_VALUE);
		}
	}

	public Weight getWeight(POSITION pos) {
		return ponds[pos.ordinal()];
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	public String getPonderationsAsString() {
		StringBuilder sb = new StringBuilder();
		for (POSITION pos : POSITION.values()) {
			int val = (int)Math.rint(getWeight(pos).getValue());
			sb.append(' ').append(val);
		}
		return sb.toString();
	}
}
