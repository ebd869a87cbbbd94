/*
 * Drawing surface used for rendering graphs. It declares line, polygon, rectangle, arc, oval and
 * text primitives in integer pixel coordinates, along with font metrics, paint and XOR modes, and
 * the current Color.
 */
package com.ixsavio.lib.jgraph;

public interface Graphics {
   void  drawLine(int x1, int  y1,  int  x2,  int  y2);
   void  fillPolygon(int[] xPoints, int[] yPoints, int  nPoints);
   void  drawPolyline(int[]  xPoints,  int[] yPoints, int nPoints);
   void  setColor(Color color);
   void  drawRect(int x, int  y,  int  width,  int  height);
   void  fillRect(int x, int  y,  int  width,  int  height);
   void  fillArc(int x, int  y, int width, int height,  int  startAngle,  int  arcAngle);
   void  drawOval(int x, int  y, int width, int height);
   void  fillOval(int x, int  y, int width, int height);
   void  drawString(String str, int  x, int  y);

   int   getFontHeight();
   int   stringWidth(String str);

   void  setPaintMode();
   void  setXORMode(Color color);

   Color  getColor();

}
