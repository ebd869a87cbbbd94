/*
 * Runs one timing acquisition for a watch position and draws it live on two graphs. start resets
 * state, picks a beat producer (file replay, live signal or the demo service), locks graph
 * interaction, starts Acq and schedules a one-second timer task. Each tick drains (tA, tC)
 * beat-time pairs from the producer into three parallel millisecond lists, then posts
 * updateGraphRunnable to the UI thread and blocks until it calls notify. stop only halts the
 * producer; the next tick sees the halt, cancels the timer and runs doHalt, which stores the final
 * measure, unlocks the graphs and tells the listeners why it stopped.
 */
package com.ixsavio.chronocomp;

import com.ixsavio.chronocomp.AcquisitionListener.STOP_CAUSE;
import com.ixsavio.chronocomp.common.ent.EntException;
import com.ixsavio.chronocomp.common.ent.POSITION;
import com.ixsavio.chronocomp.common.lib.audio.MixerInfo;
import com.ixsavio.chronocomp.common.lib.dsp.signal.Signal;
import com.ixsavio.chronocomp.common.lib.log.LogMessage;
import com.ixsavio.chronocomp.common.lib.util.DoubleList;
import com.ixsavio.chronocomp.common.processor.Acq;
import com.ixsavio.chronocomp.common.processor.BeatProducer;
import com.ixsavio.chronocomp.common.processor.Calibre;
import com.ixsavio.chronocomp.common.processor.Chronogram;
import com.ixsavio.chronocomp.common.processor.IAudioFormat;
import com.ixsavio.chronocomp.common.processor.ProcessorFacade;
import com.ixsavio.chronocomp.common.processor.ProcessorFactory;
import com.ixsavio.chronocomp.common.processor.SignalProducer;
import com.ixsavio.chronocomp.demo.DemoService;
import com.ixsavio.chronocomp.ent.Config;
import com.ixsavio.chronocomp.ent.Config.ACQ_MODE;
import com.ixsavio.chronocomp.ent.Measures;
import com.ixsavio.chronocomp.ent.Measures.Measure;
import com.ixsavio.chronocomp.ent.MeasuresManager;
import com.ixsavio.chronocomp.lib.util.RegressionLine;
import com.ixsavio.chronocomp.view.UISettings;
import com.ixsavio.lib.i18n.I18n;
import com.ixsavio.lib.jgraph.AndroidJGraph;
import com.ixsavio.lib.jgraph.Color;
import com.ixsavio.lib.jgraph.Graph;
import com.ixsavio.lib.jgraph.GraphRect;
import com.ixsavio.lib.jgraph.GraphStyle;

import java.io.File;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

public class GraphTaskPerformer {
	/**
	 * Lower bound on the isochrone y range, as a multiple of the beat error in milliseconds.
	 */
	private static final double FACT = 100.;
	public static final String REGRESSION_LINE_GRAPH_NAME = "rl";
	public static final String CHRONOGRAM_GRAPH_NAME = I18n.get("chronogram");

	/**
	 * A java.util.Timer cannot be rescheduled after cancel, and graphTimerTask can only be
	 * scheduled once, so each instance supports a single acquisition.
	 */
	private final Timer graphTimer = new Timer();
	private final AndroidJGraph jGraphIsochrone;
	private final AndroidJGraph jGraphChronogram;
	private final Collection<AcquisitionListener> listeners;
	/**
	 * Read once at construction; later changes to the setting are ignored by this instance.
	 */
	private final boolean mesureAmplitude;
	/**
	 * Stays USER_REQUEST unless doAcquire records OVERFLOW or END before doHalt reports it.
	 */
	private AcquisitionListener.STOP_CAUSE cause = STOP_CAUSE.USER_REQUEST;
	/**
	 * Beat index of the leftmost plotted point; the x origin is startBeatIndex * periode.
	 */
	private int startBeatIndex;
	/**
	 * Beats read since start; beat n is expected at n * periode seconds.
	 */
	private int globalBeatCount;
	/**
	 * Seconds per beat, set in start as 1 / freq.
	 */
	private double periode;
	private POSITION pos;
	private double liftAngle;
	private double xMax;
	private double yMax;
	private BeatProducer beatProducer;
	private double maxAcqTime;
	private int nbPtsModeContinu = 100;
	private boolean relativeValues = true;
	private Measures mesures = MeasuresManager.getManager().getMeasures();
	/**
	 * tARefList, tCRefList and tACList get one entry per beat and are trimmed together, so index i
	 * refers to the same beat in all three.
	 */
	private DoubleList tARefList;
	private DoubleList tCRefList;
	private DoubleList tACList;
	private File file;

	/**
	 * Clears any graphs already on both views and shows isochrone axes only if the axis setting is
	 * on.
	 */
	public GraphTaskPerformer(AndroidJGraph isochroneGraph, AndroidJGraph chronogram, Collection<AcquisitionListener> listeners) {
		this.jGraphIsochrone = isochroneGraph;
		this.jGraphChronogram = chronogram;
		this.listeners = listeners;
		this.mesureAmplitude = UISettings.amplitudeMeasureSelected;
		isochroneGraph.removeGraphs();
		boolean b = UISettings.showAxisSelected;
		jGraphIsochrone.setShowXAxis(b);
		jGraphIsochrone.setShowYAxis(b);

		chronogram.removeGraphs();
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void stop() {
		// Only halts the producer. The timer notices the halt on its next tick and finishes in
		// doHalt. Without a producer the timer was never scheduled, so it is cancelled here.
		LogMessage.debug("GraphTaskPerformer stopped");
		if (beatProducer != null)
			beatProducer.halt();
		else
			graphTimer.cancel();
		// Cleared here at once, before the timer reaches doHalt.
		mesures.setAcquisitionRunning(false);
	}

	/**
	 * Runs on the UI thread and reads the lists the timer thread fills. It calls notify on every
	 * path, including the empty case, because doAcquire waits on this object until the redraw is
	 * done.
	 */
	private final Runnable updateGraphRunnable = new Runnable() {
		@Override
		public void run() {
			int len = tARefList.size();
			if (len != 0) {
				Chronogram c = beatProducer.getChronogram();
				Chronogram.Info data = c.getData();
				Signal sig = data.getSignal();
				double px[] = data.getTacPx();
				double py[] = data.getTacPy();
				// The chronogram y axis is symmetric, from minus to plus the floored maximum
				// amplitude.
				double max = Math.floor(data.getMaxAmplitude());

				// Samples are spaced 1 / getFE() apart on the x axis, which spans 0 to the
				// chronogram's acquisition time.
				jGraphChronogram.addGraph(CHRONOGRAM_GRAPH_NAME + " - " + pos.getName(), 1. / sig.getFE(),
						sig.getValues());
				Graph g = jGraphChronogram.addGraph("!", px, py);
				jGraphChronogram.getGraphList().moveUp(g);
				jGraphChronogram.setXAxisMinMax(0., c.getAcqTime());
				jGraphChronogram.setYAxisMinMax(-max, max);
				jGraphChronogram.setZoomOutLimit();

				// The isochrone is drawn only once at least five beats are stored.
				if (tARefList.size() > 4) {
					if (UISettings.acqMode == ACQ_MODE.CONTINUOUS) {
						updateGraphMesureContinu();
					} else {
						updateGraphMesurePonctuelle();
					}
				}
				jGraphIsochrone.setZoomOutLimit();
				// Listeners get a partial update only once beats cover more than 10 s: at 6 beats
				// per second, beat 62 gives 61/6 ≈ 10.17 s, while beat 61 gives exactly 10 s,
				// which is not enough.
				if ((globalBeatCount - 1) * periode > 10.)
					fireUpdateUI(pos, false);
			}
			synchronized (this) {
				notify();
			}
		}

		// Continuous mode keeps a sliding window of nbPtsModeContinu beats, plotted against a
		// fixed x span of that many periods.
		private void updateGraphMesureContinu() {
			boolean tA = UISettings.syncOnTaSelected;
			DoubleList txRef;
			if (tA)
				txRef = tARefList;
			else
				txRef = tCRefList;
			int len = txRef.size();
			int nbPts = nbPtsModeContinu;

			// With 130 beats and a window of 100, offset 30 drops the oldest 30 entries from all
			// three lists so they stay aligned.
			if (len > nbPts) {
				int offset = len - nbPts;
				tARefList.removeFront(offset);
				tCRefList.removeFront(offset);
				tACList.removeFront(offset);
				// Absolute values need the x origin to follow the dropped beats. In relative mode
				// the origin stays put and the curve is re-based on its first kept value.
				if (!relativeValues)
					startBeatIndex += offset;
				len = nbPts;
			}

			double firstBeatTime = startBeatIndex * periode;
			double lastBeatTime = firstBeatTime + nbPts * periode;

			// The backing array and offset are handed to addGraph directly; the points start at
			// index offs and run for len values.
			double py[] = txRef.getInternalArray();
			int offs = txRef.getInternalOffset();
			double y0 = 0.;
			double tAy0 = 0.;
			double tCy0 = 0.;
			// In relative mode every curve starts at zero: y0 is passed negated as a y shift, and
			// the tA and tC origins are stored on the measure.
			if (relativeValues) {
				tAy0 = tARefList.getInternalArray()[offs];
				tCy0 = tCRefList.getInternalArray()[offs];
				y0 = py[offs];
			}

			Measures.Measure m = mesures.setMesure(pos, tARefList, tCRefList, tACList);
			m.setOriginXSeconds(firstBeatTime);
			m.setOriginYMilliseconds(tAy0, tCy0);

			Graph gr = jGraphIsochrone.addGraph(pos.getName(), offs, firstBeatTime, periode, -y0, py, len,
					Color.red);
			showRegressionLine(m, tA);

			// on calcule une adaptation pour que le graphique occupe tt l'écran
			double max = gr.getMaxY();
			double min = gr.getMinY();
			double ymax = jGraphIsochrone.getYAxisMax();
			double ymin = jGraphIsochrone.getYAxisMin();
			double ymaxBefore = ymax;
			double yminBefore = ymin;
			// The margin is a quarter of the data span. With data from -2 to 6, delta is 2: an
			// axis max of 5 grows to 10, a max of 15 shrinks to 8, and a max of 9 is kept.
			double delta = (max - min) / 4.;
			if (delta == 0.)
				delta = yMax;
			double delta2 = 2 * delta;
			jGraphIsochrone.setXAxisMinMax(firstBeatTime, lastBeatTime);
			if (ymax <= max)
				ymax = max + delta2;
			else if (ymax - max >= delta2)
				ymax = max + delta;
			if (ymax <= max)
				ymax = max + delta2;
			if (min <= ymin)
				ymin = min - delta2;
			else if (min - ymin >= delta2)
				ymin = min - delta;
			if (min <= ymin)
				ymin = min - delta2;

			// ensuite on adapte en ne laissant pas descendre l'échelle
			// en-dessous de FACT fois l'erreur de battement
			boolean fixAxis = true;
			// Keeps the range at least FACT times the beat error. A 20 ms range with a 0.5 ms
			// error gives fact 40, so each side grows by 15 ms, giving a range of 50 ms, which is
			// 100 × 0.5.
			if (fixAxis) {
				Double beatErr = m.getBeatErrorMilliseconds(tA);
				if (beatErr != null && beatErr != 0. && ymax > ymin) {
					double fact = (ymax - ymin) / beatErr;
					if (fact < FACT) {
						double offst = (FACT - fact) * beatErr / 2.;
						ymax += offst;
						ymin -= offst;
					}
				}
			}
			// Hysteresis rule. When the new range is under twice the old one, both bounds are
			// applied. Otherwise a bound moves only past 0.95 of its old value. For example, old
			// [-10, 10] and new [-40, 5] sets min to -40 but keeps max at 10.
			boolean expanded = (ymaxBefore - yminBefore) > 0.5 * (ymax - ymin);
			if (expanded || ymin < 0.95 * yminBefore)
				jGraphIsochrone.setYAxisMin(ymin);
			if (expanded || ymax > 0.95 * ymaxBefore)
				jGraphIsochrone.setYAxisMax(ymax);
		}

		// Single-measure mode keeps every beat: the x axis grows to the right and the y bounds are
		// always applied.
		private void updateGraphMesurePonctuelle() {
			boolean tA = UISettings.syncOnTaSelected;
			DoubleList txRef;
			if (tA)
				txRef = tARefList;
			else
				txRef = tCRefList;

			int len = txRef.size();
			double firstBeatTime = startBeatIndex * periode;
			double lastBeatTime = (globalBeatCount - 1) * periode;

			double py[] = txRef.getInternalArray();
			int offs = txRef.getInternalOffset();
			double y0 = 0.;
			double tAy0 = 0.;
			double tCy0 = 0.;
			if (relativeValues) {
				tAy0 = tARefList.getInternalArray()[offs];
				tCy0 = tCRefList.getInternalArray()[offs];
				y0 = py[offs];
			}

			Measures.Measure m = mesures.setMesure(pos, tARefList, tCRefList, tACList);
			m.setOriginXSeconds(firstBeatTime);
			m.setOriginYMilliseconds(tAy0, tCy0);

			Graph gr = jGraphIsochrone.addGraph(pos.getName(), offs, firstBeatTime, periode, -y0, py, len,
					Color.red);
			showRegressionLine(m, tA);

			// on calcule une adaptation pour que le graphique occupe tt l'écran
			double max = gr.getMaxY();
			double min = gr.getMinY();
			double xmax = jGraphIsochrone.getXAxisMax();
			double xmin = jGraphIsochrone.getXAxisMin();
			double ymax = jGraphIsochrone.getYAxisMax();
			double ymin = jGraphIsochrone.getYAxisMin();
			double delta = (max - min) / 4.;
			if (delta == 0.)
				delta = yMax;
			double delta2 = 2 * delta;
			// The left edge only moves right, so early beats that were trimmed out of view stay
			// hidden.
			if (firstBeatTime > xmin)
				jGraphIsochrone.setXAxisMin(firstBeatTime);
			// When the last beat reaches the right edge, the axis extends by the default width:
			// with xMax 60 s and an edge at 60 s, the new edge is 120 s.
			if (lastBeatTime >= xmax)
				jGraphIsochrone.setXAxisMax(xMax + xmax);
			if (ymax <= max)
				ymax = max + delta2;
			else if (ymax - max >= delta2)
				ymax = max + delta;
			if (ymax <= max)
				ymax = max + delta2;
			if (min <= ymin)
				ymin = min - delta2;
			else if (min - ymin >= delta2)
				ymin = min - delta;
			if (min <= ymin)
				ymin = min - delta2;

			// ensuite on adapte en ne laissant pas descendre l'échelle
			// en-dessous de FACT fois l'erreur de battement
			boolean fixAxis = true;
			if (fixAxis) {
				Double beatErr = m.getBeatErrorMilliseconds(tA);
				if (beatErr != null && beatErr != 0. && ymax > ymin) {
					double fact = (ymax - ymin) / beatErr;
					if (fact < FACT) {
						double offst = (FACT * beatErr - (ymax - ymin)) / 2.;
						ymax += offst;
						ymin -= offst;
					}
				}
			}
			jGraphIsochrone.setYAxisMinMax(ymin, ymax);
		}

		// Draws the fitted line from its two end points, shifted by the same y origin as the
		// relative curve so the two overlay. When the setting is off, the line is removed.
		private void showRegressionLine(Measure mesure, boolean tA) {
			if (UISettings.regressionSelected) {
				RegressionLine rl = mesure.getRegressionLine(tA);
				double orgX = mesure.getOriginXSeconds();
				double orgY = mesure.getOriginYMilliseconds(tA);
				if (RegressionLine.isValid(rl)) {
					double pxx[] = rl.getX2Points(orgX);
					double pyy[] = rl.getY2Points();
					pyy[0] -= orgY;
					pyy[1] -= orgY;
					Graph g = jGraphIsochrone.addGraph(REGRESSION_LINE_GRAPH_NAME, pxx, pyy, pyy.length, Color.blue);
					g.setGraphStyle(GraphStyle.LINE);
					g.setPointSize(1);
				}
			} else
				jGraphIsochrone.removeGraph(REGRESSION_LINE_GRAPH_NAME);
		}
	};

	/**
	 * Runs every 1000 ms on the timer thread. refreshRate is a millisecond countdown, so a 3000 ms
	 * setting acquires on every third tick. The initial value of 1000 makes the first tick acquire
	 * at once.
	 */
	private final TimerTask graphTimerTask = new TimerTask() {
		private boolean reent;// schéma de réentrance (une seule
									// excecution simultanée)
		int refreshRateOld = UISettings.refreshRate;
		int refreshRate = 1000;
		long t1 = System.currentTimeMillis();

		@Override
		public void run() {
			long t2 = System.currentTimeMillis();
			LogMessage.debug("TIMER: " + (t2 - t1));
			t1 = t2;

			// A halt requested by stop or doAcquire is finished here. Timer.cancel lets this run
			// complete before doHalt executes.
			if (beatProducer.isHalt()) {
				graphTimer.cancel();doHalt();
			} else {
				int newRefreshRate = UISettings.refreshRate;
				// A changed setting restarts the countdown from the new value.
				if (newRefreshRate != refreshRateOld) {
					refreshRateOld = newRefreshRate;
					refreshRate = newRefreshRate;// recommence le cycle de refresh
				}
				refreshRate -= 1000;
				if (refreshRate <= 0) {
					refreshRate = UISettings.refreshRate;
					doAcquire();
				}
			}
		}

		// Saves the zoom rectangle for this position and restores the interaction that start
		// disabled. It then copies each list to an array before clearing it and stores the final
		// measure with the lift angle and chronogram.
		private void doHalt() {
			LogMessage.debug("GraphTaskPerformer.doHalt called");
			GraphRect graphRect = jGraphIsochrone.getZoomOutLimit();
			ChronocompApp.setGraphRect(pos, graphRect);
			jGraphIsochrone.setWheelZoomEnable(true);
			jGraphIsochrone.setXDragSelectionEnable(true);
			jGraphIsochrone.setYDragSelectionEnable(true);
			jGraphChronogram.setXDragSelectionEnable(true);
			jGraphChronogram.setWheelZoomEnable(true);

			double tARef[] = tARefList.getAsArray();
			tARefList.clear();

			double tCRef[] = tCRefList.getAsArray();
			tCRefList.clear();

			double tAC[] = tACList.getAsArray();
			tACList.clear();

			Chronogram c = beatProducer.getChronogram();
			if (pos != null) {
				Measure mesure = mesures.setMeasure(pos, tARef, tCRef, tAC, liftAngle, c);
				mesure.setFile(file);
				mesure.setOriginXSeconds(startBeatIndex * periode);
				if (relativeValues)
					mesure.setOriginYMilliseconds(tARef.length > 0 ? tARef[0] : 0., tCRef.length > 0 ? tCRef[0] : 0.);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						fireUpdateUI(pos, true);
					}
				});
			}
			jGraphIsochrone.setZoomOutLimit();
			fireAcquisitionStopped(cause);
			mesures.setAcquisitionRunning(false);
		}

		// Drains every complete beat; available() is compared with two 8-byte doubles.
		private void doAcquire() {
			if (reent) {
				LogMessage.debug("THREAD OVERFLOW !!!!!!!!!!!!");
			} else {
				reent = true;
				boolean stop = false;
				boolean endAcqReached = false;

				try {
					boolean update = false;
					while (beatProducer.available() >= 2 * 8) {
						double tA = beatProducer.readDouble();
						double tC = beatProducer.readDouble();
						double tAC = tC - tA;

						globalBeatCount++;

						// Offsets are positive when a beat comes early. With periode 0.2 s, beat
						// 10 is expected at 2.0 s, so tA = 1.9995 s gives tARefMs = 0.5.
						double ref = globalBeatCount * periode;
						double tARefMs = 1000 * (ref - tA);
						double tCRefMs = 1000 * (ref - tC);

						tARefList.add(tARefMs);
						tCRefList.add(tCRefMs);
						tACList.add(1000 * tAC);

						update = true;

						// Only non-continuous modes end on time: with maxAcqTime 10 s and periode
						// 0.2 s, beat 50 ends the run.
						if (UISettings.acqMode != ACQ_MODE.CONTINUOUS && ref >= maxAcqTime) {
							endAcqReached = true;
						} else {
							endAcqReached = false;
						}
						if (endAcqReached || beatProducer.isHalt()) {
							stop = true;
							break;
						}
					}
					if (stop || beatProducer.isHalt())
						stop = true;
					else
						stop = false;
					// wait is called inside the synchronized block after posting, so the UI
					// thread's notify cannot come before the wait and get lost.
					if (update && !stop)
						synchronized (updateGraphRunnable) {
							runOnUiThread(updateGraphRunnable);
							updateGraphRunnable.wait();
						}
				} catch (Throwable t) {
					stop = true;
					LogMessage.error(t);
				}

				boolean overflow = beatProducer.isOverflow();
				// stop() only halts the producer; doHalt runs on the next tick.
				if (stop || overflow || beatProducer.isHalt()) {
					reent = false;
					stop();
				}
				// Set after stop() but before the next tick, so doHalt reports it. Overflow takes
				// precedence over END.
				if (overflow)
					cause = STOP_CAUSE.OVERFLOW;
				else if (endAcqReached)
					cause = STOP_CAUSE.END;
				reent = false;
			}
		}
	};

	/**
	 * Listeners hear of the start before any checks. With a null pos nothing is set up and no
	 * timer is scheduled.
	 */
	public void start(IAudioFormat audioFormat, MixerInfo mixerInfo, POSITION pos) throws EntException {
		fireAcquisitionStarted();
		mesures.setAcquisitionRunning(true);
		// preferences utilisateur mises à jour
		mesures.setBeatsPerHour(UISettings.beatRate);
		// The producer may skip tA only when neither tA sync nor amplitude is wanted.
		boolean tCOnly = !UISettings.syncOnTaSelected && !mesureAmplitude;
		liftAngle = UISettings.liftAngle;

		if (pos != null) {
			nbPtsModeContinu = UISettings.continuousMeasureNbPts;
			this.pos = pos;
			xMax = mesures.getXMaxDefault();// secondes
			yMax = mesures.getYMaxDefault();// millisecondes
			mesures.setMaxAcqTime(UISettings.acqMode.getAcqTimeSeconds());
			maxAcqTime = mesures.getMaxAcqTime();
			globalBeatCount = 0;
			mesures.clearMeasure(pos);
			fireUpdateUI(pos, false);
			jGraphIsochrone.removeGraphs();
			jGraphChronogram.removeGraphs();
			jGraphIsochrone.setAxis(new GraphRect(0, -yMax, xMax, yMax));
			jGraphIsochrone.setZoomOutLimit();
			// Beats per second; periode is derived from it below.
			double freq = mesures.getBeatsPerSecond();
			tARefList = new DoubleList();
			tCRefList = new DoubleList();
			tACList = new DoubleList();
			boolean processorInstalled = ProcessorFacade.isPocessorInstalled();
			if (processorInstalled) {
				ProcessorFactory processorFactory = ProcessorFacade.getProcessorFactory();
				// A missing factory leaves beatProducer null, so no timer is scheduled.
				if (processorFactory != null) {
					if (file != null)
						beatProducer = processorFactory.getBeatProducer(file, freq, tCOnly, mixerInfo,
								Config.KEPT_MAX_ACQ_TIME_SECONDS);
					else {
						SignalProducer signalProducer = processorFactory.getSignalProducer(audioFormat, mixerInfo);
						beatProducer = processorFactory.getBeatProducer(signalProducer, freq, tCOnly,
								Config.KEPT_MAX_ACQ_TIME_SECONDS);
					}
				}
			} else {//demo
				// In demo mode the demo calibre may override the lift angle and beat rate: 21600
				// beats per hour gives freq 6 and periode 1/6 s.
				beatProducer = DemoService.getBeatProducer();
				Chronogram chronogram = beatProducer.getChronogram();
				fireSetAmplitude(true);
				Calibre calibre = chronogram.getCalibre();
				if (calibre != null) {
					Double calibreLiftAngle = calibre.getLiftAngle();
					if (calibreLiftAngle != null) {
						liftAngle = calibreLiftAngle;
						fireUpdateDemoLiftAngle(pos, calibreLiftAngle);
					}
					Double beatsPerHour = calibre.getBeatsPerHour();
					if (beatsPerHour != null) {
						mesures.setBeatsPerHour(beatsPerHour);
						freq = beatsPerHour / 3600.;
						fireUpdateDemoBeatsPerHour(pos, beatsPerHour);
					}
				}
			}
			periode = 1. / freq;
			// Zoom and drag stay disabled while beats arrive; doHalt turns them back on.
			if (beatProducer != null) {
				jGraphIsochrone.setXDragSelectionEnable(false);
				jGraphIsochrone.setYDragSelectionEnable(false);
				jGraphIsochrone.setWheelZoomEnable(false);
				jGraphIsochrone.setXAutoScale(false);
				jGraphIsochrone.setYAutoScale(false);
				jGraphChronogram.setXDragSelectionEnable(false);
				jGraphChronogram.setWheelZoomEnable(false);
				new Acq().start(beatProducer);
				// The first tick runs immediately, then every second.
				graphTimer.scheduleAtFixedRate(graphTimerTask, 0, 1000);
			}
		}
	}

	native void start_();

	/**
	 * Posts to every listener, so r runs once per registered listener.
	 */
	private void runOnUiThread(Runnable r) {
		for (AcquisitionListener dl : listeners) {
			dl.runOnUiThread(r);
		}
	}

	/**
	 * Posted to the UI thread because doHalt calls it from the timer thread.
	 */
	private void fireAcquisitionStopped(final STOP_CAUSE cause) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (AcquisitionListener dl : listeners) {
					dl.acquisitionStopped(cause);
				}	
			}
		});
	}

	/**
	 * Called directly on the thread that calls start.
	 */
	private void fireAcquisitionStarted() {
		for (AcquisitionListener dl : listeners) {
			dl.acquisitionStarted();
		}
	}

	/**
	 * Called on the caller's thread: the UI thread from updateGraphRunnable, the start thread from
	 * start.
	 */
	private void fireUpdateUI(POSITION pos, boolean all) {
		for (AcquisitionListener dl : listeners) {
			dl.updateUI(pos, all);
		}
	}

	/**
	 * Forwards the demo calibre's lift angle to every listener.
	 */
	private void fireUpdateDemoLiftAngle(POSITION pos, Double liftAngle) {
		for (AcquisitionListener dl : listeners) {
			dl.updateDemoLiftAngle(pos, liftAngle);
		}
	}

	/**
	 * Forwards the demo calibre's beat rate to every listener.
	 */
	private void fireUpdateDemoBeatsPerHour(POSITION pos, Double beatsPerHour) {
		for (AcquisitionListener dl : listeners) {
			dl.updateDemoBeatsPerHour(pos, beatsPerHour);
		}		
	}
	
	/**
	 * Tells every listener whether the demo amplitude display is on.
	 */
	private void fireSetAmplitude(boolean on) {
		for (AcquisitionListener dl : listeners) {
			dl.setDemoAmplitude(on);
		}		
	}

}
