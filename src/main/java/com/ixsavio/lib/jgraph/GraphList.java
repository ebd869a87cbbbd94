/*
 * Keeps an ordered list of Graph objects and the combined X/Y extremes across them. Each added
 * graph gets this object as a property listener. Any property change, add or remove sets dirty,
 * and the next getter call recomputes the extremes and the bounding GraphRect. Graphs are found by
 * name, index or table column. The methods keep names unique by replacing a same-named graph in
 * place, and they reorder the list. A per-graph list of view data points is created on demand and
 * dropped when its graph is removed.
 */
package com.ixsavio.lib.jgraph;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GraphList implements Serializable, PropertyChangeListener {

  /**
   * min datapoint
   */
  private DataPoint dpMinX;
  private DataPoint dpMinY;

  /**
   * max datapoint
   */
  private DataPoint dpMaxX;
  private DataPoint dpMaxY;


  /**
   * Bounding rectangle of all extremes, rebuilt by computeExtremas only when the list is
   * non-empty.
   */
  GraphRect graphRect;

  /**
   * Graphs array
   */
  List<Graph> list = new ArrayList<Graph>();

  /**
   * extremas values need to be updated
   */
  private boolean dirty = true;


  /**
   * Hashmap to keep main view datapoints graphvew
   */

  HashMap<Graph, List<DataPoint>> viewDataPointsMap = new HashMap<Graph, List<DataPoint>>();

  /**
   * compute view datapoints array of a graph
   *
   * @param gr graph used creates/update view datapoints
   * @return a list view datapoints
   */

  List<DataPoint> getViewDataPoints(Graph gr) {
    // Returns null for a null graph; otherwise creates and stores an empty list on the first
    // request, then returns that same list.
    List<DataPoint> lst = null;
    if (gr != null) {
      lst = viewDataPointsMap.get(gr);
      if (lst == null){
        lst = new ArrayList<DataPoint>();
        viewDataPointsMap.put(gr, lst);
      }

    }
    return lst;
  }


  public GraphRect getGraphRect() {
    if (dirty)
      computeExtremas();
    return graphRect;
  }

  /**
   * Any property change from a listened graph marks the extremes as stale.
   */
  public void propertyChange(PropertyChangeEvent e) {
    dirty = true;
  }

  public List<Graph> getList() {
    return list;
  }

  /**
   * min-max research optimized
   */
  synchronized private void computeExtremas() {

    // dirty is cleared first, so one recompute serves every getter until the next change.
    dirty = false;
    // With no graphs the extremes are cleared, and the getters report the infinities shown below.
    if (list.isEmpty()) {
      dpMinY = null;
      dpMinX = null;
      dpMaxY = null;
      dpMaxX = null;
    } else {
      Graph gr;
      if (list.size() >= 1) {
        gr = list.get(0);
        dpMaxX = gr.getMaxXDataPoint();
        dpMinX = gr.getMinXDataPoint();
        dpMaxY = gr.getMaxYDataPoint();
        dpMinY = gr.getMinYDataPoint();
      }

      int n = list.size();
      // The first graph seeds the extremes, and each later non-empty graph can widen them;
      // compareXTo and compareYTo choose the winner.
      for (int i = 1; i < n; i++) {
        gr = (Graph) list.get(i);
        if (!gr.isEmpty()) {
          if (dpMaxX == null || gr.getMaxXDataPoint().compareXTo(dpMaxX) > 0)
            dpMaxX = gr.getMaxXDataPoint();
          if (dpMinX == null || gr.getMinXDataPoint().compareXTo(dpMinX) < 0)
            dpMinX = gr.getMinXDataPoint();
          if (dpMaxY == null || gr.getMaxYDataPoint().compareYTo(dpMaxY) > 0)
            dpMaxY = gr.getMaxYDataPoint();
          if (dpMinY == null || gr.getMinYDataPoint().compareYTo(dpMinY) < 0)
            dpMinY = gr.getMinYDataPoint();
        }
      }
      graphRect = new GraphRect(getMinX(), getMinY(), getMaxX(), getMaxY());
    }
  }

  public void add(Graph gr) {
    if (gr != null) {
      if (!list.contains(gr)) {
        // A different Graph object with the same name takes the old one's slot; remove(name) also
        // detaches the old graph's listener and drops its view list.
        int pos = getGraphPosition(gr.getName());
        if (pos != -1) {
          remove(gr.getName());
          list.add(pos, gr);
        } else
          list.add(gr);
      }
      gr.addPropertyChangeListener(this);
      dirty = true;
    }

  }

  public void remove(Graph gr) {
    if (gr != null) {
      list.remove(gr);
      gr.removePropertyChangeListener(this);
      // Dropping the view list keeps the map from holding graphs that are no longer in the list.
      viewDataPointsMap.remove(gr);
      dirty = true;
    }
  }


  public void remove(String graphName) {
    remove(getGraph(graphName));
  }

  public void removeAll() {
    for (Graph gr : list) {
      gr.removePropertyChangeListener(this);
    }
    list.clear();
    viewDataPointsMap.clear();
    dirty = true;
  }

  public double getMaxX() {
    if (dirty)
      computeExtremas();
    // With no data, max falls back to negative infinity and min to positive infinity, so any real
    // value compares past them.
    return dpMaxX != null ? dpMaxX.getX() : Double.NEGATIVE_INFINITY;
  }

  public double getMinX() {
    if (dirty)
      computeExtremas();
    return dpMinX != null ? dpMinX.getX() : Double.POSITIVE_INFINITY;
  }

  public double getMaxY() {
    if (dirty)
      computeExtremas();
    return dpMaxY != null ? dpMaxY.getY() : Double.NEGATIVE_INFINITY;
  }

  public double getMinY() {
    if (dirty)
      computeExtremas();
    return dpMinY != null ? dpMinY.getY() : Double.POSITIVE_INFINITY;
  }

  /**
   * @param graphName
   * @return graph position or -1
   */
  public int getGraphPosition(String graphName) {
    int pos = -1;
    Graph gr;
    for (int i = 0, n = list.size(); i < n; i++) {
      gr = list.get(i);
      if (gr.getName().equals(graphName)) {
        pos = i;
        break;
      }
    }
    return pos;
  }

  /**
   * @param graphName
   * @return graph at position or null
   */
  public Graph getGraph(String graphName) {
    Graph graph = null;
    Graph gr;
    for (int i = 0, n = list.size(); i < n; i++) {
      gr = list.get(i);
      if (gr.getName().equals(graphName)) {
        graph = gr;
        break;
      }
    }
    return graph;
  }

  public boolean graphExists(String name) {
    return getGraphPosition(name) != -1;
  }

  public void moveUp(String graphName) {
    int pos = getGraphPosition(graphName);
    if (pos>0)  {
        // Name-based moves take the graph out and reinsert it; a graph already first, last or
        // absent is left in place.
        list.add(pos-1, list.remove(pos));
    }
  }
  public void moveDown(String graphName) {
    int pos = getGraphPosition(graphName);
    if (pos>=0 && pos< getGraphCount()-1)  {
        list.add(pos+1, list.remove(pos));
    }
  }
  public void moveFirst(String graphName) {
    int pos = getGraphPosition(graphName);
    if (pos>0) {
        list.add(0,list.remove(pos));
    }
  }

  public void moveLast(String graphName) {
    int pos = getGraphPosition(graphName);
    if (pos>=0 && pos < getGraphCount()-1) {
        list.add(list.remove(pos));
    }
  }


  /**
   *
   * @return graphs count
   */
  public int getGraphCount() {
    return list.size();
  }

  /**
   * returns number of visible graphs
   * @return number of visible graphs
   */
  public int getVisibleGraphCount() {
    int cnt = 0;
    for (Graph g : list) {
      if (g.isVisible())
        cnt++;
    }
    return cnt;
  }

  /**
   * return a list of visible graphs
   * @return list of visible Graphs
   */
  public List<Graph> getVisibleList() {
    List<Graph> lst = new ArrayList<Graph>();
    for (Graph g : list) {
      if (g.isVisible())
        lst.add(g);
    }
    return lst;
  }
  public void moveUp(Graph gr) {
    move(gr, true);
  }

  public void moveDown(Graph gr) {
    move(gr, false);
  }

  private void move(Graph gr, boolean up) {
    int n = list.size();
    for (int i = 0; i < n; i++) {
      // Matches by equals and swaps with the neighbour; at either end nothing moves.
      if(!list.get(i).equals(gr))
         continue;
      int i1 = up ? i - 1 : i + 1;
      if (i1 >= 0 && i1 < n) {
        Graph gr2 = list.get(i1);
        list.set(i1, gr);
        list.set(i, gr2);
      }
      break;
    }
  }

  public int getGraphsMaxSize() {
    Graph gr;
    int maxSize = 0;
    int n = getGraphCount();
    for (int i = 0; i < n; i++) {
      gr = list.get(i);
      maxSize = Math.max(maxSize, gr.getSize());
    }
    return maxSize;
  }

  public Graph getGraph(int graphNum) {
    // Out-of-range indexes throw IllegalArgumentException instead of the list's own exception.
    if (graphNum < 0 || graphNum >= list.size())
      throw new IllegalArgumentException();
    return list.get(graphNum);
  }

  /**
   * getGraph() with TableModelCreator parameters, Graph may be a TableModelGraph
   *
   * @param tm
   * @param col
   * @return matching Graph,or null
   */

  public Graph getGraphFromTable(TableModel tm, int col) {
    Graph gr;
    int n = list.size();
    for (int k = 0; k < n; k++) {
      gr = (Graph) list.get(k);
      // Returns the first graph that reports it came from this table and column.
      if (gr.isFromTable(tm, col)) {
        return gr;
      }
    }
    return null;
  }

}
