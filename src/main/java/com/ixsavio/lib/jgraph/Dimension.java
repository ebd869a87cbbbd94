/*
 * Holds a public width and height that can be changed freely.
 */
package com.ixsavio.lib.jgraph;

import java.io.Serializable;

/**
 * A size in whole pixels, as java.awt.Dimension.
 */
public class Dimension implements Serializable {

  public int width;
  public int height;

  public Dimension(int width, int height) {
    this.width = width;
    this.height = height;
  }

  /**
   * Exact comparison; a subclass with the same sizes also counts as equal.
   */
  public boolean equals(Object o) {
    return o instanceof Dimension && ((Dimension) o).width == width && ((Dimension) o).height == height;
  }
}
