/*
 * Shows the timing points of one fixed position as dots, with seconds on X and milliseconds on Y,
 * plus an optional regression line. showGraph reads the measure for that position and picks TA or
 * TC reference values from UISettings.syncOnTaSelected. It then shifts the data and the line by
 * the same origin and applies the auto-scale and axis flags from UISettings. refreshGraph applies
 * a stored GraphRect for the position. IsochroneVtoolBar drives this view through getJGraph and
 * showGraph.
 */
package com.ixsavio.chronocomp.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.ixsavio.chronocomp.ChronocompApp;
import com.ixsavio.chronocomp.common.ent.POSITION;
import com.ixsavio.chronocomp.common.lib.log.LogMessage;
import com.ixsavio.chronocomp.ent.Measures;
import com.ixsavio.chronocomp.lib.util.RegressionLine;
import com.ixsavio.lib.i18n.I18n;
import com.ixsavio.lib.jgraph.AndroidJGraph;
import com.ixsavio.lib.jgraph.Color;
import com.ixsavio.lib.jgraph.Graph;
import com.ixsavio.lib.jgraph.GraphRect;
import com.ixsavio.lib.jgraph.GraphStyle;

public class IsochroneView extends LinearLayout {

    private final AndroidJGraph jGraph;

    private final POSITION position;

    public IsochroneView(Context context, POSITION position) {
        super(context);
        this.position = position;

        setOrientation(LinearLayout.VERTICAL);
        
        jGraph = new AndroidJGraph(context, true);

        jGraph.removeGraphs();
        
        jGraph.setXAutoScale(false);
        jGraph.setXAxisMinMax(0, 60);
        jGraph.setXMaxZoomInFactor(10);
        jGraph.setXMaxZoomOutFactor(1);
        jGraph.setXUnit(I18n.get("second.unit"));
        jGraph.setXValueRound(false);
        jGraph.setXYGraph(true);

       jGraph.setYAxisMinMax(-10, 10);
        jGraph.setYMaxZoomInFactor(10);
        jGraph.setYMaxZoomOutFactor(1);
        jGraph.setYUnit(I18n.get("millisecond.unit"));
        jGraph.setYValueRound(false);

        jGraph.setDragSelectionFilled(true);
        jGraph.setPointSize(3);
        jGraph.setShowBorder(true);
        jGraph.setStyle(GraphStyle.DOT_CIRCLE);

        jGraph.setShowXAxis(false);
        jGraph.setShowYAxis(false);

        addView(jGraph);
    }

    public AndroidJGraph getJGraph() {
        return jGraph;
    }

    public POSITION getPosition() {
        return position;
    }

    public void showGraph() {
        // With a null position, showGraph adds nothing.
        POSITION pos = position;
        if (pos != null) {

            Measures.Measure mesure = ChronocompApp.getMesures().getMeasure(pos);
            if (mesure != null) {

                boolean tA = UISettings.syncOnTaSelected;
                Messager messager = ChronocompApp.getMessager(getContext());

                if (messager != null) {
                    // The message passed is null when TAC detection quality is good, otherwise the
                    // amplitude error.
                    messager.showMessage(mesure.isTACDetectQualityGood() ? null : ChronocompApp.AMPLITUDE_ERROR);
                }
                // In TA mode without a TAC measurement, the sync error is shown after the
                // amplitude call.
                if (tA && !mesure.isTACMesured() && messager != null) {
                    messager.showMessage(ChronocompApp.SYNCA_ERROR);
                }

                double[] py;
                if (tA) {
                    py = mesure.getTARefMilliseconds();
                } else {
                    py = mesure.getTCRefMilliseconds();
                }

                // The origin is applied to both series: X through orgX and Y through -orgY here,
                // and subtracted from the regression points below.
                double orgX = mesure.getOriginXSeconds();
                double orgY = mesure.getOriginYMilliseconds(tA);

                if (py != null) {
                    try {
                        // Points are spaced by the reference period from orgX. Any exception
                        // leaves this series out, but the regression line is still tried.
                        jGraph.addGraph(pos.getName(), 0, orgX, mesure.getRefPeriodeSeconds(), -orgY, py, py.length, Color.red);
                    } catch (Throwable e) {
                        // Nothing to do
                    }
                }

                RegressionLine rl = mesure.getRegressionLine(tA);
                if (RegressionLine.isValid(rl)) {
                    // Only two endpoints are drawn; with endpoints at 5.2 and 7.8 ms and orgY 5,
                    // the line runs from 0.2 to 2.8.
                    double[] pxx = rl.getX2Points(orgX);
                    double[] pyy = rl.getY2Points();
                    pyy[0] -= orgY;
                    pyy[1] -= orgY;

                    Graph g = jGraph.addGraph("rl", pxx, pyy, pyy.length, Color.blue);
                    // The line is added even when hidden, so its visibility follows
                    // regressionSelected at each showGraph call.
                    g.setVisible(UISettings.regressionSelected);
                    g.setGraphStyle(GraphStyle.LINE);
                    g.setPointSize(1);

                    // The rate value is a times 86400; a = 0.00001 logs 0.864.
                    LogMessage.debug("a:" + rl.getA() + " b:" + rl.getB() + " rateError:" + (rl.getA() * 86400d) + " beatError:"
                            + rl.getError());
                }

                boolean b = UISettings.autoScaleSelected;

                // Auto-scale and axis flags are applied after the series are added, so the scale
                // fits the new data.
                jGraph.setXAutoScale(b);
                jGraph.setYAutoScale(b);

                b = UISettings.showAxisSelected;

                jGraph.setShowXAxis(b);
                jGraph.setShowYAxis(b);

            }
        }
    }

    /**
     * With no stored GraphRect for the position, the current axes and zoom limit stay as they are.
     */
    public void refreshGraph() {
        GraphRect graphRect = ChronocompApp.getGraphRect(position);
        if (graphRect != null) {
            jGraph.setAxis(graphRect);
            jGraph.setZoomOutLimit(graphRect);
        }
    }

   

    /**
     * Formats v with an optional sign: 5 gives "+5", -3 gives "-3", and 0 gives " 0" when space is
     * set, otherwise "0". A null v gives null.
     */
    String integerToString(Integer v, boolean showPlus, boolean space) {
        String s = null;
        if (v != null) {

            String plus = "";
            if (showPlus) {
                if (v > 0) {
                    plus = "+";
                } else {
                    if (v == 0 && space) {
                        plus = " ";
                    }
                }
            }

            s = plus + v;
        }
        return s;
    }
}
