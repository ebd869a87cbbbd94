package com.ixsavio.lib.jgraph;

import java.io.Serializable;

/**
 * Natural order is by x only. compareTo casts, so a non-DataPoint argument throws
 * ClassCastException and null throws IllegalArgumentException.
 */
abstract public class DataPoint extends Point2D.Float implements Serializable,Comparable {

  public DataPoint() {
  }

  // check call in all constructors
  void check() throws IllegalArgumentException {
    // Rejects NaN on either axis. Infinite coordinates pass.
    java.lang.Float dpx = x;
    java.lang.Float dpy = y;
    if (dpx.isNaN() || dpy.isNaN()) {
      throw new IllegalArgumentException();
    }
  }

  /**
   * The base point has no color or label. Setters are no-ops until a subclass overrides them.
   */
  public Color getColor() {
    return null;
  }

  public void setColor(Color color){
    // do nothing
  }


  public String getLabel() {
    return null;
  }

  public void setLabel(String label) {
    // do nothing
  }

  public void setLabelOffsetPosition(int px, int py) {
    //do nothing
  }

  public int getLabelOffsetX() {
    return 0;
  }

  public int getLabelOffsetY() {
    return 0;
  }

  /**
   * Compare X coordinate
   *
   * @param dp
   * @return comparaison value: 1 if x>dp.x,0 if equal, -1 otherwise
   */
  public int compareXTo(DataPoint dp) {
    if (dp == null)
      throw new IllegalArgumentException();
    // NaN is excluded by check(), so == and > give a consistent ordering. -0.0 and 0.0 compare
    // equal.
    return (x == dp.x) ? 0 : (x > dp.x ? 1 : -1);
  }

  /**
   * Compare Y coordinate
   *
   * @param dp
   * @return comparaison value: 1 if y>dp.y,0 if equal, -1 otherwise
   */
  public int compareYTo(DataPoint dp) {
    if (dp == null)
      throw new IllegalArgumentException();

    return (y == dp.y) ? 0 : (y > dp.y ? 1 : -1);
  }

  /**
   * minimal (X coordinate only) comparaison method implementation
   *
   * @param dp
   * @return comparaison value: 1 if x>dp.x,0 if equal, -1 otherwise
   */
  public int compareTo(Object dp) {
    return compareXTo((DataPoint) dp);
  }


  static public class Simple extends DataPoint {

    /**
     * One-argument constructors use y as both x and y.
     */
    public Simple(double y) {
      this(y, y);
    }
    public Simple(double x, double y) {
      this.setLocation(x, y);
      check();
    }
  }

  static public class Colored extends DataPoint {
    private Color color;

    public Colored(double y, Color color) {
      this(y, y, color);
    }

    public Colored(double x, double y, Color color) {
      setLocation(x, y);
      this.color = color;
      check();
    }

    public void setColor(Color color){
      this.color = color;
    }
    /**
     * @return color, or random color if color is null
     */
    public Color getColor(){
      // A random color is assigned on first read and kept, so the point stays the same color
      // afterwards.
      if (color == null)
        if (color == null)
          color = Graph.getRandomColor();
      return color;
    }

  }

  static public class Labeled extends DataPoint {
    private String label;
    private int labelOffsetX;
    private int labelOffsetY;

    public Labeled(double y, String label) {
      this(y, y, label);
    }

    public Labeled(double x, double y, String label) {
      this.setLocation(x, y);
      this.label = label;
      check();
    }

    public void setLabel(String label) {
      this.label = label;
    }

    public String getLabel() {
      return label;
    }

    public void setLabelOffsetPosition(int px, int py) {
      labelOffsetX = px;
      labelOffsetY = py;
    }

    public int getLabelOffsetX() {
      return labelOffsetX;
    }

    public int getLabelOffsetY() {
      return labelOffsetY;
    }

  }

  static public class ColoredLabeled extends Labeled {

    private Color color;


    public ColoredLabeled(double y, Color color, String label) {
      this(y, y, color, label);
    }

    public ColoredLabeled(double x, double y, Color color, String label) {
      super(x, y, label);
      this.color = color;
      check();
    }

    public void setColor(Color color){
      this.color = color;
    }

    /**
     * @return color, or random color if color is null
     */
    public Color getColor(){
      if (color == null)
        if (color == null)
          color = Graph.getRandomColor();
      return color;
    }
  }

}
