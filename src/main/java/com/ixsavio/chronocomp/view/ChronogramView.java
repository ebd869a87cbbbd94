/*
 * Shows one position's chronogram as a graph with a vertical toolbar beside it, since no
 * orientation is set and a LinearLayout lays out horizontally by default. showSmallChronogram
 * looks up the measure for UISettings.currentPosition in ChronocompApp.MEASURES and plots its
 * signal, plus a point series on top. The inner toolbar resets zoom, opens a playback dialog of
 * the full kept signal, and toggles the axes. The axes flag is shared with other code through
 * UISettings.showAxisSelected2, which the toggle writes and updateAll reads back.
 */
package com.ixsavio.chronocomp.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixsavio.chronocomp.ChronocompApp;
import com.ixsavio.chronocomp.common.ent.POSITION;
import com.ixsavio.chronocomp.common.lib.dsp.signal.Signal;
import com.ixsavio.chronocomp.common.processor.Chronogram;
import com.ixsavio.chronocomp.ent.Measures;
import com.ixsavio.lib.i18n.I18n;
import com.ixsavio.lib.jgraph.AndroidJGraph;
import com.ixsavio.lib.jgraph.Graph;
import com.ixsavio.lib.ui.VToolBar;
import com.dorlavia.android.util.resource.ResourceUtil;

public class ChronogramView extends LinearLayout {

    private final AndroidJGraph jGraphChronogram;

    private ToggleButton showAxesButton;

    private boolean lightVersion;

    public ChronogramView(Context context) {
        super(context);
        // The view registers itself in the app context before jGraphChronogram and showAxesButton
        // are assigned.
        ChronocompApp.getChronocompContext(context).setChronogramView(this);

        jGraphChronogram = new AndroidJGraph(context);
        jGraphChronogram.removeGraphs();
        jGraphChronogram.setXAutoScale(false);
        // The starting 0 to 10 range only lasts until showSmallChronogram sets the range to the
        // acquisition time.
        jGraphChronogram.setXAxisMinMax(0, 10);
        jGraphChronogram.setXUnit(I18n.get("second.unit"));
        jGraphChronogram.setXValueRound(true);
        jGraphChronogram.setXYGraph(true);
        jGraphChronogram.setYDragSelectionEnable(false);
        jGraphChronogram.setYMaxZoomInFactor(1);
        jGraphChronogram.setYMaxZoomOutFactor(1);
        jGraphChronogram.setYNumTicks(2);
        jGraphChronogram.setYValueRound(false);
        jGraphChronogram.setAxisOnOrigin(true);
        jGraphChronogram.setDragSelectionFilled(true);
        jGraphChronogram.setShowBorder(true);
        jGraphChronogram.setShowXAxis(false);
        jGraphChronogram.setShowYAxis(false);
        // A weight of 1.0 gives the graph all the width left after the toolbar takes its own size.
        addView(jGraphChronogram, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));

        // This constructor assigns showAxesButton, which updateAll relies on.
        VToolBar vToolBar = new ChronogramVToolBar(context);
        vToolBar.setPadding(VToolBar.PADDING, 0, 0, VToolBar.PADDING);
        addView(vToolBar);
    }

    public AndroidJGraph getJGraph() {
        return jGraphChronogram;
    }

    public void showSmallChronogram() {
        POSITION pos = UISettings.currentPosition;

        // Graphs are removed before any null check, so a position with no measure, no chronogram
        // or a failing lookup ends with an empty chart, not the previous position's data.
        jGraphChronogram.removeGraphs();

        if (ChronocompApp.MEASURES != null) {
            Measures.Measure measure = ChronocompApp.MEASURES.getMeasure(pos);
            if (measure != null) {
                Chronogram c = measure.getChronogram();
                if (c != null) {
                    try {
                        Chronogram.Info data = c.getData();

                        Signal sig = data.getSignal();

                        double[] px = data.getTacPx();
                        double[] py = data.getTacPy();

                        // The zoom-out limit is reset before the axes change and captured again at
                        // setZoomOutLimit after both ranges are set, so the limit matches the new
                        // data.
                        jGraphChronogram.resetZoomOutLimit();

                        // The x step is the reciprocal of sig.getFE(); a value of 1000 gives 0.001
                        // s between samples.
                        jGraphChronogram.addGraph(ChronocompApp.CHRONOGRAM_GRAPH_NAME + " - " + pos.getName(), 1.0 / sig.getFE(),
                                sig.getValues());

                        // The amplitude is floored, then used symmetrically: 3.7 gives an axis
                        // from -3 to 3.
                        double max = Math.floor(data.getMaxAmplitude());

                        jGraphChronogram.setYAxisMinMax(-max, max);
                        jGraphChronogram.setXAxisMinMax(0, c.getAcqTime());
                        jGraphChronogram.setZoomOutLimit();

                        // The second series is added after the signal, and moveUp shifts it one
                        // place in the graph list relative to the signal trace.
                        Graph g = jGraphChronogram.addGraph("!", px, py);
                        jGraphChronogram.getGraphList().moveUp(g);

                    } catch (Throwable e) {
                        // Nothing to do
                    }
                }
            }
        }
    }

    /**
     * ToggleButton.setChecked does not fire the OnClickListener, so the graph axes are set here as
     * well as the button state.
     */
    public void updateAll() {
        showAxesButton.setChecked(UISettings.showAxisSelected2);
        jGraphChronogram.setShowXAxis(UISettings.showAxisSelected2);
        jGraphChronogram.setShowYAxis(UISettings.showAxisSelected2);
    }

    public boolean isLightVersion() {
        return lightVersion;
    }

    /**
     * The flag only changes the dialog title chosen in playbackSignal.
     */
    public void setLightVersion(boolean lightVersion) {
        this.lightVersion = lightVersion;
    }

    /**
     * The toolbar is an inner class so its listeners can reach jGraphChronogram, showAxesButton
     * and isLightVersion of the enclosing view.
     */
    class ChronogramVToolBar extends VToolBar {

        /**
         * Constructs an instance of <code>ChronogramVToolBar</code>
         * 
         * @param context
         */
        public ChronogramVToolBar(Context context) {
            super(context);

            addButton(ResourceUtil.getDrawable(getContext(), "zoomx1"), new OnClickListener() {

                @Override
                public void onClick(View v) {
                    jGraphChronogram.zoomToScaleOne();
                }
            });

            addButton(ResourceUtil.getDrawable(getContext(), "expand"), new OnClickListener() {

                @Override
                public void onClick(View v) {
                    playbackSignal();
                }
            });

            showAxesButton = addToggleButton(ResourceUtil.getDrawable(getContext(), "axes_on"),
                    ResourceUtil.getDrawable(getContext(), "axes_off"), new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            boolean isSelected = ((ToggleButton) v).isChecked();
                            jGraphChronogram.setShowXAxis(isSelected);
                            jGraphChronogram.setShowYAxis(isSelected);
                            // The choice is stored in UISettings so that updateAll can restore it
                            // later.
                            UISettings.showAxisSelected2 = isSelected;

                        }
                    });
        }

        /**
         * Opens the playback dialog for the current position, or shows a short noAcq.msg toast
         * when there is no measure list, no measure or no chronogram.
         */
        private void playbackSignal() {

            boolean done = false;

            POSITION pos = UISettings.currentPosition;

            Measures.Measure mesure = ChronocompApp.MEASURES == null ? null : ChronocompApp.MEASURES.getMeasure(pos);
            if (mesure != null) {
                Chronogram c = mesure.getChronogram();
                if (c != null) {
                    String s;
                    if (isLightVersion()) {
                        s = I18n.get("chronogram");
                    } else {
                        s = I18n.get("chronogramComplete") + " - " + pos.getName();
                    }

                    // The dialog gets the total kept signal and data, not the small chronogram
                    // plotted in the graph.
                    new PlaybackDialog(getContext(), c.getTotalKeptSignal(), s, c.getTotalKeptData()).show();
                    done = true;

                    // The status message is cleared only when a dialog was actually opened.
                    Messager messager = ChronocompApp.getMessager(getContext());
                    if (messager != null) {
                        messager.clearMessage();
                    }
                }
            }

            if (!done) {
                Toast.makeText(getContext(), I18n.get("noAcq.msg"), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
