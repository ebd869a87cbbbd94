/*
 * Adapts a per-sample filter to arrays and Signals, and adds static Signal helpers: derivative,
 * running sum, gain, averages, sign-run reshaping, sample arithmetic, resampling and truncation.
 * Subclasses supply next(x). filter and filterAll feed samples through next or nextAll in input
 * order, so any filter state carries over from one call to the next. nextAll writes each result
 * into the shared output buffer, and the output getters read that buffer. Most helpers copy the
 * input values into a new array and wrap it in a BasicSignal with the same sampling rate; reSample
 * is the exception, and some helpers hand back the input Signal unchanged in edge cases.
 */
package com.ixsavio.chronocomp.common.lib.dsp.filter;

import com.ixsavio.chronocomp.common.lib.dsp.signal.BasicSignal;
import com.ixsavio.chronocomp.common.lib.dsp.signal.Signal;

import java.lang.reflect.Array;

public abstract class AbstractFilter implements Filter {

/**
 * Shared result buffer, one slot by default. nextAll overwrites it and returns this same array. A
 * subclass that gives it more slots also changes getOutputCount.
 */
protected double[] output= new double[1];

	@Override
	public Signal filter(Signal sig) {
		// The rate is taken from the input, and the values go through the array overload one
		// sample at a time.
		return new BasicSignal(sig.getFE(), filter(sig.getValues()));
	}

	/**
	 * First difference: the result is one sample shorter, e.g. [1,4,9] gives [3,5]. An empty input
	 * fails when the array of length -1 is created.
	 */
	public static Signal derive(Signal sig) {
		double[] v = sig.getValues();
		int sz = v.length;
		double[] ret = new double[sz - 1];
		for (int i = 1; i < sz; i++) {
			ret[i - 1] = v[i] - v[i - 1];
		}

		return new BasicSignal(sig.getFE(), ret);
	}

	/**
	 * Running sum, e.g. [1,2,3] gives [1,3,6]. An empty input fails at ret[0]. The += acts as
	 * plain assignment because the new array starts at zero.
	 */
	public static Signal integral(Signal sig) {
		double[] v = sig.getValues();
		int sz = v.length;
		double[] ret = new double[sz];
		ret[0] = v[0];
		for (int i = 1; i < sz; i++) {
			ret[i] += ret[i - 1] + v[i];
		}

		return new BasicSignal(sig.getFE(), ret);
	}

	public static Signal amplify(Signal sig, double gain) {
		final double[] values = sig.getValues();
		final int n = values.length;
		final double[] vals = new double[n];
		for (int i = 0; i < n; i++) {
			vals[i] = values[i] * gain;
		}
		return new BasicSignal(sig.getFE(), vals);
	}

	public static Signal absolute(Signal sig) {
		final double[] values = sig.getValues();
		final int n = values.length;
		final double[] vals = new double[n];
		for (int i = 0; i < n; i++) {
			vals[i] = Math.abs(values[i]);
		}
		return new BasicSignal(sig.getFE(), vals);
	}

	public static Signal arithmeticAverage(Signal... sigs) {
		return average_(true, sigs);
	}

	public static Signal geometricAverage(Signal... sigs) {
		return average_(false, sigs);
	}

	/**
	 * A single signal is returned as the same object. Every rate must equal the first exactly. The
	 * result is as long as the shortest input. The geometric mean takes the n-th root of the
	 * absolute product, e.g. [-2] and [8] give 4.
	 */
	private static Signal average_(boolean arithmetic, Signal... sigs) {
		final int n = sigs.length;
		if (n == 0)
			throw new IllegalArgumentException();

		if (n == 1)
			return sigs[0];

		final double fE = sigs[0].getFE();
		int sz = sigs[0].getValues().length;
		for (int j = 1; j < n; j++) {
			if (fE != sigs[j].getFE())
				throw new IllegalArgumentException();

			if (sigs[j].getValues().length < sz)
				sz = sigs[j].getValues().length;
		}

		final double[] vals = new double[sz];
		if (arithmetic) {
			for (int i = 0; i < sz; i++) {
				for (int j = 0; j < n; j++) {
					vals[i] += sigs[j].getValues()[i];
				}
				vals[i] /= n;
			}
		} else {
			final double exponent = 1.0 / n;
			for (int i = 0; i < sz; i++) {
				vals[i] = sigs[0].getValues()[i];
				for (int j = 1; j < n; j++) {
					vals[i] *= sigs[j].getValues()[i];
				}
				vals[i] = Math.pow(Math.abs(vals[i]), exponent);
			}
		}
		return new BasicSignal(fE, vals);
	}

	/**
	 * Square root of each magnitude, so negative samples give real results, e.g. -9 gives 3.
	 */
	public static Signal sqrtAbs(Signal sig) {
		final double[] values = sig.getValues();
		final int n = values.length;
		final double[] vals = new double[n];
		for (int i = 0; i < n; i++) {
			vals[i] = Math.sqrt(Math.abs(values[i]));
		}
		return new BasicSignal(sig.getFE(), vals);
	}

	/**
	 * Square wave: positive samples become 1, and zero or negative samples become -1 when
	 * centered, else 0.
	 */
	public static Signal frequenceModulate(Signal sig, boolean centered) {
		final double[] values = sig.getValues();
		final int n = values.length;
		final double[] vals = new double[n];

		final double offset;
		if (centered)
			offset = -1;
		else
			offset = 0;
		for (int i = 0; i < n; i++) {
			vals[i] = values[i] > 0 ? 1 : offset;
		}
		return new BasicSignal(sig.getFE(), vals);
	}

	/**
	 * Splits the input into runs of non-negative or negative samples and fills each run with its
	 * mean. With centered false, negative means are made positive. For example, [1,3,-2,-4] gives
	 * [2,2,-3,-3] centered and [2,2,3,3] otherwise.
	 */
	public static Signal frequenceModulate2(Signal sig, boolean centered) {
		final double[] values = sig.getValues();
		final int n = values.length;
		final double[] vals = new double[n];

		for (int i = 0; i < n;) {
			double sum = 0;
			int k = 0;
			int j = i;

			double v = values[i];
			if (v >= 0) {
				for (; i < n; i++) {
					v = values[i];
					if (v >= 0) {
						sum += v;
					} else
						break;

					k++;
				}
			} else {
				for (; i < n; i++) {
					v = values[i];
					if (v < 0) {
						sum += v;
					} else
						break;

					k++;
				}
				if (!centered) {
					sum = -sum;
				}
			}
			// k is at least 1 here, because the run's first sample always matches its own sign
			// test.
			sum /= k;

			// fill the whole run with its mean value
			for (k += j; j < k; vals[j++] = sum)
				;

		}

		return new BasicSignal(sig.getFE(), vals);
	}

	/**
	 * Same run split as frequenceModulate2, but only the run's middle index j+k/2 gets the mean.
	 * All other samples stay 0, e.g. a 4-sample run writes j+2.
	 */
	public static Signal frequenceModulate3(Signal sig, boolean centered) {
		final double[] values = sig.getValues();
		final int n = values.length;
		final double[] vals = new double[n];

		for (int i = 0; i < n;) {
			double sum = 0;
			int k = 0;
			int j = i;

			double v = values[i];
			if (v >= 0) {
				for (; i < n; i++) {
					v = values[i];
					if (v >= 0) {
						sum += v;
					} else
						break;

					k++;
				}
			} else {
				for (; i < n; i++) {
					v = values[i];
					if (v < 0) {
						sum += v;
					} else
						break;

					k++;
				}
				if (!centered) {
					sum = -sum;
				}
			}
			vals[j + k / 2] = sum / k;
		}

		return new BasicSignal(sig.getFE(), vals);
	}

	/**
	 * Same run split; writes a linear ramp that peaks at the run's mean. With k=4 the half-length
	 * is 2: index j+2 gets the mean, j+1 and j+3 get half of it, and j stays 0.
	 */
	public static Signal frequenceModulate4(Signal sig, boolean centered) {
		final double[] values = sig.getValues();
		final int n = values.length;
		final double[] vals = new double[n];

		for (int i = 0; i < n;) {
			double sum = 0;
			int k = 0;
			int j = i;

			double v = values[i];
			if (v >= 0) {
				for (; i < n; i++) {
					v = values[i];
					if (v >= 0) {
						sum += v;
					} else
						break;

					k++;
				}
			} else {
				for (; i < n; i++) {
					v = values[i];
					if (v < 0) {
						sum += v;
					} else
						break;

					k++;
				}
				if (!centered) {
					sum = -sum;
				}
			}
			sum /= k;
			// From here k is the half-length. For a 1-sample run it is 0, so only vals[j] is
			// written and vv is never read.
			k /= 2;
			final double vv = sum / k;
			vals[j + k] = sum;
			for (int m = 1; m < k; m++) {
				v = m * vv;
				vals[j + 2 * k - m] = v;
				vals[j + m] = v;
			}
		}

		return new BasicSignal(sig.getFE(), vals);
	}

	/**
	 * Same run split; the mean is written to indices j+1..j+k-1 by filling from both ends. With
	 * k=5, the loop writes j+4 and j+1 first, then j+3 and j+2. Index j keeps 0.
	 */
	public static Signal frequenceModulate5(Signal sig, boolean centered) {
		final double[] values = sig.getValues();
		final int n = values.length;
		final double[] vals = new double[n];

		for (int i = 0; i < n;) {
			double sum = 0;
			int k = 0;
			int j = i;

			double v = values[i];
			if (v >= 0) {
				for (; i < n; i++) {
					v = values[i];
					if (v >= 0) {
						sum += v;
					} else
						break;

					k++;
				}
			} else {
				for (; i < n; i++) {
					v = values[i];
					if (v < 0) {
						sum += v;
					} else
						break;

					k++;
				}
				if (!centered) {
					sum = -sum;
				}
			}
			if (k > 0)
				sum /= k;
			v = Math.PI / k;
			final int k_2 = k / 2;
			for (int m = 1; m <= k_2; m++) {
				vals[j + k - m] = sum;
				vals[j + m] = sum; 
			}
		}

		return new BasicSignal(sig.getFE(), vals);
	}

	/**
	 * Like frequenceModulate5 but shaped as a half sine over the run: mean*sin(m*pi/k). With k=4,
	 * j+1 and j+3 get 0.707*mean and j+2 gets the full mean.
	 */
	public static Signal frequenceModulate5b(Signal sig, boolean centered) {
		final double[] values = sig.getValues();
		final int n = values.length;
		final double[] vals = new double[n];

		for (int i = 0; i < n;) {
			double sum = 0;
			int k = 0;
			int j = i;

			double v = values[i];
			if (v >= 0) {
				for (; i < n; i++) {
					v = values[i];
					if (v >= 0) {
						sum += v;
					} else
						break;

					k++;
				}
			} else {
				for (; i < n; i++) {
					v = values[i];
					if (v < 0) {
						sum += v;
					} else
						break;

					k++;
				}
				if (!centered) {
					sum = -sum;
				}
			}
			if (k > 0)
				sum /= k;
			final double pi_k = Math.PI / k;
			final int k_2 = k / 2;
			for (int m = 1; m <= k_2; m++) {
				vals[j + k - m] = v = sum * Math.sin(m * pi_k);
				vals[j + m] = v; 
			}
		}

		return new BasicSignal(sig.getFE(), vals);
	}

	/**
	 * Inputs shorter than 2 samples return the same Signal. For each sign run it takes the largest
	 * midpoint magnitude between consecutive samples, halves it, and subtracts a half sine of that
	 * amplitude from the input samples j+1..j+k-1. The run's first index stays 0.
	 */
	public static Signal frequenceModulate6(Signal sig, boolean centered) {
		final double[] values = sig.getValues();
		final int n = values.length;
		if (n < 2)
			return sig;

		final double[] vals = new double[n];
		double v;
		double gSum = 0;
		// prevValue starts at 0 and carries across run boundaries, so the first midpoint of a run
		// mixes in the previous run's last sample.
		double sum, dSum, prevValue = 0.0;
		for (int i = 0; i < n;) {
			sum = dSum = 0;
			int k = 0;
			int j = i;

			v = values[i];
			gSum += prevValue * prevValue;
			if (v >= 0) {
				double mx = 0;
				double mid;
				for (; i < n; i++) {
					v = values[i];
					if (v >= 0) {
						gSum += v * v;
						mid = (v + prevValue) / 2;
						sum += mid;
						dSum += Math.abs(v - prevValue);
						prevValue = v;
						if (mid > mx) {
							mx = mid;
						}
					} else
						break;

					k++;
				}
				// The run's amplitude is half the peak midpoint; the midpoint sum gathered in the
				// loop is overwritten here.
				sum = mx / 2;
			} else {
				double mx = 0;
				double mid;
				for (; i < n; i++) {
					v = values[i];
					if (v < 0) {
						gSum += v * v;
						// Midpoints are negated, so mx tracks magnitude for negative runs.
						mid = -(v + prevValue) / 2;
						sum += mid;
						dSum += Math.abs(v - prevValue);
						prevValue = v;
						if (mid > mx) {
							mx = mid;
						}
					} else
						break;

					k++;
				}
				sum = mx / 2;
				// Unlike the earlier variants, the negation here happens when centered is true.
				if (centered) {
					sum = -sum;
				}
			}

			final double v_k = Math.PI / k;
			final int k_2 = k / 2;
			for (int m = 1; m <= k_2; m++) {
				v = sum * Math.sin(m * v_k);
				vals[j + k - m] = values[j + k - m] - v;
				vals[j + m] = values[j + m] - v;
			}
		}

		return new BasicSignal(sig.getFE(), vals);
	}

	/**
	 * Inputs shorter than 3 samples return the same Signal. Each inner sample becomes the mean of
	 * its two neighbours, and the first and last samples stay 0.
	 */
	public static Signal frequenceModulate7(Signal sig, boolean centered) {
		final double[] values = sig.getValues();
		final int n = values.length;
		if (n < 3)
			return sig;

		final double[] vals = new double[n];

		for (int i = 2; i < n; i++) {
			vals[i - 1] = (values[i] + values[i - 2]) / 2;
		}
		return new BasicSignal(sig.getFE(), vals);
	}

	/**
	 * Outputs the input delayed by one sample, with 0 first, e.g. [5,6,7] gives [0,5,6].
	 */
	public static Signal frequenceModulate7_(Signal sig, boolean centered) {
		final double[] values = sig.getValues();
		final int n = values.length;
		final double[] vals = new double[n];
		double prevValue=0.0;
		for (int i = 0; i<n; i++){
			vals[i]=prevValue;
			double v=values[i];
			double d=(v+prevValue)/2;
			prevValue=v;
		}
		return new BasicSignal(sig.getFE(), vals);
	}

	/**
	 * Staircase counter: each output is the counter before the step, and the counter goes up on
	 * positive samples and down otherwise. For example, [1,1,-1] gives [0,1,2].
	 */
	public static Signal triangulate(Signal sig, boolean centered) {
		final double[] values = sig.getValues();
		final int n = values.length;
		final double[] vals = new double[n];
		for (int i = 0, j = 0; i < n; i++) {
			vals[i] = values[i] > 0 ? j++ : j--;
		}
		return new BasicSignal(sig.getFE(), vals);
	}

	public static Signal reverse(Signal sig) {
		final double[] values = sig.getValues();
		final int n = values.length;
		final double[] vals = new double[n];
		for (int i = 0; i < n; i++) {
			// Negates every sample rather than reversing their order.
			vals[i] = -values[i];
		}
		return new BasicSignal(sig.getFE(), vals);
	}

	public static Signal positive(Signal sig) {
		final double[] values = sig.getValues();
		final int n = values.length;
		final double[] vals = new double[n];
		for (int i = 0; i < n; i++) {
			vals[i] = values[i] > 0 ? values[i] : 0.0;
		}
		return new BasicSignal(sig.getFE(), vals);
	}

	public static Signal add(Signal sig, double offset) {
		final double[] values = sig.getValues();
		final int n = values.length;
		final double[] vals = new double[n];
		for (int i = 0; i < n; i++) {
			vals[i] = values[i] + offset;
		}
		return new BasicSignal(sig.getFE(), vals);
	}

	public static Signal multiply(Signal sig1, Signal sig2) {
		// Both rates must be exactly equal. The result is as long as the shorter signal; add and
		// sub follow the same rule.
		if (sig1.getFE() != sig2.getFE())
			throw new IllegalArgumentException();

		final double[] vals1 = sig1.getValues();
		final double[] vals2 = sig2.getValues();
		final int n = vals1.length <= vals2.length ? vals1.length
				: vals2.length;
		final double[] vals = new double[n];

		for (int i = 0; i < n; i++) {
			vals[i] = vals1[i] * vals2[i];
		}
		return new BasicSignal(sig1.getFE(), vals);
	}

	public static Signal divide(Signal sig1, Signal sig2) {
		if (sig1.getFE() != sig2.getFE())
			throw new IllegalArgumentException();

		final double[] vals1 = sig1.getValues();
		final double[] vals2 = sig2.getValues();
		final int n = vals1.length <= vals2.length ? vals1.length
				: vals2.length;
		final double[] vals = new double[n];

		for (int i = 0; i < n; i++) {
			// A zero divisor is treated as 1, so that sample yields the dividend unchanged. The 1
			// is written back into the array that getValues returned for sig2.
			if (vals2[i] == 0) {
				vals2[i] = 1;
			}
			vals[i] = vals1[i] / vals2[i];
		}
		return new BasicSignal(sig1.getFE(), vals);
	}

	public static Signal add(Signal sig1, Signal sig2) {
		if (sig1.getFE() != sig2.getFE())
			throw new IllegalArgumentException();

		final double[] vals1 = sig1.getValues();
		final double[] vals2 = sig2.getValues();
		final int n = vals1.length <= vals2.length ? vals1.length
				: vals2.length;
		final double[] vals = new double[n];

		for (int i = 0; i < n; i++) {
			vals[i] = vals1[i] + vals2[i];
		}
		return new BasicSignal(sig1.getFE(), vals);
	}

	public static Signal sub(Signal sig1, Signal sig2) {
		if (sig1.getFE() != sig2.getFE())
			throw new IllegalArgumentException();

		final double[] vals1 = sig1.getValues();
		final double[] vals2 = sig2.getValues();
		final int n = vals1.length <= vals2.length ? vals1.length
				: vals2.length;
		final double[] vals = new double[n];

		for (int i = 0; i < n; i++) {
			vals[i] = vals1[i] - vals2[i];
		}
		return new BasicSignal(sig1.getFE(), vals);
	}

	/**
	 * Linear-interpolation resampler. k is the rate ratio, and newLen is floor((len-1)*k)+1, minus
	 * one if the last sample would need vals[j+1] past the end. For example, len=5 going 100 to
	 * 200 gives k=2 and newLen 9; then j=4 and 4+1>=5, so the result has 8 samples. Equal rates or
	 * fewer than two samples return the same Signal.
	 */
	public static Signal reSample(Signal signal, double newfE) {
		final double fE = signal.getFE();
		final double[] vals = signal.getValues();
		int len = vals.length;
		if (newfE != fE && len > 1) {
			final double k = newfE / fE;
			int newLen = (int) ((len - 1) * k) + 1;
			int j = (int) ((newLen - 1) / k);
			if (j + 1 >= len)
				--newLen;
			if (newfE <= 0 || newfE > fE && len < 2 || newLen < 0)
				throw new IllegalArgumentException();

			final double[] newVals = new double[newLen];
			if (newLen > 0) {
				newVals[0] = vals[0];
				// linear interpolation between neighbouring samples
				for (int i = 1; i < newLen; i++) {
					j = (int) (i / k);
					// Sample i lies at source position i/k; the fraction past j weights the step
					// to the next sample.
					newVals[i] = vals[j] + (vals[j + 1] - vals[j])
							* (i / k - j);
				}
			}
			return new BasicSignal(newfE, newVals);

		}
		return signal;
	}

	/**
	 * Keeps the first newLength samples. If newLength is not below the current length, the same
	 * Signal is returned.
	 */
	public static Signal truncate(Signal sig, int newLength) {
		double[] vals = sig.getValues();
		int len = vals.length;
		if (newLength < len) {
			double[] v = new double[newLength];
			System.arraycopy(vals, 0, v, 0, newLength);
			sig = new BasicSignal(sig.getFE(), v);
		}

		return sig;
	}

	public static Signal truncateFront(Signal sig, double seconds) {
		if (seconds != 0) {
			final double fE = sig.getFE();
			// Seconds are turned into a whole number of dropped samples, e.g. 0.5 s at rate 100
			// drops 50. Dropping more samples than exist throws.
			final int n = (int) (seconds * fE);
			double[] vals = sig.getValues();
			int len = vals.length - n;
			if (len < 0)
				throw new IllegalArgumentException();

			double[] v = new double[len];
			System.arraycopy(vals, n, v, 0, len);
			sig = new BasicSignal(sig.getFE(), v);
		}
		return sig;
	}

	@Override
	public double[] filter(final double in[]) {
		long t=System.nanoTime();
		final int n = in.length;
		final double[] vals = new double[n];
		for (int i = 0; i < n; i++) {
			vals[i] = next(in[i]);
		}
		long elapsed = System.nanoTime() - t;
		return vals;
	}

	/**
	 * Returns a an array of ALL the outputs of the this filter that has been filtered(or will be)
	 * 
	 * @param in
	 *            a signal (array of double)
	 * @return result[][] where res[i][j] is the result thjat has been
	 *         calculated by the filter for input in[j] in dimension i
	 */
	@Override
	public double[][] filterAll(final double in[]) {
		long t=System.nanoTime();

		final int[] dims = new int[2];
		final int n = in.length;
		final int outputCount = this.getOutputCount();
		dims[0] = outputCount;
		dims[1] = n;
		// Array.newInstance with two dimensions gives a rectangular [outputCount][n] array.
		final double[][] outputs = (double[][]) Array.newInstance(double.class,
				dims);
		for (int j = 0; j < n; j++) {
			// nextAll may return the shared output buffer, so each value is copied out before the
			// next call overwrites it. The copy transposes samples into one row per output.
			final double[] outs = nextAll(in[j]);
			for (int i = 0; i < outputCount; i++) {
				outputs[i][j] = outs[i];
			}
		}
		long elapsed = System.nanoTime() - t;
		
		return outputs;
	}

	@Override
	public Signal[] filterAll(Signal sig) {
		final double[][] outs = filterAll(sig.getValues());
		final int n = outs.length;
		final Signal[] sigs = new Signal[n];
		final double fE = sig.getFE();
		for (int i = 0; i < n; i++) {
			sigs[i] = new BasicSignal(fE, outs[i]);
		}
		return sigs;
	}

	/**
	 * Returns a an array of ALL the partial results of the this filter that has
	 * been (or will be) calculated by the filter
	 * 
	 * @param x
	 *            the input of the signal
	 * @return result[] array that contains ALL the partial results calculated
	 *         by the filter.
	 */
	@Override
	public double[] nextAll(double x) {
		// Only nextAll updates output in this class. A plain next call leaves getOutput returning
		// the previous value.
		output[0]=next(x);
		return output;
	}

	/**
	 * returns the number of outputs given by the filter
	 * 
	 * @return output count
	 */
	@Override
	public int getOutputCount() {
		return output.length;
	}

	/**
	 * Gets the next calculated result of the filter
	 * 
	 * @return result
	 */
	@Override
	public double getOutput() {
		return output[0];
	}

	/**
	 * Returns an array that usually contains only one element, which is the
	 * last output
	 * 
	 * @return an array of the last output (one element)
	 */
	@Override
	public double[] getOutputs() {
		return output;
	}

}
