/*
 * Shows a sampled signal as a time graph in a dialog, lets the user page through it in windows of
 * nbPts samples, and plays the whole signal as 16-bit mono PCM through an AudioTrack. The
 * constructor derives the sample step dx and the window size, then select_ draws the window
 * starting at offset together with the ticks from Chronogram.Info that fall inside it. Toolbar and
 * menu handlers call next, previous, start and halt. start rebuilds the track each time, and its
 * position listener moves a red cursor across the plot until the end resets the play button. halt
 * runs before every start and on stop or close, so at most one track is held.
 */
package com.ixsavio.chronocomp.view;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.ixsavio.chronocomp.common.lib.dsp.signal.Signal;
import com.ixsavio.chronocomp.common.lib.log.LogMessage;
import com.ixsavio.chronocomp.common.processor.Chronogram;
import com.ixsavio.chronocomp.ent.Config;
import com.ixsavio.lib.i18n.I18n;
import com.ixsavio.lib.jgraph.AndroidJGraph;
import com.ixsavio.lib.jgraph.Color;
import com.ixsavio.lib.jgraph.Graph;
import com.ixsavio.lib.jgraph.GraphList;
import com.ixsavio.lib.jgraph.GraphRect;
import com.ixsavio.lib.ui.VToolBar;
import com.dorlavia.android.util.app.ActivityUtil;
import com.dorlavia.android.util.resource.ResourceUtil;

/**
 * Classe de la boîte de dialogue permettant de restituer un signal.
 * 
 */
public class PlaybackDialog extends Dialog {
	/** L'identifiant de l'item permettant d'afficher/cacher les tops */
	private final static int SHOW_HIDE_TICS = 0;
	/** L'identifiant de l'item permettant de fermer la boîte de dialogue */
	private final static int CLOSE_ITEM = 1;
	/** L'identifiant de l'item permettant d'afficher le segment de signal suivant */
	private final static int NEXT_ITEM = 2;
	/** L'identifiant de l'item permettant d'afficher le segment de signal précédant */
	private final static int PREVIOUS_ITEM = 3;
	/**
	 * Name the playback cursor is added under, so halt and the end-of-play paths can remove it by
	 * name.
	 */
	final static String CURSOR_GRAPH_NAME = "Cursor";
	MenuItem menuItemTics;
	private final Context context;
	private AndroidJGraph jGraph;
	/**
	 * Track currently held; created by start, released and set to null by halt.
	 */
	AudioTrack audioTrack;
	/**
	 * Set by halt so callbacks still arriving from a released track leave the cursor and button
	 * alone; start clears it.
	 */
	boolean stopByUser;
	/**
	 * Mirrors the auto-scale toggle; when true, select_ refits the Y axis to each new window.
	 */
	boolean fullScale;
	/**
	 * Sample values that select_ draws from index offset.
	 */
	double[] py;
	private int sampleCount;
	/**
	 * Seconds per sample, 1/FE; at 8000 Hz this is 0.000125 s.
	 */
	double dx;
	/**
	 * True while ticks are hidden; the menu item flips it and select_ applies it to each new tick
	 * graph.
	 */
	boolean showHideTicsToggle;
	Graph ticsGraph;
	Chronogram.Info info;
	String title;
	/**
	 * Window length in samples, never more than sampleCount.
	 */
	int nbPts;
	/**
	 * Index of the first displayed sample; starts at 0.
	 */
	int offset;
	/**
	 * Axis saved when auto-scale is turned on, so turning it off can restore it; cleared when the
	 * window changes or on zoom x1.
	 */
	GraphRect graphRect;
	Signal signal;
	private ToggleButton startStopButton;

	/**
	 * Retourne une nouvelle boîte de dialogue.
	 * @param context Le contexte d'intanciation
	 * @param signal Le signal à restituer, non nul
	 * @param title Le titre de la boîte de dialogue, non nul
	 * @param info Les informations associées au signal.
	 */
	public PlaybackDialog(Context context, Signal signal, String title, Chronogram.Info info) {
		super(context, android.R.style.Theme_Holo);

		// Compact mode makes the dialog full screen; full mode keeps the normal window.
		switch (UISettings.uiMode) {
		case COMPACT:
			ActivityUtil.setFullScreen(this);
			break;

		default:
			break;
		}

		this.context = context;

		setTitle(title);
		this.title = title;
		this.info = info;
		this.signal = signal;

		LinearLayout linearLayout = new LinearLayout(context);
		
		this.jGraph = new AndroidJGraph(context);
		jGraph.removeGraphs();
		jGraph.setXUnit(I18n.get("second.unit"));
		jGraph.setXAutoScale(false);
		jGraph.setXValueRound(false);
		jGraph.setXYGraph(true);
		jGraph.setYValueRound(false);
		jGraph.setAxisOnOrigin(true);
		jGraph.setDragSelectionFilled(true);
	
		Graph.setColorCount(0);
		this.dx = 1. / signal.getFE();

		this.sampleCount = signal.getValues().length;
		this.py = signal.getValues();
		// The Y range covers the whole signal rather than the first window, so paging keeps one
		// vertical scale unless auto-scale is on; an empty signal leaves both bounds at the
		// infinities.
		double minY = Double.POSITIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
		for (double y : py) {
			if (y > maxY) {
				maxY = y;
			}
			if (y < minY) {
				minY = y;
			}
		}
		jGraph.setYAxisMinMax(minY, maxY);

		// calcul du nombre de points maximal pour une sélection
		LogMessage.debug("in PlaybackDialog ctor, nbpts:" + sampleCount);
		// The product is truncated to int; a signal shorter than one window is shown whole.
		nbPts = (int) (Config.VIEW_MAX_ACQ_TIME_SECONDS * signal.getFE());
		if (nbPts > sampleCount) {
			nbPts = sampleCount;
		}

		// from is -1 so it differs from offset 0 and select_ really draws the first window;
		// passing 0 would draw nothing.
		select_(-1, nbPts);
		
		// layout final
		linearLayout.addView(jGraph, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
		VToolBar vToolBar = new PlaybackVToolBar(context);
		int padding = VToolBar.PADDING;
		vToolBar.setPadding(padding, 0, 0, 0);
		linearLayout.addView(vToolBar);
		linearLayout.setPadding(padding, padding, padding, padding);
		
		setContentView(linearLayout);
	}

	/**
	 * Permet d'arrêter la lecture.
	 */
	public void halt() {
		// Set before the release so callbacks that arrive late return early.
		stopByUser = true;
		jGraph.removeGraph(PlaybackDialog.CURSOR_GRAPH_NAME);
		if (audioTrack != null) {
			// A track that did not initialize is only released; an initialized one has its queued
			// audio dropped and is stopped first. It is then set to null so the next halt or start
			// does not touch it.
			if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
				audioTrack.pause();
				audioTrack.flush();
				audioTrack.stop();
			}
			audioTrack.release();
			audioTrack = null;
		}
	}

	@Override
	protected void onStop() {
		halt();
		super.onStop();
	}


	/*
	 * Lecture du signal sélectionné.
	 */
	private void start() {
		// Releases any track already playing, then clears the flag so the new listener reacts.
		halt();
		stopByUser = false;
		int byteSize = 2;
		int byteBits = byteSize * 8;

		// préparation du stream audio
		double fE = signal.getFE();
		// The whole signal is played, not only the displayed window, so cursor times count from
		// zero.
		double[] vals = signal.getValues();
		int n = vals.length;
		byte[] byteArray = new byte[n * byteSize];
		double maxValue = Double.NEGATIVE_INFINITY;
		double minValue = Double.POSITIVE_INFINITY;

		for (double value : vals) {
			if (value > maxValue) {
				maxValue = value;
			}
			if (value < minValue) {
				minValue = value;
			}
		}
		double absMax = Math.max(Math.abs(maxValue), Math.abs(minValue));

		double fact;
		// Samples are scaled down only when the peak magnitude exceeds 32767; quieter signals keep
		// their amplitude, and a peak of 65534 gives fact 0.5.
		int audioMaxValue = (1 << (byteBits - 1)) - 1;
		if (absMax <= (audioMaxValue)) {
			fact = 1.;
		} else {
			fact = (audioMaxValue) / absMax;
		}

		// conversion sous la forme d'un stream audio
		int ii = 0;
		int audio_value;
		for (int i = 0; i < n; i++) {
			// Each scaled value is truncated toward zero and stored low byte first, then bits 8 to
			// 15, the byte order ENCODING_PCM_16BIT reads.
			audio_value = (int) (vals[i] * fact);

			byteArray[ii++] = (byte) audio_value;
			byteArray[ii++] = (byte) (audio_value >> 8);

		}

		// stockage des minimum et maximum
		final double[] extremes = new double[] {
				maxValue,
				minValue
		};

		try {
			// nombre de frames
			long frameLength = byteArray.length / (long) (byteBits / 8);
			LogMessage.debug("start playback byte count: " + byteArray.length + " frameLength:" + frameLength);

			if (frameLength > 0) {
				// The buffer holds the whole byte array, so the single write below queues all the
				// audio before play.
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, (int) fE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, byteArray.length, AudioTrack.MODE_STREAM);

				// déclenchement d'un rappel tous les dixièmes de seconde
				int updateFreq = (int) (fE / 10.);
				// FE/10 frames gives a callback every tenth of a second, for example 4410 frames
				// at 44100 Hz.
				audioTrack.setPositionNotificationPeriod(updateFreq);
				// A marker on the last frame makes onMarkerReached fire when playback ends.
				audioTrack.setNotificationMarkerPosition((int) frameLength);
				audioTrack.write(byteArray, 0, byteArray.length);

				// en fait tout est fait dans le callback
				audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
					// Last head position handled, so repeated or backward reports are skipped.
					private int oldFramePosition;
					private double[] px = new double[2];
					int count;

					@Override
					public void onPeriodicNotification(AudioTrack track) {
						if (stopByUser) {
							return;
						}
						try {
							int framePosition = track.getPlaybackHeadPosition();
							
							if (framePosition < 0 || oldFramePosition >= framePosition) {
								count++;
								return;
							}
							if (framePosition < frameLength) {
								// on trace le curseur
								// on se cale au début de l'échantillonage
								px[0] = px[1] = (framePosition - 1) / fE;
								jGraph.addGraph(CURSOR_GRAPH_NAME, px, extremes, px.length, Color.red);
								jGraph.getGraphList().moveFirst(CURSOR_GRAPH_NAME);
							} else {
								jGraph.removeGraph(CURSOR_GRAPH_NAME);
								startStopButton.setChecked(false);
								startStopButton.setBackgroundDrawable(context.getResources().getDrawable(ResourceUtil.getDrawable(getContext(), "play")));
							}
							oldFramePosition = framePosition;
						} catch (Throwable t) {
							LogMessage.debug(t);
						}
					}

					@Override
					public void onMarkerReached(AudioTrack track) {
						if (stopByUser) {
							return;
						}
						try {
							jGraph.removeGraph(CURSOR_GRAPH_NAME);
							startStopButton.setChecked(false);
							startStopButton.setBackgroundDrawable(context.getResources().getDrawable(ResourceUtil.getDrawable(getContext(), "play")));
						} catch (Throwable t) {
							LogMessage.debug(t);
						}
					}

				});
				audioTrack.play();
				LogMessage.debug("play now");
			}
		} catch (Exception e) {
			LogMessage.debug(e);
			halt();
			startStopButton.setChecked(false);
			startStopButton.setBackgroundDrawable(context.getResources().getDrawable(ResourceUtil.getDrawable(getContext(), "play")));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The tick toggle is offered only when tick data exists; its icon starts checked because
		// ticks start visible.
		if (info != null) {
			menuItemTics = menu.add(Menu.NONE, SHOW_HIDE_TICS, Menu.NONE, "");
	        menuItemTics.setIcon(android.R.drawable.checkbox_on_background);
	        // setShowAsAction exists only from API level 11; on older devices the items stay in
	        // the plain menu.
	        if (Build.VERSION.SDK_INT >= 11) {
	        	menuItemTics.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
		}
        MenuItem prev = menu.add(Menu.NONE, PREVIOUS_ITEM, Menu.NONE, "");
        prev.setIcon(android.R.drawable.ic_media_previous);
        if (Build.VERSION.SDK_INT >= 11) {
        	prev.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
        MenuItem next = menu.add(Menu.NONE, NEXT_ITEM, Menu.NONE, "");
        next.setIcon(android.R.drawable.ic_media_next);
        if (Build.VERSION.SDK_INT >= 11) {
        	next.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
        MenuItem closeItem = menu.add(Menu.NONE, CLOSE_ITEM, Menu.NONE, "");
        closeItem.setIcon(android.R.drawable.ic_menu_revert);
        if (Build.VERSION.SDK_INT >= 11) {
        	closeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case SHOW_HIDE_TICS:
			// Visibility is set from the value before the flip, so it ends equal to the negation
			// of the new flag, as select_ expects.
			if (ticsGraph != null) {
				ticsGraph.setVisible(showHideTicsToggle);
				jGraph.repaint();
			}
			showHideTicsToggle = !showHideTicsToggle;
			menuItemTics.setIcon(showHideTicsToggle ? android.R.drawable.checkbox_off_background : android.R.drawable.checkbox_on_background);
			break;	
			
		case PREVIOUS_ITEM:
			previous();
			break;
			
		case NEXT_ITEM:
			next();
			break;
			
		case CLOSE_ITEM:
			halt();
			dismiss();
			break;	
		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * Permet de sélectionner le segment suivant du signal.
	 */
	public void next() {
		// With nbPts 100 and sampleCount 250, calls show 100..199, then 150..249; after that
		// offset stays 150 and nothing is redrawn.
		int next = nbPts;
		int _offset = offset;
		offset += next;
		if (offset > sampleCount) {
			offset = _offset;
			next = sampleCount - _offset;
		} else if (offset + next > sampleCount) {
			offset = sampleCount - next;
			next = sampleCount - offset;
		}
		select_(_offset, next);
	}

	/**
	 * Permet de sélectionner le segment précédant du signal.
	 */
	public void previous() {
		int _offset = offset;
		// Clamped at 0; from offset 150 and nbPts 100 it moves to 50.
		offset -= nbPts;
		if (offset < 0) {
			offset = 0;
		}
		select_(_offset, nbPts);
	}

	/*
	 * Méthode (privée) destinée à changer le segment du signal à afficher.
	 */
	private void select_(int from, int count) {
		try {
			// Callers update offset first and pass the old one, so the graph is rebuilt only when
			// the window actually moved.
			if (from != offset) {
				// on oublie l'échelle mémorisée
				graphRect = null;
				// Time span of the window; offset 150 with dx 0.01 and count 100 gives 1.5 to 2.5
				// s.
				double min = offset * dx;
				double max = min + this.dx * count;
				// on se replace dans l'échelle 1
				jGraph.zoomToScaleOne();
				jGraph.addGraph(title, offset, min, this.dx, py, count, null);
				jGraph.setXAxisMinMax(min, max);
				jGraph.setZoomOutLimit();

				// auto scale gardé
				if (fullScale) {
					graphRect = jGraph.getAxis();
					GraphList gl = jGraph.getGraphList();
					jGraph.setYAxisMinMax(gl.getMinY(), gl.getMaxY());
				}

				if (info != null) {
					double[] tacPx = info.getTacPx();
					double[] tacPy = info.getTacPy();
					// on compte les tops dans l'intervalle
					// avance jusqu'au premier top
					int start = 0;
					for (double _tacPx : tacPx) {
						if (_tacPx < min) {
							start++;
						} else {
							break;
						}
					}
					// compte les tops
					int topCount = 0;
					for (int i = start; i < tacPx.length; i++) {
						if (tacPx[i] > max) {
							break;
						} else {
							topCount++;
						}
					}
					
					// With no ticks in the window the previous tick graph is removed, so ticks
					// from the last window do not remain.
					if (topCount > 0) {
						ticsGraph = jGraph.addGraph("!", start, tacPx, tacPy, topCount);
						ticsGraph.setVisible(!showHideTicsToggle);
						jGraph.getGraphList().moveUp(ticsGraph);
					} else {
						jGraph.removeGraph("!");
						ticsGraph = null;
					}
				}
			}
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Zoom x1, auto-scale and play/stop buttons; it also sets startStopButton, which the playback
	 * callbacks update.
	 */
	class PlaybackVToolBar extends VToolBar {

		ToggleButton autoScaleButton;
		
		public PlaybackVToolBar(Context context) {
			super(context);

			addButton(ResourceUtil.getDrawable(getContext(), "zoomx1"), new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
					// Zoom x1 also turns auto-scale off and forgets the saved axis.
					autoScaleButton.setChecked(false);
					fullScale = false;
					graphRect = null;
					jGraph.zoomToScaleOne();
				}
			});

			autoScaleButton = addToggleButton(ResourceUtil.getDrawable(getContext(), "fit_on"), ResourceUtil.getDrawable(getContext(), "fit_off"), new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
					// Turning it on saves the axis and fits both axes to all graphs; turning it
					// off restores the saved axis if there is one.
					fullScale = ((ToggleButton)v).isChecked();
					if (fullScale) {
						graphRect = jGraph.getAxis();
						GraphList gl = jGraph.getGraphList();
						jGraph.setXAxisMinMax(gl.getMinX(), gl.getMaxX());
						jGraph.setYAxisMinMax(gl.getMinY(), gl.getMaxY());
					} else if (graphRect != null){
						jGraph.setAxis(graphRect);
					}
				}
			});
			
			startStopButton = addToggleButton(ResourceUtil.getDrawable(getContext(), "stop"), ResourceUtil.getDrawable(getContext(), "play"), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ToggleButton tb = (ToggleButton)v;
					// Checked means playing: it shows the stop icon and starts; unchecked shows
					// play and halts.
					if (tb.isChecked()) {
						tb.setBackgroundDrawable(context.getResources().getDrawable(ResourceUtil.getDrawable(getContext(), "stop")));
				    	PlaybackDialog.this.start();
					} else {
						tb.setBackgroundDrawable(context.getResources().getDrawable(ResourceUtil.getDrawable(getContext(), "play")));
				    	PlaybackDialog.this.halt();
					}
				}
			});
		}
	}
}
