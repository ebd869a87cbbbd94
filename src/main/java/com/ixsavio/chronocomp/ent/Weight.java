/*
 * Wraps a nullable coefficient; the position given to the package-private constructor is not kept.
 */
package com.ixsavio.chronocomp.ent;

import com.ixsavio.chronocomp.common.ent.POSITION;

/**
 * The weighting coefficient of one position.
 */
public class Weight {

	private Double value;

	Weight(POSITION position, double value) {
		this.value = value;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}
}
