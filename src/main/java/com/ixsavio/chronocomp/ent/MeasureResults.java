/*
 * Pairs a measure's conditions with its chronograms keyed by POSITION. The constructor stores the
 * given map reference without copying it.
 */
package com.ixsavio.chronocomp.ent;

import com.ixsavio.chronocomp.common.ent.POSITION;
import com.ixsavio.chronocomp.common.processor.Chronogram;

import java.util.Map;

public class MeasureResults {

	MeasureConditions measureConditions;
	Map<POSITION, Chronogram> chronograms;
	
	
	
	
	public MeasureResults(MeasureConditions measureConditions,
			Map<POSITION, Chronogram> chronograms) {
		super();
		this.measureConditions = measureConditions;
		this.chronograms = chronograms;
	}
	
	
	
	
	
}
