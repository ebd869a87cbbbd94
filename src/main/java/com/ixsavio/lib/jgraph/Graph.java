package com.ixsavio.lib.jgraph;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.TreeSet;

/**
 * Base of all curves. The minimum and maximum points are cached and recomputed lazily when dirty
 * is set. Changes are reported as "addOne", "addSeveral", "removeOne" and "removeAll" property
 * events.
 */
public abstract class Graph implements Serializable {


    /**
     * Data points holding the minimum and maximum x and y values.<br>
     * Computed during the edition of the graph.
     */
    protected DataPoint dpMinX, dpMaxX, dpMinY, dpMaxY;
    /**
     * Name of the graph.
     */
    private String name;
    
    private GraphStyle graphStyle = GraphStyle.INHERIT;

    /**
     * Graph vertex-size.
     */
    int pointSize = -1;
    /**
     * The selected data point index when right clicked on the graph panel.
     */
    public int selectedDataPointIndex;

    /**
     * Drawing color of this graph.
     */
    private Color color;

    /**
     * Counter used to build default graph names.
     */
    int labelCount;
    /**
     * Index of the next color given by <code>getRandomColor()</code>.
     */
    static public int colorCount = 0;
    static public int pxWidth;
    static public int x0;
    static public int y0;
    /**
     * Color listing (list).
     */
    static public final List<Color> graphColors;
    /**
     * Array of points (x,y) in pixels, reset whenever the data change.
     *
     */
    protected int[][] viewInPixels;
    /**
     * Set when the extremas have to be recomputed.
     */
    boolean dirty;
    /**
     * Viewport of this graph.
     */
    private GraphRect viewRectangle;
    /**
     * Dimension of this graph.
     *
     */
    private Dimension graphDimension;
    /**
     * Painting offset in pixels along the x-axis, defaults to 0.
     *
     */
    int pxOffset;
    /**
     * Document Model, if this graph comes from a table.
     */
    private TableModel model;
    /**
     * Column index to which this graph is associated, if it comes from a table.
     *
     */
    private int col;
    /**
     * Support for the bound properties : addOne, addSeveral, removeOne, removeAll.
     */
    PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    /**
     * Visibility of the curve on either frames or panels, defaults to true.
     *
     */
    private boolean visible = true;


    // intialization
    static {
        // array of colors for the curves
        Color[] colors = {
            new Color(0x50007fff),
            new Color(0xc0c1424b),
            new Color(254, 122, 227),
            new Color(69, 180, 200),
            new Color(184, 3, 252),
            new Color(33, 133, 131),
            new Color(134, 104, 34),
            new Color(109, 147, 108),
            new Color(104, 90, 43),
            new Color(248, 174, 22),
            new Color(6, 200, 249),
            new Color(251, 201, 106),
            new Color(255, 128, 128),
            new Color(55, 157, 57),
            new Color(128, 255, 255),
            new Color(128, 0, 128),
            new Color(209, 202, 197),
            new Color(0, 255, 32),
            new Color(255, 200, 228),
            new Color(214, 216, 120),
            new Color(234, 234, 0),
            new Color(177, 228, 204),
            new Color(135, 158, 165),
            new Color(117, 146, 1),
            new Color(201, 183, 129),
            new Color(159, 167, 120),
            new Color(0, 32, 200),
            new Color(180, 32, 0),
            new Color(128, 128, 128),
            new Color(255, 255, 128),
            new Color(128, 255, 128),
            new Color(70, 47, 166),
            new Color(197, 188, 33),
            new Color(44, 29, 103),
            new Color(35, 100, 100),
            new Color(171, 105, 216),
            new Color(234, 231, 159)

        };
        // The colors are copied into an ArrayList because Arrays.asList is fixed-size. The list
        // can therefore grow, and the color cycle follows its current size.
        graphColors = new ArrayList(colors.length);
        graphColors.addAll(Arrays.asList(colors));
    } // static

    /**
     * Default constructor.
     */
    private Graph(){

    } // default constructor

    /**
     * The next getRandomColor() returns graphColors[count % size]. count must be non-negative.
     */
    static public void setColorCount(int count) {
        colorCount = count;
    } // setcolorcount

    /**
     * [Get View Rectangle].
     *
     * @return the viewRectangle
     */
    public GraphRect getViewRectangle() {
        return viewRectangle;
    } // getviewrectangle

    /**
     * [Set View Rectangle].
     *
     * @param viewRectangle the viewRectangle to set
     */
    public void setViewRectangle(GraphRect viewRectangle) {
        this.viewRectangle = viewRectangle;
    } // setviewrectangle

    /**
     * [Get View in Pixel].
     *
     * @return the viewInPixels
     */
    public int[][] getViewInPixels() {
        return viewInPixels;
    } // getviewinpixels

    /**
     * [Set View in Pixel].
     *
     * @param viewInPixels the viewInPixels to set
     */
    public void setViewInPixels(int[][] viewInPixels) {
        this.viewInPixels = viewInPixels;
    } // setviewinpixels

    /**
     * [Get Dimension].
     *
     * @return the graphDimension
     */
    public Dimension getGraphDimension() {
        return graphDimension;
    } // getgraphdimension

    /**
     * [Set Dimension].
     *
     * @param graphDimension the graphDimension to set
     */
    public void setGraphDimension(Dimension graphDimension) {
        this.graphDimension = graphDimension;
    } // setgraphdimension

    /**
     * [Is Visible].
     *
     * @return the visible
     */
    public boolean isVisible() {
        return visible;
    } // isvisible

    /**
     * [Set Visibility].
     * Make this graph visible or not in the view.
     *
     * @param visible the visible to set
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    } // setvisible

    /**
     * Constructer.<br>
     * If <code>name</code> is <code>null</code> or an empty string, then its index rank is given as label.
     * If <code>color</code> is <code>null</code>, then a color is assigned from <code>Graph.graphColors</code>.
     *
     * @param name name of this graph
     * @param color <code>color</code> of this graph
     * @param tm table model
     * @param col column index
     */
    private Graph(String name, Color color, TableModel tm, int col) {

        // A null or blank name becomes this graph's next labelCount value as text, for example "1"
        // on the first call.
        setName(name);
        if (color != null) {
            this.color = color;
        } else {
            // A null color takes the next color in the cycle and advances the shared colorCount.
            this.color = getRandomColor();
        } // else
        this.model = tm;
        this.col = col;

    } // constructor

    /**
     * Constructor.
     *
     * @param name name of this graph
     * @param color the color with which it will be drawn
     */
    private Graph(String name, Color color) {

        // A graph built without a table has model null and col 0, so isFromTable(null) and
        // isFromTable(null, 0) return true for it.
        this(name, color, null, 0);
    } // constructor

    /**
     * Adding a propery change listener.
     *
     * @param l property listener
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {

        pcs.addPropertyChangeListener(l);
    } // addpropertychangelistener

    /**
     * Removing a property change listener.
     *
     * @param l property listener
     */
    public void removePropertyChangeListener(PropertyChangeListener l) {

        pcs.removePropertyChangeListener(l);
    }    // removepropertychangelistener

    /**
     * Computing the minimun and maximum of the graph.
     *
     */
    void computeExtremas() {

        // Starting from the infinities lets the first point replace each bound. The strict
        // comparisons keep the earliest point on ties. A point with a NaN coordinate never
        // compares, so it is never chosen.
        double minX = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        DataPoint dp;
        int n = getSize();
        dpMinX = dpMaxX = dpMinY = dpMaxY = null;
        for (int i = 0; i < n; i++) {
            dp = get(i);
            double x = dp.getX();
            double y = dp.getY();
            if (x < minX) {
                minX = x;
                dpMinX = dp;
            } // if
            if (x > maxX) {
                maxX = x;
                dpMaxX = dp;
            } // if            
            if (y < minY) {
                minY = y;
                dpMinY = dp;
            } // if
            if (y > maxY) {
                maxY = y;
                dpMaxY = dp;
            } // if
        } // for
    } // computeextremas


    /**
     * Adding a set of <code>DataPoint</code> to this graph.
     * <code>px</code> and <code>py</code> are assumed to have the same size.
     * Events are sent to listening classes.
     *
     * @param indx starting index
     * @param x0 minimal x added
     * @param px table of x coordinates
     * @param y0 minimal y added
     * @param py table of y coordinates
     * @param size amount of values
     */
    public void addDataPoints(int indx, double x0, double px[], double y0, double py[], int size) {
        
        // The end index is clipped to both arrays, so a size that is too large adds fewer points
        // instead of throwing. For example, indx 2, size 10 and a length of 5 add indices 2 to 4.
        // x0 and y0 are added as offsets to every coordinate.
        int maxIndx = indx + size;
        if (maxIndx > px.length) maxIndx = px.length;
        if (maxIndx > py.length) maxIndx = py.length;
        for (int i = indx; i < maxIndx; i++) {
            DataPoint dp = srv.newDataPoint(px[i]+x0,py[i]+y0);
            addSilently(dp);
        } // for
        // After the silent adds, the extremas are recomputed lazily, the pixel cache is dropped,
        // and one "addSeveral" event covers the whole batch.
        dirty = true;
        viewInPixels = null;  
        // PropertyChangeSupport fires even though both values are null. It suppresses an event
        // only when old and new are equal and non-null.
        pcs.firePropertyChange("addSeveral", null, null);

    } // adddatapoints

    /**
     * Adding a set of <code>DataPoint</code> to this graph.
     * <code>px</code> and <code>py</code> are assumed to have the same size.
     * Events are sent to listening classes.
     *
     * @param indx starting index
     * @param x0 minimal x added
     * @param px table of x coordinates
     * @param py table of y coordinates
     * @param size amount of values
     */
    public void addDataPoints(int indx, double x0, int px[], int py[], int size) {
        
        int maxIndx = indx + size;
        if (maxIndx > px.length) maxIndx = px.length;
        if (maxIndx > py.length) maxIndx = py.length;
        for (int i = indx; i < maxIndx; i++) {
            DataPoint dp = srv.newDataPoint(px[i]+x0,py[i]);
            addSilently(dp);
        } // for
        dirty = true;
        viewInPixels = null;  
        pcs.firePropertyChange("addSeveral", null, null);

    } // adddatapoints

    /**
     * Adding a set of <code>DataPoint</code> to this graph.
     * <code>px</code> and <code>py</code> are assumed to have the same size.
     * Events are sent to listening classes.
     *
     * @param indx starting index
     * @param x0 minimal x added
     * @param px table of x coordinates
     * @param py table of y coordinates
     * @param size amount of values
     */
    public void addDataPoints(int indx, double x0, short px[], short py[], int size) {
        
        int maxIndx = indx + size;
        if (maxIndx > px.length) maxIndx = px.length;
        if (maxIndx > py.length) maxIndx = py.length;
        for (int i = indx; i < maxIndx; i++) {
            DataPoint dp = srv.newDataPoint(px[i]+x0,py[i]);
            addSilently(dp);
        } // for
        dirty = true;
        viewInPixels = null;  
        pcs.firePropertyChange("addSeveral", null, null);

    } // adddatapoints
    
    /**
     * Adding a set of <code>DataPoint</code> to this graph.
     * Events are sent to listening classes.
     *
     * @param indx starting index
     * @param x0 minimal x added
     * @param dx value steps along the x-axis
     * @param y0 minimal y added
     * @param py table of y coordinates
     * @param size amount of values
     */
    public void addDataPoints(int indx, double x0, double dx, double y0, double py[], int size) {
        
        // x is j*dx + x0, with j counted from 0 for this batch, so the first added point always
        // has x = x0 whatever indx is. For example, x0 = 10 and dx = 0.5 give 10, 10.5, 11.
        int maxIndx = indx + size;
        if (maxIndx > py.length) maxIndx = py.length;
        for (int i = indx, j = 0; i < maxIndx; i++,j++) {
            DataPoint dp = srv.newDataPoint(j*dx+x0,py[i]+y0);
            addSilently(dp);
        } // for
        dirty = true;
        viewInPixels = null;  
        pcs.firePropertyChange("addSeveral", null, null);

    } // adddatapoints

    /**
     * Adding a set of <code>DataPoint</code> to this graph.
     * Events are sent to listening classes.
     *
     * @param indx starting index
     * @param x0 minimal x added
     * @param dx value steps along the x-axis
     * @param py table of y coordinates
     * @param size amount of values to add
     */
    public void addDataPoints(int indx, double x0, int dx, int py[], int size) {
        
        int maxIndx = indx + size;
        if (maxIndx > py.length) maxIndx = py.length;
        for (int i = indx, j = 0; i < maxIndx; i++,j++) {
            // j*dx is computed in int arithmetic before x0 is added.
            DataPoint dp = srv.newDataPoint(j*dx+x0,py[i]);
            addSilently(dp);
        } // for
        dirty = true;
        viewInPixels = null;  
        pcs.firePropertyChange("addSeveral", null, null);

    } // adddatapoints

    /**
     * Adding a set of <code>DataPoint</code> to this graph.
     * Events are sent to listening classes.
     *
     * @param indx starting index
     * @param x0 minimal x added
     * @param dx value steps along the x-axis
     * @param py table of y coordinates
     * @param size amount of values to add
     */
    public void addDataPoints(int indx, double x0, short dx, short py[], int size) {
        
        int maxIndx = indx + size;
        if (maxIndx > py.length) maxIndx = py.length;
        for (int i = indx, j = 0; i < maxIndx; i++,j++) {
            DataPoint dp = srv.newDataPoint(j*dx+x0,py[i]);
            addSilently(dp);
        } // for
        dirty = true;
        viewInPixels = null;  
        pcs.firePropertyChange("addSeveral", null, null);

    } // adddatapoints
    
    /**
     * Adding a <code>DataPoint</code> to this graph.
     * For bulk additions, the <code>addDataPoints</code> methods
     * should be called rather than this one.
     *
     * @param dp the point to add
     */
    public abstract void add(DataPoint dp);

    /**
     * Methods added for special cases needing no events to be sent.
     * In particular, from the <code>addDataPoints</code> methods.
     *
     *
     * @param dp the point to add
     */
    protected abstract void addSilently(DataPoint dp);

    /**
     * Methods added for special cases needing no events to be sent.
     *
     *
     * @param dp the point to remove
     */
    protected abstract void removeSilently(DataPoint dp);

    /**
     * Clearing the underlying data without sending events.
     */
    protected abstract void clearSilently();
    
    /**
     * Test whether the underlying data structure is empty.
     * 
     * @return true if no point is stored
     */
    public abstract boolean isEmpty();
    
    /**
     * Get the <code>DataPoint</code> located at this index.
     * 
     * @param index
     * @return the element found at position <code>index</code>.
     */
    public abstract DataPoint get(int index);
    
    /**
     * Get data points.
     * 
     * @return this data.
     */
    public abstract List<DataPoint> getDataPoints();
    
    /**
     * Removing a data point.
     * Events are sent to listening classes.
     * 
     * @param dp
     */
    public void remove(DataPoint dp) {
        
        // The removed point is the new value of the "removeOne" event. The extremas are rebuilt
        // lazily on the next min/max call.
        removeSilently(dp);
        dirty = true;
        viewInPixels = null; 
        pcs.firePropertyChange("removeOne", null, dp);
    } // remove

    /**
     * Clearing this graph.
     * Events are sent to listening classes.
     *
     */
    public void clear() {
        
        clearSilently();
        // Nulling the extremas makes the min/max getters return the infinities for an empty graph.
        dpMinY = dpMaxY = dpMinX = dpMaxX = null;
        dirty = true;
        viewInPixels = null;  
        pcs.firePropertyChange("removeAll", null, null);
    } // clear


    /**
     * Getting the name associated to this graph.
     *
     * @return name
     */
    public String getName() {
        
        return name;
    } // getname

    /**
     * Setting the name of this graph.
     * If <code>name</code> is empty, then a predefined is associated to this graph.
     * It is build from an ordered index rank.
     *
     * @param name new name
     */
    public void setName(String name) {
        
        // The trim makes a name of only spaces count as empty.
        if (name == null || name.trim().length() == 0) {
            this.name = (++labelCount) + "";
        } else {
            this.name = name;
        } // else
    } // setname

    /**
     * Test whether the recorded table is the one given.
     *
     * @param tm table model to test with
     * @return true if this graph comes from <code>tm</code>
     */
    public boolean isFromTable(TableModel tm) {
        
        // Tables are compared by reference, not with equals.
        return tm == model;
    } // isfromtable

    /**
     * Test whether the recorded table and column is the one given.
     *
     * @param tm table model to test with
     * @param col column of this model
     * @return true if this graph comes from <code>tm</code> and <code>col</code>
     */
    public boolean isFromTable(TableModel tm, int col) {
        
        return tm == model && this.col == col;
    } // isfromtable

    /**
     * Getting the table model to which this graph comes from.
     *
     * @return table model or null
     */
    public TableModel getTable() {
        
        return model;
    } // gettable


    /**
     * Getting the drawing style of this graph.
     *
     * @return graph style
     */
    public GraphStyle getGraphStyle() {
        
        return graphStyle;
    } // getgraphstyle
    
    
    /**
     * Setting the drawing style of this graph.
     *
     * @param style new style
     */
    public void setGraphStyle(GraphStyle style) {
        
        graphStyle = style;
    } // setgraphstyle
    
    

    /**
     * Get the maximum x-value of the <code>DataPoint</code>s controlled by this object.
     *
     * @return maximum x-value found in the underlying data structure
     */
    public double getMaxX() {
        
        // For an empty graph the max getters return NEGATIVE_INFINITY and the min getters
        // POSITIVE_INFINITY, so min > max means there is no data.
        if (dirty) computeExtremas();
        return dpMaxX != null? dpMaxX.getX(): Double.NEGATIVE_INFINITY;
    } // getmaxx

    /**
     * Get the minimum x-value of the <code>DataPoint</code>s controlled by this object.
     *
     * @return minimum x-value found in the underlying data structure
     */
    public double getMinX() {
        
        if (dirty) computeExtremas();
        return dpMinX != null? dpMinX.getX(): Double.POSITIVE_INFINITY;
    } // getminx

    /**
     * Get the maximum y-value of the <code>DataPoint</code>s controlled by this object.
     *
     * @return maximum y-value found in the underlying data structure
     */
    public double getMaxY() {
        
        if (dirty) computeExtremas();
        return dpMaxY != null? dpMaxY.getY(): Double.NEGATIVE_INFINITY;
    } // getmaxy

    /**
     * Get the minimum y-value of the <code>DataPoint</code>s controlled by this object.
     *
     * @return minimum y-value found in the underlying data structure
     */
    public double getMinY() {
        
        if (dirty) computeExtremas();
        return dpMinY != null? dpMinY.getY(): Double.POSITIVE_INFINITY;
    } // getminy

    /**
     * Returns the data point having the maximum x-value of this graph.
     *
     * @return data point
     */
    public DataPoint getMaxXDataPoint() {

        if (dirty) computeExtremas();
        return dpMaxX;
    } // getmaxxdatapoint

    /**
     * Returns the data point having the minimum x-value of this graph.
     *
     * @return data point
     */
    public DataPoint getMinXDataPoint() {
        
        if (dirty) computeExtremas();
        return dpMinX;
    } // getminxdatapoint


    /**
     * Returns the data point having the maximum y-value of this graph.
     *
     * @return data point
     */
    public DataPoint getMaxYDataPoint() {

        if (dirty) computeExtremas();
        return dpMaxY;
    } // getmaxydatapoint

    /**
     * Returns the datapoint having the minimum y-value of this graph.
     *
     * @return data point
     */
    public DataPoint getMinYDataPoint() {
        
        if (dirty) computeExtremas();
        return dpMinY;
    } // getminydatapoint


    /**
     * Getting the abscisse at index <code>indx</code>.
     *
     * @param indx index
     * @return x-value at <code>indx</code> or <code>0</code>.
     */
    public double getX(int indx) {

        // An out-of-range index returns 0.0 instead of throwing, so a 0 result may also be a real
        // value.
        return indx>=0 && indx < getSize()?get(indx).getX(): 0.0;
    } // getx

    /**
     * Getting the ordonated at index <code>indx</code>.
     *
     * @param indx index
     * @return y-value at <code>indx</code> or <code>0</code>.
     */
    public double getY(int indx) {

        return indx>=0 && indx < getSize()?get(indx).getY(): 0.0;
    } // gety

    /**
     * Getting the ordonated corresponding to <code>x</code>.
     *
     * @param x point's value
     * @return y-value corresponding to x or <code>0</code>.
     */
    public double getY(double x) {

        // Interpolates linearly between the two points that bracket x, scanning from the first
        // point onward. Points are expected in ascending x. For example, with (0,0) and (2,4),
        // getY(1) = 0 + 4*(1-0)/(2-0) = 2. An x outside [getMinX(), getMaxX()] gives 0, and an
        // empty graph gives 0.
        int in = getSize();
        DataPoint dp;
        double dpx;
        double dpx2 = getX(0);
        double dpy2 = getY(0);
        double ret, dpy1, dpx1;

        if (x == dpx2)  // equals first point
            ret = dpy2;
        else if (x < getMinX() || x > getMaxX())
            ret = 0;
        else {
            // without a greater abscisse, the last ordinate is kept
            ret = dpy2;
            for (int i = 1; i<in; i++) {
                dp = get(i);
                dpx = dp.getX();
                dpy1 = dpy2;
                dpy2 = dp.getY();
                dpx1 = dpx2;
                dpx2 = dpx;
                // x is exact
                if (dpx == x) {
                    ret = dpy2;
                    break;
                } else if (dpx > x) {
                    // With ascending x, the previous point lies strictly left of x and this one
                    // strictly right, so dpx - dpx1 is positive.
                    ret = dpy1 + (dpy2-dpy1)*(x-dpx1)/(dpx-dpx1);
                    break;
                } // else
                ret = dpy2;
            } // for
        } // else
        return ret;
    } // gety

    /**
     * Sum of two series.<br>
     * The returned series is sorted.
     * If called on different curves, ordering can lose its signification.
     *
     * @param gr series to add
     * @param chart which means that the series are considered as full charts thus starting at the beginning.<br>
     * If not, the abscisses of the resulting graph are irregular.
     * @return the computed graph
     */
    public Graph sum(Graph gr, boolean chart) {
        
        DataPoint dp, ndp;
        double x,y;
        // The result is always list-backed, whatever the type of this graph. It has no name, and
        // its color is chosen on the first getColor().
        Graph ret = new DataPoints(); // by default
        if (!chart) {
            // The TreeSet merges the points of both graphs in DataPoint's natural order. Points
            // that compare as equal appear only once. Each y is the interpolated value of this
            // graph plus that of gr, and a graph contributes 0 outside its own x range. For
            // example, this = (0,1),(2,3) and gr = (1,10) give (0,1), (1,12), (2,3).
            TreeSet<DataPoint> ts = new TreeSet<>(); 
            for (int i=0, n=getSize(); i< n; i++) ts.add(get(i));
            for (int i=0, n=gr.getSize(); i< n; i++) ts.add(gr.get(i));
            for (Iterator<DataPoint> it = ts.iterator(); it.hasNext();) {
                dp = it.next();
                x = dp.getX();
                y = getY(x) + gr.getY(x);
                ndp = srv.newDataPoint(x,y);
                ret.add(ndp);
            } // for
            ts.clear();
        } else {
            // Chart mode sums by index, and x becomes the index itself. The shorter graph adds 0
            // beyond its size. For example, sizes 3 and 5 give 5 points with x = 0 to 4.
            int max = Math.max(getSize(), gr.getSize());
            for (int i=0; i< max; i++) {
                y = getY(i) + gr.getY(i);
                ndp = srv.newDataPoint(i,y);
                ret.add(ndp);
            } // for
        } // if
        return ret;
    } // sum
    
    public abstract float[] getPxy();
    
    public abstract float[] getPx();
    
    public abstract float[] getPy();
    
    /**
     * Get the internal set size.
     * 
     * @return underlying set size
     */
    public abstract int getSize();

    /**
     * Getting the color associtaed to this graph.
     *
     * @return color
     */
    public Color getColor() {

        // A graph built by the default constructor, or given setColor(null), gets its color here
        // on first use.
        if (color == null) color = getRandomColor();
        return color;
    } // getcolor

    /**
     * Maps <code>color</code> to this graph.
     *
     * @param color
     */
    public void setColor(Color color) {

        this.color = color;
    } // setcolor




    /**
     * Getting the intercept data points based on <code>rectPlot</code>.
     *
     * @param rectPlot rectangle
     * @param style graph style
     * @return list of data points
     */
    public List<DataPoint> getInterceptDataPoints(GraphRect rectPlot, GraphStyle style) {

        // For dot styles, only points inside rectPlot are kept. For line styles, the start of
        // every segment crossing rectPlot is kept, plus the point that ends a run of crossing
        // segments, so a polyline drawn from the result reaches the border. style must not be
        // null. Subclasses whose getDataPoints throws UnsupportedOperationException throw it here
        // too.
        final List<DataPoint> ret = new ArrayList();
        List<DataPoint> lst = getDataPoints();
        final int sz = lst.size();
        DataPoint dp_1;
        if (sz > 0) {
            if (style.isDot()) {
                for (int i=0; i<sz; i++) {
                    dp_1 = lst.get(i);
                    if (rectPlot.contains(dp_1)) ret.add(dp_1);
                } // for
            } else {
                dp_1 = lst.get(0);
                DataPoint dp = dp_1;
                boolean added = false;
                for (int i=1; i<sz; i++) {
                    dp = lst.get(i);
                    if (rectPlot.intersects(dp_1,dp)) {
                        ret.add(dp_1);
                        added = true;
                    } else if (added) {
                        added = false;
                        ret.add(dp_1);
                    } // if
                    dp_1 = dp;
                } // for
                // After the loop, dp is the last point. The final segment is tested separately
                // because the loop only ever adds segment starts. A single point is kept only if
                // it lies inside.
                if (sz > 1) {
                    dp_1 = lst.get(sz-2);
                    if (rectPlot.intersects(dp_1,dp)) ret.add(dp);
                } else if (rectPlot.contains(dp_1)) ret.add(dp_1);
            } // if
        } // if
        return ret;
    } // getinterceptdatapoints

    /**
     * Getting the intercept data points based on <code>rectPlot</code>.
     *
     * @param rectPlot rectangle
     * @return iterator with no delete allowed
     */
    public Iterator<DataPoint> getInterceptDataPointsIterator(GraphRect rectPlot) {

        // Yields lazily the same points as the line-style branch of getInterceptDataPoints. There
        // is no dot mode. The list and its size are read when the iterator is created, so the
        // graph must not change while iterating.
        Iterator it = new Iterator<DataPoint>() {

            List<DataPoint> lst = getDataPoints();
            int sz = lst.size();
            boolean end, last, added;
            DataPoint nextDp, prevDp;
            GraphRect r = rectPlot;
            int indx;

            @Override
            public boolean hasNext() {
                // hasNext computes one element ahead into nextDp. Once next_ returns null, end
                // stays true for good.
                if (!end && nextDp == null) {
                    nextDp = next_();
                    end = nextDp == null;
                } // if
                return !end;
            } // hasnext

            @Override
            public DataPoint next() {
                if (nextDp == null) hasNext();
                if (end) throw new NoSuchElementException();
                DataPoint dp = nextDp;
                nextDp = null;
                return dp; 
            } // next

            // indx is the start of the segment to resume from. The last point is produced only
            // when the scan has reached it and the segment before it crosses r.
            private DataPoint next_() {

                DataPoint dp_1;
                if (sz == 0) {
                    dp_1 = null;
                } else if (sz == 1) {
                    if (!last) {
                        last = true;
                        dp_1 = lst.get(0);
                        if (!r.contains(dp_1)) dp_1 = null;
                    } else dp_1 = null;
                } else {
                    dp_1 = lst.get(indx);
                    DataPoint dp;
                    for (int i=indx+1; i<sz; i++) {
                        dp = lst.get(i);
                        if (r.intersects(dp_1,dp)) {
                            added = true;
                            indx = i;
                            return dp_1;
                        } else if (added) {
                            added = false;
                            indx = i;
                            return dp_1;
                        } // if
                        dp_1 = dp;
                    } // for
                    if (!last && indx==sz-1) {
                        last = true;
                        dp = lst.get(sz-2);
                        if (!r.intersects(dp_1,dp)) dp_1 = null;
                    } else dp_1 = null;
                } // else
                return dp_1;
            } // next_

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
        return it;
    } // getinterceptdatapointsiterator

    /**
     * Getting the vertex size. (pixels).
     *
     * @return size
     */
    public int getPointSize() {

        return pointSize;
    } // getpointsize

    /**
     * Setting the vertex size.
     *
     * @param size vertex size
     */
    public void setPointSize(int size) {

        pointSize = size;
    } // setpointsize

    /**
     * Get painting offet along the x-axis. Zero by default.
     * 
     * @return offset in pixel.
     */
    public int getPxOffset() {
        
        return pxOffset;
    } // getpxoffset

    /**
     * Setting a paint offset for this graph.<br>
     * 
     * 
     * @param pxOffset pixel offset along the x-axis.
     */
    public void setPxOffset(int pxOffset) {
        
        this.pxOffset = pxOffset;
    } // setpxoffset
        
    
    /** 
     * Getting the next predefined color, cycling through <code>graphColors</code>.
     * 
     * @return color
     */
    static public Color getRandomColor() {
        
        // The shared static counter makes successive graphs cycle through the 37 colors. The 38th
        // call returns the first color again.
        return graphColors.get(colorCount++%graphColors.size());
    } // getRandomColor

    /** 
     * Getting a color at <code>indx</code>.
     * 
     * @param indx
     * @return color associated with <code>indx</code>
     */
    static public Color getRandomColor(int indx) {
        
        // indx must be non-negative. A negative remainder would make get throw
        // IndexOutOfBoundsException.
        return graphColors.get(indx%graphColors.size());
    } // getrandomcolor
    
    /******************************************************* inner public classes ****************************************************** */
    

    /**
     * Storing a list of <code>DataPoint</code> instances inside this object.
     *
     */
    public static class DataPoints  extends Graph {

        /**
         * Value pairs list, organized in a table.
         */
        private List<DataPoint> dataPoints = new ArrayList();
        
        /**
         * Default constructor.
         */
        private DataPoints() {
            
            super();
        } // default constructor
        /**
         * Constructor.<br>
         * If <code>name</code> is <code>null</code>, then its index rank is given as label.
         * If <code>color</code> is <code>null</code>, then a color is assigned.
         *
         * @param name name of this graph
         * @param color <code>color</code> of this graph
         * @param tm table model
         * @param col column index
         */
        private DataPoints(String name, Color color, TableModel tm, int col) {

            super(name, color, tm, col);
        } // constructor
        
        @Override
        public boolean isEmpty() {
            
            return dataPoints.isEmpty();
        } // isEmpty
        
        @Override
        public int getSize() {
            
            return dataPoints.size(); 
        } // getSize
        
        @Override
        public void add(DataPoint dp) {
            
            // The first point becomes all four extremas. While the cache is valid, each new point
            // only widens it. When dirty, the update is skipped because a full recompute is
            // pending anyway.
            if (dataPoints.isEmpty()) {
                dpMinY = dpMaxY = dpMinX = dpMaxX = dp;
            } else if (!dirty) {
                if (dp.compareXTo(dpMaxX) > 0) dpMaxX = dp;
                if (dp.compareXTo(dpMinX) < 0) dpMinX = dp;
                if (dp.compareYTo(dpMaxY) > 0) dpMaxY = dp;
                if (dp.compareYTo(dpMinY) < 0) dpMinY = dp;
            } // if
            viewInPixels = null;  
            dataPoints.add(dp);
            // The event is fired after the point is stored, so listeners already see it in the
            // list.
            pcs.firePropertyChange("addOne", null, dp);
        } // add
        
        @Override
        protected void addSilently(DataPoint dp) {
        
            // Does not touch the extremas or the pixel cache. Callers must set dirty and clear
            // viewInPixels themselves.
            dataPoints.add(dp);

        } // addSilently
        
        @Override
        protected void removeSilently(DataPoint dp) {
        
            // List.remove(Object) removes only the first element equal to dp.
            dataPoints.remove(dp);

        } // removeSilently
        
        @Override
        protected void clearSilently() {
        
            dataPoints.clear();

        } // clearSilently
        
        @Override
        public DataPoint get(int indx) {
            
            return dataPoints.get(indx);
        } // get
        
        @Override
        public List<DataPoint> getDataPoints() {
            
            // This is the live backing list. Changes made through it fire no event and leave the
            // extrema cache and pixel cache stale.
            return dataPoints;
        } // getdatapoints
        
        @Override
        public float[] getPx() {
            
            throw new UnsupportedOperationException(getClass()+" getPx not supported.");
        } // getPx
        
        @Override
        public float[] getPy() {
            
            throw new UnsupportedOperationException(getClass()+" getPy not supported.");
        } // getPy
        
        @Override
        public float[] getPxy() {
            
            throw new UnsupportedOperationException(getClass()+" getPxy not supported.");
        } // getPxy
        
    } // datapoints

    /**
     * Curve stored as two parallel float arrays. Only the double-array overloads of addDataPoints
     * are supported. The int and short overloads, add, and remove go through methods that throw
     * UnsupportedOperationException, and so do getDataPoints and the intercept methods that rely
     * on it.
     */
    public static class Floats  extends Graph {
         
        /**
         * Amount of points in this curve.
         */
        int size;
        /**
         * Value pairs list, organized in a table.
         */
        private float[] px, py;
        
        /**
         * Default constructor.
         */
        private Floats() {
            
            super();
        } // default constructor
        /**
         * Constructor.<br>
         * If <code>name</code> is <code>null</code>, then its index rank is given as label.
         * If <code>color</code> is <code>null</code>, then a color is assigned.
         *
         * @param name name of this graph
         * @param color <code>color</code> of this graph
         * @param tm table model
         * @param col column index
         */
        private Floats(String name, Color color, TableModel tm, int col) {
                        
            super(name, color, tm, col);
        } // constructor
        
        @Override
        public boolean isEmpty() {
            
            return size == 0;
        } // isEmpty
        
        @Override
        public int getSize() {
            
            return size;
        } // getSize
        
        @Override
        public DataPoint get(int indx) {
            
            DataPoint dp = null;
            // Builds a new point on each call, so two calls with the same index never return the
            // same object. Out of range returns null rather than throwing.
            if (indx < size && indx >= 0) dp=new DataPoint.Simple(px[indx],py[indx]);
            return dp;
        } // get
        
        @Override
        public List<DataPoint> getDataPoints() {
            
            throw new UnsupportedOperationException("'getDataPoints' not supported.");
        } // getdatapoints
        
        @Override
        public float[] getPx() {
            
            return px;
        } // getPx
        
        @Override
        public float[] getPy() {
            
            return py;
        } // getPy
        
        @Override
        public void add(DataPoint dp) {
            
            throw new UnsupportedOperationException("'add' not supported.");
        } // add
        
        @Override
        protected void addSilently(DataPoint dp) {
        
            throw new UnsupportedOperationException("'addSilently' not supported.");

        } // addSilently
        
        @Override
        protected void removeSilently(DataPoint dp) {
        
            throw new UnsupportedOperationException("'removeSilently' not supported.");

        } // removeSilently
        
        @Override
        protected void clearSilently() {
        
            py=px=null;
            size = 0;
        } // clearSilently
        
        @Override
        public float[] getPxy() {
            
            throw new UnsupportedOperationException(getClass()+"getPxy not supported.");
        } // getPxy
        
        @Override
        void computeExtremas() {

            // dirty is cleared before the scan, so repeated min/max calls rescan only after the
            // next batch add or clear. On an empty curve the four extrema points are left as they
            // were; clear() has already set them to null.
            if (dirty) dirty = false;
            else return;
            double minX = Double.POSITIVE_INFINITY;
            double maxX = Double.NEGATIVE_INFINITY;
            double minY = Double.POSITIVE_INFINITY;
            double maxY = Double.NEGATIVE_INFINITY;
            double x, y;
            int indxMinX=0, indxMaxX=0, indxMinY=0, indxMaxY=0;
            int n = getSize();
            for (int i = 0; i < n; i++) {
                x = px[i];
                y = py[i];
                if (x < minX) {
                    minX = x;
                    indxMinX = i;
                } // if
                if (x > maxX) {
                    maxX = x;
                    indxMaxX = i;
                } // if
                if (y < minY) {
                    minY = y;
                    indxMinY = i;
                } // if
                if (y > maxY) {
                    maxY = y;
                    indxMaxY = i;
                } // if
            } // for
            if (n > 0) {
                dpMinX = new DataPoint.Simple(px[indxMinX],py[indxMinX]);
                dpMaxX = new DataPoint.Simple(px[indxMaxX],py[indxMaxX]);
                dpMinY = new DataPoint.Simple(px[indxMinY],py[indxMinY]);
                dpMaxY = new DataPoint.Simple(px[indxMaxY],py[indxMaxY]);
            } // if        
        } // computeextremas        
                
        
        @Override
        public void addDataPoints(int indx, double x0, double px[], double y0, double py[], int size) {
        
           addDataPoints_(indx, x0, 0D, px, y0, py, size);

        } // addDataPoints

        @Override
        public void addDataPoints(int indx, double x0, double dx, double y0, double py[], int size) {
            
            addDataPoints_(indx, x0, dx, null, y0, py, size);
        } // addDataPoints

        private void addDataPoints_(int indx, double x0, double dx, double px[], double y0, double py[], int size) {
            
            int max;
            if (px != null) max = Math.min(px.length, py.length);
            else max = py.length;
            // Throws IllegalArgumentException when size <= 0 or when indx lies outside [0, max). A
            // size that runs past the end is clipped. For example, indx 8, size 5 and max 10 add 2
            // points.
            if (size <= 0 || indx < 0 || indx >= max) throw new IllegalArgumentException();
            int off=0;
            if (indx+size > max) size = max-indx;
            // A null array means nothing is stored yet. clearSilently nulls the arrays so the next
            // batch allocates fresh ones.
            if (this.py == null) {
                this.px = new float[size];
                this.py = new float[size];
                this.size = size;
            } else {
                // off is the old point count. After growing the arrays, size is turned into the
                // end index of the copy loop. For example, 4 stored points plus 3 added gives
                // arrays of length 7, filled at slots 4 to 6.
                off = this.size;
                this.size += size;
                // The arrays are resized to the exact new count on every batch. Their length
                // therefore always equals getSize(), and each batch copies all earlier points.
                this.px = Arrays.copyOf(this.px, this.size);
                this.py = Arrays.copyOf(this.py, this.size);
                size+=off;
            } // if
            int i,j;
            if (px != null) {
                for (i = indx, j=off; j < size; i++,j++) {
                    this.px[j]=(float)(px[i]+x0);
                    this.py[j]=(float)(py[i]+y0);
                } // for
            } else {
                for (i = indx, j=off; j < size; i++,j++) {
                    // In step mode x is j*dx + x0, where j is the slot in the whole curve, not the
                    // position within this batch. With 4 points already stored, x0 = 0 and dx = 1,
                    // the new points get x = 4, 5, 6. The base class instead restarts j at 0 for
                    // every batch.
                    this.px[j]=(float)(j*dx+x0);
                    this.py[j]=(float)(py[i]+y0);                
                } // for            
            } // else
            dirty = true;
            viewInPixels = null;  
            pcs.firePropertyChange("addSeveral", null, null);
        } // addDataPoints_
        
    } // floats

    /**
     * Curve stored as interleaved x,y floats in pxy. Only the double-array overloads of
     * addDataPoints are supported. The other add and remove paths throw
     * UnsupportedOperationException.
     */
    public static class AndroidFloats extends Graph {
               
        /**
         * x;y pairs for painting on Android. The array length is kept a multiple of 4,<br>
         * padding values repeat the last point.
         */
        private float[] pxy;
        /**
         * Size (#pairs).
         */
        int size;
        
        
        /**
         * Default constructor.
         */
        private AndroidFloats() {
            
            super();
        } // default constructor
        /**
         * Constructor.<br>
         * If <code>name</code> is <code>null</code>, then its index rank is given as label.
         * If <code>color</code> is <code>null</code>, then a color is assigned.
         *
         * @param name name of this graph
         * @param color <code>color</code> of this graph
         * @param tm table model
         * @param col column index
         */
        private AndroidFloats(String name, Color color, TableModel tm, int col) {
                        
            super(name, color, tm, col);
        } // constructor
        
        @Override
        public boolean isEmpty() {
            
            return size == 0;
        } // isEmpty
        
        @Override
        public int getSize() {
            
            return size;
        } // getSize
        
        @Override
        public DataPoint get(int indx) {
            
            DataPoint dp = null;
            // Pair i is stored at pxy[2i] (x) and pxy[2i+1] (y).
            if (indx < size && indx >= 0) dp=new DataPoint.Simple(pxy[indx*2],pxy[indx*2+1]);
            return dp;
        } // get
        
        @Override
        public List<DataPoint> getDataPoints() {
            
            throw new UnsupportedOperationException("'getDataPoints' not supported.");
        } // getdatapoints
        
        @Override
        public float[] getPxy() {
            
            // This is the internal array, not a copy. Its length can exceed 2 * getSize() because
            // a batch may end with a padding pair.
            return pxy;
        } // getPxy
        
        /**
         * 
         * @throws UnsupportedOperationException not supported, for AndroidFloat uses a single array, <code>pxy</code>.
         */
        @Override
        public float[] getPx() {
            
            throw new UnsupportedOperationException(" 'getPx' not supported.");
        } // getPx
        
        /**
         * 
         * @throws UnsupportedOperationException not supported, for AndroidFloat uses a single array, <code>pxy</code>.
         */
        @Override
        public float[] getPy() {
            
            throw new UnsupportedOperationException(" 'getPy' not supported.");
        } // getPy
        
        
        @Override
        public void add(DataPoint dp) {
            
            throw new UnsupportedOperationException("'add' not supported.");
        } // add
        
        @Override
        protected void addSilently(DataPoint dp) {
        
            throw new UnsupportedOperationException("'addSilently' not supported.");

        } // addSilently
        
        @Override
        protected void removeSilently(DataPoint dp) {
        
            throw new UnsupportedOperationException("'removeSilently' not supported.");

        } // removeSilently
        
        @Override
        protected void clearSilently() {
        
            pxy = null;
            size = 0;
        } // clearSilently
        
        @Override
        void computeExtremas() {

            if (dirty) dirty = false;
            else return;
            double minX = Double.POSITIVE_INFINITY;
            double maxX = Double.NEGATIVE_INFINITY;
            double minY = Double.POSITIVE_INFINITY;
            double maxY = Double.NEGATIVE_INFINITY;
            double x, y;
            int indxMinX=0, indxMaxX=0, indxMinY=0, indxMaxY=0;
            int n = getSize();
            for (int i = 0; i < n; i++) {
                x = pxy[i*2];
                y = pxy[i*2+1];
                if (x < minX) {
                    minX = x;
                    indxMinX = i;
                } // if
                if (x > maxX) {
                    maxX = x;
                    indxMaxX = i;
                } // if
                if (y < minY) {
                    minY = y;
                    indxMinY = i;
                } // if
                if (y > maxY) {
                    maxY = y;
                    indxMaxY = i;
                } // if
            } // for
            if (n > 0) {
                dpMinX = new DataPoint.Simple(pxy[indxMinX*2],pxy[indxMinX*2+1]);
                dpMaxX = new DataPoint.Simple(pxy[indxMaxX*2],pxy[indxMaxX*2+1]);
                dpMinY = new DataPoint.Simple(pxy[indxMinY*2],pxy[indxMinY*2+1]);
                dpMaxY = new DataPoint.Simple(pxy[indxMaxY*2],pxy[indxMaxY*2+1]);
            } // if        
        } // computeextremas        
                

        @Override
        public void addDataPoints(int indx, double x0, double px[], double y0, double py[], int size) {
        
           addDataPoints_(indx, x0, 0D, px, y0, py, size);

        } // addDataPoints

        @Override
        public void addDataPoints(int indx, double x0, double dx, double y0, double py[], int size) {
            
            addDataPoints_(indx, x0, dx, null, y0, py, size);
        } // addDataPoints

        private void addDataPoints_(int indx, double x0, double dx, double px[], double y0, double py[], int size) {
            
            int max;
            if (px != null) max = Math.min(px.length, py.length);
            else max = py.length;
            if (py == null || indx < 0 || indx >= max) throw new IllegalArgumentException();
            int off=0;
            if (indx+size > max) size = max-indx;
            // Each point takes 2 floats, and the whole array is rounded up to a multiple of 4. For example, 3
            // points need 6 floats, which become 8 with one padding pair, while 4 points need
            // exactly 8 and get no padding.
            int n = size*2;
            // add 2 values for multiple of 4
            boolean mul4 = n%4 == 0;            
            // a stored odd count shifts the new pairs by one, so the parity of the total decides
            if (pxy != null && this.size%2 != 0) mul4 = !mul4;
            if (!mul4) n+=2;
            // A null pxy means this is the first batch since creation or since clear().
            if (pxy == null) {
                pxy = new float[n];
                this.size = size;
            } else {
                this.size += size;
                // A later batch starts right after the previous real points, over any padding pair
                // the previous batch left at its end.
                off = (this.size-size)*2;
                pxy = Arrays.copyOf(pxy, off+n);
            } // if
            int i,j;
            if (px != null) {
                for (i = indx, j=0; i < indx+size; i++,j++) {
                    pxy[j*2+off]=(float)(px[i]+x0);
                    pxy[j*2+off+1]=(float)(py[i]+y0);
                } // for
            } else {
                for (i = indx, j=0; i < indx+size; i++,j++) {
                    pxy[j*2+off]=(float)(dx*j+x0);
                    pxy[j*2+off+1]=(float)(py[i]+y0);
                } // for            
            } // if
            // After the loops, j equals size, so slot j is the padding pair. It repeats the last
            // real point. For example, with 3 points, pair 3 becomes a copy of pair 2.
            if (!mul4) {
                pxy[j*2+off]=pxy[(j-1)*2+off];
                pxy[j*2+off+1]=pxy[(j-1)*2+off+1];
            } // if
            dirty = true;
            viewInPixels = null;  
            pcs.firePropertyChange("addSeveral", null, null);
        } // addDataPoints_
        
    } // androidfloats

    public static class SimpleDataPoint  extends Graph.DataPoints {

        public SimpleDataPoint(String name, Color color) {
            
            this(name,color,null,0);
        } // constructor
        
        public SimpleDataPoint(String name, Color color, TableModel tm, int col) {
            
            super(name,color,tm,col);
            
            // factory is a field of Graph, already set when this constructor body runs. srv stays
            // null until this line, so no point can be created during super().
            srv = factory.getDataPointService(DataPointStyle.SIMPLE);            
        } // constructor

    } // simpledatapoint

    public static class ColoredDataPoint  extends DataPoints {

        public ColoredDataPoint(String name, Color color) {
            
            this(name,color,null,0);
        } // constructor
        
        public ColoredDataPoint(String name, Color color, TableModel tm, int col) {
            
            super(name,color,tm,col);
            
            srv = factory.getDataPointService(DataPointStyle.COLORED);            
        } // constructor

    } // coleddatapoint

    public static class LabeledDataPoint  extends DataPoints {

        public LabeledDataPoint(String name, Color color) {
            
            this(name,color,null,0);
        } // constructor
        
        public LabeledDataPoint(String name, Color color, TableModel tm, int col) {
            
            super(name,color,tm,col);
            
            srv = factory.getDataPointService(DataPointStyle.LABELED);            
        } // constructor

    } // LabeledDataPoint
    
    public static class ColoredLabeledDataPoint  extends DataPoints {

        public ColoredLabeledDataPoint(String name, Color color) {
            
            this(name,color,null,0);
        } // constructor
        
        public ColoredLabeledDataPoint(String name, Color color, TableModel tm, int col) {
            
            super(name,color,tm,col);
            
            srv = factory.getDataPointService(DataPointStyle.COLORED_LABELED);            
        } // constructor

    } // coloredLabeledDataPoint
    
    /**
     * There is one factory per graph. The services are inner classes, so ColoredDataPointService
     * reads the graph's color at the moment each point is created.
     */
    DataPointFactory factory = new DataPointFactory();
    interface DataPointService extends Serializable {
        
        DataPoint newDataPoint(double x, double y);
    } // DataPointService
    class FloatDataPointService implements DataPointService,Serializable {
        
        @Override
        public DataPoint newDataPoint(double x, double y) {

            return new DataPoint.Simple(x,y);
        } // newDataPoint
    } // FloatDataPointService
    class AndroidFloatDataPointService implements DataPointService {
        
        @Override
        public DataPoint newDataPoint(double x, double y) {

            return new DataPoint.Simple(x,y);
        } // newDataPoint
    } // AndroidFloatDataPointService
    class SimpleDataPointService implements DataPointService {
        
        @Override
        public DataPoint newDataPoint(double x, double y) {

            return new DataPoint.Simple(x,y);
        } // newDataPoint
    } // SimpleDataPointService
    class ColoredDataPointService implements DataPointService {
        
        @Override
        public DataPoint newDataPoint(double x, double y) {

            return new DataPoint.Colored(x,y,color);
        } // newDataPoint
    } // ColoredDataPointService
    class LabeledDataPointService implements DataPointService {
        
        @Override
        public DataPoint newDataPoint(double x, double y) {

            return new DataPoint.Simple(x,y);
        } // newDataPoint
    } // LabeledDataPointService
    class ColoredLabeledDataPointService implements DataPointService {
        
        @Override
        public DataPoint newDataPoint(double x, double y) {

            return new DataPoint.Colored(x,y,color);
        } // newDataPoint
    } // ColoredLabeledDataPointService

    class DataPointFactory implements Serializable {
        
        DataPointService float_, androidFloat, simple, colored, labeled, coloredLabeled;
        
        /**
         * Each service is created on first request and then reused. An unlisted style returns
         * null.
         */
        DataPointService getDataPointService(DataPointStyle style) {
            
            DataPointService ret;
            switch (style) {
                case FLOAT :
                    if (float_ == null) float_ = new FloatDataPointService();
                    ret = float_;
                    break;
                case FLOAT2 :
                    if (androidFloat == null) androidFloat = new AndroidFloatDataPointService();
                    ret = androidFloat;
                    break;
                case SIMPLE :
                    if (simple == null) simple = new SimpleDataPointService();
                    ret = simple;
                    break;
                case COLORED :
                    if (colored == null) colored = new ColoredDataPointService();
                    ret = colored;
                    break;
                case LABELED :
                    if (labeled == null) labeled = new LabeledDataPointService();
                    ret = labeled;
                    break;
                case COLORED_LABELED :
                    if (coloredLabeled == null) coloredLabeled = new ColoredLabeledDataPointService();
                    ret = coloredLabeled;
                    break;
                default : ret = null;
            } // switch
            return ret;
        } // getDataPointService
    } // dataPointFactory
    
    static class AndroidFloatsDataPoint  extends Graph.AndroidFloats {
        
        AndroidFloatsDataPoint(String name, Color color) {
            
            this(name,color,null,0);
        } // constructor
        
        AndroidFloatsDataPoint(String name, Color color, TableModel tm, int col) {
            
            super(name,color,tm,col);
            
            srv = factory.getDataPointService(DataPointStyle.FLOAT2);            
        } // constructor

    } // androidFloatsDataPoint

    static class FloatsDataPoint  extends Graph.Floats {
        
        FloatsDataPoint(String name, Color color) {
            
            this(name,color,null,0);
        } // constructor
        
        FloatsDataPoint(String name, Color color, TableModel tm, int col) {
            
            super(name,color,tm,col);
            
            srv = factory.getDataPointService(DataPointStyle.FLOAT);            
        } // constructor

    } // floatsDataPoint

    
    /**
     * DataPointService
     */
    DataPointService srv;
    
    /****************************************************** Overriding methods ***********************************************/
    
    @Override
    public int hashCode() {
    
        // Identity hash. equals is not overridden either, so graphs act as distinct keys even when
        // their points change.
        return super.hashCode();
    } // hashCode
    



} // graph
