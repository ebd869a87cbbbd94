/*
 * Fits y against sample index times dx, using only the window that starts at yoffset. For four or
 * more samples, getInstance fits the even and odd samples separately, refits each without points
 * more than two sigma away, averages the two lines point by point and fits a final line through
 * that average. Smaller inputs get one plain fit over all points. Adjusted lines are cached on the
 * line that produced them.
 */
package com.ixsavio.chronocomp.lib.util;

/**
 * Least squares regression line over equally spaced samples, with optional
 * even/odd splitting and rejection of points beyond two sigma.
 */
public class RegressionLine {
	/**
	 * x is dx times the sample's index counted from yoffset, so x = 0 falls on yi[yoffset].
	 */
	double a; // y = b + a * x
	double b;

	/**
	 * Root-mean-square residual of the points this constructor fitted; the outlier cut is twice
	 * this value.
	 */
	private double sigma;
	/**
	 * Mean absolute gap between the even and odd lines; only the combined getInstance path sets
	 * it, otherwise it stays 0.
	 */
	private double error;
	private double regressionCoeff;

	private double dx; // interval between 2 points
	private double moyX;
	private double moyY;
	private double sigmax;
	private double sigmay;
	private double sigmaxy;

	private RegressionLine adjustedRegressionLine;
	int yiLength;

	private int nbPts;
	private int inc=1;

	private int evenOrOddOffset = 0;
	/**
	 * Holds the fraction of candidate points kept after outlier rejection, and 1.0 when no
	 * rejection ran.
	 */
	private double rejectedRatio = 1.0;

	public static RegressionLine getInstance(double dx, double[] yi) {
		return getInstance(dx, yi, yi == null ? 0 : yi.length);
	}
	
	public static RegressionLine getInstance(double dx, double[] yi, int len) {
		return getInstance(dx, yi, len, 0);
	}

	/**
	 * Returns null for a null array or fewer than 2 points. The even and odd adjusted lines are
	 * both evaluated at all len positions before averaging. The average of two lines is itself a
	 * line, so the final fit matches it with near-zero residual. The stored ratio is the mean of
	 * the two kept fractions.
	 */
	public static RegressionLine getInstance(double dx, double[] yi, int len, int yoffset) {

		RegressionLine ret = null;
		if (yi != null && len >= 2) {
			if (len < 4)
				ret = new RegressionLine(dx, yi, len, yoffset);
			else {
				RegressionLine rl = new RegressionLine(dx, yi, len, yoffset, false);
				rl = rl.getAdjustedRegressionLine(yi, len, yoffset);
				double[] py = rl.getY();
				RegressionLine rl2 = new RegressionLine(dx, yi, len, yoffset, true);
				rl2 = rl2.getAdjustedRegressionLine(yi, len, yoffset);
				double[] py2 = rl2.getY();
				double serr = 0;
				for (int i = 0; i < len; i++) {
					serr += Math.abs(py[i] - py2[i]);
					py[i] = (py[i] + py2[i]) / 2;
				}
				double rejectedRatio = rl.getRejectedRatio();

				ret = new RegressionLine(dx, py, len, 0);
				ret.error = serr / len;
				ret.rejectedRatio = (rl2.getRejectedRatio() + rejectedRatio) / 2;
			}
		}
		return ret;
	}

	/**
	 * Element 0 fits even indices and element 1 fits odd ones, each after outlier rejection. Below
	 * 4 points, both entries are the same all-points line.
	 */
	public static RegressionLine[] getEvenAndOddInstances(double dx, double[] yi, int len, int yoffset) {
		RegressionLine[] ret = new RegressionLine[2];
		if (yi != null && len >= 2) {
			if (len < 4) {
				ret[0] = ret[1] = new RegressionLine(dx, yi, len, yoffset);
			} else {
				ret[0] = new RegressionLine(dx, yi, len, yoffset, true);
				ret[0] = ret[0].getAdjustedRegressionLine(yi, len, yoffset);
				ret[1] = new RegressionLine(dx, yi, len, yoffset, false);
				ret[1] = ret[1].getAdjustedRegressionLine(yi, len, yoffset);
			}
		} else
			ret = null;
		return ret;
	}

	private RegressionLine(double dx, double[] yi, int len, int yoffset) {
		this(dx, yi, len, yoffset, false, true);
	}

	private RegressionLine(double dx, double[] yi, int len, int yoffset, boolean evenOnly) {
		this(dx, yi, len, yoffset, evenOnly, false);
	}

	/**
	 * Subset fits step by 2, starting at offset 0 for even samples or 1 for odd ones. Their x
	 * still follows the real index: with offset 1, yi[yoffset+1] and yi[yoffset+3] sit at dx and
	 * 3dx.
	 */
	private RegressionLine(double dx, double[] yi, int len, int yoffset, boolean evenOnly, boolean allPoints) {

		yiLength = len;
		if (!allPoints) {
			inc++; // even or odd points only
			if (!evenOnly) {
				evenOrOddOffset++;
			}
		}
		
		this.dx = dx;
		double sx = 0, sy = 0, sxy = 0, sx2 = 0, sy2 = 0;
		double x = evenOrOddOffset * dx;
		int size = 0;
		int n = yoffset + len;
		// Clamping keeps a window that runs past the array end from reading out of bounds.
		if (n > yi.length) {
			n = yi.length;
		}
		for (int i = yoffset + evenOrOddOffset; i < n; i += inc) {
			double y = yi[i];
			sx += x;
			sx2 += x * x;
			sy += y;
			sxy += x * y;
			sy2 += y * y;
			x += inc * dx;
			size++;
		}
		nbPts = size;
		moyX = sx / size;
		moyY = sy / size;
		double sigmax2 = sx2 / size - moyX * moyX;
		double sigmay2 = sy2 / size - moyY * moyY;
		sigmax = Math.sqrt(sigmax2);
		sigmay = Math.sqrt(sigmay2);
		sigmaxy = sxy / size - moyX * moyY;
		regressionCoeff = sigmaxy / (sigmax * sigmay);
		// These are the ordinary least-squares slope and intercept; with zero points, or all x
		// equal, the divisions give NaN or infinity.
		a = (size * sxy - sx * sy) / (size * sx2 - sx * sx);
		b = (sy - a * sx) / size;
		x = evenOrOddOffset * dx;
		double sig = 0;
		for (int i = yoffset + evenOrOddOffset; i < n; i += inc) {
			double y = a * x + b - yi[i];
			sig += y * y;
			x += inc * dx;
		}
		sigma = Math.sqrt(sig / size);
	}

	/**
	 * Subsets of two points or fewer are returned unchanged. Otherwise, an all-points line is
	 * built and its fit fields are overwritten with this subset's cleaned fit. That line therefore
	 * keeps the all-points sigma, dx and yiLength.
	 */
	private RegressionLine getAdjustedRegressionLine(double[] yi, int len, int yoffset) {
		if (adjustedRegressionLine == null) {
			if (nbPts <= 2) {
				adjustedRegressionLine = this;
			} else {
				adjustedRegressionLine = new RegressionLine(dx, yi, len, yoffset);
				boolean[] bad = new boolean[len];
				int m = 0;
				double x = evenOrOddOffset * dx;
				double twoSigma = 2 * getSigma();
				int sz= 0;
				int n = Math.min(len, yi.length - yoffset);
				// flag the points farther than two sigma from the line
				for (int i = evenOrOddOffset; i < n; i += inc) {
					double y = a * x + b;
					if (Math.abs(y - yi[i + yoffset]) > twoSigma) {
						bad[i] = true;
						m++;
					}
					x += inc * dx;
					sz++;
				}
				x = evenOrOddOffset * dx;
				double sx = 0, sy = 0, sxy = 0, sx2 = 0, sy2 = 0;
				for (int i = evenOrOddOffset; i < n; i += inc) {
					if (!bad[i]) {
						double y = yi[i + yoffset];
						sx += x;
						sx2 += x * x;
						sy += y;
						sxy += x * y;
						sy2 += y * y;
					}
					x += inc * dx;
				}
				// If every point is flagged, size is 0 and the new slope and intercept become NaN.
				int size = sz - m; 
				// Example: 10 candidates with 1 flagged gives 0.9. Stored on the returned line.
				adjustedRegressionLine.rejectedRatio = (double) size / sz;
				adjustedRegressionLine.nbPts = size;
				double newA = (size * sxy - sx * sy) / (size * sx2 - sx * sx);
				double newB = (sy - newA * sx) / size;
				adjustedRegressionLine.a = newA;
				adjustedRegressionLine.b = newB;
				double mx = sx / size;
				double my = sy / size;
				adjustedRegressionLine.moyX = mx;
				adjustedRegressionLine.moyY = my;
				adjustedRegressionLine.sigmax = Math.sqrt(sx2 / size - mx * mx);
				adjustedRegressionLine.sigmay = Math.sqrt(sy2 / size - my * my);
				adjustedRegressionLine.sigmaxy = sxy / size - mx * my;
				adjustedRegressionLine.regressionCoeff = adjustedRegressionLine.sigmaxy
						/ (adjustedRegressionLine.sigmax * adjustedRegressionLine.sigmay);
			}
		}
		return adjustedRegressionLine;
	}

	public double getA() {
		return a;
	}

	public double getB() {
		return b;
	}

	/**
	 * @return x0, x1, x2, ..., xn
	 */
	public double[] getX() {
		return getX(0.0);
	}

	public double[] getX(double xOffset) {
		// One x per sample in the window, even when only even or odd samples were fitted.
		int len = yiLength;; // n+1 points
		double[] px = new double[len];
		for (int i = 0; i < len; i++) {
			px[i] = i * dx + xOffset;
		}
		return px;
	}

	public double[] getY() {
		int len = yiLength; // n+1 points
		double[] py = new double[len];
		for (int i = 0; i < len; i++) {
			// Evaluates the line at every sample position, so callers can compare or average lines
			// point by point.
			py[i] = a * dx * i + b;
		}
		return py;
	}

	public double[] getY2Points() {
		// Line values at the window's first and last positions, enough to draw the segment.
		double[] py = new double[] { b, a * dx * (yiLength - 1) + b };
		return py;
	}

	public double[] getX2Points() {
		return getX2Points(0.0);
	}

	public double[] getX2Points(double xOffset) {
		double[] px = new double[] { 0 + xOffset, (yiLength - 1) * dx + xOffset };
		return px;
	}

	/**
	 * Returns false for null, or when the slope or intercept is NaN, as with empty or fully
	 * rejected subsets.
	 */
	public static boolean isValid(RegressionLine rl) {
		boolean ret=false;
		if ( rl != null ) {
			Double aVal = rl.a;
			Double bVal = rl.b;
			if ( aVal.isNaN() || bVal.isNaN() )
				ret = false;
			else
				ret = true;
		}
		return ret;
	}	
	public double getError() {
		return error;
	}

	public double getRejectedRatio() {
		return rejectedRatio;
	}

	public double getRegressionCoeff() {
		return regressionCoeff;
	}

	public double getSigma() {
		return sigma;
	}
}
