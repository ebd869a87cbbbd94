/*
 * Starts and stops a recording on the currently selected position and passes UI refreshes out to
 * the registered acquisition listeners. A non-null GraphTaskPerformer means a recording is
 * running, and startOrStopRecord uses that to toggle. The views and the activity must be set
 * before starting. startRecord reads the isochrone view's position, and internalStartRecord takes
 * the graphs of both views.
 */
package com.ixsavio.chronocomp;

import android.app.Activity;

import com.ixsavio.chronocomp.common.ent.EntException;
import com.ixsavio.chronocomp.common.ent.POSITION;
import com.ixsavio.chronocomp.common.lib.audio.MixerInfo;
import com.ixsavio.chronocomp.common.lib.log.LogMessage;
import com.ixsavio.chronocomp.common.processor.IAudioFormat;
import com.ixsavio.chronocomp.ent.Config;
import com.ixsavio.chronocomp.view.ChronogramView;
import com.ixsavio.chronocomp.view.IsochroneView;
import com.ixsavio.chronocomp.view.UISettings;
import com.ixsavio.lib.i18n.I18n;
import com.ixsavio.lib.ui.ConfirmListener;
import com.ixsavio.lib.ui.OptionPane;

import java.io.File;
import java.util.HashMap;

public class ChronocompContext {

	private Activity activity;
	private final HashMap<String,AcquisitionListener> listeners;
	private ChronogramView chronogramView;
	private IsochroneView isochroneView;
	private GraphTaskPerformer graphTaskPerformer;
	
	public ChronocompContext() {
		listeners = new HashMap<String,AcquisitionListener>();
	}

	public void addListener(final AcquisitionListener listener) {
		// Listeners are keyed by class name, so adding a second listener of the same class
		// replaces the first.
		listeners.put(listener.getClass().getName(), listener);
	}

	public void startOrStopRecord() {
		LogMessage.debug("ChronocomContext startOrStopRecord request");
		if (graphTaskPerformer == null) {
			startRecord();
		} else {
			stopRecord();
		}
	}

	public void stopRecord() {
		LogMessage.debug("ChronocomContext stop request");
		if (graphTaskPerformer != null) {
			graphTaskPerformer.stop();
			graphTaskPerformer=null;			
		}
	}

	/**
	 * Does nothing when no position is selected. When a measure already exists for the position,
	 * recording starts only after the user confirms the replacement, through the asynchronous
	 * dialog callback.
	 */
	protected void startRecord() {
		final POSITION pos = isochroneView.getPosition();
		if(pos!=null)
		{
			final boolean ackExist = ChronocompApp.MEASURES.getMeasure(pos) != null;
			if (ackExist) 
			{
				final ConfirmListener confirmListener = new ConfirmListener() 
				{
					@Override
					public void confirm(boolean confirm) {
						if(confirm)
						{
							internalStartRecord(pos);
						}
					}
				};
				OptionPane.showConfirmDialog(activity, confirmListener, I18n.get("replaceMeasure.msg", pos.getName()),
						I18n.get("replaceMeasureTitle.msg"));
			}
			else
			{
				internalStartRecord(pos);
			}
		}
	}

    @SuppressWarnings("deprecation")
	private void internalStartRecord(final POSITION pos) {
		try {
			graphTaskPerformer = new GraphTaskPerformer(
					isochroneView.getJGraph(),
					chronogramView.getJGraph(),
					listeners.values()
					);
			final File file;
			// A null file is passed when no file is selected in UISettings.
			if (UISettings.fileSelected) {
				file = UISettings.currentFile;
			} else {
				file = null;
			}
			graphTaskPerformer.setFile(file);
			// clear previous value
			ChronocompApp.MEASURES.clearMeasure(pos);
			final IAudioFormat audioFormat = Config
					.getAudioFormat(ChronocompApp.getSampleRate());

			final MixerInfo mixerInfo = ChronocompApp.getMixerInfo();
			graphTaskPerformer.start(audioFormat, mixerInfo, pos);
		} catch (final EntException e) {
			// Resetting to null on any failure lets the next startOrStopRecord call try to start
			// again instead of stopping.
			graphTaskPerformer = null;
			LogMessage.debug(e);
			ChronocompApp.handleException(activity, e);
		} catch (final Throwable t) {
			graphTaskPerformer = null;
			t.printStackTrace();
		}
	}

	public void setChronogramView(final ChronogramView chronogramView) {
		this.chronogramView = chronogramView;
	}

	public void setIsochroneView(final IsochroneView isochroneView) {
		this.isochroneView = isochroneView;
	}
	
	void setActivity(final Activity activity) {
		this.activity = activity;
	}

	public void forceUpdateUI(final POSITION pos, final boolean refresh) {
		for (final AcquisitionListener acquisitionListener : listeners.values()) {
			acquisitionListener.updateUI(pos, refresh);
		}
	}

}
