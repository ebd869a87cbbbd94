/*
 * Enumerates the ways a graph can be drawn: lines, dots, holds, samples, areas, cumulative plots,
 * bars and pies, plus INHERIT. The predicates group these styles. Only DOT_CIRCLE, DOT_RECTANGLE
 * and DOT_LOSANGE count as dots. Every style except PIE and BAR, including INHERIT, is XY-capable.
 */
package com.ixsavio.lib.jgraph;

import java.io.Serializable;

public enum  GraphStyle implements Serializable {
   LINE,
   LINE_DOT_CIRCLE,
   LINE_DOT_RECTANGLE,
   LINE_DOT_LOSANGE,

   DOTTED_LINE,
   DOT_CIRCLE,
   DOT_RECTANGLE,
   DOT_LOSANGE,

   HOLD,

   SAMPLE,
   LINE_SAMPLE,
   HOLD_SAMPLE,

   AREA,

   CUMUL,
   CUMUL_AREA,

   BAR,

   PIE,

   INHERIT;

   public boolean isPie() {
      return this == PIE;
   }

   public boolean isBar() {
      return this == BAR;
   }

   /**
    *
    * @return true if GraphStyle is XY capable (see yvalue argum in add() )
    */
   public boolean isXYCapable() {
      return this != PIE && this != BAR;
   }

   /**
    *
    * @return true if GraphStyle is CUMUL/CUMUL_AREA
    */
   public boolean isCumul() {
      return this == CUMUL || this == CUMUL_AREA;
   }

   public boolean isDot()  {
      return this == DOT_CIRCLE || this == DOT_RECTANGLE || this == DOT_LOSANGE;
   }

   public boolean isArea()  {
      return this == AREA || this == CUMUL_AREA;
   }


}
