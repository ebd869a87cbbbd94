/*
 * Holds the measurements of a chrono acquisition, one Measure per POSITION, together with the
 * calibre (lift angle, beats per hour) and the per-position weights. setMeasure and setMesure take
 * the reference beat period from the calibre's beats per hour at call time, so the calibre must be
 * set first. The Measure's init then fits regression lines on the tA and tC instants to get the
 * rate and beat errors, and derives the amplitude from the tAC durations. The aggregate methods
 * scan every position and skip any whose value is null.
 */
package com.ixsavio.chronocomp.ent;

import com.ixsavio.chronocomp.common.ent.POSITION;
import com.ixsavio.chronocomp.common.lib.log.LogMessage;
import com.ixsavio.chronocomp.common.lib.util.DoubleList;
import com.ixsavio.chronocomp.common.processor.Calibre;
import com.ixsavio.chronocomp.common.processor.Chronogram;
import com.ixsavio.chronocomp.lib.util.RegressionLine;

import java.io.File;
import java.util.HashMap;

/** Données de mesure issues de l'acquisition de chrono.
 */
public class Measures {

	/**
	 * Starting values for xMaxDefault and yMaxDefault; the setters change only the instance
	 * copies.
	 */
	public static final double XMAX_DEFAULT = 10.0d;
	public static final double YMAX_DEFAULT = 10.0d;

	/**
	 * The constructor sets a lift angle of 52 and the default beats per hour on this calibre;
	 * setCalibre swaps it, and the lift-angle and beat getters below then read the new one.
	 */
	private Calibre calibre = new Calibre();
	private double maxAcqTime = 600.0d;
	private double xMaxDefault = XMAX_DEFAULT;
	private double yMaxDefault = YMAX_DEFAULT;

	private Weights weights = new Weights();

	private boolean acquisitionRunning;
	/**
	 * clearMeasure stores null instead of removing the key, so a cleared position and a
	 * never-measured one both read as null.
	 */
	private HashMap<POSITION, Measure> measures = new HashMap<POSITION, Measure>(POSITION.values().length);

	private Double maxRateError; // que les marches

	String comment;

	public Measures() {
		calibre.setLiftAngle(52.0d);
		calibre.setBeatsPerHour(Config.BEAT_PER_HOUR_DEFAULT);
	}

	public double getXMaxDefault() {
		return xMaxDefault;
	}

	public void setXMaxDefault(double xMaxDefault) {
		this.xMaxDefault = xMaxDefault;
	}

	public double getYMaxDefault() {
		return yMaxDefault;
	}

	public void setYMaxDefault(double yMaxDefault) {
		this.yMaxDefault = yMaxDefault;
	}

	public Calibre getCalibre() {
		return calibre;
	}

	public void setCalibre(Calibre calibre) {
		this.calibre = calibre;
	}
	public boolean isAcquisitionRunning() {
		return acquisitionRunning;
	}

	public void setAcquisitionRunning(boolean acquisitionRunning) {
		this.acquisitionRunning = acquisitionRunning;
	}

	public Measure getMeasure(POSITION pos) {
		return pos != null ? measures.get(pos) : null;
	}

	public Measure setMeasure(POSITION pos, double[] tARefMilliseconds, double[] tCRefMilliseconds, double[] tACmilliseconds, double liftAngle, Chronogram chronogram) {
		// 18000 beats per hour gives 5 beats per second and a 200 ms period; 0 beats per hour
		// gives an infinite period.
		double periodeRefMs = 1000.0d / getBeatsPerSecond();
		Measure m = new Measure(periodeRefMs, tARefMilliseconds, tCRefMilliseconds, tACmilliseconds, liftAngle, chronogram);
		// Replaces any earlier measure for the same position.
		measures.put(pos, m);
		return m;
	}
	public Measure setMesure(POSITION pos, DoubleList tARefMilliseconds, DoubleList tCRefMilliseconds, DoubleList tACmilliseconds) {
		double periodeRefMs = 1000.0d / getBeatsPerSecond();
		// Unlike setMeasure, the lift angle comes from the current calibre, and the lists are read
		// in place through TmpMesure.
		Measure m = new TmpMesure(periodeRefMs, tARefMilliseconds, tCRefMilliseconds, tACmilliseconds, getLiftAngle());
		measures.put(pos, m);
		return m;
	}
	public Double getMaxRateError(boolean tA) {
		// Takes the rate with the largest magnitude over all positions and returns its absolute
		// value: +3 and -5 give 5.0. Stays null while no position has a rate. Every call rescans
		// the current measures for the requested rate kind.
		maxRateError = null;
		if (maxRateError == null) {
			Double max = null;
			for (POSITION p : POSITION.values()) {
				Measure m = measures.get(p);
				Double rate = null;
				if (m == null) {
					rate = null;
				} else if (tA) {
					rate = m.getTARateError();
				} else {
					rate = m.getTCRateError();
				}
				if (rate != null) {
					if (max != null) {
						// On equal magnitudes the first position in enum order is kept.
						if (Math.abs(rate) > Math.abs(max)) {
							max = rate;
						}
					} else {
						max = rate;
					}
				}
			}
			if (max != null) {
				maxRateError = Math.abs(max);
			}
		}
		return maxRateError;
	}

	public Double getWeight(POSITION pos) {
		// A null pos throws NullPointerException when Weights calls its ordinal().
		return weights.getWeight(pos).getValue();
	}
	public void setWeight(POSITION pos, Double weight) {
		weights.getWeight(pos).setValue(weight);
	}

	/** Calcule l'écart maxi - mini entre les positions.
	 * @param tA
	 * @return
	 */
	public Double getRateErrorDiff(boolean tA) {
		POSITION[] vals = POSITION.values();
		// Example: rates +3, -2 and +1 give 3 - (-2) = 5.0; a single rate gives 0.0.
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		boolean notNull = false;
		for (POSITION p : vals) {
			Measure m = measures.get(p);
			Double rate = null;
			if (m == null) {
				rate = null;
			} else if (tA) {
				rate = m.getTARateError();
			} else {
				rate = m.getTCRateError();
			}
			if (rate != null) {
				if (rate < min) {
					min = rate;
				}
				if (rate > max) {
					max = rate;
				}
				notNull = true;
			}
		}
		// The infinities set above are never returned, because notNull stays false unless at least
		// one rate was seen.
		return !notNull ? null : (Double)(double)(max - min);
	}

	/** Calcule l'écart moyen en pondérant les positions.
	 * @param tA
	 * @return
	 */
	public Double getRateErrorAverage(boolean tA) {
		double sum = 0.0d;
		double pondSum = 0.0d;
		boolean notNull = false;
		for (POSITION p : POSITION.values()) {
			Measure m = measures.get(p);
			Double rate = null;
			if (m == null) {
				rate = null;
			} else if (tA) {
				rate = m.getTARateError();
			} else {
				rate = m.getTCRateError();
			}
			// Weights of unmeasured positions are read but do not count.
			double weight = this.weights.getWeight(p).getValue();
			if (rate != null) {
				// Example: rate 2 at weight 4 and rate 5 at weight 2 give (8 + 10) / 6 = 3.0.
				sum += rate * weight;
				pondSum += weight;
				notNull = true;
			}
		}
		// Rounds to a tenth with rint, so exact halves go to the even digit: 1.25 becomes 1.2. If
		// every counted weight is zero, the result is 0.0, not null.
		return !notNull ? null : (Double)(double)(Math.rint(10.0d * ((pondSum != 0.0d) ? (sum / pondSum) : 0.0d)) / 10.0d);
	}

	/** Calcule l'écart d'amplitude maxi - mini entre les positions.
	 * @return
	 */
	public Integer getAmplitudeDiff() {
		POSITION[] vals = POSITION.values();
		Integer min = null;
		Integer max = null;
		for (POSITION p : vals) {
			Measure m = measures.get(p);
			Integer amp = null;
			if (m == null) {
				amp = null;
			} else {
				amp = m.getAmplitude();
			}
			if (amp != null) {
				if (min != null) {
					if (amp < min) {
						min = amp;
					}
				} else {
					min = amp;
				}
				if (max != null) {
					if (amp > max) {
						max = amp;
					}
				} else {
					max = amp;
				}
			}
		}
		// Example: amplitudes 280, 300 and 310 give 30.
		return ((min == null) || (max == null)) ? null : (Integer)((max - min));
	}

	public double getLiftAngle() {
		return calibre.getLiftAngle();
	}

	public void setLiftAngle(double liftAngle) {
		calibre.setLiftAngle(liftAngle);
	}

	public double getBeatsPerHour() {
		return calibre.getBeatsPerHour();
	}

	public void setBeatsPerHour(double beatsPerHour) {
		calibre.setBeatsPerHour(beatsPerHour);
	}

	public double getBeatsPerSecond() {
		// 28800 beats per hour gives 8 beats per second.
		return getBeatsPerHour() / 3600.0d;
	}

	public double getMaxAcqTime() {
		return maxAcqTime;
	}

	public void setMaxAcqTime(double maxAcqTime) {
		this.maxAcqTime = maxAcqTime;
	}

	public void clearMeasure(POSITION pos) {
		measures.put(pos, null);
	}
	public Weights getWeights() {
		return weights;
	}

	/**
	 * Reads the acquisition lists in place. Measure's array fields stay null, so
	 * getTARefMilliseconds and the other array getters return null for this kind.
	 */
	public class TmpMesure extends Measure {

		DoubleList tARefMs;
		DoubleList tACMs;

		TmpMesure(double refPeriodeMilliseconds, DoubleList tARefMilliseconds, DoubleList tCRefMilliseconds, DoubleList tACmilliseconds, double liftAngle) {
			super(liftAngle);
			this.refPeriodeMilliseconds = refPeriodeMilliseconds;
			tARefMs = tARefMilliseconds;
			tACMs = tACmilliseconds;
			synchronized (tACmilliseconds) {
				// The tA list's offset and size are also used for the tC array. Only the tAC list
				// is locked while the internal arrays and sizes are read.
				init(tARefMilliseconds.getInternalOffset(), tARefMilliseconds.getInternalArray(), tCRefMilliseconds.getInternalArray(), tARefMilliseconds.size(), tACmilliseconds.getInternalArray(), tACmilliseconds.size());
			}
		}

	}

	/** Mémorise les données de mesure correspondant à une position.
	 */
	public class Measure {

		LinearApproximation tALinearApproximation;
		LinearApproximation tCLinearApproximation;

		/**
		 * offset and len mark the window of the reference arrays that the lazy regression getters
		 * reuse.
		 */
		int offset;
		int len;

		/**
		 * With len samples, (len - 1) periods separate the first and last instants: 11 samples at
		 * 200 ms give 2000 ms.
		 */
		protected Double refTimeMilliseconds; // durée prise en compte pour les instants tAi et tCi
		protected Double acqTimeMilliseconds; // durée des mesures

		protected RegressionLine tARegressionLine;
		protected RegressionLine tCRegressionLine;

		protected Integer amplitude;

		private Double tARateError;
		private Double tCRateError;

		private Double tABeatErrorMilliseconds; // amplitude d'erreur absolue en millisecondes
		private Double tCBeatErrorMilliseconds; // amplitude d'erreur absolue en millisecondes

		protected double refPeriodeMilliseconds;
		private double[] tARefMilliseconds;
		private double[] tCRefMilliseconds;
		private double[] tACMilliseconds;
		/**
		 * Overwritten by the constructor; 52 applies only until then.
		 */
		private double liftAngle = 52.0d;

		private Float temperature;

		private double originXSeconds;

		private double tAOriginYMilliseconds;

		private double tCOriginYMilliseconds;

		private File file;
		private Chronogram chronogram;
		private double tACDetectQuality;
		private boolean tACMesured;

		/**
		 * Sets only the lift angle; callers must set refPeriodeMilliseconds and then call init.
		 */
		protected Measure(double liftAngle) {
			super();
			this.liftAngle = liftAngle;
		}

		/** Calcule dans le cas des marches.
		 * @param tARefMilliseconds valeurs en millisecondes
		 * @param tACmilliseconds valeurs en millisecondes
		 */
		Measure(double refPeriodeMilliseconds, double[] tARefMilliseconds, double[] tCRefMilliseconds, double[] tACmilliseconds, double liftAngle, Chronogram chronogram) {
			this(liftAngle);
			this.chronogram = chronogram;
			this.refPeriodeMilliseconds = refPeriodeMilliseconds;
			this.tARefMilliseconds = tARefMilliseconds;
			this.tCRefMilliseconds = tCRefMilliseconds;
			this.tACMilliseconds = tACmilliseconds;
			// Whole arrays, starting at offset 0.
			init(0, tARefMilliseconds, tCRefMilliseconds, tARefMilliseconds.length, tACmilliseconds, tACmilliseconds.length);
		}

		public double getLiftAngle() {
			return liftAngle;
		}

		// Memorise le nombre de valeurs calculées et calcule marches et amplitude.
		protected void init(int offset, double[] tARefMs, double[] tCRefMs, int lenAR, double[] tACMs, int lenAC) {
			this.offset = offset;
			this.len = lenAR;

			if ((tARefMs != null) && (lenAR != 0)) {
				// refPeriodeMilliseconds must already be set, since both durations come from it.
				refTimeMilliseconds = (len - 1) * refPeriodeMilliseconds;
				acqTimeMilliseconds = refTimeMilliseconds;
				LogMessage.debug("acqTime(ms)=" + acqTimeMilliseconds);
				LogMessage.debug("refTime(ms)=" + refTimeMilliseconds);
				tARegressionLine = RegressionLine.getInstance((refPeriodeMilliseconds / 1000.0d), tARefMs, lenAR, offset);
				if (RegressionLine.isValid((tARegressionLine))) {
					// 86.4 is 86400 s per day divided by 1000 ms per s: a slope of 0.1 is logged
					// as 8.64 s/j. If the line is invalid, the rate and beat error stay null.
					tARateError = 86.4d * tARegressionLine.getA();
					tABeatErrorMilliseconds = Math.abs(tARegressionLine.getError());
					LogMessage.debug("rateErr(s/j)=" + tARateError + " beatErr(ms)=" + tABeatErrorMilliseconds);
				}
				tCRegressionLine = RegressionLine.getInstance((refPeriodeMilliseconds / 1000.0d), tCRefMs, lenAR, offset);
				if (RegressionLine.isValid((tCRegressionLine))) {
					tCRateError = 86.4d * tCRegressionLine.getA();
					tCBeatErrorMilliseconds = Math.abs(tCRegressionLine.getError());
					LogMessage.debug("rateErr(s/j)=" + tCRateError + " beatErr(ms)=" + tCBeatErrorMilliseconds);
				}
			}

			// amplitude is reset, and it stays null when there are fewer than 4 tAC values or when
			// they are all equal.
			amplitude = null;
			tACDetectQuality = 1.0d; // par défaut, on considère que la détection a été parfaite
			if (tACMs != null) {
				int i;
				// Caps lenAC so that offset + lenAC never goes past the array end.
				if (lenAC > tACMs.length - offset) {
					lenAC = tACMs.length - offset;
				}
				if (lenAC >= 4) {
					double avg = 0.0d;
					double sigma = 0.0d;
					// calcule l'écart tACi-tAC avec sigma et moyenne
					for (i = 0; i < lenAC; i++) {
						double tmp = tACMs[offset+i];
						avg += tmp;
						sigma += (tmp * tmp);
					}
					avg /= lenAC;
					// Variance as mean of squares minus square of mean; abs keeps a tiny negative
					// rounding result out of sqrt.
					sigma = Math.sqrt(Math.abs((sigma/lenAC) - (avg * avg)));
					// Identical values leave tACMesured false and amplitude null.
					if (sigma == 0.0d) {
						tACDetectQuality = 1.0d;
					} else {
						tACMesured = true;
						// calcul avec sigma et moyenne filtrées (pour éliminer les valeurs isolées)
						double twoSigma = 1.5d * sigma;
						int n = 0;
						double adjustedAvg = 0.0d;
						double adjustedSigma = 0.0d;
						for (i = 0; i < lenAC; i++) {
							double tmp = tACMs[offset+i];
							if (Math.abs(tmp - avg) <= twoSigma) { // on garde que les valeurs proches de la moyenne
								adjustedAvg += tmp;
								adjustedSigma += (tmp * tmp);
								n++;
							}
						}
						// If no value is kept, the unfiltered mean and sigma are used.
						if (n == 0) {
							// cas d'un mauvais signal: aucune valeur proche de la moyenne
							adjustedAvg = avg;
							adjustedSigma = sigma;
						} else {
							adjustedAvg /= n;
							adjustedSigma = Math.sqrt(Math.abs((adjustedSigma / n) - (adjustedAvg * adjustedAvg)));
						}
						// getBeatsPerHour here is Measure's own, taken from the period. Example:
						// lift angle 52, 18000 beats per hour and a mean tAC of 10 ms give 187200
						// / π / 18000 / 0.01 ≈ 331. A zero mean gives infinity, which the 360
						// bound rejects.
						double thetaMax = (3600.0 * liftAngle / Math.PI / (getBeatsPerHour()) / (adjustedAvg / 1000.0d));
						if (!Double.isNaN(thetaMax)) {
							amplitude = (int)Math.rint(thetaMax);
							// une valeur proche de 1 indique une bonne qualité de mesure, et 0 indique une mesure aléatoire
							tACDetectQuality = (adjustedAvg - adjustedSigma) / adjustedAvg;
							if (tACDetectQuality < 0.0d) {
								tACDetectQuality = 0.0d;
							}
							if ((thetaMax < 0) || (thetaMax > 360.0d)) {
								//pas d'amplitude acceptable
								amplitude = null;
							}
						} else {
							// cas d'un mauvais signal
							tACDetectQuality = 0.0d;
							amplitude = null;
						}
						LogMessage.debug("thetaMax=" + thetaMax);
					}
				}
				LogMessage.debug("amplitude=" + amplitude + " qualité tAC=" + tACDetectQuality);
			}
		}


		/** Retourne les valeurs de tA utilisées pour le calcul en millisecondes.
		 */
		public double[] getTARefMilliseconds() {
			return tARefMilliseconds;
		}

		/** Retourne les valeurs de tC utilisées pour le calcul en millisecondes.
		 */
		public double[] getTCRefMilliseconds() {
			return tCRefMilliseconds;
		}

		/** Retourne les valeurs de tAC utilisées pour le calcul en millisecondes.
		 */
		public double[] getTACmilliseconds() {
			return tACMilliseconds;
		}

		public Double getAcqTimeMilliseconds() {
			return acqTimeMilliseconds;
		}

		public Double getTARateError() {
			// Only recomputes when the line itself is also null. An invalid line that is already
			// stored leaves the rate null.
			if (tARateError == null) {
				getTARegressionLine();
			}
			return tARateError;
		}

		public Double getTCRateError() {
			if (tCRateError == null) {
				getTCRegressionLine();
			}
			return tCRateError;
		}

		public Double getTABeatErrorMilliseconds() {
			if (tABeatErrorMilliseconds == null) {
				getTARegressionLine();
			}
			return tABeatErrorMilliseconds;
		}
		public Double getTCBeatErrorMilliseconds() {
			if (tCBeatErrorMilliseconds == null) {
				getTCRegressionLine();
			}
			return tCBeatErrorMilliseconds;
		}

		public Integer getAmplitude() {
			return amplitude;
		}

		public RegressionLine getRegressionLine(boolean tA) {
			return tA ? getTARegressionLine() : getTCRegressionLine();
		}
		public Double getRateError(boolean tA) {
			return tA ? getTARateError() : getTCRateError();
		}
		public Double getBeatErrorMilliseconds(boolean tA) {
			return tA ? getTABeatErrorMilliseconds() : getTCBeatErrorMilliseconds();
		}
		public RegressionLine getTARegressionLine() {
			if (tARegressionLine == null) {
				// Works from the stored arrays, so when they are null the line stays null and so
				// do the errors.
				tARegressionLine = getRegressionLine(tARefMilliseconds);
				if (RegressionLine.isValid((tARegressionLine))) {
					tARateError = 86.4d * tARegressionLine.getA();
					tABeatErrorMilliseconds = Math.abs(tARegressionLine.getError());
					LogMessage.debug("rateErr(s/j)=" + tARateError + " beatErr(ms)=" + tABeatErrorMilliseconds);
				}
			}
			return tARegressionLine;
		}

		public RegressionLine getTCRegressionLine() {
			if (tCRegressionLine == null) {
				tCRegressionLine = getRegressionLine(tCRefMilliseconds);
				if (RegressionLine.isValid((tCRegressionLine))) {
					tCRateError = 86.4d * tCRegressionLine.getA();
					tCBeatErrorMilliseconds = Math.abs(tCRegressionLine.getError());
					LogMessage.debug("rateErr(s/j)=" + tCRateError + " beatErr(ms)=" + tCBeatErrorMilliseconds);
				}
			}
			return tCRegressionLine;
		}

		private RegressionLine getRegressionLine(double[] tXRefMs) {
			RegressionLine line = null;
			if ((tXRefMs != null) && (len != 0)) {
				// Rewrites refTimeMilliseconds and acqTimeMilliseconds with the same formula as
				// init.
				refTimeMilliseconds = (len - 1) * refPeriodeMilliseconds;
				acqTimeMilliseconds = refTimeMilliseconds;
				LogMessage.debug("acqTime(ms)=" + acqTimeMilliseconds + " refTime(ms)=" + refTimeMilliseconds);
				line = RegressionLine.getInstance((refPeriodeMilliseconds / 1000.0d), tXRefMs, len, offset);
			}
			return line;
		}

		public double getRefPeriodeMilliseconds() {
			return refPeriodeMilliseconds;
		}

		/** Calcule la période de balancier en secondes.
		 */
		public double getRefPeriodeSeconds() {
			return refPeriodeMilliseconds / 1000.0d;
		}

		/** Calcule la fréquence.
		 */
		public double getBeatsPerHour() {
			// A 200 ms period gives 3600000 / 200 = 18000 beats per hour.
			return 3600.0e3d / getRefPeriodeMilliseconds();
		}

		public File getFile() {
			return file;
		}

		public void setFile(File file) {
			this.file = file;
		}
		public Double getRefTimeMilliseconds() {
			return refTimeMilliseconds;
		}
		public Float getTemperature() {
			return temperature;
		}
		public void setTemperature(Float temperature) {
			// Rounds to the nearest multiple of ten, with halves going to even: 23 becomes 20, 25
			// becomes 20 and 35 becomes 40.
			this.temperature = temperature == null ? temperature : (Float)((float)(Math.rint(temperature / 10.0d)) * 10.0f);
		}
		public double getOriginXSeconds() {
			return originXSeconds ;
		}
		public void setOriginXSeconds(double originXSeconds) {
			this.originXSeconds = originXSeconds;
		}

		public double getOriginYMilliseconds(boolean tA) {
			return tA ? tAOriginYMilliseconds : tCOriginYMilliseconds;
		}
		public void setOriginYMilliseconds(double tAOriginYMilliseconds, double tCOriginYMilliseconds) {
			this.tAOriginYMilliseconds = tAOriginYMilliseconds;
			this.tCOriginYMilliseconds = tCOriginYMilliseconds;
		}
		public Chronogram getChronogram() {
			return chronogram;
		}
		public double getTACDetectQuality() {
			return tACDetectQuality;
		}
		public boolean isTACDetectQualityGood() {
			// Strictly above 0.5. The default of 1.0 counts as good even when no tAC value was
			// used.
			return tACDetectQuality > 0.5;
		}
		public boolean isTACMesured() {
			return tACMesured;
		}
	}

	/** Classe représentant une approximation linéaire d'un ensemble de valeurs.
	 */
	public static class LinearApproximation {
		RegressionLine regressionLine;

		private Double rateError;
		private Double beatErrorMilliseconds;

		private DoubleList txRef;

		double fE;

		/**
		 * fE sets the regression x step as 1 / fE: an fE of 5 gives 0.2, the same role the period
		 * in seconds plays in Measure.
		 */
		LinearApproximation(DoubleList txRef, double fE) {
			this.txRef = txRef;
			this.fE = fE;
		}

		public RegressionLine getRegressionLine() {
			// Fits once. An empty list leaves regressionLine null, so the next call tries again;
			// until a valid fit, rateError and beatErrorMilliseconds stay null.
			if ((regressionLine == null) && (getTxRef() != null)) {
				int len = getTxRef().size();
				double[] txRefMs = getTxRef().getInternalArray();
				int offset = getTxRef().getInternalOffset();
				if (len != 0) {
					regressionLine = RegressionLine.getInstance((1.0d / fE), txRefMs, len, offset);
					if (RegressionLine.isValid((regressionLine))) {
						rateError = 86.4d * regressionLine.getA();
						beatErrorMilliseconds = Math.abs(regressionLine.getError());
						LogMessage.debug("rateErr(s/j)=" + getRateError() + " beatErr(ms)=" + getBeatErrorMilliseconds());
					}
				}
			}
			return regressionLine;
		}

		public Double getRateError() {
			return rateError;
		}

		public Double getBeatErrorMilliseconds() {
			return beatErrorMilliseconds;
		}
		public DoubleList getTxRef() {
			return txRef;
		}

	}
}
