package com.ixsavio.chronocomp.lib.util;

public class Formatter {

	
	/**
	 * Trailing ".0" is dropped only when rounding to whole units.
	 */
	public static String doubleToString(Double d, int nbOfDecimals, boolean showPlusSign) {
		return doubleToString(d,nbOfDecimals, showPlusSign,nbOfDecimals==0);
	}	
	/**
	 * @param nbOfDecimals n means rounded at 10^-n
	 */
	public static String doubleToString(Double d, int nbOfDecimals, boolean showPlusSign,boolean noZeroTrailers) {
		
		String ret= null;
		if ( d != null) {
			double fact = Math.pow(10.0,nbOfDecimals);
			// rint rounds half to even: 2.5 with 0 decimals gives 2, and 1.26 with 1 decimal gives
			// 1.3.
			double x = Math.rint(d * fact)/fact;
			
			int y= (int) x;
			// The int cast truncates, so x == y holds only for whole values within int range.
			if ( noZeroTrailers && x == y ) {
				// no decimals
				if (showPlusSign) {
					if ( y > 0 ) {
						ret = "+" + y;
					}
					else if ( y==0 ) {
						// keep back the same aligned
						ret= " " + y;
					}
					else // y<0
						ret="" + y;
				}
				else {
					ret= ""+ y;
				}
			}
			else {
				// use decimals
				if (showPlusSign) {
					if ( x > 0 ) {
						ret = "+" + x;
					}
					else if ( x==0 ) {
						// keep back the same aligned
						ret= " " + x;
					}
					else
						ret="" + x;
				}
				else
					ret= ""+ x;
			}
		}
		
		// Null input yields null, and callers substitute their own placeholder.
		return ret;

	}

}
