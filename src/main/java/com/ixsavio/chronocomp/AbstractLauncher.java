/*
 * Sets up the main recording activity and runs the license and processor setup for it. onCreate
 * prepares UI constants, the public data directory, preferences and the action bar, then registers
 * itself with the shared app context as the acquisition listener. It logs license and system
 * diagnostics and starts the license check. When no processor is installed, checkSys starts
 * ProcessorFactoryFinder and polls the shared volatile macRead flag until that task has read the
 * MAC addresses. The task then loads the processor through a DexSetupTool class loader and, on
 * failure, posts a dialog to the UI thread. Subclasses build the menu, and
 * acquisitionStarted/acquisitionStopped swap the start/stop icon and toggle the other items.
 */
package com.ixsavio.chronocomp;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixsavio.chronocomp.common.ent.EntException;
import com.ixsavio.chronocomp.common.ent.POSITION;
import com.ixsavio.chronocomp.common.lib.log.LogMessage;
import com.ixsavio.chronocomp.common.processor.ProcessorFacade;
import com.ixsavio.chronocomp.ent.Config;
import com.ixsavio.chronocomp.ent.SpecificConfig;
import com.ixsavio.chronocomp.ent.lic.LicenseCheckService;
import com.ixsavio.chronocomp.view.ActionBarCustom;
import com.ixsavio.chronocomp.view.ActivationDialog;
import com.ixsavio.chronocomp.view.ChronocompAboutBox;
import com.ixsavio.chronocomp.view.ClufDlg;
import com.ixsavio.chronocomp.view.Messager;
import com.ixsavio.chronocomp.view.UIConstants;
import com.ixsavio.chronocomp.view.UISettings;
import com.ixsavio.chronocomp.view.UI_MODE;
import com.ixsavio.lib.android.util.SysInfo;
import com.ixsavio.lib.i18n.I18n;
import com.ixsavio.lib.net.MacAddress;
import com.ixsavio.lib.ui.OptionPane;
import com.ixsavio.licman.ClientLicenseCheckListener;
import com.ixsavio.licman.LicmanException;
import com.ixsavio.licman.android.lib.lic.DexSetupTool;
import com.ixsavio.licman.android.lib.lic.LicenceFactoryAndroid;
import com.ixsavio.licman.lib.lic.AbstractLicKey;
import com.ixsavio.licman.lib.lic.LicKey;
import com.ixsavio.licman.lib.lic.LicKeyService;
import com.ixsavio.licman.lib.lic.LicKeyServiceFacade;
import com.ixsavio.spi.client.embedded.SpiFactory;
import com.dorlavia.android.util.app.MenuItemUtil;
import com.dorlavia.android.util.app.PActivity;
import com.dorlavia.android.util.resource.ResourceUtil;

public abstract class AbstractLauncher extends PActivity implements AcquisitionListener{
	/**
	 * Menu item ids: START_STOP_ITEM is 0, ABOUT is Menu.FIRST and LICENCE is one more, so the
	 * switch in onOptionsItemSelected can tell all three apart.
	 */
	final protected static int START_STOP_ITEM = 0;
	final protected static int ABOUT = Menu.FIRST;
	final protected static int LICENCE = Menu.FIRST + 1;

	protected ActionBarCustom actionBarCustom;
	/**
	 * Self-reference so the anonymous Runnables and the inner AsyncTask can pass this activity as
	 * a Context.
	 */
	AbstractLauncher launcher;
	protected SharedPreferences preferences;

	@Override
	public void updateUI(POSITION position, boolean ctxChanged) {
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Set first so that checkLicense and ProcessorFactoryFinder, started from checkSys below,
		// see a non-null launcher.
		this.launcher = this;

		UIConstants.init(this);

		// The public data directory is kept in the static Config so other code reads the same
		// location; mkdirs returns false when it already exists, and that result is ignored.
		Config.chronocompRootDataDir = Environment.getExternalStoragePublicDirectory("ChronoComp"); 
		Config.chronocompRootDataDir.mkdirs();

		LogMessage.setDebugMode(true);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Runs after the data directory and preferences are set, since it lists that directory; it
		// may also block here until the background task has read the MAC addresses.
		checkSys();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		actionBarCustom = new ActionBarCustom(this);
		// The custom action bar is attached only in full UI mode and on API 11 or later, where
		// getActionBar exists.
		if(UISettings.uiMode == UI_MODE.FULL && Build.VERSION.SDK_INT >= 11) {
			ActionBar actionBar = getActionBar();
			actionBarCustom.registerFor(actionBar);
		}
		
		// Registering as listener is what routes acquisitionStarted and acquisitionStopped to this
		// activity.
		ChronocompApp.getChronocompContext(this).addListener(this);
		ChronocompApp.getChronocompContext(this).setActivity(this);

		String productRef = "SCL30A";
		LicKeyServiceFacade.setLicKeyFactory(LicenceFactoryAndroid.getInstance());
		try {
			String activationKey = null;			
			// The license key here is fetched only for debug logging; a LicmanException is logged
			// and onCreate carries on.
			LicKeyService lkSrv = LicKeyServiceFacade.getLicKeyFactory().getLicKeyService(productRef, activationKey);
			LicKey lk = lkSrv.getLicKey(null);
			if(lk != null) {
				String k = lk.toString();
				LogMessage.debug("TEST ***********************");
				LogMessage.debug("Date--->" + AbstractLicKey.getDate(k));
				LogMessage.debug("Wellformed--->" + AbstractLicKey.isWellformed(k));
				LogMessage.debug("VALID: " + lk.isValid(k));
			}
			LogMessage.debug("HardwareFootprint BEG ***********************");
			LogMessage.debug(lkSrv.getHardwareFootprint());
			LogMessage.debug("HardwareFootprint END ***********************");
		}catch(LicmanException ex) {
			LogMessage.debug(ex);
		}

		LogMessage.debug("Default sample rate: " + SpecificConfig.AUDIO_SAMPLE_RATE);
		
		// Runs last, after the license factory is set and the activity is registered with the
		// context.
		LicenseCheckService.check(this);
	}

	/**
	 * Called from the background task; the check is posted to the UI thread, and any Throwable
	 * from it is logged rather than propagated.
	 */
	private void checkLicense() {
		LogMessage.debug("Checking for license");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClientLicenseCheckListener checkListener = SpiFactory.getService(ClientLicenseCheckListener.class);
				try {
					checkListener.check(launcher);
				} catch (Throwable ex) {
					LogMessage.debug(ex);
				}
			}
		});

	}

	/**
	 * enableUI reads this only when startOrStopItem is non-null, so a subclass that adds the
	 * start/stop item must also assign menu.
	 */
	protected Menu menu;
	protected MenuItem startOrStopItem;

	protected void addStartStopItem(Menu menu) {
		// The title is empty, so the item shows only its icon, which acquisitionStarted and
		// acquisitionStopped switch between "rec_menu" and "stop_menu".
		startOrStopItem = menu.add(Menu.NONE, START_STOP_ITEM, Menu.NONE, "");
		startOrStopItem.setIcon(ResourceUtil.getDrawable(this, "rec_menu"));
		if (Build.VERSION.SDK_INT >= 11)
			startOrStopItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	protected void addAboutItem(Menu menu) {
		MenuItem defaultAboutItem = menu.add(Menu.NONE, ABOUT, Menu.NONE, I18n.get("about.menu"));
		defaultAboutItem.setIcon(android.R.drawable.ic_menu_help);
		MenuItemUtil.showAsAction(defaultAboutItem, MenuItem.SHOW_AS_ACTION_NEVER);
	}
	
	protected void addLicenceItem(Menu menu) {
		MenuItem defaultLicenceItem = menu.add(Menu.NONE, LICENCE, Menu.NONE, I18n.get("eula.menu"));
		MenuItemUtil.showAsAction(defaultLicenceItem, MenuItem.SHOW_AS_ACTION_NEVER);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Whether or not the id matches a case, the messager's current message is cleared and the
		// call still goes to the superclass.
		switch (item.getItemId()) {
		case START_STOP_ITEM:
			LogMessage.debug("===> AbstractLauncher call startOrStopRecord onClick");
			ChronocompApp.getChronocompContext(this).startOrStopRecord();
			break;
		case ABOUT:
			new ChronocompAboutBox(this).show();
			break;
		case LICENCE:
			// The brand fills two format arguments of the EULA text, once as written and once
			// upper-cased.
			String brand = "eSolution";
			String text = I18n.get("eula.text", brand, brand.toUpperCase());

			ClufDlg.showMessageDialog(this, text, I18n.get("eula.title"), I18n.get("close"), null);
			break;
		}
		Messager messager = ChronocompApp.getMessager(this);
		if(messager != null)
			messager.clearMessage();

		return super.onOptionsItemSelected(item);
	}

	abstract public void updateAll();

	abstract public void disableAutoScale();

	/**
	 * Disabling also turns off auto-scaling. Every item except start/stop is toggled, so recording
	 * can still be stopped; nothing is toggled until addStartStopItem has run.
	 */
	protected void enableUI(boolean enabled) {
		if(!enabled)
			disableAutoScale();

		if (startOrStopItem != null) {
			for(int i = 0; i < menu.size(); i++) {
				MenuItem mi = menu.getItem(i);
				if(!startOrStopItem.equals(mi))
					mi.setEnabled(enabled);
			}
		}
	}

	@Override
	protected void onPause() {
		LogMessage.debug("onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		LogMessage.debug("onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LogMessage.debug("onDestroy");
		// Recording is stopped so acquisition does not continue after the activity is gone.
		ChronocompApp.getChronocompContext(this).stopRecord();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lets the subclass rebuild its whole UI for the new configuration.
		updateAll();
	}

	@Override
	public void acquisitionStopped(STOP_CAUSE cause) {
		LogMessage.debug("acquisitionStopped request cause=" + cause);
		// The UI is re-enabled for every stop cause before any message is shown.
		enableUI(true);

		if (startOrStopItem != null)
			startOrStopItem.setIcon(ResourceUtil.getDrawable(this, "rec_menu"));

		// The cause picks the feedback: OVERFLOW shows an error dialog, END shows a toast in SHORT
		// mode or a dialog in LONG mode, and USER_REQUEST shows nothing.
		if(cause == STOP_CAUSE.OVERFLOW)
			OptionPane.showMessageDialog18n(launcher, "error.acq.speed");

		else
			if(cause == STOP_CAUSE.END) {
				if(UISettings.acqMode == Config.ACQ_MODE.SHORT) {
					Toast.makeText(launcher, I18n.get("acqEnd.toast"), Toast.LENGTH_SHORT).show();
				} else if(UISettings.acqMode == Config.ACQ_MODE.LONG){
					OptionPane.showMessageDialog18n(launcher, "acqEnd.msg");
				}
			} 

		// stopRecord is called for every cause, after the UI has been restored.
		ChronocompApp.getChronocompContext(launcher).stopRecord();
	}

	@Override
	public void acquisitionStarted() {
		// Mirrors acquisitionStopped: other menu items are disabled and the icon becomes
		// "stop_menu".
		enableUI(false);
		Toast.makeText(this, I18n.get("toast.startAcq"), Toast.LENGTH_LONG).show();

		if (startOrStopItem != null)
			startOrStopItem.setIcon(ResourceUtil.getDrawable(this, "stop_menu"));
	}

	/**
	 * Logs version, heap, storage, screen, CPU and card diagnostics, stores the screen size in
	 * SysInfo, and may start the processor setup task and wait for it.
	 */
	public void checkSys() {
		LogMessage.debug("##### Android version #####");
		LogMessage.debug("Version " + SysInfo.VERSION);
		LogMessage.debug("API " + SysInfo.API_LEVEL);
		LogMessage.debug("Application is debuggable: " + ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0));

		// Byte counts use integer division by 1 MiB, so 1,572,864 bytes logs as 1.
		int mb = 1024 * 1024;
		Runtime runtime = Runtime.getRuntime();
		// Print used memory

		LogMessage.debug("##### Heap usage statistics [MB] #####");

		// Used heap is the heap currently reserved minus its free part.
		LogMessage.debug("Used Memory: " + (runtime.totalMemory() - runtime.freeMemory()) / mb);
		// Print free memory

		LogMessage.debug("Free Memory: " + runtime.freeMemory() / mb);

		// Print total available memory

		LogMessage.debug("Total available Memory: " + runtime.totalMemory() / mb);

		// Print Maximum available memory

		LogMessage.debug("Max available Memory: " + runtime.maxMemory() / mb);

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		LogMessage.debug("System available Memory: " + mi.availMem / mb); 
		LogMessage.print("System total Memory: "); 
		// MemoryInfo.totalMem only exists from API 16; on older systems the access throws, and "?"
		// is logged instead.
		try {
			LogMessage.debug( Long.valueOf(mi.totalMem / mb) );
		}catch(Throwable ex) {
			LogMessage.debug("?");
		}

		LogMessage.debug("##### Storage #####");
		LogMessage.debug("CacheDir: " + getCacheDir());
		LogMessage.debug("FilesDir: " + getFilesDir());

		String[] list = fileList();
		LogMessage.debug("FileList count: " + list.length);
		LogMessage.debug("FileList files");
		for(String f : list)
			LogMessage.debug(f);

		LogMessage.debug("Lic Private Dir: " + SpecificConfig.getChronocompRootLicDir(this));
		LogMessage.debug("Lic Private Dir content ");
		for(String f : SpecificConfig.getChronocompRootLicDir(this).list())
			LogMessage.debug(f);

		
		LogMessage.debug("Data Public dir : " + Config.chronocompRootDataDir);
		LogMessage.debug("Data Public Dir content ");
		String[] dataFiles = Config.chronocompRootDataDir.list();
		// File.list returns null when the directory cannot be listed, hence the check.
		if(dataFiles != null) {
			for(String f : dataFiles)
				LogMessage.debug(f);
		}

		LogMessage.debug("##### Screen dimension #####");
		// Stored in SysInfo for other code; null only when no DisplayMetrics are available.
		Point p = getScreenSize();
		SysInfo.setScreenSize(p);
		LogMessage.debug(p);

		LogMessage.debug("##### cpuinfo #####");
		LogMessage.debug("" + SysInfo.getCpuInfo());
		LogMessage.debug("##### mmc #####");
		LogMessage.debug("" + SysInfo.getMmcInfo());

		// When no processor is installed, the setup task starts and the thread polls every 25 ms;
		// because tries starts at 8, the first poll that sees macRead set returns.
		if(!ProcessorFacade.isPocessorInstalled()) {
			new ProcessorFactoryFinder().execute();

			// Wait until the background task has read the MAC addresses
			int tries = 8;
			while(true) {
				if(macRead) {
					if(tries-- != 0)
						return;
				}
				try {
					Thread.sleep(25);
				} catch (InterruptedException e) {
				}
			}
		}
	}




	/**
	 * Returns raw pixel width and height, or null if there are no display metrics.
	 */
	Point getScreenSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm == null ? null : new Point(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * Written by ProcessorFactoryFinder on its worker thread and polled by checkSys; volatile
	 * makes the write visible to the polling loop.
	 */
	volatile boolean macRead;

	/**
	 * Background task that starts the license check, reads the MAC addresses once, then builds the
	 * DexSetupTool and initializes the processor from its class loader.
	 */
	public class ProcessorFactoryFinder extends AsyncTask<String, Void, Void> {
		private Exception exception;

		@Override
		protected Void doInBackground(String... urls) {
			LogMessage.debug("=========> IN ASNCTASK");
			// Only posts the check to the UI thread, so it does not run inside this worker thread.
			checkLicense();

			if(!macRead) {
				WifiManager mainWifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);  
				boolean up = mainWifi.isWifiEnabled();
				// If Wi-Fi is off, it is switched on and polled every 100 ms; nb counts the
				// elapsed milliseconds, so after 50 sleeps nb reaches 5100, which exceeds MAX, the
				// loop breaks, and the success line is skipped.
				if(!up) {
					mainWifi.setWifiEnabled(true);

					int nb = 0;
					final int MAX = 5000;
					while((!mainWifi.isWifiEnabled())) {
						LogMessage.debug("Waiting for WIFI");

						try {
							nb += 100;
							if(nb <= MAX)
								Thread.sleep(100);
							else {
								LogMessage.debug("WIFI start failed, abording");
								break;
							}
						} catch (InterruptedException e) {
						}
					}
					if(nb <= MAX)
						LogMessage.debug("WIFI up after " + nb + " ms");
				}

				LogMessage.debug("##### MAC addresses #####");
				// Runs after the Wi-Fi wait, whether or not Wi-Fi came up.
				MacAddress.main(null);

				// Setting the flag releases the wait loop in checkSys.
				macRead = true;
			}
			try {
				String pfcn = ProcessorFacade.PROCESSOR_FACTORY_CLASS_NAME;
				String cachedApkDir = SpecificConfig.getChronocompRootLicDir(launcher).getAbsolutePath();

				String activationURL = ServerParameters.getRegistrationURL();

				// Stored in SpecificConfig so that AsyncTaskLicense can later ask the same tool
				// for a class loader built with an activation key.
				DexSetupTool dexSetupTool = new DexSetupTool(launcher, "SCL30A", cachedApkDir, activationURL, pfcn);
				SpecificConfig.dexSetupTool = dexSetupTool;
				ClassLoader cl = dexSetupTool.getClassLoader();

				try {
					// An init failure is mapped to EXTENSION_NOT_INSTALLED so it reaches the same
					// handler as license errors.
					ProcessorFacade.init(cl);
				}catch(EntException ex) {
					throw new LicmanException(LicmanException.ERROR.EXTENSION_NOT_INSTALLED);
				}
			} catch (LicmanException e) {
				exception = e;
				// Dialogs are posted to the UI thread: a missing extension opens the activation
				// dialog, and any other error shows its translated error name.
				launcher.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(e.getError() == LicmanException.ERROR.EXTENSION_NOT_INSTALLED) {
							ActivationDialog d = new ActivationDialog(launcher);
							OptionPane.showDialog(launcher, d);
						} else
							OptionPane.showMessageDialog(launcher, I18n.get(e.getError().toString()));
					}
				});
			}
			return null;
		}
	}

}
