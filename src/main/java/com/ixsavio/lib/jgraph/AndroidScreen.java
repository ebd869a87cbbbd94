/*
 * Lays out a chart's drawing area and converts between data values and pixel positions. The owning
 * AndroidJGraph supplies the data, the style flags and the component size. init() derives the axis
 * ranges from the graph list through two Autogrid tick generators. prepareGraph(Graphics) then
 * fixes the margins, the graph, legend and pie rectangles and the scale factors. The grid, label,
 * selection and conversion methods read those fields, so they give current results only after
 * prepareGraph has run for the present size and data; clear() or the owner's propertyChanged flag
 * make the next prepareGraph recompute the ranges.
 */
package com.ixsavio.lib.jgraph;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.List;

/**
 * Manages the location of the graph area, border and legend on the canvas.
 * Converts the coordinates from data points to pixel positions and vice-versa.
 * 
 */
class AndroidScreen implements Serializable
{
  /**
   * Legend names longer than this many characters are cut to it and suffixed with "..." before the
   * legend width is measured; being static and non-final, a change affects every instance.
   */
  public static int MAX_LEGEND_CHAR_LENGTH = 15;

  /**
   * Axis bounds in data units as returned by Autogrid, which can be wider than the data; for
   * non-XY charts prepareGraph overwrites the X pair with 0..ngridX.
   */
  private double      graphXMin;
  private double      graphXMax;
  private double      graphYMin;
  private double      graphYMax;
  /**
   * Data units per pixel, the inverse of xScaleFactor and yScaleFactor; only set when prepareGraph
   * finds init completed.
   */
  private double      scaleFactorX;
  private double      scaleFactorY;
  /**
   * Raw data span divided by Integer.MAX_VALUE, taken in init before any user axis limits are
   * applied.
   */
  private double      scaleFactorXMax;
  private double      scaleFactorYMax;
  /**
   * Largest point count among the graphs; a value of zero makes init return before the ranges are
   * set.
   */
  private int         graphsMaxSize;
  /**
   * True once init has set both axis ranges; clear() resets it so the next prepareGraph or
   * getEffective call recomputes them.
   */
  private boolean     initDone;

  /**
   * Pixels per data unit, e.g. a 400 pixel wide plot over the range 0..100 gives 4.0; the pixel
   * conversions below multiply or divide by these.
   */
  double              xScaleFactor;
  double              yScaleFactor;
  private Rectangle   totalRectangle = new Rectangle();
  Rectangle           graphRectangle = new Rectangle();
  Rectangle           legendRectangle = new Rectangle();
  /**
   * Same origin and size as totalRectangle, used for pie layout where axes take no space.
   */
  Rectangle           pieRectangle = new Rectangle();

  /**
   * Number of intervals between ticks; these defaults of 5 hold until prepareGraph replaces them
   * from the Autogrids or the point count.
   */
  int                 ngridX         = 5;
  int                 ngridY         = 5;
  private Autogrid    autoGridX;
  private Autogrid    autoGridY;
  /**
   * Pixel column of the plot's left edge and pixel row of its bottom edge; since pixel rows grow
   * downward, larger data Y values map to smaller rows.
   */
  int                 defaultAxisXOrigin;
  int                 defaultAxisYOrigin;
  AndroidJGraph               jgraph;
  Dimension           screenSize;
  private double      xMaxZoomFactor;
  private double      yMaxZoomFactor;

  /**
   * Caches the screen size and the zoom limits, each being Integer.MAX_VALUE divided by the screen
   * extent, e.g. a 1000 pixel width gives about 2147483.6; a zero extent yields Infinity because
   * the division is done in double.
   */
  AndroidScreen(AndroidJGraph jgraph)
  {
    this.jgraph = jgraph;
    screenSize = jgraph.getScreenSize();
    xMaxZoomFactor = (double)Integer.MAX_VALUE/screenSize.width;
    yMaxZoomFactor = (double)Integer.MAX_VALUE/screenSize.height;
  }
  
  /**
   * Forces the axis ranges to be recomputed on next use.
   */
  void clear()
  {
    // Only the flag is reset; the Autogrids and rectangles are kept and re-initialised in place on
    // the next init.
    initDone = false;
  }

  /**
   * Gets the screen size. 
   */
  Dimension getScreenSize()
  {
    return screenSize;
  }
  
  Rectangle getLegendRectangle()
  {
    return legendRectangle;
  }

  /**
   * Gets the total rectangle (all plot, axis, margins, selection shape) in pixels
   */
  Rectangle getTotalRectangle()
  {
    return totalRectangle;
  }

  /**
   * 
   * @param point The point in component coordinates (pixels)
   * @return True if given position is inside the defined graph rectangle, 
   *         false otherwise.
   */
  public boolean isInsideGraphRectangle(Point point)
  {
    // graphRectangle2 stays null until the first prepareGraph, so hit tests made before any layout
    // return false.
    if (graphRectangle2 == null || point == null)
      return false;
    return graphRectangle2.contains(point);
  }

  /**
   * The rectangle that bounds the graph (where points are plotted) in pixel coordinates
   */
  Rectangle getGraphRectangle()
  {
    return graphRectangle;
  }

  /**
   * Copy of graphRectangle grown by one pixel in width and height, rebuilt at the end of every
   * prepareGraph and used only for hit testing.
   */
  private Rectangle graphRectangle2;
  Rectangle getGraphRectangle2()
  {
    return graphRectangle2;
  }

  /**
   * Returns without setting initDone when there are no graphs or every graph is empty, so later
   * callers retry. The X range is only computed for XY charts; for category charts prepareGraph
   * sets the X bounds from the point count.
   */
  private void init()
  {
    if (jgraph.graphList.getGraphCount() < 1)
      return;

    graphsMaxSize = jgraph.graphList.getGraphsMaxSize();
    if (graphsMaxSize == 0)
      return;

    if (jgraph.effectiveXYGraph)
    { /*
       * Compute max and min values for X axis
       */
      double max = jgraph.graphList.getMaxX();
      double min = jgraph.graphList.getMinX();
      scaleFactorXMax = (max - min) / Integer.MAX_VALUE;
      // With autoscaling off, each user bound replaces the data bound only when it is not the
      // infinite value that marks it as unset.
      if (!jgraph.xAutoScale)
      { // Moves the scope of the x-axis
        if (jgraph.xAxisMax != Double.POSITIVE_INFINITY)
          max = jgraph.xAxisMax;
        if (jgraph.xAxisMin != Double.NEGATIVE_INFINITY)
          min = jgraph.xAxisMin;
      }
      // A zero or inverted span would make the scale factors infinite; e.g. data whose X values
      // are all 3 becomes the range 3..4.
      if (max <= min)
      { // Ensure range is not zero
        max = min + 1.0;
      }
      // The Autogrid is created once and then re-initialised, so the same instance keeps serving
      // the label and format methods.
      if (autoGridX == null) autoGridX = new Autogrid(min, max, jgraph.xNumTicks,
                              jgraph.xAutoScale | jgraph.xAdjustScale, false); // Generates the ticks of the axis
      else           autoGridX.init(min, max, jgraph.xNumTicks, jgraph.xAutoScale | jgraph.xAdjustScale, false);
      graphXMin = autoGridX.getMin(); // Bounds of the graph area,
      graphXMax = autoGridX.getMax(); // Potentially larger than min and max (Autogrid to adjust scale)
    }
    /*
     * Compute max and min values for Y axis
     */
    double tempfMinY = jgraph.graphList.getMinY();
    double tempfMaxY = jgraph.graphList.getMaxY();
    scaleFactorYMax = (tempfMaxY - tempfMinY) / Integer.MAX_VALUE;
    // With Y autoscaling, styles other than LINE, DOT_CIRCLE, PIE and HOLD are stretched to
    // include zero so bars start from the axis; e.g. data from 5 to 20 becomes 0..20 and data from
    // -8 to -2 becomes -8..0.
    if (jgraph.yAutoScale)
    {
      if (jgraph.graphStyle != GraphStyle.LINE &&
          jgraph.graphStyle != GraphStyle.DOT_CIRCLE &&
          jgraph.graphStyle != GraphStyle.PIE &&
          jgraph.graphStyle != GraphStyle.HOLD)
      {
        if (tempfMinY > 0.0)
          tempfMinY = 0.0;
        if (tempfMaxY < 0.0)
          tempfMaxY = 0.0;
      }
    } else
    {
      if (jgraph.yAxisMin != Double.NEGATIVE_INFINITY) 
        tempfMinY = jgraph.yAxisMin;
      if (jgraph.yAxisMax != Double.POSITIVE_INFINITY) 
        tempfMaxY = jgraph.yAxisMax;
    }
    if (tempfMaxY <= tempfMinY)
      tempfMaxY = tempfMinY + 1.0; // Ensure range is not zero
    if (autoGridY == null) autoGridY = new Autogrid(tempfMinY, tempfMaxY, jgraph.yNumTicks,
                                                    jgraph.yAutoScale | jgraph.yAdjustScale, false);
    else           autoGridY.init(tempfMinY, tempfMaxY, jgraph.yNumTicks, 
                                  jgraph.yAutoScale | jgraph.yAdjustScale, false);

    graphYMin = autoGridY.getMin();
    graphYMax = autoGridY.getMax();
    

    initDone = true;
  }

  /**
   * Computes the dimensions of the screen after the data min and max has been
   * determined and takes in consideration the margins, the title, etc.
   */
  void prepareGraph(Graphics g)
  {
    // Steps run in a fixed order: base margins, range init, title, rectangles, legend size, final
    // graph rectangle, scale factors, then selected point pixels. One pixel is taken off each
    // extent so the border drawn at the end with drawRect(0, 0, width, height) stays inside the
    // component.
    Dimension d = jgraph.getSize_();
    // Keeps the border rectangle inside the component
    d.width -= 1;
    d.height -= 1;

    Insets insets = jgraph.getInsets_();

    boolean showBorder = jgraph.showBorder;
    int valueMargin = jgraph.getMargin();
    // The border takes one extra pixel of margin on every side.
    if (showBorder)
      valueMargin++;
    int fontHeight = g.getFontHeight();
    // Added to the top margin only: one font height to fit the topmost Y tick label when the Y
    // axis is shown, otherwise the plain margin.
    int leftValueMargin = jgraph.showYAxis ? fontHeight : valueMargin;

    int topMargin = insets.top + leftValueMargin + jgraph.extraMarginTop;
    int bottomMargin = insets.bottom + valueMargin;
    int leftMargin = insets.left + valueMargin;
    int rightMargin = insets.right + valueMargin + jgraph.extraMarginRight;

    int panelOffset = 1;

    // The flag is cleared before init so a change made while laying out is seen on the next call;
    // either branch forces a range recomputation.
    if (jgraph.propertyChanged)
    {
      jgraph.propertyChanged = false;
      init();
    } else if (!initDone)
      init();

    // A few extra pixels of top space when a Y unit is drawn above the axis.
    if (jgraph.showYAxis && jgraph.graphStyle != GraphStyle.PIE  && 
        jgraph.yUnit != null && jgraph.yUnit.length() != 0)
    {
      topMargin += 3;  // Arbitray 
    }
    int tempf;    
    // A null title leaves the title visibility untouched, while an empty title hides it.
    if (jgraph.title != null)
    {
      if (jgraph.title.length() != 0)
      {
        jgraph.showTitle(true);
        tempf = jgraph.getTitleWidth(g);
        int titleHeight = jgraph.getTitleHeight(g);
        topMargin += titleHeight;
        panelOffset += titleHeight;
        // Centres the title horizontally, e.g. a 400 pixel width and a 100 pixel title give x =
        // 150; the title height also pushes the panel down.
        jgraph.setTitleLocation((d.width - tempf) / 2, 0);
      } else
        jgraph.showTitle(false);
    }

    // One more text line on top when the Y axis or values are shown, except for pie charts.
    if ((jgraph.showYAxis || jgraph.showValues) && jgraph.graphStyle != GraphStyle.PIE)
      topMargin += fontHeight;


    // totalRectangle and pieRectangle use the margins before axis labels and legend are
    // subtracted; widths and heights are clamped to at least 1 so later divisions stay finite.
    totalRectangle.setLocation(leftMargin, topMargin);
    int totalWidth = d.width - leftMargin - rightMargin;
    int totalHeight = d.height - topMargin - bottomMargin;
    totalRectangle.width = totalWidth > 0 ? totalWidth : 1;
    totalRectangle.height = totalHeight > 0 ? totalHeight : 1;
    pieRectangle.setLocation(leftMargin, topMargin);
    pieRectangle.width = totalWidth > 0 ? totalWidth : 1;
    pieRectangle.height = (totalHeight = d.height - topMargin - bottomMargin) > 0 ? totalHeight : 1;
    int txtFontHeight = jgraph.getTxtFontHeight();
    int halfXNum = d.width / 3;

    // The panel spans the width less 10 pixels at each end, sits just below the title and is one
    // text line high.
    jgraph.setPanelBounds(10, panelOffset, d.width - 10, txtFontHeight);
    
    // This replaces rather than adds to the bottom margin, so the X tick labels get one font
    // height plus the margin.
    if (jgraph.showXAxis)
    {
      if (jgraph.effectiveXYGraph || (jgraph.xChartLabels != null))
        bottomMargin = fontHeight + valueMargin;
    }

    if (jgraph.showYAxis && jgraph.graphStyle != GraphStyle.PIE)
    {
      // Reserves width for the widest Y tick label, using the width of "9" per character; e.g. a 7
      // pixel digit and a 5 character label give 35 pixels.
      if (autoGridY != null)
        leftMargin += g.stringWidth("9") * autoGridY.getMaxFormat().length();
    }
      
    // tmp becomes the right-side reserve: the largest of the X unit text plus 4 pixels, the widest
    // X tick label and the legend width.
    int tmp = 0;
    if (jgraph.showXAxis)
    {
      if (jgraph.xUnit != null && jgraph.xUnit.length() != 0)
        tmp =  4 + g.stringWidth(jgraph.xUnit);
      if (jgraph.graphStyle != GraphStyle.PIE && autoGridX != null)
        tmp = Math.max(tmp, g.stringWidth("9") * autoGridX.getMaxFormat().length());
    }

    int legendXMargin = 0;
    int legendYMargin = 0;
    // Legend width is the widest of the legend title and every truncated graph name, plus one font
    // height; height is one line per graph plus a quarter line, e.g. 3 graphs at 16 pixels give
    // 52.
    if (jgraph.showLegend && jgraph.graphStyle != GraphStyle.PIE)
    {
      int legendWidth = 0;
      legendXMargin = 8;
      if (jgraph.legend != null)
      {
        legendWidth = g.stringWidth(jgraph.legend);
        if (legendWidth != 0) // Leaves a line for the legend title
          legendYMargin = fontHeight;
      }

      List<Graph> lst = jgraph.graphList.getList(); // Get list of graphs for legend
      int n = lst.size();
      int i = 0;
      String s;

      while (i < n) // Width of biggest name
      {
        s = lst.get(i).getName();
        if (s.length() > MAX_LEGEND_CHAR_LENGTH) 
          s = s.substring(0, MAX_LEGEND_CHAR_LENGTH) + "...";
        legendWidth = Math.max(legendWidth, g.stringWidth(s));
        i++;
      }
      legendWidth += fontHeight;
      legendRectangle.width = legendWidth;
      legendRectangle.height = n * fontHeight + fontHeight / 4;
      tmp = Math.max(tmp, legendWidth);
    }

    // Final right margin; the plot width is what remains between the left and right reserves.
    rightMargin += tmp + legendXMargin;
    int graphWidth = d.width - leftMargin - rightMargin;
    // Five extra pixels are kept below the plot when the X axis is shown.
    int graphHeight = d.height - topMargin - bottomMargin - (jgraph.showXAxis ? 5 : 0);

    graphRectangle.width = graphWidth > 0 ? graphWidth : 1;
    graphRectangle.height = graphHeight > 0 ? graphHeight : 1; 

    graphRectangle.setLocation(leftMargin, topMargin);

    
    // The legend sits legendXMargin to the right of the plot; in the Y term the two legendXMargin
    // values cancel, leaving topMargin plus the legend title line.
    legendRectangle.setLocation(graphRectangle.width + leftMargin + legendXMargin,
                 topMargin + legendXMargin + legendYMargin - legendXMargin);

    // When init has not completed, the previous scale factors and grid counts are kept.
    if (initDone && graphsMaxSize != 0)
    {
      /*
       * Compute the scale factors to be used throughout the drawing routines
       */
      if (jgraph.effectiveXYGraph)
        ngridX = autoGridX.getngrid(); // Number of intervals between tic on X axis, corrected
      else
      {
        // Category charts: bars give each point its own slot, lines place the first and last
        // points on the edges, so 6 points give 6 intervals for BAR and 5 otherwise; X then runs
        // from 0 to that count.
        ngridX = (jgraph.graphStyle == GraphStyle.BAR ? graphsMaxSize : graphsMaxSize - 1);
        graphXMin = 0.0;
        graphXMax = ngridX;
      }
      if (ngridX < 1)
        ngridX = 1;
      
      // E.g. a 400 pixel plot over 0..5 gives xScaleFactor 80 and scaleFactorX 0.0125.
      xScaleFactor = graphRectangle.width / (getGraphXMax() - getGraphXMin());       
      scaleFactorX = (getGraphXMax() - getGraphXMin()) / graphRectangle.width;  //Nb of data point for one scaled pixel
      if (autoGridY != null) ngridY = autoGridY.getngrid(); // Number of intervals between tic on Y axis, corrected
      else                   ngridY = jgraph.yNumTicks;
      
      yScaleFactor = graphRectangle.height / (getGraphYMax() - getGraphYMin());
      scaleFactorY = (getGraphYMax() - getGraphYMin()) / graphRectangle.height;
    }
                          
    defaultAxisXOrigin = graphRectangle.x;
    /* In pixel coordinates */
    defaultAxisYOrigin = graphRectangle.y + graphRectangle.height;

    if (jgraph.graphStyle != GraphStyle.PIE)
    {
      // Pixel width of one category slot; it also spaces category points in the coordinate methods
      // below.
      double delta = (double) graphRectangle.width / ngridX; // Delta in pixel  
      // Bars fill 80% of a slot shared among all series, e.g. delta 80 and 2 series give (int) 64
      // / 2 = 32 pixels; Graph.pxWidth is static, so this setting is shared by every Graph.
      if (jgraph.graphStyle == GraphStyle.BAR)  // Bar is there
      {
        // Reduces by %20 the size of the bars
        Graph.pxWidth = (int) (0.8 * delta) / Math.max(1, jgraph.graphList.getList().size());
      } else  // Line, scatter, etc.
        Graph.pxWidth = 1; // 1 pixel width for scatter graphs
      
      // The selected point's pixel position is recomputed after every layout so the highlight
      // follows resizing and rescaling; category charts place it by index without the bar offset.
      if (jgraph.selectedGraph != null) // Do this for handling points selected
      {
        Graph grSel = jgraph.selectedGraph;
        DataPoint dp = grSel.get(jgraph.selectedDataPointIndex);
        if (!jgraph.effectiveXYGraph)
          jgraph.selectedPoint.x = (int) Math.rint(defaultAxisXOrigin + 
                       (jgraph.selectedDataPointIndex * delta));
        else jgraph.selectedPoint.x = (int) Math.rint(defaultAxisXOrigin +
                                                      xScaleFactor * (dp.getX() - graphXMin));
        jgraph.selectedPoint.y = (int) Math.rint(defaultAxisYOrigin -
                                                yScaleFactor * (dp.getY() - getGraphYMin()));
      }

      
      // Same mapping for the marked point, which is tracked separately from the selection.
      if (jgraph.selectedMarkGraph != null)
      {
        Graph grSel = jgraph.selectedMarkGraph;
        DataPoint dp = grSel.get(jgraph.selectedMarkDataPointIndex);
        if (!jgraph.effectiveXYGraph)
          jgraph.selectedMarkPoint.x = (int) Math.rint(defaultAxisXOrigin +
                                        (jgraph.selectedMarkDataPointIndex * delta));
        else jgraph.selectedMarkPoint.x = (int) Math.rint(defaultAxisXOrigin +
                                                          xScaleFactor * (dp.getX() - graphXMin));
        jgraph.selectedMarkPoint.y = (int) Math.rint(defaultAxisYOrigin -
                                                     yScaleFactor * (dp.getY() - graphYMin));
      }
    }
    
    /*
     * Compute the on screen graph coordinates
     */
    graphRectangle2 = graphRectangle.getBounds();
    // Growing the copy by one pixel lets the hit test also accept the column and row at the plot's
    // right and bottom edges.
    graphRectangle2.width = graphRectangle2.width + 1;
    graphRectangle2.height = graphRectangle2.height + 1;
    
    if (showBorder)
    {
      Color c = g.getColor();  // Draws with the axis color
      g.setColor(jgraph.getAxisColor());
      // Drawn with d already reduced by one pixel so the whole outline lands inside the component.
      g.drawRect(0, 0, d.width, d.height);
      g.setColor(c);
    }
  }

  /**
   * Returns tick offsets from the left edge, with element 0 left at 0. The increment equals
   * graphRectangle.width / ngridX because xScaleFactor times the range is the width; e.g. 400
   * pixels and 5 intervals give 0, 80, 160, 240, 320, 400. Rounding is applied to the absolute
   * position before subtracting the origin.
   */
  int[] getGridX()
  {
    int[] x = new int[ngridX + 1];
    
    double pixelGridIncX = (xScaleFactor*(graphXMax - graphXMin)) / ngridX; // Pixels between divisions
    int n = x.length;
    for (int i = 1; i < n; i++)
    {
      x[i] = (int)Math.rint(defaultAxisXOrigin + i*pixelGridIncX) - defaultAxisXOrigin;
    }
    return x;
  }
  
  /**
   * Same as getGridX for the vertical axis: positive distances from defaultAxisYOrigin, element 0
   * left at 0, ngridY + 1 entries.
   */
  int[] getGridY()
  {
    int[] y = new int[ngridY + 1];
    
    double pixelGridIncY = (yScaleFactor*(graphYMax - graphYMin)) / ngridY; // Pixels between divisions
    
    int n = y.length;
    for (int i = 1; i < n; i++)
    {
      y[i] = (int)Math.rint((defaultAxisYOrigin + i*pixelGridIncY) - defaultAxisYOrigin);
    }
    return y;
  }
  

  /**
   * These four getters run init lazily and fall back to 0..1 when no Autogrid exists yet, e.g.
   * before any data or for X on a category chart.
   */
  double getEffectiveXAxisMax()
  {
    if(!initDone) init();
    return (autoGridX != null ? autoGridX.getMax() : 1.0);
  }
  
  double getEffectiveXAxisMin()
  {
    if(!initDone) init();
    return (autoGridX != null ? autoGridX.getMin() : 0.0);
  }
  
  double getEffectiveYAxisMax()
  {
    if(!initDone) init();
    return (autoGridY != null ? autoGridY.getMax() : 1.0);
  }
  
  double getEffectiveYAxisMin()
  {
    if(!initDone) init();
    return (autoGridY != null ? autoGridY.getMin() : 0.0);
  }

  /**
   * XY charts step the X Autogrid from its first tick, giving ngridX + 1 labels; category charts
   * return the xChartLabels array itself, whose length can differ from ngridX + 1; otherwise an
   * empty array.
   */
  String[] getGridXLabels()
  {
    String s[] = new String[ngridX + 1];

    if (jgraph.effectiveXYGraph)
    {
      if (autoGridX == null)
        s = new String[0];
      else
      {
        autoGridX.rewind();
        for (int i = 0; i <= ngridX; i++)
        {
          s[i] = autoGridX.format();
          autoGridX.next();
        }
      }
    } else if (jgraph.xChartLabels != null) s = jgraph.xChartLabels;
    else                                s = new String[0];

    return s;
  }


  /**
   * Steps the Y Autogrid from its first tick to produce ngridY + 1 labels, or an empty array
   * before the Y range exists.
   */
  String[] getGridYLabels()
  {
    String s[] = new String[ngridY + 1];
    if (autoGridY == null)
      s = new String[0];
    else
    {
      autoGridY.rewind();
      if (jgraph.yNumTicks == 2 && ngridY == 1) autoGridY.rewind();
      for (int i = 0; i <= ngridY; i++)
      {
        s[i] = autoGridY.format();
        autoGridY.next();
      }
    }
    return s;
  }
 /*
  * Returns the selected data point in user's coordinates, or null if none
  */
  Point2D getSelectedPoint()
  {
    Point2D p = null;
    if (jgraph.selectedGraph != null)
    {
      DataPoint dp = jgraph.selectedGraph.get(jgraph.selectedDataPointIndex);
      p = new Point2D.Double(dp.getX(), dp.getY());
    }
    return p;
  }

  /**
   * Selects the data point closest to the given point in pixel coordinates
   */
  Point2D selectPoint(Point p)
  { // In Graph coordinate system
    Point2D p2D = null;
    if (jgraph.graphList.getGraphCount() != 0) 
    {
      Point2D currentPoint2D = pixelToRealPoint(p);
      double x = currentPoint2D.getX(); // Point clicked
      double y = currentPoint2D.getY();
      
      double min = Double.MAX_VALUE;

      List<Graph> lst = jgraph.graphList.getList();
      double xfact = xScaleFactor;
      double yfact = yScaleFactor;
      boolean effXY = jgraph.effectiveXYGraph;
      boolean barStyle = (jgraph.graphStyle == GraphStyle.BAR ? true : false);
      Graph selGr = null;
      int selIndx = 0;
      
      int cnt = jgraph.graphList.getGraphCount();
      for (int i = 0; i < cnt; i++)
      {
        Graph gr = lst.get(i);
        int sz = gr.getSize();
        for (int j = 0; j < sz; j++)
        {
          double tmp;
          if (effXY) tmp = gr.getX(j);
          else
          {
            tmp = j;
            if (barStyle) tmp += (i+1.0) / cnt;
          }
          double dx = (x - tmp) * xfact;
          double dy = (y - gr.getY(j)) * yfact;
          double distance2 = dx * dx + dy * dy;
          if (distance2 < min)
          {
            min = distance2;
            selGr = gr;
            selIndx = j;
          }
        }
      }
      jgraph.selectedGraph = selGr;
      jgraph.selectedDataPointIndex = selIndx;

      if (selGr != null)
      {
        DataPoint dp = selGr.get(selIndx);
        p2D = new Point2D.Double(dp.getX(), dp.getY());
      }
    }
    return p2D;
  }

 /*
  * getValueAt returns the real point in user's coordinates
  */
  String[] getValueAt(Point p, boolean closer)
  { // In Graph coordinate system
    // Returns four strings: [0] and [1] are the pointer's data X and Y, or the nearest point's
    // values when closer is true; [2] and [3] are the pointer minus the selected point. All stay
    // empty when there are no graphs.
    String[] vals  = { "", "", "", ""};
    if (jgraph.graphList.getGraphCount() != 0) 
    {
      // Same inverse mapping as pixelToRealPoint: Y is measured down from the top edge, hence
      // graphYMax.
      double x = getGraphXMin() + (p.x - graphRectangle.x) / xScaleFactor; // Point clicked
      double y = getGraphYMax() - (p.y - graphRectangle.y) / yScaleFactor;
      double xValue = x;  // x, y are in Graph coordinate system
      double yValue = y;
      double tmp4 = 0.0;
      double tmp5 = 0.0;

      //  Moves selection to closest data point
      if (closer)
      {
        // Same nearest-point search as selectPoint, but graphs that are not visible are skipped.
        double min = Double.MAX_VALUE;

        List<Graph> lst = jgraph.graphList.getList();
        double xfact = xScaleFactor;
        double yfact = yScaleFactor;
        boolean effXY = jgraph.effectiveXYGraph;
        boolean barStyle = (jgraph.graphStyle == GraphStyle.BAR ? true : false);
        Graph selGr = null;
        int selIndx = 0;
        
        int cnt = jgraph.graphList.getGraphCount();
        for (int i = 0; i < cnt; i++)
        {
          Graph gr = lst.get(i);
          if (!gr.isVisible())
            continue;
          int sz = gr.getSize();
          for (int j = 0; j < sz; j++)
          {
            double tmp;
            if (effXY) tmp = gr.getX(j);
            else
            {
              tmp = j;
              if (barStyle) tmp += (i+1.0) / cnt;
            }
            double dx = (xValue - tmp) * xfact;
            double dy = (yValue - gr.getY(j)) * yfact;
            double distance = dx * dx + dy * dy; // Squared distance in pixels
            if (distance < min)
            {
              min = distance;
              selGr = gr;
              selIndx = j;
            }
          }
        }
        jgraph.selectedGraph = selGr;
        jgraph.selectedDataPointIndex = selIndx;
        
        if (selGr != null)
        {
          DataPoint dp = selGr.get(selIndx); 
          xValue = dp.getX(); // Returned values for x and y are those of the selected point
          yValue = dp.getY();
        }
      }

      // The differences use the pointer position x and y, not the snapped values, so in closer
      // mode they give how far the pointer is from the chosen point.
      if (jgraph.selectedGraph != null)
      {
        DataPoint dp = jgraph.selectedGraph.get(jgraph.selectedDataPointIndex);
        tmp4 = x - dp.getX();
        tmp5 = y - dp.getY();
      }
      
      // When snapping without rounding, the raw value is shown as a float string; otherwise
      // Autogrid formats it with 2 decimals.
      if (autoGridX != null)
      {
        vals[0] = closer && !jgraph.isXValueRound() ? (""+(float)xValue) : 
                                         autoGridX.format(xValue, 2); // Always 2 decimal places
        if (jgraph.selectedGraph != null)
          vals[2] = jgraph.isXValueRound() ? autoGridX.format(tmp4, 2) : (""+(float)tmp4);
      }

      if (autoGridY != null)
      {
        vals[1] = closer && !jgraph.isYValueRound() ? (""+(float)yValue) : 
                                         autoGridY.format(yValue, 2); // Always 2 decimal places
        if (jgraph.selectedGraph != null)
          vals[3] = jgraph.isYValueRound() ? autoGridY.format(tmp5, 2) : (""+(float)tmp5);  
          // Always 2 decimal places
      }
    }
    return vals;
  }

  /**
   * Formats the stored selection with 2 decimals into [0] and [1]; the point argument does not
   * affect the result, and [2] and [3] stay empty.
   */
  String[] getSelectedValue(Point p)
  {
    String s[] = {"", "", "", ""};  
    Graph gr = jgraph.selectedGraph;

    if (gr != null)
    {
      DataPoint dp = gr.get(jgraph.selectedDataPointIndex);
      double x = dp.getX();
      double y = dp.getY();
      if (autoGridX != null)
        s[0] = autoGridX.format(x, 2);
      if (autoGridY != null)
        s[1] = autoGridY.format(y, 2);
    }
    return s;
  }


  /**
   * Uses 2 decimals when the axis auto- or adjust-scales and 0 otherwise; X stays empty before an
   * X Autogrid exists.
   */
  String[] format(DataPoint dp)
  {
    String s[] = { "", "" };

    if (autoGridX != null)
      s[0] = autoGridX.format(dp.getX(), jgraph.xAdjustScale | jgraph.xAutoScale ? 2 : 0);
    s[1] = autoGridY.format(dp.getY(), jgraph.yAdjustScale | jgraph.yAutoScale ? 2 : 0);
    return s;
  }



 
  /**
   *@param gr The Graph to be plotted
   *@param area whether the polygon is closed down to the axis for area filling
   *@param all whether all points are converted rather than only the visible ones
   *
   * @return The 2D array of coordinates (x and y values) of points making the line.
   * Graph coordinates (scale) are taken in consideration.
   */
  int[][] computeCoordinatesInPixel(Graph gr, boolean area, boolean all)
  {
    final boolean experimental = false;
    
    int pix[][];
    
    int sz = gr.getSize();

    // An empty graph gives two rows of length 0, so pix[0] and pix[1] exist for callers.
    if (sz == 0)
    {
      int[] dims = {2,0};
      pix = (int[][]) Array.newInstance(int.class, dims);  
    }
    
    else if (!experimental || !jgraph.effectiveXYGraph)
    {
      pix = computeCoordinatesInPixel(gr, area);
    }
    else
    {
      Dimension d = jgraph.getSize_();
      GraphRect viewRect = jgraph.getEffectiveAxis();
      // Cached pixels are reused while the visible axis rectangle, the component size and a cached
      // array all match.
      if (viewRect.equals(gr.getViewRectangle()) && (gr.getViewInPixels() != null)
        && d.equals(gr.getGraphDimension()))
      {
        pix = gr.getViewInPixels();
      }
      
      else
      {
        gr.setGraphDimension(d);
        gr.setViewRectangle(viewRect);
        
        // Works only on the data points the graph returns for the visible rectangle and the
        // graph's style.
        List<DataPoint> list = gr.getInterceptDataPoints(viewRect, jgraph.getStyle(gr));
        
        gr.setPxOffset(0);
        
        Integer2DList iList = new Integer2DList(2048);
        
        int skip = 0;
        
        int index = 0;
        int xMin = 0;
        int xMax = 0;
        int xH = 0;
        int yH = 0;
        int yMin = 0;
        int yMax = 0;
        int xV = 0;
        int yV = 0;
        
        int size_ = list.size();
        
        double gxmax = getGraphXMax();
        double gymax = getGraphYMax();
        
        double gxmin = getGraphXMin();
        double gymin = getGraphYMin();
        
        // Linear map pixelX = ax * x + bx, equal to defaultAxisXOrigin + ax * (x - gxmin); e.g.
        // 400 pixels over 0..100 with origin 10 give ax 4, bx 10, and x = 25 lands on 110. Y uses
        // by - ay * y because rows grow downward.
        double ax = graphRectangle.width / (gxmax - gxmin);
        double ay = graphRectangle.height / (gymax - gymin);
      
        double bx = defaultAxisXOrigin - ax * gxmin;
        double by = defaultAxisYOrigin + ay * gymin;

        if (size_ > 0)
        {
          // x0, y0: point two steps back; x1, y1: previous point; x2, y2: current point
          DataPoint dp = list.get(index++);
        
          int x0 = (int) Math.rint(dp.getX() * ax + bx);
          int y0 = (int) Math.rint(by - dp.getY() * ay);

          if (size_ > 1)
          {
            dp = list.get(index++);

            int x1 = (int) Math.rint(dp.getX() * ax + bx);
            int y1 = (int) Math.rint(by - dp.getY() * ay);
          
            boolean hor = false;
            boolean ver = false;
          
            while (index < size_)
            {
              dp = list.get(index++);

              int x2 = (int) Math.rint(dp.getX() * ax + bx);
              int y2 = (int) Math.rint(by - dp.getY() * ay);

              // Consecutive points on the same pixel are dropped; x0,y0 is the point being
              // decided, x1,y1 and x2,y2 the next two.
              if (x0 == x1 && y0 == y1) 
              {
                skip++;
              }

              else if (x0 == x1 && x1 == x2 && index < (size_ - 1) && !hor)
              { // Vertical run: only its extent is kept
                if (!ver) 
                { 
                  yMin = y0; 
                  yMax = y0;  
                  yV = y0;
                  xV = x0;
                  ver = true; 
                }
                else
                {
                  skip++;
                }

                if (y1 > yMax) yMax = y1;
                if (y2 > yMax) yMax = y2;

                if (y1 < yMin) yMin = y1;
                if (y2 < yMin) yMin = y2;
              }
          
              else
              {
                // Ending a vertical run emits its start, its max and min rows when they differ
                // from both start and end, then the point that closed it.
                if (ver)     // now pass over the old segment
                {
                  ver = false;

                  iList.add(xV, yV);

                  if ((y0 != yMax) && (yV != yMax))
                  {
                    iList.add(xV, yMax);
                  }
                  if ((y0 != yMin) && (yV != yMin))
                  {
                    iList.add(xV, yMin);
                  }
                
                  iList.add(x0, y0);
                }
                else if ((y0 == y1) && (y1 == y2) && (index < (size_ - 1)) && !ver)
                { // Horizontal run: only its extent is kept
                  if (!hor)
                  {
                    xMin = x0;
                    xMax = x0;
                    xH = x0;
                    yH = y0; 
                    hor = true;
                  }
                  else
                  {
                    skip++;
                  }
                  
                  if (x1 > xMax) xMax = x1;
                  if (x2 > xMax) xMax = x2;

                  if (x1 < xMin) xMin = x1;
                  if (x2 < xMin) xMin = x2;
                }
                else if (hor)
                {
                  hor = false;
                  iList.add(xH, yH);
                  
                  if ((x0 != xMax) && (xH != xMax))
                  {
                    iList.add(xMax, yH);
                  }
                  if ((x0 != xMin) && (xH != xMin))
                  {
                    iList.add(xMin, yH);
                  }
                
                  iList.add(x0, y0);
                }
                else
                {
                  iList.add(x0, y0);           
                }
              }
              // Shifts the three-point window one step along the list.
              x0 = x1;
              y0 = y1;
              x1 = x2;
              y1 = y2;
            }

            // Flushes the two points still held in the window after the loop.
            iList.add(x0, y0);
            x0 = x1;
            y0 = y1;
          }
          
          iList.add(x0, y0);    // last point to be added
        }

        // Graph.y0 is the pixel row of data value 0: e.g. origin 300, yScaleFactor 2 and ymin -10
        // give 280, the same as 300 - 2 * (0 - (-10)).
        Graph.x0 = (int) Math.rint(defaultAxisXOrigin + xScaleFactor*getGraphXMin());
        Graph.y0 = (int) Math.rint(defaultAxisYOrigin + yScaleFactor*getGraphYMin());
        
        // Closes the outline for filling by adding points on the zero row below the last and the
        // first point.
        if (area)
        {
          int size = iList.size();

          if (size > 0)
          {
            Point p1 = iList.get(0);
            Point p2 = iList.get(size-1);
            int y = Graph.y0;
            p2.y = y;
            p1.y = y;
            iList.add(p2);
            iList.add(p1);
          }
        }
        
        pix = iList.getAsArray();

        // Cached copy is re-used as long as the graph dimension and visible 
        // rectangle are unchanged, check at the beginning of this method.

        gr.setViewInPixels(pix);
        
        pix = gr.getViewInPixels();
      }
    }
    
    return pix;      // array of integers
  }

  /**
   *@param gr The Graph to be plotted
   *@param area whether the polygon is closed down to the axis for area filling
   *@param all whether all points are converted rather than only the visible ones
   *
   * @return The 2D array of coordinates (x and y values) of points making the line.
   * Graph coordinates (scale) are taken in consideration.
   */
  int[][] computeCoordinatesInPixel_trop_long(Graph gr, boolean area, boolean all)
  {
    int pix[][];
    
    // Only XY charts with all false stream the visible points; other cases use the full
    // conversion.
    if (!all && jgraph.effectiveXYGraph)
    {
      GraphRect viewRect = jgraph.getEffectiveAxis();
      
      System.nanoTime();

      int sz = gr.getSize();
      
      if (sz == 0)
      {
        int[] dims = {2,0};
        pix = (int[][]) Array.newInstance(int.class, dims);  
      }
      
      else
      {
        gr.setPxOffset(0);
        Iterator<DataPoint> it = gr.getInterceptDataPointsIterator(viewRect);
      
        Integer2DList iList = new Integer2DList(2048);
        
        int skip = 0;
        
        if (it.hasNext())
        {
          int xNew = 0;
          int yNew = 0;
          DataPoint dp = it.next();
          int previousPixelX = (int) Math.rint(defaultAxisXOrigin + xScaleFactor * (dp.getX() - getGraphXMin()));
          int previousPixelY = (int) Math.rint(defaultAxisYOrigin - yScaleFactor * (dp.getY() - getGraphYMin()));
          while (it.hasNext())
          {   
            dp = it.next();
            
            xNew = (int) Math.rint(defaultAxisXOrigin + xScaleFactor * (dp.getX() - getGraphXMin()));
            yNew = (int) Math.rint(defaultAxisYOrigin - yScaleFactor * (dp.getY() - getGraphYMin()));

            // Each pixel is emitted only when the next point moves to a different pixel, so runs
            // of identical pixels become one point.
            if (xNew == previousPixelX && yNew == previousPixelY) 
            {
              skip++;
            }
            else
            {
              iList.add(previousPixelX, previousPixelY);
            }
            previousPixelX = xNew;
            previousPixelY = yNew;
          }
          iList.add(previousPixelX, previousPixelY);  // last point to be added  
        }
        // Same baseline and area closing as in computeCoordinatesInPixel above.
        Graph.x0 = (int) Math.rint(defaultAxisXOrigin + xScaleFactor*getGraphXMin());
        Graph.y0 = (int) Math.rint(defaultAxisYOrigin + yScaleFactor*getGraphYMin());
        
        if (area)
        {
          int size = iList.size();

          if (size > 0)
          {
            Point p1 = iList.get(0);
            Point p2 = iList.get(size-1);
            int y = Graph.y0;
            p2.y = y;
            p1.y = y;
            iList.add(p2);
            iList.add(p1);
          }
        }

        pix = iList.getAsArray();
      }
    }
    else
    {
      pix = computeCoordinatesInPixel(gr, area);
    }
    
    return pix;     // points stepwise
  }
 
  /**
   * Converts every point of the graph, allocating 2 more columns when area is true for the closing
   * baseline points.
   */
  private int[][] computeCoordinatesInPixel(Graph gr, boolean area)
  {
    int sz = gr.getSize();
    int areaPoints = 0;
    if (area && sz > 0) areaPoints = 2;
    
    int[] dims = {2,sz+areaPoints};
    int[][] pix = (int[][]) Array.newInstance(int.class, dims);	         

    if (sz != 0)
    {

      double delta = (double) graphRectangle.width / ngridX; // Delta in pixel
      // Bars start 10% of a slot plus one pixel into it and each series moves one bar width
      // further, e.g. delta 80 and pxWidth 32 give offsets 9 and 41 for the first two series.
      if (jgraph.graphStyle == GraphStyle.BAR)
      {
        int dt = (int) (0.1 * delta) + 1; // Space before the first bar
        int i0 = jgraph.graphList.getList().indexOf(gr); // For multiseries
        gr.setPxOffset(i0 * Graph.pxWidth + dt); // In pixels
      } else
        gr.setPxOffset(0);

      // Float-backed graphs are read from their raw X and Y arrays, avoiding a DataPoint per
      // point; the mapping is the same as in the other branch.
      if (gr instanceof Graph.FloatsDataPoint)
      { 
        float[] px = gr.getPx();
        float[] py = gr.getPy();
        for (int i = 0; i < sz; i++)
        {
          // Category charts place point i at i slots from the left edge plus the bar offset; XY
          // charts map the X value through the scale.
          if (!jgraph.effectiveXYGraph)
            pix[0][i] = 
              (int) Math.rint(defaultAxisXOrigin + (i * delta) + gr.getPxOffset()); 
          else
          {
            pix[0][i] = (int) Math.rint(defaultAxisXOrigin + xScaleFactor * 
                                        (px[i] - getGraphXMin()));
          }
          pix[1][i] = (int) Math.rint(defaultAxisYOrigin - yScaleFactor *
                                     (py[i] - getGraphYMin()));
        }
        
        Graph.x0 = (int) Math.rint(defaultAxisXOrigin + xScaleFactor*getGraphXMin());
        Graph.y0 = (int) Math.rint(defaultAxisYOrigin + yScaleFactor*getGraphYMin());
        
        // Adds the baseline points under the last and first point, e.g. pixels (10,50), (90,30)
        // gain (90,y0) and (10,y0).
        if (area)
        {
          pix[0][sz] = pix[0][sz - 1];
          pix[0][sz + 1] = pix[0][0];
          pix[1][sz] = pix[1][sz + 1] = Graph.y0;
        }
      } 
      
      
      else
      { 
        for (int i = 0; i < sz; i++)
        {
         
          DataPoint dp = gr.get(i);

          if (!jgraph.effectiveXYGraph)
            pix[0][i] = 
              (int) Math.rint(defaultAxisXOrigin + (i * delta) + gr.getPxOffset()); 
          else
          {
            pix[0][i] = (int) Math.rint(defaultAxisXOrigin + xScaleFactor * 
                                        (dp.getX() - getGraphXMin()));
          }
          pix[1][i] = (int) Math.rint(defaultAxisYOrigin - yScaleFactor *
                                     (dp.getY() - getGraphYMin()));
        }

        Graph.x0 = (int) Math.rint(defaultAxisXOrigin + xScaleFactor*getGraphXMin());
        Graph.y0 = (int) Math.rint(defaultAxisYOrigin + yScaleFactor*getGraphYMin());
        
        if (area)
        {
          pix[0][sz] = pix[0][sz - 1];
          pix[0][sz + 1] = pix[0][0];
          pix[1][sz] = pix[1][sz + 1] = Graph.y0;
        }
      } 
    }
    return pix;
  }

  /**
   * Returns the offset of data value 0 from the plot edges: X as a positive column offset, Y
   * negated because it goes upward; e.g. xmin -20 and xScaleFactor 4 give 80. A zero outside the
   * plot gives 0 for that axis.
   */
  int[] getAxisOriginInPixel()
  {
    int axis[] = {0, 0};
    int tmp = -(int) Math.rint(xScaleFactor * graphXMin);
    if (tmp > 0 && tmp < graphRectangle.width)
      axis[0] = tmp;
    tmp = - (int) Math.rint(yScaleFactor * graphYMin);
    if (tmp > 0 && tmp < graphRectangle.height)
      axis[1] = - tmp;
    return axis;
  }
  
  /**
   * Inverse of the pixel mapping; e.g. plot top at 20, height 200 and range 0..100 give
   * yScaleFactor 2, so pixel row 70 maps to 100 - 25 = 75.
   */
  Point2D pixelToRealPoint(Point2D point)
  {
    return new Point2D.Double(getGraphXMin() + (point.getX() - graphRectangle.x) / xScaleFactor,
                               getGraphYMax() - (point.getY() - graphRectangle.y) / yScaleFactor);
  }
  
  /**
   * The resulting X and Y are the smallest data X and largest data Y of the dragged box, since the
   * top pixel row is the highest value; width and height are positive data spans.
   */
  Rectangle2D pixelToRealRect(Point start, Point end){

    return new Rectangle2D.Double(
                               getGraphXMin() + (Math.min(start.x,end.x) - graphRectangle.x) / xScaleFactor,
                               getGraphYMax() - (Math.min(start.y,end.y) - graphRectangle.y) / yScaleFactor,
                               (Math.abs(start.x - end.x)) / xScaleFactor,
                               (Math.abs(start.y - end.y)) / yScaleFactor
                               );
  }
  
  /**
   * Treats the rectangle's Y as its top (largest) data value, mirroring pixelToRealRect; each
   * component is rounded to whole pixels.
   */
  Rectangle2D realToPixelRect(Rectangle2D r)
  {
      
    return new Rectangle2D.Double((int) Math.rint((r.getX() - getGraphXMin()) * xScaleFactor) + graphRectangle.x,
                               -(int) Math.rint((r.getY() - graphYMax) * yScaleFactor) + graphRectangle.y,
                               (int) Math.rint((r.getWidth()) * xScaleFactor),
                               (int) Math.rint((r.getHeight()) * yScaleFactor));
  }
  
  /**
   * Same mapping as realToPixelRect applied to a single point, rounded to whole pixels.
   */
  Point realToPixelRect(Point2D p)
  {
      
    return new Point((int) Math.rint((p.getX() - getGraphXMin()) * xScaleFactor) + graphRectangle.x,
                               -(int) Math.rint((p.getY() - graphYMax) * yScaleFactor) + graphRectangle.y);
  }


  /**
   *@return the Graph X-axis minimum value
   */
  double getGraphXMin()
  {
    return graphXMin;
  }

  /**
   *@return the Graph X-axis maximum value
   */
  double getGraphXMax()
  {
    return graphXMax;
  }
   /**
    *@return the Graph Y-axis minimum value
    */
  double getGraphYMin()
  {
    return graphYMin;
  }
    
  /**
   *@return the Graph Y-axis maximum value
   */
  private double getGraphYMax()
  {
    return graphYMax;
  }
    

  /**
   * 
   * @return The maximum possible zoom factor in X
   */
  public double getXMaxZoomFactor()
  {
    return xMaxZoomFactor;
  }

  /**
   * 
   * @return The maximum possible zoom factor in Y
   */
  public double getYMaxZoomFactor()
  {
    return yMaxZoomFactor;
  }
}
