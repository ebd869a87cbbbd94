/*
 * Runs an Android chart view: it keeps graphs in a main list and a derived running-sum list, and
 * draws axes, grids, legends, pie charts, cumulative charts, dots, cursor markers and data labels
 * through the AndroidScreen it creates. Graphs enter through the addGraph overloads, which check
 * and trim arrays before a ten-argument addGraph finds or creates the graph by name
 * (newGraphStep1) and registers it (newGraphStep2). graphList is the active list: setStyle
 * switches it between mainGraphList and cumulGraphList, and any change to the graphs or XY mode
 * drops the cumulative list so drawCumulGraph rebuilds it. Most setters set propertyChanged and
 * call repaint, which posts invalidate() to the UI thread.
 */
package com.ixsavio.lib.jgraph;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.ixsavio.chronocomp.common.lib.log.LogMessage;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class AndroidJGraph extends AbstractAndroidJGraph {
	
	/**
	 * Background colour that setValuesColor applies to all three value text fields.
	 */
	Color valuesColor;
	/**
	 * When true, string cells from a TableModel are parsed with the default-locale NumberFormat
	 * instead of Double.valueOf, so a decimal comma can be read.
	 */
	boolean localized;
	/**
	 * Running-sum copies of the main graphs; null means drawCumulGraph must rebuild them before
	 * drawing.
	 */
	GraphList cumulGraphList;
	DataPoint selectedDataPoint;
	int selectedDataPointIndex;
	/**
	 * Graph whose cursor cross drawSelectedAndMarkPoints draws at selectedPoint; null hides the
	 * cross.
	 */
	Graph selectedGraph;
	Point selectedPoint = new Point();
	/**
	 * Size of the cursor cross: 20 by 20 gives arms of 10 pixels on each side of the point.
	 */
	private Dimension selectedPointDimension = new Dimension(20, 20);
	/**
	 * Size of the mark diamond: 10 by 10 gives corners 5 pixels from the centre.
	 */
	private Dimension selectedMarkPointDimension = new Dimension(10, 10);
	/**
	 * Posted to the UI thread so that invalidate() always runs there, even when repaint is called
	 * from another thread.
	 */
	Runnable uiThread = new Runnable() {
		public void run() {
			invalidate();
		}
	};

	/**
	 * Both methods cast the view's context to Activity, so this view must be built with an
	 * Activity context or the cast fails on the first repaint.
	 */
	public void invalidate_() { ((Activity)ctx).runOnUiThread(uiThread); }
	public void repaint() { ((Activity)ctx).runOnUiThread(uiThread); }
	
	/**
	 * These static accessors read drag state that is shared by every instance, so a drag on one
	 * chart can be seen from another.
	 */
	public static AndroidJGraph getDraggedJGraphGlobal() { return draggedJGraphGlobal; }
	public static boolean isDragSelectionGlobal() { return dragSelectionGlobal; }
	public static void setDragSelectionGlobal(boolean aDragSelectionGlobal) { dragSelectionGlobal = aDragSelectionGlobal; }
	public static Rectangle2D getDragSelectionRect2DGlobal() { return dragSelectionRect2DGlobal; }

	@Override
	public GraphRect getZoomOutLimit() {
		// A zero-height Y range is widened by one unit so the returned rectangle never collapses,
		// e.g. minY 5 and maxY 5 become 5 to 6.
		double max = zoomOutMaxY;
		if( max == zoomOutMinY ) max++;
		return new GraphRect(zoomOutMinX, zoomOutMinY, zoomOutMaxX, max);
	}
	/** may be called after adding graphs to set actual zoom-out limit */
	public void setZoomOutLimit() {
		// An infinite axis bound means automatic scaling, so the limit for that side is taken from
		// the bound the screen actually used. Any finite bound is kept as set. With no graphs the
		// old limits stay, but the limit is still marked as set.
		if (getGraphCount() != 0) {
			zoomOutMaxX = xAxisMax == Double.POSITIVE_INFINITY ? screen.getEffectiveXAxisMax() : xAxisMax;
			zoomOutMinX = xAxisMin == Double.NEGATIVE_INFINITY ? screen.getEffectiveXAxisMin() : xAxisMin;
			zoomOutMaxY = yAxisMax == Double.POSITIVE_INFINITY ? screen.getEffectiveYAxisMax() : yAxisMax;
			zoomOutMinY = yAxisMin == Double.NEGATIVE_INFINITY ? screen.getEffectiveYAxisMin() : yAxisMin;
		}
		scaleOneIsSet = true;
		updateScrolls = true;
	}
	/** @param r - zoom out rect */
	public void setZoomOutLimit(GraphRect r) {
		// Copies the rectangle's bounds as they are, with no check that min is below max.
		zoomOutMinX = r.getMinX();
		zoomOutMaxX = r.getMaxX();
		zoomOutMinY = r.getMinY();
		zoomOutMaxY = r.getMaxY();
		scaleOneIsSet = true;
		updateScrolls = true;
	}
	public void resetZoomOutLimit() {
		// Infinite limits mean no zoom-out limit. Clearing scaleOneIsSet turns zoomToScaleOne into
		// a no-op until a limit is set again.
		zoomOutMaxX = Double.POSITIVE_INFINITY;
		zoomOutMinX = Double.NEGATIVE_INFINITY;
		zoomOutMaxY = Double.POSITIVE_INFINITY;
		zoomOutMinY = Double.NEGATIVE_INFINITY;
		scaleOneIsSet = false;
		updateScrolls = true;
	}
	final String version = "JGraph V4.0";
	public String getVersion() { return version; }
	
	void showPoint(Point p) {
		// Writes the values under a touch point into txt2 (x and y) and txt3 (deltas). It does
		// nothing for pie charts, an empty chart or a point outside the plot area.
		if( !showValues || graphStyle == GraphStyle.PIE || graphList.getList().isEmpty() || !screen.isInsideGraphRectangle(p) ) {
			return;
		}
		// getValueAt returns x, y, dx and dy strings in slots 0 to 3. The x strings are left blank
		// unless the chart is effectively XY.
		String[] vals = screen.getValueAt(p,true);
		if( vals[0].length()==0 && vals[1].length()==0 ) {
			return;
		}
		xCursorSelectedValue = effectiveXYGraph ? vals[0] : "";
		yCursorSelectedValue = vals[1];
		dxCursorValue = effectiveXYGraph ? vals[2] : "";
		dyCursorValue = vals[3];
		setTxt2Text(xCursorSelectedValue + "   " + yCursorSelectedValue);
		setTxt2Visible(true);
		setTxt3Text(dxCursorValue + "   " + dyCursorValue);
		setTxt3Visible(true);
		repaint();
	}

	void updatePoint(Point p) {
		// Same as showPoint, but it reads the screen's current selection instead of a touch
		// position, skips the plot-area check, shows txt3 only when a delta exists and does not
		// repaint.
		if( !showValues || graphStyle == GraphStyle.PIE || graphList.getList().isEmpty() ) {
			return;
		}
		String[] vals = screen.getSelectedValue(p);
		if( vals[0].length()==0 && vals[1].length()==0 ) {
			return;
		}
		xCursorSelectedValue = effectiveXYGraph ? vals[0] : "";
		yCursorSelectedValue = vals[1];
		dxCursorValue = effectiveXYGraph ? vals[2] : "";
		dyCursorValue = vals[3];
		setTxt2Text(xCursorSelectedValue + "   " + yCursorSelectedValue);
		setTxt2Visible(true);
		if( vals[2].length()==0 && vals[3].length()==0 ) {
			return;
		}
		setTxt3Text(dxCursorValue + "   " + dyCursorValue);
		setTxt3Visible(true);
	}

	void hidePoint() {
		// Clearing selectedGraph stops drawSelectedAndMarkPoints from drawing the cursor cross on
		// the next paint.
		selectedGraph = null;
		setTxt2Visible(false);
		setTxt3Visible(false);
		repaint();
	}

	void showValue(Point p) {
		// Shows the value under the finger in txt1 and the deltas in txt3. txt2, which showPoint
		// fills, is left alone.
		if( !showValues || graphStyle == GraphStyle.PIE || graphList.getList().isEmpty() ) { return; }
		// All four cursor strings are reset first. On a non-XY chart the x ones therefore stay
		// null and the text shows the y value alone after leading spaces.
		yCursorValue = null;
		xCursorValue = null;
		dyCursorValue = null;
		dxCursorValue = null;
		// Outside the plot area the live value and delta fields are hidden rather than left
		// holding stale text.
		if( !screen.isInsideGraphRectangle(p) || graphList.list.isEmpty() ) {
			setTxt1Visible(false);
			setTxt3Visible(false);
			return;
		}
		String[] vals = screen.getValueAt(p,false);
		if( vals[0].length()==0 && vals[1].length()==0 ) {
			return;
		}
		yCursorValue = vals[1];
		dyCursorValue = vals[3];
		if( effectiveXYGraph ) {
			xCursorValue = vals[0];
			dxCursorValue = vals[2];
		}
		if(xCursorValue == null) {
			setTxt1Text("   " + yCursorValue);
		} else {
			setTxt1Text(xCursorValue + "   " + yCursorValue);
		}
		setTxt1Visible(true);
		if( vals[2].length()==0 && vals[3].length()==0 ) {
			return;
		}
		if(dxCursorValue == null) {
			setTxt3Text("   " + dyCursorValue);
		} else {
			setTxt3Text(dxCursorValue + "   " + dyCursorValue);
		}
		setTxt3Visible(true);
	}
	int [][] getPointsInpixel(Graph graph) {
		return screen.computeCoordinatesInPixel(graph, false, true);
	}
	
	public int [][] getViewPointsInPixel(Graph graph) {
		return getViewPointsInPixel(graph, false);
	}
	private int [][] getViewPointsInPixel(Graph graph, boolean area) {
		return screen.computeCoordinatesInPixel(graph, area, false);
	}
	
	/**
	 * Reads a table whose column 0 holds the X values and whose other columns each hold one Y
	 * series. When add is true, each Y column becomes a new graph named after its column with a
	 * random colour. When add is false, each Y column refills the graph already bound to that
	 * model and column, and columns with no bound graph are skipped.
	 */
	private void buildGraphsFromModel(TableModel mod, boolean add) {
		int col = mod.getColumnCount();
		int row = mod.getRowCount();

		if( row == 0 || col == 0  ) return;
		double x = 0.0;
		double[] py;
		double[] px = new double[row];
		// Per-column count of accepted cells. Values are packed to the front of px and py, so
		// skipped cells leave no gaps.
		int[] nbpts = new int[col];

		for (int i = 0; i < col; i++) {
			py = new double[row];
			for (int j = 0; j < row; j++) {
				Object obj = mod.getValueAt(j, i);
				// Null cells are skipped. An empty string is mapped to the Double.MAX_VALUE
				// sentinel so the check below also skips it, which means a real MAX_VALUE cell is
				// dropped too.
				if (obj == null) continue;
				try {
					if (obj instanceof String ) {
						if( ((String)obj).length() == 0 ) {
							x = Double.MAX_VALUE;
						} else if( !localized ) {
							x = Double.valueOf((String)obj);
						} else {
							DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance();
							x = decimalFormat.parse((String) obj).doubleValue();
						}
					} else if (obj instanceof Double) {
						x = (Double) obj;
					} else if (obj instanceof Integer) {
						x = ((Integer) obj).intValue();
					} else if (obj instanceof Long) {
						x = ((Long) obj).longValue();
					}
				} catch (Exception e) {
					LogMessage.debug("Warning: non numeric value: "
							+ obj);
					x = 0.0;
				}
				if( x == Double.MAX_VALUE ) continue;

				if (i == 0)
					px[nbpts[0]++] = x;
				else
					py[nbpts[i]++] = x;
			}
			if (i > 0) {
				// The series length is the larger of the X count and this column's count, e.g. 10
				// X values and 8 Y values give 10.
				int size = Math.max(nbpts[0], nbpts[i]);
				if (add) {
					String name = mod.getColumnName(i);
					Color color = getNextColor();
					addGraph(name,0, 0.0, px, 0.0, py, size, color, mod, i);
				} else {
					Graph gr = mainGraphList.getGraphFromTable(mod, i);
					if( gr != null ) {
						gr.clear();
						gr.addDataPoints(0, 0.0, px, 0.0, py, size);
					}
				}
			}
		}
	}

	public void setPointSize(int pointSize) {
		this.pointSize = pointSize;
		propertyChanged = true;
		repaint();
	}
	public int getPointSize() { return pointSize; }
	

	int xNumTicks;
	int yNumTicks;

	public void setXNumTicks(int XNumTicks) {
		// Values of one or less are ignored, so the axis always keeps at least two ticks.
		if (XNumTicks > 1) {
			xNumTicks = XNumTicks;
			propertyChanged = true;
			repaint();
		}
	}

	public int getXNumTicks() {
		return xNumTicks;
	}

	public void setYNumTicks(int ticks) {
		if (ticks > 1) {
			yNumTicks = ticks;
			propertyChanged = true;
			repaint();
		}
	}

	public int getYNumTicks() {
		return yNumTicks;
	}

	boolean showGrid;

	public boolean isShowGrid() {
		return showGrid;
	}

	public void setShowGrid(boolean show) {
		showGrid = show;
		propertyChanged = true;
		repaint();
	}

	boolean showBorder;

	public boolean isShowBorder() {
		return showBorder;
	}

	public void setShowBorder(boolean show) {
		showBorder = show;
		propertyChanged = true;
		repaint();
	}

	public boolean isShowValues() {
		return showValues;
	}

	public void setShowValues(boolean show) {
		showValues = show;
		propertyChanged = true;
		repaint();
	}

	boolean showLegend;

	public boolean isShowLegend() {
		return showLegend;
	}

	public void setShowLegend(boolean b) {
		showLegend = b;
		propertyChanged = true;
		repaint();
	}

	public GraphStyle getStyle(Graph gr) {
		// A graph with style INHERIT is drawn in the chart-wide style.
		GraphStyle gs = gr.getGraphStyle();
		if (gs == GraphStyle.INHERIT)
			gs = graphStyle;
		return gs;
	}

	public GraphStyle getStyle() {
		return graphStyle;
	}

	public void setStyle(GraphStyle style) {
		// A null style is ignored.
		if (style == null)
			return;
		graphStyle = style;
		// Re-applying the requested XY flag is needed because the new style may not support XY
		// plotting.
		setXYGraph(xyGraph); // verif capacité XY
		selectedGraph = null; // diminue risque bug
		// Both the line above and this call discard the cumulative list, so for CUMUL_AREA
		// graphList is null here until drawCumulGraph rebuilds it and assigns it to graphList.
		updateCumulGraphList();
		if (style == GraphStyle.CUMUL_AREA)
			graphList = cumulGraphList;
		else
			graphList = mainGraphList;
		propertyChanged = true;
		repaint();
	}

	private void updateCumulGraphList() {
		// Empties and forgets the running-sum list so the next drawCumulGraph call rebuilds it
		// from the current main graphs.
		if (cumulGraphList != null) {
			cumulGraphList.removeAll();
			cumulGraphList = null;
		}
	}

	public String getTitle() { return title; }
	boolean xyGraph;
	
	public void setXYGraph(boolean xyGraph) {
		// The requested flag is kept so it can be re-applied when the style changes. The effective
		// flag is true only for a style that supports XY plotting.
		this.xyGraph = xyGraph;
		effectiveXYGraph = !graphStyle.isXYCapable() ? false : xyGraph;
		updateCumulGraphList();
		propertyChanged = true;
		repaint();
	}

	/**
	 * Returns the effective flag, which can be false even after setXYGraph(true).
	 */
	public boolean isXYGraph() { return effectiveXYGraph; }

	// ============================
	// AutoScale, AdjustSCale
	// ============================

	public void setXAutoScale(boolean XAutoScale) {
		xAutoScale = XAutoScale;
		propertyChanged = true;
		repaint();
	}

	public boolean isXAutoScale() { return xAutoScale; }

	public void setYAutoScale(boolean YAutoScale) {
		yAutoScale = YAutoScale;
		propertyChanged = true;
		repaint();
	}

	public boolean isYAutoScale() { return yAutoScale; }
	
	boolean xAdjustScale;

	public void setXAdjustScale(boolean XAdjustScale) {
		xAdjustScale = XAdjustScale;
		propertyChanged = true;
		repaint();
	}

	public boolean isXAdjustScale() { return xAdjustScale; }

	boolean yAdjustScale;

	public void setYAdjustScale(boolean YAdjustScale) {
		yAdjustScale = YAdjustScale;
		propertyChanged = true;
		repaint();
	}

	public boolean isYAdjustScale() { return yAdjustScale; }

	public void setXAxisMin(double min) {
		// An infinite bound lets the screen choose it automatically. updateScrolls asks for the
		// scroll state to be recomputed for the new range.
		this.xAxisMin = min;
		propertyChanged = true;
		updateScrolls = true;
		repaint();
	}

	public double getXAxisMin() { return xAxisMin; }

	public void setXAxisMax(double max) {
		this.xAxisMax = max;
		propertyChanged = true;
		updateScrolls = true;
		repaint();
	}
	public void setXAxisMinMax(double min, double max) {
		this.xAxisMin = min;
		this.xAxisMax = max;
		propertyChanged = true;
		updateScrolls = true;
		repaint();
	}
	public void setYAxisMinMax(double min, double max) {
		this.yAxisMin = min;
		this.yAxisMax = max;
		propertyChanged = true;
		updateScrolls = true;
		repaint();
	}
	
	public double getXAxisMax() { return xAxisMax; }

	public void setYAxisMin(double min) {
		this.yAxisMin = min;
		propertyChanged = true;
		updateScrolls = true;
		repaint();
	}

	public double getYAxisMin() { return yAxisMin; }

	public void setYAxisMax(double max) {
		this.yAxisMax = max;
		propertyChanged = true;
		updateScrolls = true;
		repaint();
	}

	public double getYAxisMax() { return yAxisMax; }

	public void setLocalized(boolean localized) {
		// This has no repaint because it only changes how the next table read parses strings.
		this.localized = localized;
		propertyChanged = true;
	}

	public boolean isLocalized() { return localized; }

	/* =====================================
    * Gestion des courbes
    * ===================================== */
	
	String legend;

	public void setLegend(String legend) {
		this.legend = legend;
		propertyChanged = true;
		repaint();
	}

	public String getLegend() { return legend; }

	public Graph getGraph(int graphNum) {
		// Reads the active list, so under CUMUL_AREA this returns running-sum graphs rather than
		// the ones that were added.
		return graphList.getGraph(graphNum);
	}
	public int getGraphCount() { return graphList.getGraphCount(); }

	private Color getNextColor() {
		Color color = Graph.getRandomColor();
		return color;
	}
	
	void drawLegend(Graphics g) {
		// Draws one coloured dot and a name for each visible graph.
		if( !showLegend || graphStyle == GraphStyle.PIE)
			return;
		List<Graph> lst = graphList.getVisibleList();
		int visibleGraphCount = lst.size();
		if( visibleGraphCount == 0 ) return;
		Rectangle rect = screen.getLegendRectangle();
		
		// The legend box shrinks with the share of graphs that are visible, e.g. a 100-pixel box
		// with 2 of 4 graphs visible becomes 50 pixels, and each entry then gets 25.
		int height = rect.height * visibleGraphCount / graphList.getGraphCount();
		if( isShowLegendRect() ) // rectangle qui l'entoure
			g.drawRect( rect.x, rect.y, rect.width, height);
		if (legend != null)
			g.drawString(legend, rect.x
					+ (rect.width - g.stringWidth(legend)) / 2, rect.y - 5);

		int h = g.getFontHeight();
		// The dot is a quarter of the font height, but never smaller than 4 pixels.
		int circle = h / 4;
		if (circle < 4)
			circle = 4;
		int dy = height / visibleGraphCount;
		int y = rect.y + h * 2 / 3;
		int x = rect.x + circle / 2 + 2;

		for (Graph gr : lst) {
			g.setColor(gr.getColor());
			g.fillOval(x, y-h/3, circle, circle);
			g.setColor(blackColor);
			String s = gr.getName();
			// Names longer than the screen's limit are cut to that many characters and "..." is
			// added.
			if (s.length() > AndroidScreen.MAX_LEGEND_CHAR_LENGTH)
				s = s.substring(0, AndroidScreen.MAX_LEGEND_CHAR_LENGTH) + "...";
			g.drawString(s, x + 5, y);
			y += dy;
		}
	}
	
	public Rectangle getGraphRectangleInPixel() { return screen.getGraphRectangle(); }
	
	void drawAxisAndGrid(Graphics g) {
		// Pie charts and empty charts get no axes.
		if (graphList.getGraphCount() == 0 || graphStyle == GraphStyle.PIE) return;

		Rectangle rect = screen.getGraphRectangle();
		Rectangle rectTotal = screen.getTotalRectangle();
		int x = rect.x;
		int y = rect.y + rect.height;
		int[] dx = screen.getGridX();
		int[] dy = screen.getGridY();
		int[] origin = screen.getAxisOriginInPixel();
		int ox = 0, oy = 0, oxlb = 0, oylb = 0;

		// Axes move to the data origin only with axisOnOrigin. Their labels and units follow only
		// when unitsNearAxis is also set, otherwise they stay at the plot edges.
		if (axisOnOrigin) {
			ox = origin[0];
			oy = origin[1];
			if (unitsNearAxis) {
				oxlb = ox;
				oylb = oy;
			}
		}

		if (graphList.getGraphCount() != 0) {
			// With crossOverGrid, grid lines reach 2 pixels past the plot rectangle on each side.
			int crossOver = crossOverGrid ? 2 : 0;

			// draw grid
			if (showGrid) {
				g.setColor(gridColor);
				int y1 = rect.y - crossOver;
				int y2 = y + crossOver;
				int n = dx.length;
				for (int i = 0; i < n; i++) {
					// X grid offsets are measured rightwards from the left edge, and Y offsets
					// upwards from the bottom edge, because screen y grows downwards.
					int tmp = x + dx[i];
					g.drawLine(tmp, y1, tmp, y2);
				}
				int x1 = x - crossOver;
				int x2 = rect.width + x + crossOver;
				n = dy.length;
				for (int i = 0; i < n; i++) {
					int tmp = y - dy[i];
					g.drawLine(x1, tmp, x2, tmp);
				}
			}
			
			if( showXAxis ) {
				// draw X axis graduations
				g.setColor(axisColor);
				int yy = oy + y;
				int n = dx.length;
				for (int i = 0; i < n; i++) {
					int tmp = x + dx[i];
					g.drawLine(tmp, yy - 2, tmp, yy + 2);
				}
			}
			// draw X axis labels
			if( showXAxis ) {
				String[] gridXLabels = screen.getGridXLabels();
				int h = g.getFontHeight();
				g.setColor(gridLabelsColor);
				// The X label baseline sits two font heights minus 4 pixels below the bottom edge,
				// e.g. 20 pixels for a 12-pixel font.
				int yy = oylb + y + h - 4 + h;
				int n = gridXLabels.length;
				for (int i = 0; i < n; i++)
					g.drawString(gridXLabels[i], dx[i] + x, yy);
			}
			// draw Y axis graduations
			if( showYAxis ) {
				String[] gridYLabels = screen.getGridYLabels();
				// Y labels start at the left of the whole view rectangle, outside the plot area,
				// and each sits 1 pixel above its tick.
				int xx = oxlb + rectTotal.x;
				int x1 = ox + x - 2;
				int x2 = ox + x + 2;
				int n = gridYLabels.length;
				for (int i = 0; i < n; i++) {
					// draw Y label
					g.setColor(axisColor);
					int tmp = y - dy[i];
					g.drawLine(x1, tmp, x2, tmp);
					g.setColor(gridLabelsColor);
					g.drawString(gridYLabels[i], xx, tmp - 1);
				}
			}
			// trace les axes et leurs unités
			g.setColor(axisColor);
			// trace l'axe Y
			if( showYAxis )
				g.drawLine(ox + x, rect.y - 3, ox + x, rect.y + rect.height + 3);
			// trace l'axe des x
			if( showXAxis )
				g.drawLine(rect.x - 3, oy + y, rect.x + rect.width + 3, oy + y);
			g.setColor(blackColor);
			g.setColor(gridLabelsColor);
			// A null or empty unit string hides the unit text.
			if( showYAxis && yUnit != null && yUnit.length()!=0 )
				g.drawString(yUnit, oxlb + x + 2, rect.y - 3);
			if( showXAxis && xUnit != null && xUnit.length()!=0 )
				g.drawString(xUnit, rect.width + x + 3, oylb + y - 2);
			g.setColor(blackColor);
		}
	}
	
	void drawPieGraph(Graphics g) {
		// Lays out one pie per graph in a grid of cells that fits the pie area.
		screen.prepareGraph(g);
		int count = graphList.getGraphCount();
		if( count < 1 ) return;
		final int padding = 25;
		Rectangle graphArea = screen.pieRectangle;
		int w = graphArea.width;
		int h = graphArea.height;
		int vLabel = g.getFontHeight() + 10;

		// Areas smaller than 50 pixels in either direction draw nothing.
		if( w < 50 || h < 50 ) return; // graphique trop petit (ViewPort)

		int cols = 1;
		int rows = 1;

		// calcule le nombre de colonnes et de lignes
		if( count > 1 ) {
			// Chooses rows and columns for count pies. k is how many squares fit along the long
			// side. The starting guess uses integer division, and each loop adds a line on the
			// side whose cells are larger. Example: 400 by 200 with 5 pies gives k 2, mx
			// ceil(sqrt(2)) = 2 and mn 1. Cells of 200 and 200 add a short-side line (mn 2), then
			// 200 against 100 adds a long-side line (mx 3). That gives 3 columns and 2 rows.
			double max = Math.max(w, h);
			double min = Math.min(w, h);
			// nombre de carrés
			int k = (int)Math.ceil(max / min);
			int mx = (int)Math.ceil(Math.sqrt(count/ k) );
			int mn = mx / k;
			if( mn * mx < count ) {
				while( mn * mx < count ) {
					double dmx = max / mx;
					double dmn = min / mn;
					if( dmx > dmn )
						mx++;
					else
						mn++;
				}
			} else if( mn * mx > count ) {
				// essai de réduire le nombre de colonnes ou de lignes
				if( mx > 1 && (mx-1) * mn >= count ) mx--;
				else 
					if( mn > 1 && (mn-1) * mx >= count ) mn--;
			}
			if( w > h ) { cols = mx; rows = mn; } else { cols = mn; rows = mx; }
		}
		// Each pie gets the largest square that fits every cell after 25-pixel padding, with
		// vLabel extra height for its name. E.g. 3 columns in 400 pixels gives 100, and 2 rows in
		// 200 with a 25-pixel label gives 37, so pies are 37 wide.
		int x = (w - (cols+1)*padding) / cols;
		int y = (h - (rows+1)*padding - rows*vLabel) / rows;
		int width = Math.min(x, y);
		if( width < padding ) return; // probleme de taille de graphique
		int height = width + vLabel;
		// The space left over is shared evenly between and around the cells, so the grid is
		// centred.
		int s_padx = (w - cols*width) / (cols+1);
		int s_pady = (h - rows*height) / (rows+1);
		int xsp = width + s_padx;
		int ysp = height + s_pady;

		Rectangle rect = new Rectangle(width, height);
		int n = 0;
		for(int i=0; i < rows; i++ ) {
			for(int j=0; j < cols; j++ ) {
				rect.setLocation(graphArea.x + s_padx + j*xsp, graphArea.y + s_pady + i*ysp);
				drawPieGraph(g, n, rect, 0, vLabel);
				// Cells after the last graph stay empty.
				if( ++n >= count ) return;
			}
		}

	}

	private void drawPieGraph(Graphics g, int graphNum, Rectangle rect, int startAngle, int vLabel) {

		double total = 0;
		Graph gr = graphList.getGraph(graphNum);
		if( gr == null ) return;
		List<DataPoint> dps = gr.getDataPoints();
		int sz = dps.size();
		for (int i = 0; i < sz; i++)
			total += dps.get(i).getY();
		// A graph whose values sum to zero draws nothing, not even its name.
		if( total == 0 ) return;
		for (int i = 0; i < sz; i++) {
			DataPoint dp = dps.get(i);
			// percent holds the share in tenths, so times 36 it is degrees, e.g. y 1 of total 4
			// gives 2.5 and an arc of 90.
			double percent = dp.getY() * 10 / total;
			int arc = (int) Math.rint(percent * 36);
			// si le dernier ne termine pas le cercle, ajouter le reste
			if (i == sz - 1)
				arc = 360 - startAngle;
			if( randomPieColors )
				g.setColor(Graph.getRandomColor((graphNum+1)*sz+i));
			else
				g.setColor(Graph.getRandomColor(i));
			g.fillArc(rect.x, rect.y, rect.width, rect.height-vLabel, startAngle, arc);
			// Draw label
			if( showDataLabels ) {

				int rayon = rect.width / 2;
				String label = dp.getLabel();
				if( label == null )
					label = Double.toString(Math.rint(percent * 100) / 10);
				// offset = offset for positionning label
				int px = dp.getLabelOffsetX();
				int py = dp.getLabelOffsetY();
				int w = g.stringWidth(label) + 2;
				int h = g.getFontHeight() * 2 / 3;

				// angle du tic de sectoriel (startangle est le debut de la branche)
				int tic = startAngle + arc / 2;
				// The label anchor is placed just outside the rim at the slice's middle angle,
				// converting degrees to radians with pi/180.
				px += (int) (Math.cos(tic * 0.017453292519943295) * (rayon+1));
				py += (int) (Math.sin(tic * 0.017453292519943295) * (rayon+1));
				// ajust x and y according to the quadrant
				if( tic > 90 && tic <= 180 ) {
					// 2nd Quadrant
					px -= w;
				} else if( tic > 180 && tic <= 270 ) {
					// 3rd Quadrant
					px -= w; py -= h;
				} else if( tic > 270 && tic <= 360 ) {
					// 4th Quadrant
					py -= h;
				} 

				int x = rect.x + rayon + px;
				// py is subtracted because screen y grows downwards while the sine grows upwards.
				int y = rect.y + rayon - py;
				g.setColor(getBackgroundColor());
				g.fillRect(x, y-h, w, h);
				g.setColor(blackColor);
				g.drawRect(x, y-h, w, h);
				g.setColor(dp.getColor());
				g.drawString(label, x + 2, y - 1);
			}
			startAngle += arc;
		}
		g.setColor(blackColor);
		// The pie uses the cell height minus vLabel, and the name goes in that strip below it.
		g.drawOval(rect.x, rect.y, rect.width, rect.height-vLabel);
		g.drawString(gr.getName(), ( (rect.width - g.stringWidth(gr.getName())) / 2) + rect.x, rect.y + rect.height);
	}

	public void setGraphColor(String name, Color color) {
		// Looks the graph up in the active list. Unknown names are ignored, and nothing is
		// repainted.
		Graph gr = graphList.getGraph(name);
		if( gr == null ) return;
		gr.setColor(color);
	}

	public void removeGraphs() {
		// Resets the chart to empty: it clears drag state, selection, mark and text fields, sets
		// axes back to automatic, clears the screen and removes the zoom-out limit.
		if (this == getDraggedJGraphGlobal())
			draggedJGraphGlobal = null;
		dragSelectionRect2D = null;
		mainGraphList.removeAll();
		updateCumulGraphList();
		// The colour counter is static, so this restarts the colour sequence for every chart.
		Graph.colorCount = 0;
		selectedMarkGraph = null;
		hidePoint();
		setTxt1Visible(false);
		updateScrolls = true;
		xAxisMin = Double.NEGATIVE_INFINITY;
		xAxisMax = Double.POSITIVE_INFINITY;
		yAxisMin = Double.NEGATIVE_INFINITY;
		yAxisMax = Double.POSITIVE_INFINITY;
		screen.clear();
		resetZoomOutLimit();
		repaint();
	}
	Graph selectedMarkGraph;
	Point selectedMarkPoint = new Point();
	int selectedMarkDataPointIndex;
	
	public void setMarkPoint(int pointIndex, int graphIndex) {
		// A graph or point index that is out of range is ignored silently. The pixel position of
		// the mark is not computed here, and nothing is repainted.
		Graph gr = getGraph(graphIndex);
		if( gr == null ) return;
		if( pointIndex < 0 || pointIndex >= gr.getSize() ) return;
		selectedMarkDataPointIndex = pointIndex;
		selectedMarkGraph = gr;
	}
	
	public boolean isEmpty() { return graphList.getList().isEmpty(); }
	
	public void clearMarkPoint() { selectedMarkGraph = null; }
	
	public void removeGraph(String name) {
		// Removes by name from the main list and drops the cumulative list so it is rebuilt
		// without that graph.
		mainGraphList.remove(name);
		updateCumulGraphList();
		propertyChanged = true;
		hidePoint();
		// The colour sequence restarts only when the chart has become empty.
		if (graphList.getList().isEmpty()) {
			Graph.colorCount = 0;
			if( this == getDraggedJGraphGlobal()) draggedJGraphGlobal = null;
		}
	}
	public static void resetRandomColor() { Graph.colorCount = 0; }

	public Graph addGraph(String name, double[] py) {
		// With a single array, the same values serve as both x and y.
		return addGraph(name, py, py);
	}
	public Graph addGraph(String name, double[] px, double[] py) {
		// A null Y array is rejected at once. Every overload with a py parameter either checks it
		// or passes it on.
		if( py == null ) throw new IllegalArgumentException();
		return addGraph(name, px, py, py.length, null);
	}
	public Graph addGraph(String name, double[] px, double[] py, int size) {
		return addGraph(name, px, py, size, null);
	}
	public Graph addGraph(String name, double x0, double dx, double[] py, int size, Color c) {
		if( py == null ) throw new IllegalArgumentException();
		int sz = py.length;
		// Passes x0 and dx to the graph instead of an X array. size is clipped to the array
		// length, e.g. size 10 with 8 values adds 8.
		return addGraph(name, 0, x0, dx, 0.0, py, Math.min(size, sz), c, null, 0);
	}
	public Graph addGraph(String name, int offset, double x0, double dx, double[] py, int size, Color c) {
		if( py == null ) throw new IllegalArgumentException();
		int sz = py.length;
		return addGraph(name, offset, x0, dx, 0.0, py, Math.min(size, sz), c, null, 0);
	}
	public Graph addGraph(String name, int offset, double x0, double dx, double y0, double[] py, int size, Color c) {
		// This overload also rejects a negative offset.
		if( py == null || offset < 0) throw new IllegalArgumentException();
		int sz = py.length;
		return addGraph(name, offset, x0, dx, y0, py, Math.min(size, sz), c, null, 0);
	}
	public Graph addGraph(String name, double dx, double[] py, int size, Color c) {
		return addGraph(name, 0.0, dx, py, size, c);
	}
	public Graph addGraph(String name, double dx, double[] py) {
		return addGraph(name, 0.0, dx, py, py.length, null);
	}
	public Graph addGraph(String name, double dx, double[] py, Color c) {
		return addGraph(name, 0.0, dx, py, py.length, c);
	}
	public Graph addGraph(String name, double[] px, double[] py, int size, Color c) {
		if( py == null ) throw new IllegalArgumentException();
		int sz = py.length;
		// A null X array reuses the Y values. Otherwise the count is clipped to the shorter array,
		// e.g. 5 x values, 8 y values and size 10 add 5 points.
		if( px == null ) px = py; else sz = Math.min(px.length, sz);
		return addGraph(name, 0, 0.0, px, 0.0, py, Math.min(size, sz), c, null, 0);
	}
	public Graph addGraph(String name, int offset, double[] py) {
		return addGraph(name, offset, py, py);
	}
	public Graph addGraph(String name, int offset, double[] px, double[] py) {
		if( py == null ) throw new IllegalArgumentException();
		return addGraph(name, offset, px, py, py.length, null);
	}
	public Graph addGraph(String name, int offset, double[] px, double[] py, int size) {
		return addGraph(name, offset, px, py, size, null);
	}

	public Graph addGraph(String name, int offset, double[] px, double[] py, int size, Color c) {
		if( py == null ) throw new IllegalArgumentException();
		int sz = py.length;
		if( px == null ) px = py; else sz = (int)Math.min(px.length, sz);
		return addGraph(name, offset, 0.0, px, 0, py, (int)Math.min(size, sz), c, null, 0);
	}
	Graph createGraph(DataPointStyle style, String name, Color color, TableModel model, int col) {
		// Pie charts need per-point labels, so an unlabelled point style is switched to
		// COLORED_LABELED.
		if( graphStyle.isPie() && !style.isLabeled() )
			style = DataPointStyle.COLORED_LABELED;
		// With a model, the graph is bound to that model and column, which is how
		// buildGraphsFromModel finds it again.
		if( model != null ) {
			switch( style ) {
				case FLOAT: return new Graph.FloatsDataPoint(name, color, model, col);
				case FLOAT2: return new Graph.AndroidFloatsDataPoint(name, color, model, col);
				case SIMPLE: return new Graph.SimpleDataPoint(name, color, model, col);
				case COLORED: return new Graph.ColoredDataPoint(name, color, model, col);
				case LABELED: return new Graph.LabeledDataPoint(name, color, model, col);
				case COLORED_LABELED: return new Graph.ColoredLabeledDataPoint(name, color, model, col);
			}
		} else {
			switch( style ) {
				case FLOAT: return new Graph.FloatsDataPoint(name, color);
				case FLOAT2: return new Graph.AndroidFloatsDataPoint(name, color);
				case SIMPLE: return new Graph.SimpleDataPoint(name, color);
				case COLORED: return new Graph.ColoredDataPoint(name, color);
				case LABELED: return new Graph.LabeledDataPoint(name, color);
				case COLORED_LABELED: return new Graph.ColoredLabeledDataPoint(name, color);
			}
		}
		// Reached only for a style that neither switch handles.
		return null;
	}
	public Graph addGraph(String name, int[] py) {
		return addGraph(name, py, py);
	}
	public Graph addGraph(String name, int[] px, int[] py) {
		if( py == null ) throw new IllegalArgumentException();
		return addGraph(name, px, py, py.length, null);
	}
	public Graph addGraph(String name, int[] px, int[] py, int size) {
		return addGraph(name, px, py, size, null);
	}
	public Graph addGraph(String name, int[] px, int[] py, int size, Color c) {
		if( py == null ) throw new IllegalArgumentException();
		int sz = py.length;
		if( px == null ) px = py; else sz = (int)Math.min(px.length, sz);
		return addGraph(name, 0, 0.0, px, py, (int)Math.min(size, sz), c, null, 0);
	}
	public Graph addGraph(String name, short[] py) {
		return addGraph(name, py, py);
	}
	public Graph addGraph(String name, short[] px, short[] py) {
		if( py == null ) throw new IllegalArgumentException();
		return addGraph(name, px, py, py.length, null);
	}
	public Graph addGraph(String name, short[] px, short[] py, int size) {
		return addGraph(name, px, py, size, null);
	}
	public Graph addGraph(String name, short[] px, short[] py, int size, Color c) {
		if( py == null ) throw new IllegalArgumentException();
		int sz = py.length;
		if( px == null ) px = py; else sz = (int)Math.min(px.length, sz);
		return addGraph(name, 0, 0.0, px, py, (int)Math.min(size, sz), c, null, 0);
	}

	public Graph addGraph(String name, int offset, double x0, double[] px, double y0, double[] py, int size, Color color, TableModel model, int col) {
		// Every typed overload funnels into this shared pattern: find or create by name, fill,
		// then register and redraw.
		Graph gr = newGraphStep1(name, color, model, col);
		gr.addDataPoints(offset, x0, px, y0, py, size);
		return newGraphStep2(gr);
	}

	public Graph addGraph(String name, int offset, double x0, double dx, double y0, double[] py, int size, Color color, TableModel model, int col) {
		Graph gr = newGraphStep1(name, color, model, col);
		gr.addDataPoints(offset, x0, dx, y0, py, size);
		return newGraphStep2(gr);
	}

	public Graph addGraph(String name, int offset, double x0, int[] px, int[] py, int size, Color color, TableModel model, int col) {
		Graph gr = newGraphStep1(name, color, model, col);
		gr.addDataPoints(offset, x0, px, py, size);
		return newGraphStep2(gr);
	}

	public Graph addGraph(String name, int offset, double x0, int dx, int[] py, int size, Color color, TableModel model, int col) {
		Graph gr = newGraphStep1(name, color, model, col);
		gr.addDataPoints(offset, x0, dx, py, size);
		return newGraphStep2(gr);
	}

	public Graph addGraph(String name, int offset, double x0, short[] px, short[] py, int size, Color color, TableModel model, int col) {
		Graph gr = newGraphStep1(name, color, model, col);
		gr.addDataPoints(offset, x0, px, py, size);
		return newGraphStep2(gr);
	}

	public Graph addGraph(String name, int offset, double x0, short dx, short[] py, int size, Color color, TableModel model, int col) {
		Graph gr = newGraphStep1(name, color, model, col);
		gr.addDataPoints(offset, x0, dx, py, size);
		return newGraphStep2(gr);
	}

	private static boolean firstAdd;
	private Graph newGraphStep1(String name, Color color, TableModel model, int col) {
		if( firstAdd ) { firstAdd = true; removeGraphs(); }
		// Seek if a graph with this name exists.
		Graph gr = mainGraphList.getGraph(name);
		if (gr == null) {
			// create a new Graph.
			gr = createGraph(dataPointStyle, name, color, model, col);

		} else {
			// get the existing Graph, clear it for new values.
			gr.clear();
			// Adjust selected values.
			if (gr == selectedGraph) {
				selectedGraph = null;
				hidePoint();
			}
		}
		return gr;
	}
	private Graph newGraphStep2(Graph gr) {
		// The cumulative list is discarded so it is rebuilt with the new data, and updateScrolls
		// lets the scroll range follow the new data.
		mainGraphList.add(gr);
		updateCumulGraphList();
		propertyChanged = true;
		updateScrolls = true;
		repaint();
		return gr;
	}
	
	public void clearSelectedPointAndMarkPoint() { selectedGraph = null; clearMarkPoint(); }
	public GraphList getGraphList() {
		return graphList;
	}
	public void setXLabels(String[] xChartLabels) {
		this.xChartLabels = xChartLabels;
	}
	public  void clearXLabels() {
		this.xChartLabels = null;
	}
	String[] xChartLabels;

	void drawCumulGraph(Graphics g) {
		// Draws CUMUL and CUMUL_AREA styles from running sums of the main graphs.
		Graph grPrev = null;
		// The rebuild keeps the first graph as it is and replaces each later one by its sum with
		// the previous total, so A, B and C become A, A+B and A+B+C. Each sum takes the name and
		// colour of the graph it came from. It also makes the running-sum list the active list.
		if (cumulGraphList == null) {
			graphList = cumulGraphList = new GraphList();
			List<Graph> lst = mainGraphList.getList();
			int nb = lst.size();
			
			for (int k = 0; k < nb; k++) {
				
				Graph gr = lst.get(k);
				if (k == 0) {
					graphList.add(gr);
					grPrev = gr;
				} else {
					grPrev = gr.sum(grPrev, !effectiveXYGraph);
					grPrev.setName( gr.getName() );
					grPrev.setColor( gr.getColor() );
					graphList.add(grPrev);
				}
			}
		}
		List<Graph> lst = graphList.getList();
		propertyChanged = true;
		screen.prepareGraph(g);
		Color color = null;
		// Plain CUMUL draws the grid first so the lines appear over it.
		if (graphStyle == GraphStyle.CUMUL)
			drawAxisAndGrid(g);

		int nb = lst.size();
		// les courbes superposées commencent par la derniere courbe
		for(int k=0; k < nb; k++) {
			Graph gr = lst.get(nb-1-k);
			if( gr.getSize() != 0 ) {
				int [][] pix = screen.computeCoordinatesInPixel(gr, true, false);
				int [] px = pix[0];
				int [] py = pix[1];
				g.setColor(gr.getColor());
				if( graphStyle == GraphStyle.CUMUL_AREA ) g.fillPolygon(px, py, px.length);
				else g.drawPolyline(px, py, gr.getSize());
				if (selectedGraph == gr)
					color = gr.getColor();
			}
		}
		// For filled areas the grid is drawn after the fills so they do not hide it.
		if (graphStyle == GraphStyle.CUMUL_AREA)
			drawAxisAndGrid(g);
		drawLegend(g);
		drawDataLabels(g);
		if (color != null) {
			g.setColor(color);
			int x1 = selectedPoint.x;
			// The cross on the selected graph is drawn in XOR mode against the background so it
			// shows on any fill. Each arm is 10 pixels long.
			g.setXORMode(getBackgroundColor());
			g.drawLine(x1 - 10, selectedPoint.y, x1 + 10, selectedPoint.y);
			g.drawLine(x1, selectedPoint.y - 10, x1, selectedPoint.y + 10);
			g.setPaintMode();
		}
	}
	void drawDots(Graphics g, Graph gr, int[] px, int[] py, int nbpts, int mode) {
		// A negative per-graph size falls back to the chart's point size, and zero becomes 1.
		int pointSz = gr.pointSize;
		if (pointSz < 0)
			pointSz = pointSize;
		if (pointSz == 0)
			pointSz = 1;
		if (pointSz == 1)
			for (int i = 0; i < nbpts; i++)
				g.drawLine(px[i], py[i], px[i], py[i]);
		else 
		{
			int pointSz2 = pointSz / 2;
			// Larger dots are drawn in XOR mode and centred on the point. Mode 0 draws circles, 1
			// squares and 2 diamonds, and any other mode draws nothing.
			g.setXORMode(getBackgroundColor());

			switch (mode) {
				case 0: // fillOval
					for (int i = 0; i < nbpts; i++)
						g.fillOval(px[i] - pointSz2, py[i] - pointSz2, pointSz, pointSz);
					break;
				case 1: // fillRect
					for (int i = 0; i < nbpts; i++)
						g.fillRect(px[i] - pointSz2, py[i] - pointSz2, pointSz, pointSz);
					break;
				case 2: // fillPolygon
					// Diamond corners are (size + 1) / 2 from the centre, except the left one at
					// size / 2, e.g. size 5 gives 3, 3, 3 and 2.
					int pointSz3 = (pointSz + 1) / 2;
					for (int i = 0; i < nbpts; i++) {
						int[] pxx = { px[i], px[i] + pointSz3, px[i], px[i] - pointSz2 };
						int[] pyy = { py[i] + pointSz3, py[i], py[i] - pointSz3, py[i] };
						g.fillPolygon(pxx, pyy, 4);
					}
					break;
			}
			g.setPaintMode();
		}
	}

	// draw cursor point
	void drawSelectedAndMarkPoints(Graphics g) {
		// Draws the cursor cross for the selected graph and the diamond for the mark point. Each
		// is drawn only when its pixel position lies inside the plot area.
		Graph selGr = selectedGraph;
		if (selGr != null && screen.isInsideGraphRectangle(selectedPoint)) {
			// Bars and areas are filled, so the marks use XOR to stay visible over them.
			boolean xor = graphStyle == GraphStyle.BAR || graphStyle == GraphStyle.AREA;
			int x = selectedPoint.x;
			if (graphStyle == GraphStyle.BAR)
				x += selGr.getPxOffset() + Graph.pxWidth/2;
			g.setColor(selGr.getColor());
			if (xor) g.setXORMode(getBackgroundColor());
			int y = selectedPoint.y;
			Dimension dim = selectedPointDimension;
			int w = dim.width/2, h = dim.height/2;
			g.drawLine(x-w, y, x+w, y);
			g.drawLine(x, y-h, x, y+h);
			if (xor) g.setPaintMode();
		}
		// draw cursor mark point
		selGr = selectedMarkGraph;
		if (selGr != null && screen.isInsideGraphRectangle(selectedMarkPoint)) {
			boolean xor = graphStyle == GraphStyle.BAR || graphStyle == GraphStyle.AREA;
			int x = selectedMarkPoint.x;
			if (graphStyle == GraphStyle.BAR)
				x += selGr.getPxOffset() + Graph.pxWidth/2;
			g.setColor(selGr.getColor());
			if (xor) g.setXORMode(getBackgroundColor());
			int y = selectedMarkPoint.y;
			Dimension dim = selectedMarkPointDimension;
			int w = dim.width/2, h = dim.height/2;
			g.drawLine(x-w, y, x, y+h);
			g.drawLine(x, y+h, x+w, y);
			g.drawLine(x+w, y, x, y-h);
			g.drawLine(x, y-h, x-w, y);
			if (xor) g.setPaintMode();
		}
	}

	void drawDataLabels(Graphics g) {
		// Draws every point's label in a box filled with the background colour, taking graphs from
		// last to first like drawCumulGraph.
		if( !showDataLabels ) return;
		List<Graph> graphs = graphList.getList();
		Color bng = getBackgroundColor();
		int h = g.getFontHeight() * 2 / 3;
		boolean cumul = graphStyle.isCumul();
		int nb = graphs.size();

		for(int k=0; k < nb; k++) {
			Graph gr = graphs.get(nb-1-k);
			List<DataPoint> dpLst = gr.getDataPoints();
			Color grColor = gr.getColor();
			int nbpts = gr.getSize();
			for (int i = 0; i < nbpts; i++) {
				DataPoint dp = dpLst.get(i);
				Color c = dp.getColor();
				Point p = screen.realToPixelRect(dp);
				int px = p.x;
				int py = p.y;
				String lb = dp.getLabel();
				// Points without their own label show the screen's formatted y value.
				if (lb == null) lb = screen.format(dp)[1];
				g.setColor(bng);
				g.fillRect(px, py-h, g.stringWidth(lb), h);
				// Cumulative styles outline labels in the graph colour. Other styles use the
				// point's own colour, or the graph colour when the point has none.
				if( !cumul ) {
					if( c == null ) c = grColor;
					g.setColor(c);
				} else g.setColor(grColor);
				g.drawRect(px, py-h, g.stringWidth(lb), h);
				g.drawString(lb, px, py - 1);
			}
		}
	}

	boolean axisOnOrigin;

	public void setAxisOnOrigin(boolean set) {
		axisOnOrigin = set;
		propertyChanged = true;
		repaint();
	}

	public boolean isAxisOnOrigin() { return axisOnOrigin; }
	
	/**
	 * Colour setters do not repaint, so the change shows at the next draw.
	 */
	public void setAxisColor(Color newAxisColor) { axisColor = newAxisColor; }
	public Color getAxisColor() { return axisColor; }

	public void setGridLabelsColor(Color newColor) { gridLabelsColor = newColor; }
	public Color getGridLabelsColor() { return gridLabelsColor; }
	
	public void setGridColor(Color newGridColor) { gridColor = newGridColor; }
	public Color getGridColor() { return gridColor; }

	int extraMarginRight;

	public void setExtraMarginRight(int extraMarginRight) {
		// Negative margins are ignored and the old value is kept.
		if( extraMarginRight >= 0 )
			this.extraMarginRight = extraMarginRight;
	}

	public int getExtraMarginRight() { return extraMarginRight; }

	int extraMarginTop;

	public void setExtraMarginTop(int extraMarginTop) {
		if( extraMarginTop >= 0 )
			this.extraMarginTop = extraMarginTop;
	}

	public int getExtraMarginTop() { return extraMarginTop; }

	public void setValuesColor(Color newValuesColor) {
		valuesColor = newValuesColor;
		// All three value text fields share this background.
		setTxt1Background(newValuesColor);
		setTxt2Background(newValuesColor);
		setTxt3Background(newValuesColor);
	}

	public Color getValuesColor() { return valuesColor; }

	boolean printTrueColors;

	public void setPrintTrueColors(boolean newPrintTrueColors) { printTrueColors = newPrintTrueColors; }
	public boolean isPrintTrueColors() { return printTrueColors; }
	
	// Invisible quand l'unité vaut null
	String xUnit;
	/**
	 * An empty string hides the unit too, as does null.
	 */
	public void setXUnit(String xUnit) { this.xUnit = xUnit; repaint();}
	public String getXUnit() { return xUnit; }

	String yUnit;
	public void setYUnit(String yUnit) { this.yUnit = yUnit; repaint(); }
	public String getYUnit() { return yUnit; }

	public AndroidJGraph(Context ctx, boolean useSoftwareLayer) {
		super(ctx);

		// Switching to a software layer is wrapped in a catch because the call is missing on older
		// platforms.
		if( useSoftwareLayer ) {
			try {
				if (Build.VERSION.SDK_INT < 14) {
					// software layer: more memory, less CPU
					setLayerType(1, paint);
				}
			} catch (Throwable ex) { /* setLayerType unavailable */ }
		}
		
		// The screen is created before any graph is added, because the drawing and value methods
		// all route through it.
		screen = new AndroidScreen(this);
		double [] px = {0.0, 0.3, 0.9, 1.7, 2.0, 3.0};
		double [] py = {0.2, 2.2, 1.6, 2.4, -0.6, 3.2};
		Color c = new Color(0xff0000ff);
		// A sample six-point XY curve is shown until the caller replaces or removes it.
		addGraph("courbe 1", px, py, py.length, c);
		// Called after addGraph, and it depends on graphStyle already being set by the superclass.
		setXYGraph(true);
		// Infinite bounds mean every axis is scaled automatically.
		xAxisMin = Double.NEGATIVE_INFINITY;
		xAxisMax = Double.POSITIVE_INFINITY;
		yAxisMin = Double.NEGATIVE_INFINITY;
		yAxisMax = Double.POSITIVE_INFINITY;
		showGrid = true; 
		showBorder = true;
		showValues = false;
		xNumTicks = 5;
		yNumTicks = 5;
		setTxt1Visible(false);
		setTxt2Visible(false);
		setTxt3Visible(false);
	}

	public AndroidJGraph(Context ctx) {
		this(ctx, false);
	}

	public void deselect() {
		// Clears the cursor and drops this chart's drag rectangle, and also clears the drag target
		// shared by all charts.
		hidePoint();
		draggedJGraphGlobal = null;
		dragSelectionRect2D = null;
	}

	public GraphRect getEffectiveAxis() {
		// Returns the bounds the screen actually used, whereas getAxis may return infinite bounds
		// that mean automatic.
		return new GraphRect(screen.getEffectiveXAxisMin(), screen.getEffectiveYAxisMin(), screen.getEffectiveXAxisMax(), screen.getEffectiveYAxisMax());
	}
	public GraphRect getAxis() {
		return new GraphRect(xAxisMin, yAxisMin, xAxisMax, yAxisMax);
	}
	@Override
	public void setAxis(GraphRect r) {
		// Three bounds are set directly and the last goes through setYAxisMax, so the change flags
		// and the repaint happen once.
		xAxisMin = r.getMinX();
		yAxisMin = r.getMinY();
		xAxisMax = r.getMaxX();
		setYAxisMax(r.getMaxY());
	}
	
	public void zoomToScaleOne() {
		// Does nothing until one of the setZoomOutLimit methods has run.
		if( scaleOneIsSet ) {
			xAxisMax = zoomOutMaxX;
			xAxisMin = zoomOutMinX;
			yAxisMax = zoomOutMaxY;
			yAxisMin = zoomOutMinY;
			propertyChanged = true;
			updateScrolls = true;
			repaint();
		}
	}

	@Override
	Point adjustDragPointEnd(Point p) {
		// Clamps the end of a drag to the plot rectangle.
		Rectangle graphRect = screen.getGraphRectangle();
		if( p.x < graphRect.x ) {
			p.x = graphRect.x;
		} else if( yDragSelectionEnable && !xDragSelectionEnable || p.x > graphRect.x + graphRect.width ) {
			p.x = graphRect.x + graphRect.width;
		}
		if( p.y < graphRect.y ) {
			p.y = graphRect.y;
		} else if( xDragSelectionEnable && !yDragSelectionEnable || p.y > graphRect.y + graphRect.height ) {
			p.y = graphRect.y + graphRect.height;
		}
		return p;
	}
	
	public void setShowDataLabels(boolean showDataLabels) {
		this.showDataLabels = showDataLabels;
		propertyChanged = true;
		repaint();
	}
	public boolean isShowDataLabels() { return showDataLabels; }

	private boolean unitsNearAxis;
	@SuppressWarnings("SameParameterValue")
	public void setUnitsNearAxis(boolean newUnitsNearAxis) {
		unitsNearAxis = newUnitsNearAxis;
		propertyChanged = true;
		repaint();
	}
	public boolean isUnitsNearAxis() { return unitsNearAxis; }
	
	private boolean randomPieColors;
	public void setRandomPieColors(boolean newRandomPieColors) { randomPieColors = newRandomPieColors; }
	public boolean isRandomPieColors() { return randomPieColors; }

	public boolean isXDragSelectionEnable() { return xDragSelectionEnable; }
	public void setXDragSelectionEnable(boolean xDragSelectionEnable) {
		this.xDragSelectionEnable = xDragSelectionEnable;
		// Turning off both drag directions also clears the drag target shared by all charts.
		if( !xDragSelectionEnable && !yDragSelectionEnable ) draggedJGraphGlobal = null;
	}

	public boolean isYDragSelectionEnable() { return yDragSelectionEnable; }
	public void setYDragSelectionEnable(boolean yDragSelectionEnable) {
		this.yDragSelectionEnable = yDragSelectionEnable;
		if( !xDragSelectionEnable && !yDragSelectionEnable ) draggedJGraphGlobal = null;
	}

	boolean showXAxis=true;
	public boolean isShowXAxis() { return showXAxis; }
	public void setShowXAxis(boolean showXAxis) {
		this.showXAxis = showXAxis;
		repaint();
	}
	
	boolean showYAxis=true;
	public boolean isShowYAxis() { return showYAxis; }
	public void setShowYAxis(boolean showYAxis) {
		this.showYAxis = showYAxis;
		repaint();
	}

	private boolean showLegendRect = true;
	public boolean isShowLegendRect() { return showLegendRect; }
	public void setShowLegendRect(boolean showLegendRect) {
		this.showLegendRect = showLegendRect;
	}

	public boolean isDragSelectionFilled() { return dragSelectionFilled; }
	public void setDragSelectionFilled(boolean dragSelectionFilled) { this.dragSelectionFilled = dragSelectionFilled; }

	public Color getDragSelectionColor() { return dragSelectionColor; }
	public void setDragSelectionColor(Color dragSelectionColor) { this.dragSelectionColor = dragSelectionColor; }

	public boolean isWheelZoomEnable() { return wheelZoomEnable; }
	public void setWheelZoomEnable(boolean enable) { wheelZoomEnable = enable; }

	public int getMargin() { return margin; }
	public void setMargin(int margin) {
		// A negative margin is stored as 0.
		if( margin >= 0 ) this.margin = margin;
		else this.margin = 0;
	}

	public int getXMaxZoomInFactor() { return xMaxZoomInFactor; }
	public void setXMaxZoomInFactor(int xMaxZoomInFactor) { this.xMaxZoomInFactor = xMaxZoomInFactor; }

	public int getYMaxZoomInFactor() { return yMaxZoomInFactor; }
	public void setYMaxZoomInFactor(int yMaxZoomInFactor) { this.yMaxZoomInFactor = yMaxZoomInFactor; }

	public int getXMaxZoomOutFactor() { return xMaxZoomOutFactor; }
	public void setXMaxZoomOutFactor(int xMaxZoomOutFactor) { this.xMaxZoomOutFactor = xMaxZoomOutFactor; }

	public int getYMaxZoomOutFactor() { return yMaxZoomOutFactor; }
	public void setYMaxZoomOutFactor(int yMaxZoomOutFactor) { this.yMaxZoomOutFactor = yMaxZoomOutFactor; }
	
	private boolean crossOverGrid=true;
	public boolean isCrossOverGrid() { return crossOverGrid; }
	public void setCrossOverGrid(boolean crossOverGrid) { this.crossOverGrid = crossOverGrid; }

	public boolean isDragSelectionZoomEnable() { return dragSelectionZoomEnable; }
	public void setDragSelectionZoomEnable(boolean dragSelectionZoomEnable) {
		this.dragSelectionZoomEnable = dragSelectionZoomEnable;
	}

	private boolean xValueRound=true, yValueRound=true;
	public boolean isXValueRound() { return xValueRound; }

	@SuppressWarnings("SameParameterValue")
	public void setXValueRound(boolean xValueRound) { this.xValueRound = xValueRound; }

	public boolean isYValueRound() { return yValueRound; }
	public void setYValueRound(boolean yValueRound) { this.yValueRound = yValueRound; }

	public DataPointStyle getDataPointStyle() { return dataPointStyle; }

	@SuppressWarnings("SameParameterValue")
	public void setDataPointStyle(DataPointStyle dataPointStyle) {
		this.dataPointStyle = dataPointStyle;
	}

}
