/*
 * Stores a colour as one packed 32-bit ARGB int, with opaque, named constants for black, white,
 * blue and red. toString prints the value as eight hex digits.
 */
package com.ixsavio.lib.jgraph;

import java.io.Serializable;

/**
 * access to Color
 *
 */

public class Color extends android.graphics.Color implements Serializable {

  public static final Color black = new Color(0xff000000);
  public static final Color white = new Color(0xffffffff);
  public static final Color blue = new Color(0xff0000ff);
  public static final Color red = new Color(0xffff0000);

  private int value;

  public Color(int r, int g, int b) {
    this(255, r, g, b);
  }

  public Color(int a, int r, int g, int b) {
    // Each channel is masked to 8 bits. For example, Color(255, 0, 0) takes alpha 255 and gives
    // 0xffff0000, the same value as red.
    value = ((a << 24) & 0xff000000) |
        ((r << 16) & 0xff0000) |
        ((g << 8) & 0xff00) |
        (b & 0xff);
  }

  public Color(int argb) {
    value = argb;
  }

  public int getValue() {
    return value;
  }

  @Override
  public String toString() {
    return String.format("Color[%08x]",value);
  }
}
