/*
 * Supplies a table of six position weights (HF, HC, H3, H6, H9, H21) for each PORT_MODE.
 * getPonderations returns the table cached in predefinedPonderations for a mode if one is stored,
 * or else builds a new table from that mode's fixed defaults. Only setManuelPonderationValue
 * writes to the cache, and only the PORT_MANUEL slot. As a result, edits to the manual table
 * persist across later getPonderations calls, while every other mode gets a fresh default table on
 * each call.
 */
package com.ixsavio.chronocomp.ent;

import com.ixsavio.chronocomp.common.ent.POSITION;

public class WeightsManager {

	public enum PORT_MODE {
		PORT_INDIFFERENT, 
		PORT_DROIT, 
		PORT_DROIT_DESSOUS, 
		PORT_GAUCHE, 
		PORT_GAUCHE_DESSOUS,
		PORT_MONTRE_POCHE,
		PORT_MANUEL,
	}

	
	/**
	 * Cache indexed by PORT_MODE.ordinal(), created lazily with one slot per mode; slots stay null
	 * until written.
	 */
	static Weights[] predefinedPonderations;
	
	
	/**
	 * On first use, starts the manual table from the PORT_MANUEL defaults (every weight 4) and
	 * stores it, then overwrites only the weight for pos; setting H3 to 7 leaves the other five at
	 * 4.
	 */
	public static void setManuelPonderationValue(POSITION pos, double value) {
		if (predefinedPonderations == null) {
			predefinedPonderations = new Weights[PORT_MODE.values().length];
		}
		Weights ponds = predefinedPonderations[PORT_MODE.PORT_MANUEL.ordinal()];
		if (ponds == null) {
			ponds = getPonderations(PORT_MODE.PORT_MANUEL);
			predefinedPonderations[PORT_MODE.PORT_MANUEL.ordinal()] = ponds;
		}
		if (ponds != null) {
			ponds.getWeight(pos).setValue(value);
		}
	}



	
	public static Weights getPonderations(PORT_MODE pm) {
		if (predefinedPonderations == null) {
			predefinedPonderations = new Weights[PORT_MODE.values().length];
		}
		
		Weights ponds = predefinedPonderations[pm.ordinal()];
		// Each default table sums to 24, e.g. PORT_DROIT 1+9+9+2+2+1 and PORT_MONTRE_POCHE
		// 0+9+3+0+3+9; every enum constant has a case, so the result is never null.
		switch (pm) {
		
		// PORT_MANUEL shares the uniform defaults, so an untouched manual table weighs every
		// position equally.
		case PORT_MANUEL :
		case PORT_INDIFFERENT:
			if (ponds == null) {
				ponds = new Weights();
				ponds.getWeight(POSITION.HF).setValue(4d);
				ponds.getWeight(POSITION.HC).setValue(4d);
				ponds.getWeight(POSITION.H3).setValue(4d);
				ponds.getWeight(POSITION.H6).setValue(4d);
				ponds.getWeight(POSITION.H9).setValue(4d);
				ponds.getWeight(POSITION.H21).setValue(4d);
			}
			break;
			
		case PORT_DROIT:
			if (ponds == null) {
				ponds = new Weights();
				ponds.getWeight(POSITION.HF).setValue(1d);
				ponds.getWeight(POSITION.HC).setValue(9d);
				ponds.getWeight(POSITION.H3).setValue(9d);
				ponds.getWeight(POSITION.H6).setValue(2d);
				ponds.getWeight(POSITION.H9).setValue(2d);
				ponds.getWeight(POSITION.H21).setValue(1d);
			}
			break;
		case PORT_DROIT_DESSOUS:
			if (ponds == null) {
				ponds = new Weights();
				ponds.getWeight(POSITION.HF).setValue(9d);
				ponds.getWeight(POSITION.HC).setValue(1d);
				ponds.getWeight(POSITION.H3).setValue(1d);
				ponds.getWeight(POSITION.H6).setValue(2d);
				ponds.getWeight(POSITION.H9).setValue(2d);
				ponds.getWeight(POSITION.H21).setValue(9d);
			}
			break;
		case PORT_GAUCHE:
			if (ponds == null) {
				ponds = new Weights();
				ponds.getWeight(POSITION.HF).setValue(1d);
				ponds.getWeight(POSITION.HC).setValue(9d);
				ponds.getWeight(POSITION.H3).setValue(2d);
				ponds.getWeight(POSITION.H6).setValue(2d);
				ponds.getWeight(POSITION.H9).setValue(9d);
				ponds.getWeight(POSITION.H21).setValue(1d);
			}
			break;

		case PORT_GAUCHE_DESSOUS:
			if (ponds == null) {
				ponds = new Weights();
				ponds.getWeight(POSITION.HF).setValue(9d);
				ponds.getWeight(POSITION.HC).setValue(1d);
				ponds.getWeight(POSITION.H3).setValue(2d);
				ponds.getWeight(POSITION.H6).setValue(2d);
				ponds.getWeight(POSITION.H9).setValue(1d);
				ponds.getWeight(POSITION.H21).setValue(9d);
			}
			break;


		case PORT_MONTRE_POCHE:
			if (ponds == null) {
				ponds = new Weights();
				ponds.getWeight(POSITION.HF).setValue(0d);
				ponds.getWeight(POSITION.HC).setValue(9d);
				ponds.getWeight(POSITION.H3).setValue(3d);
				ponds.getWeight(POSITION.H6).setValue(0d);
				ponds.getWeight(POSITION.H9).setValue(3d);
				ponds.getWeight(POSITION.H21).setValue(9d);
			}
			break;
			
		
		
		}
		return ponds;
	}
	
}
