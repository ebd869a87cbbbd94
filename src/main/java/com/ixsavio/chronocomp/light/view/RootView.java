/*
 * Lays out the main screen horizontally: an option panel chosen by UISettings.uiMode on the left,
 * and on the right a vertical column with the isochrone graph and its toolbar above the
 * chronogram. RootView holds these views, exposes them through getters and refreshes them together
 * in updateAll, using SINGLE_POSITION for both the isochrone view and the option panel.
 */
package com.ixsavio.chronocomp.light.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ixsavio.chronocomp.ChronocompApp;
import com.ixsavio.chronocomp.common.ent.POSITION;
import com.ixsavio.chronocomp.view.ChronogramView;
import com.ixsavio.chronocomp.view.IsochroneView;
import com.ixsavio.chronocomp.view.IsochroneVtoolBar;
import com.ixsavio.chronocomp.view.UIConstants;
import com.ixsavio.chronocomp.view.UISettings;

public class RootView extends LinearLayout {
	
	/**
	 * The only position this layout shows; AbstractOptionView.updateUI ignores every other
	 * position.
	 */
	public static final POSITION SINGLE_POSITION = POSITION.HF;

	private final ChronogramView chronogramView;
	
	private IsochroneView isochroneView;
	private final AbstractOptionView optionView;
	private IsochroneVtoolBar vToolBar;

	public RootView(Context context) {
		super(context);
		int padding = UIConstants.DEFAULT_PADDING;
		setPadding(padding, padding, padding, padding);
		// COMPACT selects the compact panel, and any other mode falls back to the full one.
		switch (UISettings.uiMode) {
			case COMPACT:
				optionView = new CompactOptionView(context);
				break;
			default:
				optionView = new FullOptionView(context);
				break;
		}
		addView(optionView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		
		LinearLayout rightView = new LinearLayout(context);
		rightView.setOrientation(LinearLayout.VERTICAL);
		// The two rows of the right column are weighted 0.43 and 0.57.
		rightView.addView(createTabAndVToolBar(context),new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0.43f));
		chronogramView = new ChronogramView(context);
		chronogramView.setLightVersion(true);
		chronogramView.setPadding(0, -1, 0, 0);
		rightView.addView(chronogramView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0.57f));
		addView(rightView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	/**
	 * Needs every view built in the constructor; the option panel is refreshed for SINGLE_POSITION
	 * with transmission set to true.
	 */
	public void updateAll() {
		vToolBar.updateAll();
		chronogramView.updateAll();
		optionView.updateUI(SINGLE_POSITION, true);
		isochroneView.showGraph();
	}

	public void enableUI(boolean enable) {
		optionView.enableUI(enable);
	}

	private View createTabAndVToolBar(Context context) {
		// Assigns isochroneView and vToolBar as a side effect, which is why those fields are not
		// final; the isochrone view is also handed to the app context.
		isochroneView = new IsochroneView(context, SINGLE_POSITION);
		ChronocompApp.getChronocompContext(context).setIsochroneView(isochroneView);
		// An anonymous subclass that reads the isochroneView field each time it is asked for its
		// view.
		vToolBar = new IsochroneVtoolBar(context, false) {

			@Override
			public IsochroneView getIsochroneView() {
				return isochroneView;
			}
		};
		int padding = UIConstants.DEFAULT_PADDING;
		vToolBar.setPadding(padding, 0, 0, 0);
		LinearLayout tabHostAndVToolBarLinearLayout = new LinearLayout(context);
		// Weight 1 gives the isochrone view the row's spare width and leaves the toolbar at its
		// natural size.
		tabHostAndVToolBarLinearLayout.addView(isochroneView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1f));
		tabHostAndVToolBarLinearLayout.addView(vToolBar);
		return tabHostAndVToolBarLinearLayout;
	}

	public AbstractOptionView getOptionView() {
		return optionView;
	}

	public IsochroneView getIsochroneView() {
		return isochroneView;
	}

	public ChronogramView getChronogramView() {
		return chronogramView;
	}

	public void disableAutoScale() {
		if (vToolBar != null) {
			vToolBar.disableAutoScale();
		}
	}
}
