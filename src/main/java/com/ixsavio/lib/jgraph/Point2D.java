package com.ixsavio.lib.jgraph;

import java.io.Serializable;

/**
 * A point in a plane, as java.awt.geom.Point2D, which Android lacks.
 */
public abstract class Point2D implements Serializable {

  public abstract double getX();

  public abstract double getY();

  /**
   * A point stored in floats.
   */
  public static class Float extends Point2D {

    public float x;
    public float y;

    public Float() {
    }

    public Float(float x, float y) {
      this.x = x;
      this.y = y;
    }

    public double getX() {
      return x;
    }

    public double getY() {
      return y;
    }

    public void setLocation(double x, double y) {
      this.x = (float) x;
      this.y = (float) y;
    }
  }

  /**
   * A point stored in doubles.
   */
  public static class Double extends Point2D {

    public double x;
    public double y;

    public Double(double x, double y) {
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
}
