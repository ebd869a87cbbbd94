/*
 * Turns measure values into display strings through the rounding rules in Formatter. When a
 * measure or value is null, each method returns the caller's fallback text instead.
 */
package com.ixsavio.chronocomp.lib.util;

import com.ixsavio.chronocomp.common.ent.POSITION;
import com.ixsavio.chronocomp.ent.Measures;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MeasuresFormatter extends Formatter {

	/**
	 * Rounds to whole units with a sign: 0 decimals turns on dropping trailing zeros, so 3.4 gives
	 * "+3", 0 gives " 0" and -2 gives "-2". Math.rint rounds halves to even, so 2.5 gives "+2".
	 */
	public static String getRateError( Measures.Measure m, boolean enSecondes, String retValIfNull ) 
	{
		Double rateErr = (m == null) ? null: m.getRateError( enSecondes );
		String rateErrStr = doubleToString( rateErr,0 , true );
		return rateErrStr != null ? rateErrStr : retValIfNull;
	}

	/**
	 * One decimal without a sign, and trailing zeros are kept: 0.34 gives "0.3", and 1 gives
	 * "1.0".
	 */
	public static String getBeatError( Measures.Measure m, boolean enUseconde, String retValIfNull ) {
		Double beatErr = (m == null) ? null : m.getBeatErrorMilliseconds( enUseconde );
		String beatErrStr = doubleToString( beatErr,1 , false );
		return beatErrStr != null ? beatErrStr : retValIfNull;
	}
	
	public static String getAmplitude( Measures.Measure m, String retValIfNull ) {
		Integer ampl = (m == null) ? null : m.getAmplitude();
		String amplStr = null; 
		if (ampl != null) amplStr = ampl.toString();
		return amplStr != null ? amplStr : retValIfNull;
	}
	
	/**
	 * Rounds milliseconds to whole seconds, moves back 3600 seconds, and formats minutes-of-hour
	 * and seconds in the default time zone. A null measure or time gives "0:00".
	 */
	public static String getAcqTime( Measures.Measure m ) {
		Double d =  (m == null) ? null : m.getAcqTimeMilliseconds();
		
		String acqTimeStr = "0:00";
		
		if  (d != null ) {
			int x = (int) Math.rint( d / 1000 );
			x = (x -3600) * 1000; 
			Date dt = new Date(x);
			SimpleDateFormat sdf = new SimpleDateFormat("m:ss");
			acqTimeStr = sdf.format(dt);
		}
		
		return acqTimeStr;
	}

	/**
	 * The measures object is dereferenced and must not be null; only a null average falls back.
	 */
	public static String getRateErrorAverage( Measures mesures, boolean enSecondes, String retValIfNull ) {
		
		String rateAvgStr = doubleToString( mesures.getRateErrorAverage( enSecondes ),0 , true );
		return rateAvgStr != null ? rateAvgStr : retValIfNull;
	}
	
	public static String getRateErrorDiff( Measures mesures, boolean enSecondes, String retValIfNull ) {
		String rateDiffStr = doubleToString( mesures.getRateErrorDiff( enSecondes ),0 , true );
		return rateDiffStr != null ? rateDiffStr : retValIfNull;
	}
	
	public static String getAmplitudeDiff( Measures mesures, boolean enSecondes, String retValIfNull ) {
		Integer amplDiff = mesures.getAmplitudeDiff();
		return amplDiff == null ? retValIfNull : amplDiff.toString();
	}

	/**
	 * Rounds the weight half-to-even and drops the decimals, so 12.5 gives "12".
	 */
	public static String getWeight(Measures mesures, POSITION position) {
		return String.valueOf((int) (Math.rint(mesures.getWeight(
				position).doubleValue()))); 
	}
	
}
