package com.ixsavio.lib.jgraph;

import java.io.Serializable;

/**
 * A rectangle in whole pixels, as java.awt.Rectangle.
 */
public class Rectangle implements Serializable {

  public int x;
  public int y;
  public int width;
  public int height;

  public Rectangle() {
  }

  public Rectangle(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public void setLocation(int x, int y) {
    this.x = x;
    this.y = y;
  }

  /**
   * @return a copy of this rectangle
   */
  public Rectangle getBounds() {
    Rectangle r = new Rectangle(width, height);
    r.setLocation(x, y);
    return r;
  }

  /**
   * The left and top edges are inside, the right and bottom ones outside.
   */
  public boolean contains(Point p) {
    return p.x >= x && p.x < x + width && p.y >= y && p.y < y + height;
  }
}
