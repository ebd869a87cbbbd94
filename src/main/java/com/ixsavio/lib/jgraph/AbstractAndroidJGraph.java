/*
 * An Android View that draws one or more data series as a zoomable, scrollable chart and turns
 * touch and wheel input into new axis bounds. onDraw wraps the Canvas in a Graphics adapter backed
 * by the shared Paint and applies any finished drag-selection zoom. It then draws axes, title and
 * legend, and draws every visible series clipped to the graph rectangle, by an integer-pixel or a
 * float-array path chosen by dataPointStyle. Touch events go first to two-finger zoom and, when
 * that declines, to one-finger scrolling; both read getEffectiveAxis, change it and hand it to
 * setAxis. Wheel-style zoom narrows or widens the axis fields around a pixel within the configured
 * limits, while subclasses supply legend, grid, labels, pie and cumulative drawing and axis access
 * through the abstract methods.
 */
package com.ixsavio.lib.jgraph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.ixsavio.chronocomp.common.lib.log.LogMessage;
import com.dorlavia.android.util.touch.FingerManagerFactory;
import com.dorlavia.android.util.touch.ZoomManager;

import java.util.List;

public abstract class AbstractAndroidJGraph extends View {

    /**
     * Created lazily by tryToZoom, and only on devices that report multi-touch.
     */
    private ZoomManager zoomManager;
    /**
     * FLOAT and FLOAT2 route onDraw through the float-array path drawn straight on the Canvas; any
     * other value uses integer pixels from screen.computeCoordinatesInPixel and the Graphics
     * adapter.
     */
    protected DataPointStyle dataPointStyle = DataPointStyle.FLOAT;

    /**
     * When true, wheel zoom-out clamps each bound to the zoomOut limits instead of refusing a
     * zoom-out that exceeds the zoom-out factor.
     */
    protected boolean scaleOneIsSet;

    // paramètres de base
    Context ctx;
    /**
     * Single Paint shared by the Graphics adapter and the float drawing helpers, so colour, style,
     * stroke width and text size set by one call carry over into the next until something resets
     * them.
     */
    protected Paint paint;
    AndroidScreen screen;
    Color backgroundColor = Color.white;
    Color blackColor = Color.black;
    Color lightgrayColor = new Color(192, 192, 192);
    GraphStyle graphStyle = GraphStyle.LINE;
    /**
     * Both names start out referring to the same list; onDraw, zoom and the zoom limits read
     * graphList.
     */
    GraphList mainGraphList = new GraphList(), graphList = mainGraphList;
    Color axisColor = lightgrayColor, gridLabelsColor = new Color(102, 102, 153), gridColor = new Color(102, 102, 102);
    /**
     * Upper bounds on magnification for drag selection and wheel zoom; the limit actually used is
     * the smaller of this and the screen's own maximum zoom factor.
     */
    protected int xMaxZoomInFactor = Integer.MAX_VALUE, yMaxZoomInFactor = Integer.MAX_VALUE;
    /**
     * Wheel zoom-out is refused once the visible range would exceed this many times the full data
     * range, unless scaleOneIsSet.
     */
    protected int xMaxZoomOutFactor = 10, yMaxZoomOutFactor = 10;
    /**
     * Outer bounds, infinite by default; they clamp wheel zoom-out when scaleOneIsSet and shift a
     * capped drag-selection zoom back inside them.
     */
    double zoomOutMaxX = Double.POSITIVE_INFINITY, zoomOutMinX = Double.NEGATIVE_INFINITY;
    double zoomOutMaxY = Double.POSITIVE_INFINITY, zoomOutMinY = Double.NEGATIVE_INFINITY;
    /**
     * Besides enabling drag selection per axis, these also decide which axes pinch zoom and
     * one-finger scrolling may change.
     */
    protected boolean xDragSelectionEnable = true, yDragSelectionEnable = true;
    boolean dragSelectionZoomEnable = true;
    boolean wheelZoomEnable = true;
    boolean effectiveXYGraph;
    // zoom à deux doigts : même facteur sur les 2 axes ?
    boolean uniformZoom = true;

    // paramètres de l'axe X
    boolean xAutoScale; // les bornes doivent-elles être ajustées automatiquement ?
    /**
     * Stored axis bounds; zoom writes them directly, and a refused zoom on one axis puts these
     * same values back.
     */
    double xAxisMin, xAxisMax; // zones affichées

    final String separator = "   ";
    // paramètres de l'axe Y
    boolean yAutoScale;
    double yAxisMin, yAxisMax;
    // curseurs
    String xCursorValue, yCursorValue, xCursorSelectedValue, yCursorSelectedValue, dxCursorValue, dyCursorValue;
    /**
     * Selection in real coordinates as onDraw reads it: x is the left edge, y the top (largest)
     * value, and height extends downward from it.
     */
    Rectangle2D dragSelectionRect2D;
    boolean dragging, dragSelectionOutside, dragSelectionFilled;
    Color dragSelectionColor = lightgrayColor;
    /**
     * Bounding boxes of the two fingers, in pixels, at the start and at the latest move of a
     * pinch.
     */
    Rectangle2D touchZoomRectBeg, touchZoomRectEnd;
    // drag / dbl click
    int scrollPointerId;
    boolean propertyChanged;

    boolean updateScrolls;
    boolean scrolling, zooming;
    /**
     * Anchors for one-finger scrolling in real units: the axis minimum plus the start touch offset
     * divided by the scale factor, so later positions just subtract their own offset.
     */
    double scrollRectStartMinX, scrollRectStartMinY;
    double scrollRectWidth, scrollRectHeight;
    // global drag selection
    static boolean dragSelectionGlobal;
    static AndroidJGraph draggedJGraphGlobal;
    static Point dragPointStart, dragPointEnd;
    static Rectangle2D dragSelectionRect2DGlobal;
    // paramètres du titre
    String title;
    private Point titleLocation;
    /**
     * Title text size and title height are this multiple of the paint's current text size and font
     * height.
     */
    private float titleFontFactor = 2.0f; // par rapport au label standard (une ligne)
    boolean showValues;
    boolean showDataLabels;
    int margin = 5;
    // taille des points par défaut
    int pointSize;

    /**
     * The paint starts white; screen is not assigned here, yet onDraw and the touch handlers
     * dereference it.
     */
    public AbstractAndroidJGraph(Context ctx) {
        super(ctx);
        this.ctx = ctx;
        paint = new Paint();
        paint.setColor(android.graphics.Color.WHITE);

    }

    /**
     * Size as measured during layout, unlike getScreenSize which uses the laid-out width and
     * height.
     */
    Dimension getSize_() {
        return new Dimension( getMeasuredWidth(), getMeasuredHeight() );
    }

    /**
     * clip receives the canvas clip bounds during onDraw.
     */
    private Rect tmpRect = new Rect(),
            clip = new Rect();

    // juste pour ne pas avoir à changer tout le code
    Graphics wrap(final Canvas g) {
        // Maps an AWT-style Graphics interface onto the given Canvas, drawing every shape with the
        // shared paint; onDraw builds a new adapter per frame, so the font height cached below
        // lasts one frame.
        Graphics graphics = new Graphics() {

            @Override
            public void setXORMode(Color c1) {
            }

            @Override
            public void setPaintMode() {
            }

            // Cached on first use; -1 means not measured yet.
            int fontHeight = -1;

            @Override
            public Color getColor() {
                return new Color(paint.getColor());
            }

            @Override
            public void setColor(Color color) {
                paint.setColor(color.getValue());
            }

            // Switches to FILL for one rectangle and puts the prior style back; width and height
            // are turned into right and bottom edges.
            @Override
            public void fillRect(int x, int y, int width, int height) {
                Paint.Style oldStyle = paint.getStyle();
                paint.setStyle(Paint.Style.FILL);
                g.drawRect(x, y, x + width, y + height, paint);
                paint.setStyle(oldStyle);
            }

            // Draws the outline at a 1.1 stroke and afterwards leaves the paint in FILL style with
            // that stroke width rather than the prior values.
            @Override
            public void drawRect(int x, int y, int width, int height) {
                paint.setStrokeWidth(1.1f);
                paint.setStyle(Paint.Style.STROKE);
                g.drawRect(x, y, x + width, y + height, paint);
                paint.setStyle(Paint.Style.FILL);
            }

            // Whole pixels, truncated from the paint's measured width at its current text size.
            @Override
            public int stringWidth(String str) {
                return (int) paint.measureText(str);
            }

            @Override
            public int getFontHeight() {
                if (fontHeight < 0) {
                    // Height of the bounding box of one capital letter at the current text size,
                    // so descenders and line spacing are not included.
                    Rect rect = new Rect();
                    paint.getTextBounds("A", 0, 1, rect);
                    fontHeight = rect.height();
                }
                return fontHeight;
            }

            @Override
            public void drawLine(int x1, int y1, int x2, int y2) {
                g.drawLine(x1, y1, x2, y2, paint);
            }

            @Override
            public void drawString(String str, int x, int y) {
                g.drawText(str, x, y, paint);
            }

            @Override
            public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
                Paint.Style oldStyle = paint.getStyle();
                paint.setStyle(Paint.Style.FILL);
                paint.setStyle(oldStyle);
            }

            // Uses whatever style the paint currently has, so it may outline or fill.
            @Override
            public void drawOval(int x, int y, int width, int height) {
                RectF r = new RectF(x, y, x + width, y + height);
                g.drawOval(r, paint);
            }

            @Override
            public void fillOval(int x, int y, int width, int height) {
                Paint.Style oldStyle = paint.getStyle();
                paint.setStyle(Paint.Style.FILL);
                RectF r = new RectF(x, y, x + width, y + height);
                g.drawOval(r, paint);
                paint.setStyle(oldStyle);
            }

            @Override
            public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
            }

            // Draws a connected line through the first nPoints points by packing them into the x,y
            // float array that Canvas.drawLines expects, 4 floats per segment.
            @Override
            public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
                // il faut fournir un tableau dont la taille est multiple de 4
                int ptsArraySize = nPoints * 2;
                boolean ptsArraySizeOk = ptsArraySize % 4 == 0;
                // One extra point is added when needed so the float count is a multiple of 4; 3
                // points (6 floats) grow to 8, while 0 points need no padding.
                float[] xyPoints = new float[ptsArraySize + (ptsArraySizeOk ? 0 : 2)];
                int i;
                for (i = 0; i < nPoints; i++) {
                    xyPoints[i * 2] = xPoints[i];
                    xyPoints[i * 2 + 1] = yPoints[i];
                }
                // s'il n'est pas multiple de 4, j'en ajoute 2
                if (!ptsArraySizeOk) {
                    // The loop leaves i equal to nPoints, so the padding repeats the last point
                    // and yields a zero-length final segment.
                    xyPoints[i * 2] = xPoints[i - 1];
                    xyPoints[i * 2 + 1] = yPoints[i - 1];
                }

                // drawLines pairs points 0-1, 2-3 and so on; the second call, one point later and
                // 4 floats shorter, fills in 1-2, 3-4. With [p0,p1,p2,p2] the first call draws
                // p0-p1 and p2-p2, the second p1-p2.
                g.drawLines(xyPoints, paint);
                // segments intermédiaires (décalage d'un point)
                g.drawLines(xyPoints, 2, xyPoints.length - 4, paint);
            }
        };
        return graphics;
    }

    /**
     * Same even/odd pairing as the adapter's drawPolyline, but on a float array laid out by
     * computeAndroidCoordinatesInPixel, and split into chunks when it is large.
     */
    public void drawPolyline2(Canvas g, float[] xyPoints) {
        int len = xyPoints.length;
        int optimalLineCount = 40000;
        // Each chunk holds 80000 floats (40000 points). That is a multiple of 4, so the pairing
        // inside a chunk stays aligned. Each chunk is drawn with two offset calls, the second one
        // reaching one segment into the next chunk to join them.
        int maxLineCount = optimalLineCount * 2;
        if (len > maxLineCount) {
            // découper en plusieurs morceaux
            int bufLen, i;
            // Example with 200000 floats: full chunks start at 0 and 80000; the loop stops at
            // 160000 because 240000 is not below the length, leaving a 40000-float remainder. A
            // length of exactly 160000 gives one full chunk and an 80000-float remainder.
            for (i = 0; i + maxLineCount < len; i += maxLineCount) {
                bufLen = maxLineCount;
                g.drawLines(xyPoints, i, bufLen, paint);
                g.drawLines(xyPoints, i + 2, bufLen, paint);
            }
            // This is the remainder after the last full chunk. It is drawn only when it holds at
            // least two points' worth of floats.
            bufLen = len - i;
            if (bufLen >= 4) {
                g.drawLines(xyPoints, i, bufLen, paint);
                g.drawLines(xyPoints, i + 2, bufLen - 4, paint);
            }
        } else {
            // Small arrays use the same two-call pairing as the adapter's drawPolyline.
            g.drawLines(xyPoints, paint);
            g.drawLines(xyPoints, 2, xyPoints.length - 4, paint);
        }
    }

    /**
     * Draws each point as a dot pointSize pixels wide or, with line set, only the paired segments
     * 0-1, 2-3 and so on at that stroke width; the previous stroke width is put back afterwards.
     */
    void drawDots2(Canvas g, float[] xyPoints, int mode, int pointSize, boolean line) {
        float strokeWidthOld = paint.getStrokeWidth();
        paint.setStrokeWidth(pointSize);
        if (line) {
            g.drawLines(xyPoints, paint);
        } else {
            g.drawPoints(xyPoints, paint);
        }
        // rétablir l'ancienne valeur pour le paint
        paint.setStrokeWidth(strokeWidthOld);
    }

    /**
     * A negative size on the graph means it takes the view's default pointSize.
     */
    public int getPointSize(Graph gr) {
        return (gr.pointSize < 0 ? pointSize : gr.pointSize);
    }

    /**
     * Pie and cumulative styles are delegated entirely; every other style runs the pipeline below:
     * apply a finished drag-selection zoom, draw axes, title and legend, draw the series clipped
     * to the graph area, then the overlays. Any Throwable is only logged, so a frame ends where it
     * failed.
     */
    @Override
    protected void onDraw( Canvas canvas ) {

        Graphics g = wrap(canvas);

        try {

            if (graphStyle == GraphStyle.PIE) {
                drawPieGraph(g);

            } else if (graphStyle.isCumul()) {
                drawCumulGraph(g);
            } else {
                // A selection counts when either axis allows it, both drag points exist, and no
                // other graph owns a global drag.
                boolean drawSelection = (xDragSelectionEnable || yDragSelectionEnable) && !(dragSelectionGlobal && draggedJGraphGlobal != this) && (dragPointStart != null && dragPointEnd != null);
                List<Graph> graphs = graphList.getList();

                // Once the finger is lifted (not dragging), the selection becomes new axis bounds;
                // the rectangles are cleared at the end so later frames do not apply it again.
                if (drawSelection && !dragging && dragSelectionZoomEnable) {
                    propertyChanged = true;
                    // drag selection zoom
                    Rectangle2D realRect = dragSelectionGlobal ? dragSelectionRect2DGlobal : dragSelectionRect2D;
                    if (realRect != null) {
                        // With dragSelectionOutside set the selection always applies; otherwise it
                        // applies only if some point of some graph lies inside it, so a drag over
                        // empty space leaves the axes unchanged.
                        boolean dataBasedSelection = dragSelectionOutside;
                        if (!dragSelectionOutside) {
                            // The rectangle's y is its top value and height runs downward, hence
                            // minY is y minus height.
                            double minX = realRect.getX(),
                                   maxX = minX + realRect.getWidth(),
                                   maxY = realRect.getY(),
                                   minY = maxY - realRect.getHeight();
                            for (Graph graph : graphs) {
                                int sz = graph.getSize();
                                for (int j = 0; j < sz; j++) {
                                    double x = graph.getX(j),
                                           y = graph.getY(j);
                                    if ( minX <= x && x <= maxX && minY <= y && y <= maxY) {
                                        dataBasedSelection = true;
                                        break;
                                    }
                                }
                                if (dataBasedSelection) {
                                    break;
                                }
                            }
                        }
                        if (dataBasedSelection) {
                            // axe X
                            double maxX = realRect.getMaxX(),
                                    minX = realRect.getMinX();
                            if (maxX > minX) {
                                // factX is the full data range over the selected width: selecting
                                // 10..20 of data spanning 0..1000 gives 100.
                                double factX = (graphList.getMaxX() - graphList.getMinX()) / (maxX - minX);
                                // The permitted magnification is the smaller of the screen limit
                                // and this view's xMaxZoomInFactor.
                                double xMaxZoomInFactor = screen.getXMaxZoomFactor();
                                if (xMaxZoomInFactor > this.xMaxZoomInFactor) {
                                    xMaxZoomInFactor = this.xMaxZoomInFactor;
                                }
                                if (factX < xMaxZoomInFactor) {
                                    xAxisMax = maxX;
                                    xAxisMin = minX;
                                } else {
                                    // les zooms à partir du drag selection doivent être limités
                                    double newMaxX = (maxX + minX + (maxX - minX) * factX / xMaxZoomInFactor) / 2d, newMinX = maxX + minX - newMaxX;
                                    // If the widened window crosses a zoom-out bound it slides
                                    // back inside with its width unchanged; with zoomOutMinX 0 the
                                    // example becomes 0..50.
                                    if (newMaxX > zoomOutMaxX) {
                                        // dans tous les cas il faut conserver la taille de l'intervalle => recentrer
                                        double range = newMaxX - newMinX;
                                        newMaxX = zoomOutMaxX;
                                        newMinX = newMaxX - range;
                                    } else if (newMinX < zoomOutMinX) {
                                        double range = newMaxX - newMinX;
                                        newMinX = zoomOutMinX;
                                        newMaxX = newMinX + range;
                                    }
                                    xAxisMax = newMaxX;
                                    xAxisMin = newMinX;
                                    LogMessage.debug("Overflow X : " + factX);
                                }
                            }
                            // axe Y
                            maxX = realRect.getY();
                            minX = maxX - realRect.getHeight();
                            // The same capping as for X follows, with maxX and minX now holding
                            // the selected Y range (top value, and top minus height) and the Y
                            // limits in force.
                            if (maxX > minX) {
                                double factY = (graphList.getMaxY() - graphList.getMinY()) / (maxX - minX);
                                double yMaxZoomInFactor = screen.getYMaxZoomFactor();
                                if (yMaxZoomInFactor > this.yMaxZoomInFactor) {
                                    yMaxZoomInFactor = this.yMaxZoomInFactor;
                                }
                                if (factY < yMaxZoomInFactor) {
                                    yAxisMax = maxX;
                                    yAxisMin = minX;
                                } else {
                                    // les zooms à partir du drag selection doivent être limités
                                    double newMaxX = (maxX + minX + (maxX - minX) * factY / yMaxZoomInFactor) / 2d, newMinX = maxX + minX - newMaxX;
                                    if (newMaxX > zoomOutMaxY) {
                                        // dans tous les cas il faut conserver la taille de l'intervalle => recentrer
                                        double range = newMaxX - newMinX;
                                        newMaxX = zoomOutMaxY;
                                        newMinX = newMaxX - range;
                                    } else if (newMinX < zoomOutMinY) {
                                        double range = newMaxX - newMinX;
                                        newMinX = zoomOutMinY;
                                        newMaxX = newMinX + range;
                                    }
                                    yAxisMax = newMaxX;
                                    yAxisMin = newMinX;
                                    LogMessage.debug("Overflow Y : " + factY);
                                }
                            }
                        }
                        // Clearing the global owner and both rectangles makes this zoom happen
                        // once; the drag points are not touched, so drawSelection still holds for
                        // this frame.
                        draggedJGraphGlobal = null;
                        dragSelectionRect2DGlobal =
                        dragSelectionRect2D = null;
                    }
                }

                // je dessine d'abord les axes, la grille et les labels
                screen.prepareGraph(g);

                // Text size is scaled for the title and restored right after, because later text
                // uses the same paint. drawText places text by its baseline, so adding the scaled
                // height h puts the title's top near titleLocation.y.
                if (title != null && titleLocation != null) {
                    Color c = g.getColor();
                    g.setColor(lightgrayColor);

                    float textSize = paint.getTextSize();

                    paint.setTextSize(textSize * titleFontFactor);
                    int h = (int) (g.getFontHeight() * titleFontFactor);
                    g.drawString(title, titleLocation.x, titleLocation.y + h);

                    paint.setTextSize(textSize);

                    g.setColor(c);
                }

                drawLegend(g);
                // AREA fills would cover a grid drawn now, so for that style axes and grid are
                // drawn after the series instead.
                if (graphStyle != GraphStyle.AREA) drawAxisAndGrid(g);

                // dessiner les graphes en ordre inverse, limités à la zone du graphe
                int px[] = null, py[] = null;
                canvas.getClipBounds(clip);
                Rectangle graphRectangle = screen.getGraphRectangle();
                // Converts the graph rectangle from x, y, width, height to Rect's left, top,
                // right, bottom form.
                Rect rectangle = new Rect(graphRectangle.x, graphRectangle.y, graphRectangle.x + graphRectangle.width, graphRectangle.y + graphRectangle.height);
                // The clip set here lasts until the restore after data labels, so series and
                // labels stay inside the graph area while selected points and the drag rectangle
                // drawn later do not.
                canvas.save();
                canvas.clipRect(rectangle);

                // Integer path: pixel arrays come from the screen and all drawing goes through the
                // Graphics adapter.
                if (dataPointStyle != DataPointStyle.FLOAT && dataPointStyle != DataPointStyle.FLOAT2) {

                    int nb = graphs.size();
                    // Iterating from the end draws the first graph in the list last, so it appears
                    // on top.
                    for (int k = 0; k < nb; k++) {
                        Graph gr = graphs.get(nb - 1 - k);
                        if (gr.isVisible() && gr.getSize() != 0) {
                            g.setColor(gr.getColor());

                            GraphStyle gty = gr.getGraphStyle();
                            if (gty == GraphStyle.INHERIT) {
                                gty = graphStyle;
                            }
                            int pm = 0;
                            int[][] pix = screen.computeCoordinatesInPixel(gr, true, false);
                            px = pix[0];
                            py = pix[1];
                            // The pixel arrays hold two entries more than are plotted; only AREA
                            // uses the full length, every other style stops at length - 2.
                            int nbpts = py.length - 2;
                            int i, y0;

                            // Several cases fall through: LINE_SAMPLE adds stems after its line,
                            // HOLD_SAMPLE adds steps after its stems, LINE_DOT_* draw markers then
                            // the line, and each *_LOSANGE or *_RECTANGLE case bumps pm before
                            // reaching its CIRCLE case, giving marker code 2, 1 or 0.
                            switch (gty) {
                                case INHERIT: {
                                    // n'existe pas ici
                                    break;
                                }
                                case AREA: {
                                    g.fillPolygon(px, py, px.length);
                                    break;
                                }
                                case BAR: {
                                    // Bars are Graph.pxWidth wide and start at the baseline row
                                    // Graph.y0: a point above it (smaller pixel y) fills from the
                                    // point down to the baseline, one below fills from the row
                                    // under the baseline down to the point.
                                    int dx = Graph.pxWidth;
                                    int e = Graph.y0;
                                    for (i = 0; i < nbpts; i++) {
                                        if (e >= py[i]) {
                                            g.fillRect(px[i], py[i], dx, e - py[i]);
                                        } else {
                                            g.fillRect(px[i], e + 1, dx, py[i] - e);
                                        }
                                    }
                                    break;
                                }
                                case LINE_SAMPLE: {
                                    g.drawPolyline(px, py, nbpts);
                                    // pas de break : on enchaîne avec SAMPLE
                                }
                                case HOLD_SAMPLE:
                                case SAMPLE: {
                                    // Each point gets a vertical stem to the baseline row.
                                    y0 = Graph.y0;
                                    for (i = 0; i < nbpts; i++) {
                                        g.drawLine(px[i], py[i], px[i], y0);
                                    }
                                    if (gty != GraphStyle.HOLD_SAMPLE) {
                                        break;
                                    }
                                }
                                // ne pas break si HOLD_SAMPLE
                                case HOLD: {
                                    // Each step is a horizontal run at the current point's height
                                    // to the next x, then a vertical move to the next point.
                                    int[] xh = new int[3], yh = new int[3];
                                    for (i = 0; i < nbpts - 1; i++) {
                                        xh[0] = px[i];
                                        yh[0] = py[i];
                                        xh[1] = px[i + 1];
                                        yh[1] = py[i];
                                        xh[2] = px[i + 1];
                                        yh[2] = py[i + 1];
                                        g.drawPolyline(xh, yh, 3);
                                    }
                                    break;
                                }
                                case LINE_DOT_LOSANGE:
                                    pm++;
                                case LINE_DOT_RECTANGLE:
                                    pm++;
                                case LINE_DOT_CIRCLE: {
                                    // ajouter les points si pointSize > 1
                                    // pas de break : on dessine ensuite le trait
                                    int sz = gr.pointSize;
                                    if (sz < 0) {
                                        // la taille de chaque point
                                        sz = pointSize;
                                    }
                                    if (sz > 1 || showDataLabels) {
                                        drawDots(g, gr, px, py, nbpts, pm);
                                    }
                                }
                                case LINE: {
                                    g.drawPolyline(px, py, nbpts);
                                    break;
                                }
                                case DOT_LOSANGE:
                                    pm++;
                                case DOT_RECTANGLE:
                                    pm++;
                                case DOT_CIRCLE: {
                                    drawDots(g, gr, px, py, nbpts, pm);
                                    break;
                                }
                            } // switch (gty)
                        } // if (gr.isVisible())
                    } // for (Graph gr : graphs)

                } else {

                    // Float path: series are drawn from the float array straight onto the Canvas,
                    // with rounded integer copies kept for the styles still drawn through the
                    // adapter.
                    int nb = graphs.size();
                    for (int k = 0; k < nb; k++) {
                        Graph gr = graphs.get(nb - 1 - k);
                        if (gr.isVisible() && gr.getSize() != 0) {
                            g.setColor(gr.getColor());

                            GraphStyle gty = gr.getGraphStyle();
                            if (gty == GraphStyle.INHERIT) {
                                gty = graphStyle;
                            }
                            float[] xyPoints = computeAndroidCoordinatesInPixel(gr);
                            int pm = 0;
                            // Every point is plotted here; a padding point at the end of xyPoints
                            // is left out of the integer copies.
                            int nbpts = gr.getSize();
                            int i, y0;
                            px = new int[nbpts];
                            py = new int[nbpts];
                            for (i = 0; i < nbpts; i++) {
                                px[i] = Math.round(xyPoints[2 * i]);
                                py[i] = Math.round(xyPoints[2 * i + 1]);
                            }

                            switch (gty) {
                                case INHERIT: {
                                    // n'existe pas ici
                                    break;
                                }
                                case AREA: {
                                    g.fillPolygon(px, py, px.length);
                                    break;
                                }
                                case BAR: {
                                    int dx = Graph.pxWidth;
                                    int e = Graph.y0;
                                    for (i = 0; i < nbpts; i++) {
                                        if (e >= py[i]) {
                                            g.fillRect(px[i], py[i], dx, e - py[i]);
                                        } else {
                                            g.fillRect(px[i], e + 1, dx, py[i] - e);
                                        }
                                    }
                                    break;
                                }
                                case LINE_SAMPLE: {
                                    g.drawPolyline(px, py, nbpts);
                                    // pas de break : on enchaîne avec SAMPLE
                                }
                                case HOLD_SAMPLE:
                                case SAMPLE: {
                                    y0 = Graph.y0;
                                    for (i = 0; i < nbpts; i++) {
                                        g.drawLine(px[i], py[i], px[i], y0);
                                    }
                                    if (gty != GraphStyle.HOLD_SAMPLE) {
                                        break;
                                    }
                                }
                                // ne pas break si HOLD_SAMPLE
                                case HOLD: {
                                    int[] xh = new int[3], yh = new int[3];
                                    for (i = 0; i < nbpts - 1; i++) {
                                        xh[0] = px[i];
                                        yh[0] = py[i];
                                        xh[1] = px[i + 1];
                                        yh[1] = py[i];
                                        xh[2] = px[i + 1];
                                        yh[2] = py[i + 1];
                                        g.drawPolyline(xh, yh, 3);
                                    }
                                    break;
                                }
                                case LINE_DOT_LOSANGE:
                                    pm++;
                                case LINE_DOT_RECTANGLE:
                                    pm++;
                                case LINE_DOT_CIRCLE: {
                                    // ajouter les points si pointSize > 1
                                    // pas de break : on dessine ensuite le trait
                                    int sz = getPointSize(gr);
                                    if (sz > 1 || showDataLabels) {
                                        drawDots2(canvas, xyPoints, pm, sz, false);
                                    }
                                }
                                case LINE: {
                                    drawPolyline2(canvas, xyPoints);
                                    break;
                                }
                                case DOTTED_LINE: {
                                    int sz = getPointSize(gr);
                                    // Only the segments between points 0-1, 2-3 and so on are
                                    // drawn, at the point-size stroke width, leaving every other
                                    // gap open.
                                    drawDots2(canvas, xyPoints, pm, sz, true);
                                    break;
                                }
                                case DOT_LOSANGE:
                                    pm++;
                                case DOT_RECTANGLE:
                                    pm++;
                                case DOT_CIRCLE: {
                                    int sz = getPointSize(gr);
                                    drawDots2(canvas, xyPoints, pm, sz, false);
                                    break;
                                }
                            } // switch (gty)
                        } // if (gr.isVisible())
                    } // for (Graph gr : graphs)

                }
                // Data labels are drawn while the graph-area clip is still active.
                drawDataLabels(g);

                canvas.restore();

                if (graphStyle == GraphStyle.AREA) {
                    drawAxisAndGrid(g);
                }
                // Drawn after the restore, so selected and marked points are not clipped to the
                // graph area.
                drawSelectedAndMarkPoints(g);

                if (drawSelection) {
                    drawDragSelected(g);
                }

                // Scroll bars are refreshed once after a zoom changed the axes, then the flag is
                // cleared.
                if (updateScrolls) {
                    updateScrollBars();
                    updateScrolls = false;
                }

                // Puts the shared paint's colour back to the background colour at the end of the
                // frame.
                paint.setColor(getBackgroundColor().getValue());

            } // if (graphStyle == GraphStyle.PIE)

        } catch (Throwable t) {

            LogMessage.debug(t);

        }
    }

    /**
     * Maps a graph's values to pixel x,y pairs: x0 + (x - graph x minimum) * xScaleFactor, and y0
     * - (y - graph y minimum) * yScaleFactor since rows grow downward. Example: x0 50, minimum 0,
     * factor 2, x 10 gives pixel 70.
     */
    float[] computeAndroidCoordinatesInPixel(Graph gr) {
        int sz = gr.getSize();
        float[] xyPoints;
        int i;
        int x0 = screen.defaultAxisXOrigin, y0 = screen.defaultAxisYOrigin;
        double facx = screen.xScaleFactor, facy = screen.yScaleFactor;
        double xorg = screen.getGraphXMin(), yorg = screen.getGraphYMin();
        // FLOAT2 reads one interleaved x,y array and keeps its length; the other style reads
        // separate x and y arrays and pads to a multiple of 4 for drawPolyline2.
        if (dataPointStyle == DataPointStyle.FLOAT2) {
            float pxy[] = gr.getPxy();
            xyPoints = new float[pxy.length];
            for (i = 0; i < sz; i++) {
                xyPoints[2 * i] = (float) (x0 + ((pxy[2 * i] - xorg) * facx));
                xyPoints[2 * i + 1] = (float) (y0 - ((pxy[2 * i + 1] - yorg) * facy));
            }
        } else {
            float[] px = gr.getPx(), py = gr.getPy();
            // la taille du tableau doit être multiple de 4
            boolean ptsArraySizeOk = (sz * 2) % 4 == 0;
            xyPoints = new float[sz * 2 + (ptsArraySizeOk ? 0 : 2)];
            for (i = 0; i < sz; i++) {
                xyPoints[2 * i] = (float) (x0 + ((px[i] - xorg) * facx));
                xyPoints[2 * i + 1] = (float) (y0 - ((py[i] - yorg) * facy));
            }
            // sinon on répète le dernier point
            if (!ptsArraySizeOk) {
                // i equals sz after the loop, so the last point is repeated; sz 0 needs no padding
                // because 0 floats is a multiple of 4.
                xyPoints[2 * i] = (float) (x0 + ((px[i - 1] - xorg) * facx));
                xyPoints[2 * i + 1] = (float) (y0 - ((py[i - 1] - yorg) * facy));
            }
        }
        Graph.x0 = (int) Math.rint(x0 + facx * xorg);
        // Graph.y0 is the pixel row where y equals zero (y0 + yorg * facy); these fields are
        // static and each graph sets them just before its own bars or stems read them.
        Graph.y0 = (int) Math.rint(y0 + facy * yorg);
        return xyPoints;
    }

    private void drawDragSelected(Graphics g) {
    }

    abstract Point adjustDragPointEnd(Point dragPointEnd);

    /**
     * Pixel bounding box of exactly two pointers, width and height taken as absolute distances;
     * null for any other pointer count.
     */
    private Rectangle2D getTouchRect(MotionEvent event) {
        Rectangle2D r = null;
        int pointerCount = event.getPointerCount();
        if (pointerCount == 2) {
            float x0 = event.getX(0), y0 = event.getY(0), x1 = event.getX(1), y1 = event.getY(1), dx = x0 - x1, dy = y0 - y1;
            if (dx < 0) {
                dx = -dx;
            }
            if (dy < 0) {
                dy = -dy;
            }
            float minX = Math.min(x0, x1);
            float minY = Math.min(y0, y1);
            r = new Rectangle2D.Float(minX, minY, dx, dy);
        }
        return r;
    }

    /**
     * zoom à deux doigts : le rectangle formé par les doigts au départ
     * est comparé au rectangle courant pour calculer les nouveaux axes
     * @param event
     * @return true si l'événement a été consommé
     */
    public boolean touchZoom(MotionEvent event) {
        boolean consummed;
        // Every two-pointer event is consumed here; with another count the pinch state is reset
        // and false lets onTouchEvent try one-finger scrolling.
        if (event.getPointerCount() == 2) {
            // deux doigts
            if (!zooming) {
                scrolling = false;

                // touch start
                touchZoomRectBeg = getTouchRect(event);
                // A pinch starts only when both corners of the finger box lie inside the graph
                // rectangle.
                if (touchZoomRectBeg != null) {
                    Point p = new Point((int)(touchZoomRectBeg.getMinX() + 0.5), (int)(touchZoomRectBeg.getMinY() + 0.5) );
                    if (screen.isInsideGraphRectangle(p)) {
                        p = new Point((int)(touchZoomRectBeg.getMaxX() + 0.5), (int)(touchZoomRectBeg.getMaxY() + 0.5) );
                        if (screen.isInsideGraphRectangle(p)) {
                            zooming = true;
                        } else {
                            touchZoomRectBeg = null;
                        }
                    }
                }

            } else {
                // touch move
                if (touchZoomRectBeg != null) {
                    touchZoomRectEnd = getTouchRect(event);
                    if (touchZoomRectEnd != null) {
                        // Both finger boxes are mapped to real coordinates and the axis rebuilt so
                        // the values under the start fingers end up under the current fingers.
                        GraphRect r = getEffectiveAxis();
                        Point2D pixelBeg = new Point2D.Float((float) touchZoomRectBeg.getMinX(), (float) touchZoomRectBeg.getMinY());
                        Point2D pixelEnd = new Point2D.Float((float) touchZoomRectBeg.getMaxX(), (float) touchZoomRectBeg.getMaxY());
                        Point2D pixel2Beg = new Point2D.Float((float) touchZoomRectEnd.getMinX(), (float) touchZoomRectEnd.getMinY());
                        Point2D pixel2End = new Point2D.Float((float) touchZoomRectEnd.getMaxX(), (float) touchZoomRectEnd.getMaxY());
                        Point2D realBeg = screen.pixelToRealPoint(pixelBeg);
                        Point2D realEnd = screen.pixelToRealPoint(pixelEnd);
                        Point2D real2Beg = screen.pixelToRealPoint(pixel2Beg);
                        Point2D real2End = screen.pixelToRealPoint(pixel2End);
                        double dxPixel2 = pixel2End.getX() - pixel2Beg.getX();
                        double dyPixel2 = pixel2End.getY() - pixel2Beg.getY();
                        if (uniformZoom) {
                            // Uniform mode divides both start spans by the larger current span and
                            // keeps the larger ratio; spreading from 100 to 200 px gives 0.5,
                            // halving the visible range, a zoom in.
                            double dPixel2 = Math.max(dxPixel2, dyPixel2);
                            if (dPixel2 != 0) {
                                double xZoomFact = (pixelEnd.getX() - pixelBeg.getX()) / dPixel2;
                                double yZoomFact = (pixelEnd.getY() - pixelBeg.getY()) / dPixel2;
                                double zoomFact = Math.max(xZoomFact, yZoomFact);
                                if (xDragSelectionEnable) {
                                    // Each edge keeps its distance to the matching finger, scaled
                                    // by the factor, and is re-anchored at the start finger's real
                                    // position.
                                    r.minX = (r.minX - real2Beg.getX()) * zoomFact + realBeg.getX();
                                    r.maxX = (r.maxX - real2End.getX()) * zoomFact + realEnd.getX();
                                }
                                if (yDragSelectionEnable) {
                                    r.maxY = (r.maxY - real2Beg.getY()) * zoomFact + realBeg.getY();
                                    r.minY = (r.minY - real2End.getY()) * zoomFact + realEnd.getY();
                                }
                            }
                        } else {
                            // écart trop faible : pas de zoom sur cet axe
                            if (dxPixel2 < 50) {
                                dxPixel2 = 0;
                            }
                            if (dyPixel2 < 50) {
                                dyPixel2 = 0;
                            }
                            if (dxPixel2 != 0 && xDragSelectionEnable) {
                                double xZoomFact = (pixelEnd.getX() - pixelBeg.getX()) / dxPixel2;
                                r.minX = (r.minX - real2Beg.getX()) * xZoomFact + realBeg.getX();
                                r.maxX = (r.maxX - real2End.getX()) * xZoomFact + realEnd.getX();
                            }
                            if (dyPixel2 != 0 && yDragSelectionEnable) {
                                double yZoomFact = (pixelEnd.getY() - pixelBeg.getY()) / dyPixel2;
                                r.maxY = (r.maxY - real2Beg.getY()) * yZoomFact + realBeg.getY();
                                r.minY = (r.minY - real2End.getY()) * yZoomFact + realEnd.getY();
                            }
                        }
                        // A move that would invert or collapse either range is dropped.
                        if (r.minX < r.maxX && r.minY < r.maxY) {
                            setAxis(r);
                        }
                    }
                }
                // zooming and both boxes are cleared after each move, so the next two-finger event
                // records a fresh start box and the pinch proceeds in alternating start and move
                // steps.
                zooming = false;
                touchZoomRectEnd = touchZoomRectBeg = null;

            }
            consummed = true;
        } else {
            // touch stop
            zooming = false;
            touchZoomRectEnd = touchZoomRectBeg = null;
            consummed = false;
        }

        return consummed;
    }

    /**
     * One-finger panning: the first event records anchors, later events from the same pointer
     * shift the window by the finger displacement divided by the scale factor, keeping width and
     * height. Always returns true.
     */
    public boolean touchDrag(MotionEvent event) {
        boolean consummed = true;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            scrolling = false;
        } else if (event.getPointerCount() == 1) {
            // un seul doigt
            GraphRect r = getEffectiveAxis();
            if (!scrolling) {
                scrolling = true;
                scrollPointerId = event.getPointerId(0);
                // Example: minX 0, finger at 100 px, 2 px per unit gives anchor 50; moving to 120
                // px gives minX 50 - 60 = -10, so dragging right 20 px reveals values 10 units
                // further left.
                scrollRectStartMinX = r.minX + event.getX() / screen.xScaleFactor;
                // Signs are reversed for Y because pixel rows increase downward while values
                // increase upward.
                scrollRectStartMinY = r.minY - event.getY() / screen.yScaleFactor;
                scrollRectWidth = r.getWidth();
                scrollRectHeight = r.getHeight();
            } else if (scrollPointerId == event.getPointerId(0)) {
                if (xDragSelectionEnable) {
                    r.minX = scrollRectStartMinX - event.getX() / screen.xScaleFactor;
                    r.maxX = r.minX + scrollRectWidth;
                }
                if (yDragSelectionEnable) {
                    r.minY = scrollRectStartMinY + event.getY() / screen.yScaleFactor;
                    r.maxY = r.minY + scrollRectHeight;
                }
                setAxis(r);
            } else {
                // changement de doigt
                scrolling = false;
            }

        } else {
            scrolling = false;

        }
        return consummed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pinch handling gets first refusal; touchDrag sees the event only when it is not a
        // two-pointer event.
        return touchZoom(event) || touchDrag(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // The zoom result is ignored and the event is always reported as handled.
        tryToZoom(event);
        return true;
    }

    private boolean tryToZoom(MotionEvent event) {
        boolean zoomed;
        // Without multi-touch no manager is built and nothing zooms.
        if (FingerManagerFactory.HAS_MULTI_TOUCH) {
            if (zoomManager == null) {
                zoomManager = new AndroidJGraphZoomManager(this);
            }
            zoomed = zoomManager.tryToZoom(event, this);
        } else {
            zoomed = false;
        }
        return zoomed;
    }

    /**
     * Wheel-style zoom about a pixel: positive rotation zooms in, negative zooms out, 0 sets the
     * current effective bounds. Returns false when disabled, when the pixel is outside the graph
     * rectangle, or when there are no graphs.
     */
    public boolean zoom( int xCenter, int yCenter, int rotation ) {

        boolean zoomed;
        if (wheelZoomEnable) {
            Point p = new Point( xCenter, yCenter );
            if (screen.isInsideGraphRectangle( p ) && !graphList.list.isEmpty()) {
                // The pointed value is shown and updated before the axes change.
                showValue( p );
                updatePoint( p );
                Point2D p2D = screen.pixelToRealPoint( p );
                double x = p2D.getX(), y = p2D.getY();
                double effXAxisMax = screen.getEffectiveXAxisMax(), effXAxisMin = screen.getEffectiveXAxisMin(), xmax, xmin;
                double effYAxisMax = screen.getEffectiveYAxisMax(), effYAxisMin = screen.getEffectiveYAxisMin(), ymax, ymin;

                // limiter la vitesse du zoom si trop rapide
                if (rotation > 4) {
                    // Clamped to -4..4, so one call moves each bound by at most 40% of its
                    // distance to the pointer.
                    rotation = 4;
                } else if (rotation < -4) {
                    rotation = -4;
                }

                // calcul des bornes
                double coef = 0.1;
                double fact = coef * rotation;
                // Each bound moves toward the pointer by fact of its distance, so the pointed
                // value stays in place. Example: axis 0..100, pointer 50, rotation 2 (fact 0.2)
                // gives 10..90; rotation -2 gives -10..110.
                xmax = effXAxisMax - (effXAxisMax - x) * fact;
                xmin = effXAxisMin + (x - effXAxisMin) * fact;

                ymax = effYAxisMax - (effYAxisMax - y) * fact;
                ymin = effYAxisMin + (y - effYAxisMin) * fact;

                // Full data range over the new range; above 1 means magnified.
                double zoomFactorX = (graphList.getMaxX() - graphList.getMinX()) / (xmax - xmin);
                double zoomFactorY = (graphList.getMaxY() - graphList.getMinY()) / (ymax - ymin);

                double xMaxZoomFactor = screen.getXMaxZoomFactor();
                double yMaxZoomFactor = screen.getYMaxZoomFactor();

                // vers le haut (>0)
                if (rotation > 0) {
                    if (xMaxZoomFactor > xMaxZoomInFactor) xMaxZoomFactor = xMaxZoomInFactor;
                    if (yMaxZoomFactor > yMaxZoomInFactor) yMaxZoomFactor = yMaxZoomInFactor;

                    // zoom trop fort : conserver les bornes actuelles
                    if (zoomFactorX > xMaxZoomFactor) {
                        xmax = xAxisMax;
                        xmin = xAxisMin;
                    }
                    if (zoomFactorY > yMaxZoomFactor) {
                        ymax = yAxisMax;
                        ymin = yAxisMin;
                    }

                } else {
                    // vers le bas
                    if (xMaxZoomFactor > xMaxZoomOutFactor) xMaxZoomFactor = xMaxZoomOutFactor;
                    if (yMaxZoomFactor > yMaxZoomOutFactor) yMaxZoomFactor = yMaxZoomOutFactor;

                    // With scaleOneIsSet each bound is clamped on its own to the zoom-out limits,
                    // so the range can end up uneven around the pointer; otherwise an over-wide
                    // range is refused per axis.
                    if (scaleOneIsSet) {

                        if (xmax > zoomOutMaxX) xmax = zoomOutMaxX;
                        if (xmin < zoomOutMinX) xmin = zoomOutMinX;
                        if (ymax > zoomOutMaxY) ymax = zoomOutMaxY;
                        if (ymin < zoomOutMinY) ymin = zoomOutMinY;

                    } else {

                        // dézoom trop fort : conserver les bornes actuelles
                        if (zoomFactorX < 1 / xMaxZoomFactor) {
                            xmax = xAxisMax;
                            xmin = xAxisMin;
                        }
                        if (zoomFactorY < 1 / yMaxZoomFactor) {
                            ymax = yAxisMax;
                            ymin = yAxisMin;
                        }
                    }
                }

                xAxisMax = xmax;
                xAxisMin = xmin;
                yAxisMax = ymax;
                yAxisMin = ymin;
                // updateScrolls makes the next onDraw refresh the scroll bars.
                propertyChanged = true;
                updateScrolls = true;
                zoomed = true;
            } else {
                zoomed = false;
            }
        } else {
            zoomed = false;
        }
        return zoomed;
    }

    private void updateScrollBars() {
    }

    /****************** Méthodes pour la gestion du titre ******************/
    public void setTitle( String title ) {
        this.title = title;
    }

    void showTitle( boolean show ) {
    }

    int getTitleWidth( Graphics g ) {
        return title != null ? g.stringWidth( title ) : 0;
    }

    /**
     * Same height onDraw uses for the title, so layout and drawing agree.
     */
    int getTitleHeight( Graphics g ) {
        return title != null ? (int) (g.getFontHeight() * titleFontFactor) : 0;
    }

    void setTitleLocation( int x, int y ) {
        // The title sits margin + 2 pixels below the requested y; with the default margin 5 that
        // is 7.
        y += margin + 2;
        // One Point is created on the first call and updated in place afterwards.
        if (titleLocation == null) {
            titleLocation = new Point( x, y );
        } else {
            titleLocation.x = x;
            titleLocation.y = y;
        }
    }

    /****************** Méthodes pour gérer la position et la visibilité ***************/

    void setPanelBounds( int x, int y, int width, int height ) {
    }

    void setTxt1Visible( boolean show ) {
    }

    void setTxt2Visible( boolean show ) {
    }

    void setTxt3Visible( boolean show ) {
    }

    void setTxt1Text( String text ) {
    }

    void setTxt2Text( String text ) {
    }

    void setTxt3Text( String text ) {
    }

    /**
     * Fixed height, independent of the paint's text size.
     */
    int getTxtFontHeight() {
        return 10;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    void setTxt1Background( Color background ) {
    }

    void setTxt2Background( Color background ) {
    }

    void setTxt3Background( Color background ) {
    }

    public void setBackgroundColor( Color background ) {
    }

    /**
     * No insets on this view.
     */
    Insets getInsets_() {
        return new Insets( 0, 0, 0, 0 );
    }

    /**
     * Uses the laid-out width and height, whereas getSize_ reports the measured size.
     */
    protected Dimension getScreenSize() {
        return new Dimension( getWidth(),
                getHeight() );
    }

    /********* Méthodes abstraites **********/
    abstract void drawAxisAndGrid( Graphics g );

    abstract void drawDataLabels( Graphics g );

    /**
     * Receives the integer pixel arrays, the plotted count and the marker code pm (0 circle, 1
     * rectangle, 2 losange) set by the switch fallthrough in onDraw.
     */
    abstract void drawDots( Graphics g, Graph gr, int[] px, int[] py, int nbpts, int pm );

    abstract void drawLegend( Graphics g );

    abstract void drawPieGraph( Graphics g );

    abstract void drawCumulGraph( Graphics g );

    abstract void drawSelectedAndMarkPoints( Graphics g );

    public abstract void deselect();

    abstract void updatePoint( Point p );

    abstract void hidePoint();

    abstract void showValue( Point p );

    public abstract int getGraphCount();

    public abstract GraphRect getZoomOutLimit();

    /**
     * The touch handlers change the returned rectangle in place and pass it to setAxis.
     */
    public abstract GraphRect getEffectiveAxis();

    public abstract void setAxis( GraphRect gr );


}
