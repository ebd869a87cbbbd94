package com.ixsavio.lib.jgraph;

import java.io.Serializable;

public enum DataPointStyle implements Serializable {
  FLOAT,        //precision=float
  FLOAT2,        //precision=double
  SIMPLE,       //point is in foreground color
  COLORED,      //point plotted in random or specified color
  LABELED,      //plotted point is labeled e.g peak marker
  COLORED_LABELED;  //point plotted in random or specified and labeled


  /**
   * @return true if DataPointStyle is manage by DataPoint object or derived
   *         e-g not manage by Float
   */
  public boolean isDataPoint() {
    // FLOAT and FLOAT2 points are not DataPoint objects. Every other style is.
    return this != FLOAT && this != FLOAT2;
  }

  public boolean isColored() {
    // COLORED_LABELED counts as both colored and labeled.
    return this == COLORED || this == COLORED_LABELED;
  }

  public boolean isLabeled() {
    return this == LABELED || this == COLORED_LABELED;
  }
}
