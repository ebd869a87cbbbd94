/*
 * Abstract toolbar for an IsochroneView, which the subclass supplies through getIsochroneView. It
 * holds a zoom reset and toggles for auto-scale, axes, optional regression and TA/TC sync. Each
 * toggle writes a static UISettings flag and updates the graph, or calls showGraph, which reads
 * these flags. updateAll copies the flags back onto the buttons, for example after another view
 * has changed them.
 */
package com.ixsavio.chronocomp.view;

import android.content.Context;
import android.view.View;
import android.widget.ToggleButton;

import com.ixsavio.chronocomp.ChronocompApp;
import com.ixsavio.chronocomp.common.ent.POSITION;
import com.ixsavio.chronocomp.ent.Measures;
import com.ixsavio.chronocomp.ent.MeasuresManager;
import com.ixsavio.lib.jgraph.AndroidJGraph;
import com.ixsavio.lib.ui.VToolBar;
import com.dorlavia.android.util.resource.ResourceUtil;

public abstract class IsochroneVtoolBar extends VToolBar {

    private ToggleButton autoScaleButton;

    private ToggleButton showAxesButton;

    private ToggleButton regressionButton;

    private ToggleButton syncOnTaButton;

    public IsochroneVtoolBar(Context context) {
        // By default the regression toggle is shown.
        this(context, true);
    }

    public IsochroneVtoolBar(Context context, boolean regressionVisible) {
        super(context);

        addButton(ResourceUtil.getDrawable(context, "zoomx1"), new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Auto-scale is switched off in UISettings, on its button and on the graph before
                // the zoom reset.
                disableAutoScale();
                getIsochroneView().getJGraph().zoomToScaleOne();
            }
        });

        autoScaleButton = addToggleButton(ResourceUtil.getDrawable(context, "fit_on"), ResourceUtil.getDrawable(context, "fit_off"),
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        boolean isSelected = ((ToggleButton) v).isChecked();
                        UISettings.autoScaleSelected = isSelected;
                        AndroidJGraph jGraph = getIsochroneView().getJGraph();
                        jGraph.setXAutoScale(isSelected);
                        jGraph.setYAutoScale(isSelected);
                    }
                });

        showAxesButton = addToggleButton(ResourceUtil.getDrawable(context, "axes_on"), ResourceUtil.getDrawable(context, "axes_off"),
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        boolean isSelected = ((ToggleButton) v).isChecked();
                        UISettings.showAxisSelected = isSelected;
                        AndroidJGraph jGraph = getIsochroneView().getJGraph();
                        jGraph.setShowXAxis(isSelected);
                        jGraph.setShowYAxis(isSelected);
                    }
                });

        // When false, regressionButton stays null, which is why updateAll checks it.
        if (regressionVisible) {
            regressionButton = addToggleButton(ResourceUtil.getDrawable(context, "regression_on"), ResourceUtil.getDrawable(context,
                    "regression_off"), new OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean isSelected = ((ToggleButton) v).isChecked();
                    UISettings.regressionSelected = isSelected;

                    Measures mesures = MeasuresManager.getManager().getMeasures();

                    // While an acquisition runs, only the flag is stored; the line's visibility
                    // changes at the next showGraph call.
                    if (!mesures.isAcquisitionRunning()) {
                        getIsochroneView().showGraph();
                    }
                }
            });
        }

        // Checked means sync on TA, unchecked means TC, matching the branch in showGraph.
        syncOnTaButton = addToggleButton(ResourceUtil.getDrawable(context, "ta_on"), ResourceUtil.getDrawable(context, "tc_off"),
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        boolean isSelected = ((ToggleButton) v).isChecked();
                        UISettings.syncOnTaSelected = isSelected;

                        getIsochroneView().showGraph();
                        // Every POSITION is updated, not only this view's, since the sync flag is
                        // global.
                        for (POSITION p : POSITION.values()) {
                            ChronocompApp.getChronocompContext(getContext()).forceUpdateUI(p, true);
                        }

                    }
                });

        setPadding(8, 8, -1, -1);
    }

    /**
     * setChecked does not fire the button's listener, so the graph's auto-scale is turned off here
     * explicitly.
     */
    public void disableAutoScale() {
        UISettings.autoScaleSelected = false;
        if (autoScaleButton.isChecked()) {
            autoScaleButton.setChecked(false);
        }
        AndroidJGraph jGraph = getIsochroneView().getJGraph();
        if (jGraph != null) {
            jGraph.setXAutoScale(false);
            jGraph.setYAutoScale(false);
        }
    }
    
    /**
     * Called from click handlers and disableAutoScale, so it must return a view before any button
     * is used.
     */
    public abstract IsochroneView getIsochroneView();

    /**
     * setChecked does not fire the listeners, so this only syncs the button states; the graph
     * keeps its current settings.
     */
    public void updateAll() {
        autoScaleButton.setChecked(UISettings.autoScaleSelected);
        showAxesButton.setChecked(UISettings.showAxisSelected);

        if (regressionButton != null) {
            regressionButton.setChecked(UISettings.regressionSelected);
        }

        syncOnTaButton.setChecked(UISettings.syncOnTaSelected);
    }
}
