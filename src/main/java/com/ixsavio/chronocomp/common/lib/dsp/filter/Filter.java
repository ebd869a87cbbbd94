package com.ixsavio.chronocomp.common.lib.dsp.filter;

import com.ixsavio.chronocomp.common.lib.dsp.signal.Signal;

import java.io.Serializable;

/**
 * Implementations are Serializable, so every field a filter keeps must itself be serializable or
 * transient. In AbstractFilter the array methods pass samples to next() one at a time, in order.
 * nextAll() and getOutputs() return the same output array on every call rather than a new one.
 */
public interface Filter extends Serializable{

	/**
	 * Filters a signal
	 * 
	 * @param sig
	 *            input signal
	 * @return the filtered signal
	 */
	Signal filter(Signal sig);

	/**
	 * Filters a series of values
	 * 
	 * @param in
	 *            input series
	 * @return out result
	 */
	double[] filter(final double[] in);

	/**
	 * Returns a an array of ALL the outputs of the this filter that has been
	 * filtered
	 * 
	 * @param in
	 *            a signal (array of double)
	 * @return result[][] where res[i][j] is the result thjat has been
	 *         calculated by the filter for input in[j] in dimension i
	 */
	double[][] filterAll(final double[] in);

	/**
	 * Filters a signal and returns one signal per output of the filter
	 * 
	 * @param sig
	 *            input signal
	 * @return the filtered signals
	 */
	Signal[] filterAll(Signal sig);

	/**
	 * Get the next calculated result
	 * 
	 * @param x
	 *            the input of the signal
	 * @return result
	 */
	double next(double x);

	/**
	 * Returns a an array of ALL the partial results of the this filter that has
	 * been (or will be) calculated by the filter
	 * 
	 * @param x
	 *            the input of the signal
	 * @return result[] array that contains ALL the partial results calculated
	 *         by the filter.
	 */
	double[] nextAll(double x);

	/**
	 * returns the number of outputs given by the filter
	 * 
	 * @return output count
	 */
	int getOutputCount();

	/**
	 * Gets the next calculated result of the filter
	 * 
	 * @return result
	 */
	double getOutput();

	/**
	 * Returns an array that usually contains only one element, which is the
	 * last output
	 * 
	 * @return an array of the last output (one element)
	 */
	double[] getOutputs();
}
