/*
 * Main activity: chooses a full or compact layout from whether the device is a tablet, then builds
 * a RootView and delegates refresh, enabling and auto-scale changes to it. The chosen mode, kept
 * in static UISettings, also decides which messager is installed and which menu items appear.
 */
package com.ixsavio.chronocomp.light;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;

import com.ixsavio.chronocomp.AbstractLauncher;
import com.ixsavio.chronocomp.ChronocompApp;
import com.ixsavio.chronocomp.common.ent.POSITION;
import com.ixsavio.chronocomp.common.lib.log.LogMessage;
import com.ixsavio.chronocomp.ent.Config;
import com.ixsavio.chronocomp.light.view.RootView;
import com.ixsavio.chronocomp.view.ToastMessager;
import com.ixsavio.chronocomp.view.UIConstants;
import com.ixsavio.chronocomp.view.UISettings;
import com.ixsavio.chronocomp.view.UI_MODE;
import com.dorlavia.android.util.app.ActivityUtil;
import com.dorlavia.android.util.resource.ResourceUtil;

public class Launcher extends AbstractLauncher {

	private RootView rootView;
		
	@Override
	public void onCreate(Bundle icicle) {
		// Stored statically so other views and onCreateOptionsMenu can read the mode chosen here.
		UISettings.uiMode = ResourceUtil.isTablet(this) ? UI_MODE.FULL : UI_MODE.COMPACT;
		switch (UISettings.uiMode) {
		case FULL :
			super.onCreate(icicle);
			ChronocompApp.setMessager(this, actionBarCustom);
			break;
		case COMPACT :
			ActivityUtil.setFullScreen(this);  // must be done before  super.onCreate(icicle);
			super.onCreate(icicle);
			ToastMessager messager = new ToastMessager(this);
			messager.setGravity(Gravity.CENTER);
			ChronocompApp.setMessager(this, messager);
			// Halves the static default padding in place, so views built afterwards, including the
			// RootView below, use the smaller value.
			UIConstants.DEFAULT_PADDING /= 2;
			break;
		default :
			break;
		}
		
		UISettings.acqMode = Config.ACQ_MODE.SHORT;
			
		this.rootView = new RootView(this);
		setContentView(rootView);
		
		this.rootView.updateAll();
				
		// Writes a fixed test value to the private preferences each time the activity is created.
		ResourceUtil.getPrivatePreferences(this).edit().putString("test", "private").commit(); //$NON-NLS-1$ //$NON-NLS-2$
		
		jni();
	}
	
	
	private void jni() {
		// A load failure is only logged, so the activity keeps running without the native library.
		try {
			System.loadLibrary("ixsavio-chronocomp-android-common"); //$NON-NLS-1$
		} catch (Throwable t) {
			LogMessage.error(t);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
    	// Returning false for the menu key skips the superclass handling and reports the event as
    	// not consumed.
    	if(keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
    	}
    	else {
    		return super.onKeyUp(keyCode, event);
    	}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Stored in the inherited field; the licence item is added in both modes, start/stop and
		// about only in full mode.
		this.menu = menu;
		addLicenceItem(menu);
		if(UISettings.uiMode == UI_MODE.FULL) {
			addStartStopItem(menu);
			addAboutItem(menu);	
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void disableAutoScale() {
		this.rootView.disableAutoScale();
	}

	@Override
    protected void onResume() {
        super.onResume();
        LogMessage.debug("onResume"); //$NON-NLS-1$
        
        updateAll();
        
        this.rootView.getIsochroneView().refreshGraph();
        this.rootView.getChronogramView().showSmallChronogram();
    }
	
	@Override
	public void updateAll() {
		this.rootView.updateAll();
	}
	
	@Override
	protected void enableUI(boolean b) {
		super.enableUI(b);
		this.rootView.enableUI(b);
	}
	
	@Override
	protected void startPreferences() {
		startActivity(new Intent(this, Preferences.class));
	}

	@Override
	public void updateDemoLiftAngle(POSITION pos, Double liftAngle) {}

	@Override
	public void updateDemoBeatsPerHour(POSITION pos, Double beatsPerHour) {}

	@Override
	public void setDemoAmplitude(boolean on) {}
}
