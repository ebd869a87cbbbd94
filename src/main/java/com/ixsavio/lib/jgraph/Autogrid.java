/*
 * Computes an axis grid from a range x1..x2 and a requested line count: a step (delta), enclosing
 * bounds and a line count. It also turns grid positions into label strings. init does all the
 * computing. A caller then walks the lines with rewind, next and format, which share the cursor
 * index. In aligned mode the step is snapped to a round mantissa times a power of ten. Otherwise
 * the mantissa is only rounded up to two decimals. The format methods lay out digits from an
 * integer and pow10 instead of using floating-point printing.
 */
package com.ixsavio.lib.jgraph;

import com.ixsavio.chronocomp.common.lib.log.LogMessage;

import java.io.Serializable;

/**
 * Autogrid
 *
 * Compute min, max and increment for autogrids
 *
 */

public class Autogrid implements Serializable {
  double min;
  double max;
  double delta;
  /**
   * Either 1 or 10; index moves by this many delta units per grid line, so a factor of 10 gives
   * finer steps that are ten times more numerous.
   */
  double factor;
  /**
   * Decimal exponent of the step; the format methods use it to place the decimal point.
   */
  int pow10;
  double mantissa;
  int intPart;
  int ngrid;
  /**
   * Grid cursor in units of delta; the current value is index * delta.
   */
  double index;
  /**
   * Grid bounds in units of delta; min and max are these times delta.
   */
  double kmin;
  double kmax;
  /**
   * Whichever of the first and last labels is longer.
   */
  String maxFormat;
  boolean adjust;

  // Compute min, max and increment for an uniform grid
  // of ngrid array elements between x1 and x2


  public Autogrid(double x1, double x2, int ngrid, boolean alignToRoundValues, boolean compactGrid) {
    init(x1, x2, ngrid, alignToRoundValues, compactGrid);
  }

  public void init(double x1, double x2, int ngrid, boolean alignToRoundValues, boolean compactGrid) {

    double x;
    double E;
    int delta1;
    double x2b;

    // A zero line count or an empty or reversed range throws IllegalArgumentException.
    if ((ngrid == 0) || (x1 >= x2)) {
      LogMessage.debug(this +  ": Invalid args (" + x1 + "," + x2 + "," + ngrid + ")");
      throw new IllegalArgumentException();
    }

    // decide if y axis will be not uniform but aligned to round values
    adjust = alignToRoundValues;

    // The code checks whether a whole-number step fits the range. For example, x1=0, x2=1, ngrid=4
    // gives delta1=rint(0.25)=0 and x2b=0, so x2b misses x2 and factor becomes 10.
    if (!adjust) {
      // check delta without decimal point
      delta1 = (int) Math.rint((x2 - x1) / ngrid);
      x2b = x1 + delta1 * ngrid;
      factor = Math.abs(x2 - x2b) < 1.0e-3 * Math.abs(Math.max(x2, x2b)) ? 1 : 10;
    } else
      factor = 1;

    // Continuing the example, delta=1/40=0.025.
    delta = (x2 - x1) / (int) (ngrid * factor);

    double log10 = Math.log(Math.abs(delta)) / Math.log(10);
    // pow10 is the floor of log10, so x=delta/E lies in [1,10).
    pow10 = (int) Math.floor(log10);

    E = Math.pow(10, pow10);

    x = delta / E;

    if (adjust) {
      if (!compactGrid) {

        // Snaps the mantissa to 1, 2, 2.5 or 5, or carries into the next decade. For example,
        // delta=0.3 gives pow10=-1 and x=3, which becomes 25 with pow10=-2, so the step is 0.25.
        if (x < 1.5)
          x = 1;
        else if (x < 2.25)
          x = 2;
        else if (x < 3.75) {
          x = 25;
          pow10--;
          E /= 10;

        } else if (x < 7.5)
          x = 5;
        else {
          x = 1;
          pow10++;
          E *= 10;
        }
      } else {
        // Compact mode also allows every integer mantissa from 3 to 9, and 2.5 only for x below
        // 2.75.
        if (x < 1.5)
          x = 1;
        else if (x < 2.25)
          x = 2;
        else if (x < 2.75) {
          x = 25;
          pow10--;
          E /= 10;
        } else if (x < 3.5)
          x = 3;
        else if (x < 4.5)
          x = 4;
        else if (x < 5.5)
          x = 5;
        else if (x < 6.5)
          x = 6;
        else if (x < 7.5)
          x = 7;
        else if (x < 8.5)
          x = 8;
        else if (x < 9.5)
          x = 9;
        else {
          x = 1;
          pow10++;
          E *= 10;
        }
      }
      // Floor and ceil widen the range outward to multiples of the step. For example, 0..7 with
      // ngrid=5 gives delta=1.4, which snaps to 1, so kmin=0 and kmax=7.
      intPart = (int) x;
      delta = x * E;
      kmin = Math.floor(x1 / delta);
      kmax = Math.ceil(x2 / delta);
    } else {
      // mantissa has a 2 decimal digits resolution
      x = Math.ceil(100 * x) / 100;
      mantissa = x;
      delta = x * E;
      kmin = x1 / delta;
      kmax = x2 / delta;
    }
    this.min = kmin * delta;
    this.max = kmax * delta;
    // Line count in factor steps, rounded. In the example, (40-0+5)/10 gives 4.
    this.ngrid = (int) ((kmax - kmin + (factor / 2)) / factor);
    index = kmin;
    // format() reads index, so index is set to kmin and then kmax, and rewind must then reset the
    // cursor.
    maxFormat = format();
    int l = maxFormat.length();
    index = kmax;
    String s = format();
    int l1 = s.length();
    if (l1 > l)
      maxFormat = s;
    rewind();
  }

  public String format() {
    if (adjust) {
      // Builds the label from integer digits. For example, intPart=25, index=3 and pow10=-2 give
      // n=75, then one leading zero makes "075", then the point makes "0.75", and the prefix gives
      // " 0.75". The sign or a space is always put first.
      int n = intPart * (int) index;
      int m = n;
      if (n < 0) n = -n;

      StringBuilder buf = new StringBuilder("" + n);
      if (n != 0) {
        int p = pow10;

        if (p > 0) {
          for (int i = 0; i < p; i++) {
            buf.append('0');
          }
        } else if (p < 0) {
          int i = -p - buf.length() + 1;
          if (i > 0) {
            while (i-- != 0) {
              buf.insert(0, '0');
            }
          }
          i = buf.length() + p;
          buf.insert(i, '.');
        }
        if (m < 0)
          buf.insert(0, '-');
        else
          buf.insert(0, ' ');
      } else
        buf.insert(0, ' ');
      String s = buf.toString();

      // Over-long results are reparsed and printed by Double to shorten them.
      if (s.length() > 22) {
        // remove noise .000000000x
        double v = Double.parseDouble(s);
        s = "" + v;

      }

      return s;

    } else
      return format(getValue(), 1);

  }

  public String format(double val) {
    return format(val, 2);
  }

  public String format(double val, int precision) {

    String s;
    do {

      // Scales val to an integer with precision extra digits below pow10. For example, pow10=1,
      // precision=1 and val=30 give E=1 and n=30, with no padding, giving " 30".
      double E = Math.pow(10, pow10 - precision);
      double x = val / E;
      // do/while(false) lets this out-of-int-range case break out with Double's own text.
      if (x > Integer.MAX_VALUE || x < Integer.MIN_VALUE) {
        s = "" + val;   //scale error occur for very high powers...
        break;
      }
      int n = (int) Math.rint(x);
      // n is made non-negative here, because the sign is added separately at the end.
      if (val < 0) n = -n;

      StringBuilder buf = new StringBuilder();
      buf.append(n);
      if (val != 0) {
        int p = pow10 - precision;

        if (p > 0) {
          // When the value rounds to zero at a positive scale, val is set to 0 so the label gets a
          // space prefix instead of '-'.
          if (n != 0) {
            for (int i = 0; i < p; i++) {
              buf.append('0');
            }
          } else
            val = 0;
        } else if (p < 0) {
          int i = -p - buf.length() + 1;
          if (i > 0) {
            while (i-- != 0) {
              buf.insert(0, '0');
            }
          }
          i = buf.length() + p;
          buf.insert(i, '.');
        }
        if (val < 0)
          buf.insert(0, '-');
        else
          buf.insert(0, ' ');
      } else
        buf.insert(0, ' ');

      s = buf.toString();
      if (s.length() > 22) {
        // remove noise .000000000x
        double v = Double.parseDouble(s);
        s = "" + v;

      }
    } while (false);
    return s;
  }


  /**
   * Same digit layout as format(double, int), but without the out-of-range fallback or the length
   * trim.
   */
  public String format_old(double val, int precision) {
    double E = Math.pow(10, pow10 - precision);
    double x = val / E;
    int n = (int) Math.rint(x);
    if (val < 0) n = -n;

    StringBuilder buf = new StringBuilder("" + n);
    if (val != 0) {
      int p = pow10 - precision;

      if (p > 0) {
        for (int i = 0; i < p; i++) {
          buf.append('0');
        }
      } else if (p < 0) {
        int i = -p - buf.length() + 1;
        if (i > 0) {
          while (i-- != 0) {
            buf.insert(0, '0');
          }
        }
        i = buf.length() + p;
        buf.insert(i, '.');
      }
      if (val < 0)
        buf.insert(0, '-');
      else
        buf.insert(0, ' ');
    } else
      buf.insert(0, ' ');

    return buf.toString();
  }

  /**
   * Format a value with 3 significant digits
   *
   * @param val
   * @return a formatted String
   */


  public String format3(double val) {
    // Scales to three significant digits. For example, 1234 gives pw10=3, E=10 and n=123, then one
    // trailing zero gives " 1230". When n is 0, the result is "0" with no prefix.
    int pw10 = (int) Math.floor(Math.log(Math.abs(val)) / Math.log(10));

    double E = Math.pow(10, pw10 - 2);
    double x = val / E;
    int n = (int) Math.rint(x);
    int m = n;
    if (n < 0) n = -n;

    StringBuilder buf = new StringBuilder("" + n);
    if (n != 0) {
      int p = pw10 - 2;

      if (p > 0) {
        for (int i = 0; i < p; i++) {
          buf.append('0');
        }
      } else if (p < 0) {
        int i = -p - buf.length() + 1;
        if (i > 0) {
          while (i-- != 0) {
            buf.insert(0, '0');
          }
        }
        i = buf.length() + p;
        buf.insert(i, '.');
      }
      if (m < 0)
        buf.insert(0, '-');
      else
        buf.insert(0, ' ');
    }
    return buf.toString();
  }

  public void next() {
    // Moves to the next grid line, factor units of delta further.
    index += factor;
  }

  public int getngrid() {
    return ngrid;
  }

  public void rewind() {
    index = kmin;
  }

  /**
   * @return maximum value
   */
  public double getMax() {
    return max;
  }

  /**
   * @return miminum value
   */
  public double getMin() {
    return min;
  }

  /**
   * @return a String which represent the greatest value
   */
  public String getMaxFormat() {
    return maxFormat;
  }

  /**
   * @return the value of the current grid position
   */
  private double getValue() {
    return index * delta;
  }

  private double getStep() {
    return delta * factor;
  }

}
