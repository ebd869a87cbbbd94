/*
 * Acts as the Android application object and as a static holder for process-wide state: the shared
 * measures, the audio sample rate and mixer, graph rectangles by position, and the user-logo flag.
 * Static helpers take any Context and cast its application context to this class. Through it they
 * reach per-instance fields: the messager, the ChronocompContext built in the constructor, and the
 * ResourceManager, which is made on first use. handleException turns an EntException's error key
 * into either a status-bar message or a translated dialog. The licence helpers read files from the
 * licence directory and fall back to a placeholder when reading fails.
 */
package com.ixsavio.chronocomp;

import android.content.Context;

import com.ixsavio.chronocomp.common.ent.EntException;
import com.ixsavio.chronocomp.common.ent.POSITION;
import com.ixsavio.chronocomp.common.lib.audio.MixerInfo;
import com.ixsavio.chronocomp.ent.Measures;
import com.ixsavio.chronocomp.ent.MeasuresManager;
import com.ixsavio.chronocomp.ent.SpecificConfig;
import com.ixsavio.chronocomp.view.Messager;
import com.ixsavio.lib.i18n.I18n;
import com.ixsavio.lib.jgraph.GraphRect;
import com.ixsavio.lib.ui.OptionPane;
import com.ixsavio.licman.lib.lic.AbstractSetupTool;
import com.dorlavia.android.util.app.PApplication;
import com.dorlavia.android.util.resource.ResourceManager;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * This class is an application context. All non object service can be add to
 * this class. Do not instantiate this class without review the object life
 * cycle.
 * 
 */
public class ChronocompApp extends PApplication {
	/**
	 * amplitude error message
	 */
	public static final String AMPLITUDE_ERROR = I18n.get("error.amplitude"); // : amplitude error
        public static final String SYNCA_ERROR = I18n.get("error.syncA");
	public static final String REGRESSION_LINE_GRAPH_NAME = "rl";
	public static final String CHRONOGRAM_GRAPH_NAME = I18n.get("chronogram");
	/**
	 * Taken once from the MeasuresManager in the static block, so every caller shares the same
	 * Measures object.
	 */
	public static final Measures MEASURES;
	public static final String BEATS_PER_HOURS_UNIT = " "
			+ I18n.get("beatsPerHour.unit");

	/**
	 * Starts at SpecificConfig.AUDIO_SAMPLE_RATE and is read by ChronocompContext when it builds
	 * the audio format for a recording.
	 */
	private static float sampleRate;

	public static boolean isUserLogo() {
		return userLogo;
	}

	public static void setUserLogo(final boolean aUserLogo) {
		userLogo = aUserLogo;
	}

	protected static boolean userLogo;
	private static MixerInfo mixerInfo;
	/**
	 * EnumMap keyed by POSITION; setGraphRect replaces any earlier rectangle for the same
	 * position, and getGraphRect returns null for a position never set.
	 */
	private static final Map<POSITION, GraphRect> map;
	private ResourceManager resourceManager;
	private final ChronocompContext chronocompContext;

	private Messager messager;

	static {
		MEASURES = MeasuresManager.getManager().getMeasures();
		sampleRate = SpecificConfig.AUDIO_SAMPLE_RATE;
		map = new EnumMap<POSITION, GraphRect>(POSITION.class);
	}

	/**
	 * @param aSampleRate
	 */
	public static void setSampleRate(final float aSampleRate) {
		sampleRate = aSampleRate;
	}

	public static float getSampleRate() {
		return sampleRate;
	}

	public static MixerInfo getMixerInfo() {
		return mixerInfo;
	}

	public static void setMixerInfo(final MixerInfo aMixerInfo) {
		mixerInfo = aMixerInfo;
	}

	public static void setGraphRect(final POSITION pos,
			final GraphRect graphRect) {
		map.put(pos, graphRect);
	}

	public static GraphRect getGraphRect(final POSITION pos) {
		return map.get(pos);
	}

	public static Measures getMesures() {
		return MEASURES;
	}

	public ChronocompApp() {
		chronocompContext = new ChronocompContext();
	}

	/**
	 * Created on first use; synchronized so two threads calling it at once cannot build two
	 * managers.
	 */
	public synchronized ResourceManager getResourceManager() {
		if (resourceManager == null) {
			resourceManager = new ResourceManager(this);
		}
		return resourceManager;
	}

	public Messager getMessager() {
		return messager;
	}

	public static Messager getMessager(final Context context) {
		final ChronocompApp application = getInstance(context);
		return application.messager;
	}

	public static void setMessager(final Context context,
			final Messager messager) {
		final ChronocompApp application = getInstance(context);
		application.messager = messager;
	}

	public static ChronocompContext getChronocompContext(final Context context) {
		final ChronocompApp application = getInstance(context);
		return application.chronocompContext;
	}

	public static ResourceManager getResourceManager(final Context context) {
		final ChronocompApp application = getInstance(context);
		return application.getResourceManager();
	}

	/**
	 * Requires the process's application object to be a ChronocompApp, otherwise the cast throws
	 * ClassCastException.
	 */
	private static ChronocompApp getInstance(final Context context) {
		return (ChronocompApp) context.getApplicationContext();
	}

	/*
	 * Display exception information and try to recover the best state if
	 * possible.
	 */
	public static void handleException(final Context ctx,
			final EntException ex) {
		handleException(ctx, ex, false);
	}

	/*
	 * Display exception information and try to recover the best state if
	 * possible.
	 */
	public static void handleException(final Context ctx,
			final EntException ex, final boolean useStatusBar) {
		final EntException.ERROR err = ex.getError();
		final String errmsg = err.toString();

		// The status-bar path shows the raw error key and silently drops the message when no
		// Messager has been set, while the dialog path translates the key through I18n first.
		if (useStatusBar) {
			final Messager statusMessager = ChronocompApp.getMessager(ctx);
			if (statusMessager != null) {
				statusMessager.showMessage(errmsg);
			}
		} else {
			OptionPane.showMessageDialog(ctx, I18n.get(errmsg));
		}

		// Only INSTALL_ERROR goes on to fatal; every other error returns once the message has been
		// shown.
		if (err == EntException.ERROR.INSTALL_ERROR) {
			// install error (can't start) : software is dead
			fatal(ex);
		}
	}

	static void fatal(@SuppressWarnings("unused") final EntException ex) {
	}

	@SuppressWarnings("deprecation")
	public static String getLicenceNumber(final Context context) {
		final String key;
		{
			final String cacheDir = SpecificConfig
					.getChronocompRootLicDir(context).getAbsolutePath();
			String clKey;
			try {
				clKey = AbstractSetupTool.readLicenseKeyFile(cacheDir);
			} catch (final IOException e) {
				clKey = null;
			}
			key = clKey;
		}
		String licNumber;
		// A missing, unreadable or blank key file yields the translated invalid-licence text
		// instead of a number.
		if (key == null || key.trim().length() == 0) {
			licNumber = I18n.get("eula.licenceInvalid");
		} else {
			// Masking off the sign bit keeps the hash non-negative; for example, a hash of -5
			// becomes 2147483643.
			licNumber = "" + (key.hashCode() & 0x7FFFFFFF);
		}
		return licNumber;
	}

	public static String getClientInfo(final Context context) {
		final String cacheDir = SpecificConfig.getChronocompRootLicDir(context)
				.getAbsolutePath();
		String clientInfo;
		try {
			// An IOException while reading the client info file gives an empty string instead of
			// an exception.
			clientInfo = AbstractSetupTool.readClientInfoFile(cacheDir);
		} catch (@SuppressWarnings("unused") final IOException e1) {
			clientInfo = "";
		}
		return clientInfo;
	}
}
