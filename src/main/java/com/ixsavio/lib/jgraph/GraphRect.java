package com.ixsavio.lib.jgraph;

import java.io.Serializable;

/**
 * An axis box in data units, from (minX, minY) to (maxX, maxY), edges included.
 */
public class GraphRect implements Serializable {

  public double minX;
  public double minY;
  public double maxX;
  public double maxY;

  public GraphRect(double minX, double minY, double maxX, double maxY) {
    this.minX = minX;
    this.minY = minY;
    this.maxX = maxX;
    this.maxY = maxY;
  }

  public double getMinX() {
    return minX;
  }

  public double getMinY() {
    return minY;
  }

  public double getMaxX() {
    return maxX;
  }

  public double getMaxY() {
    return maxY;
  }

  public double getWidth() {
    return maxX - minX;
  }

  public double getHeight() {
    return maxY - minY;
  }

  public boolean contains(Point2D p) {
    return p.getX() >= minX && p.getX() <= maxX && p.getY() >= minY && p.getY() <= maxY;
  }

  /**
   * @return true when the segment from a to b touches the box
   */
  public boolean intersects(Point2D a, Point2D b) {
    // Clips the segment a + t (b - a), t in [0, 1], against each pair of edges in turn.
    double t0 = 0, t1 = 1;
    double dx = b.getX() - a.getX(), dy = b.getY() - a.getY();
    double[] p = { -dx, dx, -dy, dy };
    double[] q = { a.getX() - minX, maxX - a.getX(), a.getY() - minY, maxY - a.getY() };
    for (int i = 0; i < 4; i++) {
      if (p[i] == 0) {
        if (q[i] < 0) {
          return false;
        }
      } else {
        double t = q[i] / p[i];
        if (p[i] < 0) {
          t0 = Math.max(t0, t);
        } else {
          t1 = Math.min(t1, t);
        }
        if (t0 > t1) {
          return false;
        }
      }
    }
    return true;
  }

  public boolean equals(Object o) {
    if (!(o instanceof GraphRect)) {
      return false;
    }
    GraphRect r = (GraphRect) o;
    return r.minX == minX && r.minY == minY && r.maxX == maxX && r.maxY == maxY;
  }
}
