package com.ixsavio.lib.jgraph;

/**
 * A point in whole pixels, as java.awt.Point.
 */
public class Point extends Point2D {

  public int x;
  public int y;

  public Point() {
  }

  public Point(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }
}
