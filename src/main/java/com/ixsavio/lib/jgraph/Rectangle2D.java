/*
 * Describes a rectangle by its corner and size. Subclasses supply x, y, width and height, and the
 * min and max getters derive the edges from them. Float and Double store the four values in public
 * fields of that precision, so the edges follow any later change to those fields.
 */
package com.ixsavio.lib.jgraph;

import java.io.Serializable;

/**
 * A rectangle given by a corner (x, y) and a size, as java.awt.geom.Rectangle2D.
 */
public abstract class Rectangle2D implements Serializable {

  public abstract double getX();

  public abstract double getY();

  public abstract double getWidth();

  public abstract double getHeight();

  public double getMinX() {
    return getX();
  }

  /**
   * With x 2 and width 3, maxX is 5; a negative width puts maxX left of minX, since nothing is
   * normalized.
   */
  public double getMaxX() {
    return getX() + getWidth();
  }

  public double getMinY() {
    return getY();
  }

  public double getMaxY() {
    return getY() + getHeight();
  }

  /**
   * A rectangle stored in floats.
   */
  public static class Float extends Rectangle2D {

    /**
     * The getters widen these floats to double, so 0.1f reads back as the float's own value and
     * not exactly 0.1.
     */
    public float x;
    public float y;
    public float width;
    public float height;

    public Float(float x, float y, float width, float height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
    }

    public double getX() {
      return x;
    }

    public double getY() {
      return y;
    }

    public double getWidth() {
      return width;
    }

    public double getHeight() {
      return height;
    }
  }

  /**
   * A rectangle stored in doubles.
   */
  public static class Double extends Rectangle2D {

    public double x;
    public double y;
    public double width;
    public double height;

    public Double(double x, double y, double width, double height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
    }

    public double getX() {
      return x;
    }

    public double getY() {
      return y;
    }

    public double getWidth() {
      return width;
    }

    public double getHeight() {
      return height;
    }
  }
}
