/*
 * Static 2D geometry helpers working on doubles, floats and Android PointF and Rect values, with
 * no shared state. getCircleIntersectCirclePoint composes checkcirclecollide and
 * closestpointonline to find where a moving circle first touches a fixed one.
 * getSegmentIntersectPoint relies on round to snap coordinates before solving. The Rect tests
 * mirror Rect's half-open, strict-overlap conventions, with optional gaps or offsets.
 */
package com.dorlavia.android.util.graphics;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * Classe fournissant les m&eacute thodes utiles &agrave  la g&eacute om&eacute trie.
 *
 */
public class GeoUtil {
	/**
	 * Returns the foot of the perpendicular from (x0, y0) onto the infinite line through the two
	 * points. For the line (0,0)-(2,0) and the point (1,3): C1 = 0, C2 = 2, det = 4, giving (1,
	 * 0).
	 */
	public static PointF closestpointonline(double lx1, double ly1, double lx2, double ly2, double x0, double y0)
	{
		double A1 = ly2 - ly1;
		double B1 = lx1 - lx2;
		double C1 = (ly2-ly1)*lx1 + (lx1-lx2)*ly1;
		double C2 = -B1*x0 + A1*y0;
		// Because of the double minus this equals dx² + dy², so it is zero only when both line
		// points coincide.
		double det = A1*A1 - -B1*B1;
		double cx = 0;
		double cy = 0;
		if(det!=0){
			cx = (float) ((A1*C1 - B1*C2)/det);
			cy = (float) ((A1*C2 - -B1*C1)/det);
		}else{
			// A degenerate line of one point yields the query point itself.
			cx = x0;
			cy = y0;
		}
		return new PointF((float)cx, (float)cy);
	}

	/**
	 * True when the squared centre distance is strictly below the squared radius sum, so circles
	 * that only touch do not collide.
	 */
	public static boolean checkcirclecollide(double x1,double y1,double radius1,double x2,double y2,double radius2){
		return ((Math.abs(((x1-x2)*(x1-x2))+((y1-y2)*(y1-y2))))<((radius1+radius2)*(radius1+radius2)));

	}

	/**
	 * Circle 1 moves from its first centre to its "After" centre. If it overlaps circle 2 at the
	 * end, the method backs it up along the movement line to the centre where the circles first
	 * touch, then moves it a further gapIntersectPoint back. It returns null when there is no
	 * overlap at the end position.
	 */
	public static PointF getCircleIntersectCirclePoint(double centerCircle1X, double centerCircle1Y, double centerCircle1XAfter, double centerCircle1YAfter, double radiusCircle1, double centerCircle2X, double centerCircle2Y, double radiusCircle2, double gapIntersectPoint){
		if(checkcirclecollide(centerCircle1XAfter, centerCircle1YAfter, radiusCircle1, centerCircle2X, centerCircle2Y, radiusCircle2)){
			double vcenterCircle1X = centerCircle1XAfter - centerCircle1X;
			double vcenterCircle1Y = centerCircle1YAfter - centerCircle1Y;
			PointF closest = closestpointonline(centerCircle1X,centerCircle1Y,centerCircle1X + vcenterCircle1X,centerCircle1Y + vcenterCircle1Y,centerCircle2X,centerCircle2Y);
			double closestdistsq = Math.pow((centerCircle2X - closest.x), 2) + Math.pow((centerCircle2Y - closest.y), 2);

			if(closestdistsq <= Math.pow((radiusCircle1 + radiusCircle2), 2)){
				// By Pythagoras, backdist is how far before the closest point the centres are r1 +
				// r2 apart. For a move from (0,0) to (10,0), with r1 = 1, circle 2 at (10,1) and
				// r2 = 1, closest is (10,0), backdist = √3, and the result (8.27, 0) lies exactly
				// 2 from (10,1).
				double backdist = Math.sqrt(Math.pow((radiusCircle1 + radiusCircle2),2) - closestdistsq) + gapIntersectPoint;
				double movementvectorlength = Math.sqrt(Math.pow(vcenterCircle1X, 2) + Math.pow(vcenterCircle1Y, 2));
				double c_x = closest.x - (vcenterCircle1X / movementvectorlength ) * backdist;
				double c_y = closest.y - (vcenterCircle1Y / movementvectorlength ) * backdist;
				return new PointF((float)c_x, (float)c_y);
			}
		}
		return null;
	}

	public static double distance(double x1, double y1, double x2, double y2){
		double dx = x1 - x2;
		double dy = y1 - y2;
		return  (double) Math.sqrt(dx*dx + dy*dy); 
	}

	public static boolean circleContains(double centerX, double centerY, double radius, double x, double y){
		return distance(centerX, centerY, x, y) < radius;
	}

	/**
	 * Despite the name, this is true when the circles overlap: the centres are strictly closer
	 * than the radius sum, the same test as checkcirclecollide but through a square root.
	 */
	public static boolean circleContainsCircle(double centerCircle1X, double centerCircle1Y, double radiusCircle1, double centerCircle2X, double centerCircle2Y, double radiusCircle2){
		double distanceCenterCircle = distance(centerCircle1X, centerCircle1Y, centerCircle2X, centerCircle2Y);
		double distanceMinCenterCircle = radiusCircle1 + radiusCircle2;
		return distanceCenterCircle < distanceMinCenterCircle;
	}

	// Distance between point (px, py) and the infinite line through (x1, y1) and (x2, y2).
	public static double distanceToLine(double x1, double y1, double x2, double y2, double px, double py)
	{
		return (double) Math.sqrt(distanceToLineSq(x1, y1, x2, y2, px, py));
	}

	/**
	 * Subtracts the squared projection length from the squared distance to the first point, which
	 * is Pythagoras. Rounding can push this slightly negative, so it is clamped to zero.
	 */
	private static double distanceToLineSq(double x1, double y1, double x2, double y2, double px, double py){
		double dx = x2 - x1;
		double dy = y2 - y1;
		double pdx = px - x1;
		double pdy = py - y1;
		double dotprod = pdx * dx + pdy * dy;
		double projlenSq = dotprod * dotprod / (dx * dx + dy * dy);
		double lenSq = pdx * pdx + pdy * pdy - projlenSq;
		if (lenSq < 0)
			lenSq = 0;
		return lenSq;
	}
	/**
	 * Projects the point onto the segment and measures to the nearest endpoint when the projection
	 * falls outside it. For (0,0)-(4,0): the point (2,3) gives 3, and the point (6,1) gives the
	 * distance to (4,0), which is √5.
	 */
	public static double distanceToSegment(double x1, double y1, double x2, double y2, double x, double y){
		double result;
		if ((x1 == x2) && (y1 == y2)){
			// start and stop points are the same
			result = distance(x1, y1, x, y);
		}else{
			double sx = x2 - x1;
			double sy = y2 - y1;
			double ux = x - x1;
			double uy = y - y1;
			double dp = sx * ux + sy * uy;
			if (dp < 0){
				// projection falls before the first point
				result = distance(x1, y1, x, y);
			}else{
				double sn2 = sx * sx + sy * sy;
				if (dp > sn2){
					// projection falls after the second point
					result = distance(x2, y2, x, y);
				}else{
					// closest point is within the segment
					double ah2 = dp * dp / sn2;
					double un2 = ux * ux + uy * uy;
					result = Math.sqrt(un2 - ah2);
				}
			}
		}
		return result;
	}

	/**
	 * Intersects the two infinite lines, so the point may lie outside both segments. A shared
	 * endpoint is returned first, checked in this order, so even collinear lines that share an
	 * endpoint give that point instead of null.
	 */
	public static PointF getIntersectPoint(double x1line1, double y1line1, double x2line1, double y2line1, double x1line2, double y1line2, double x2line2, double y2line2){
		PointF point;
		if(x1line1 == x1line2 && y1line1 == y1line2){
			point = new PointF((float)x1line1, (float)y1line1);		
		}else if(x1line1 == x2line2 && y1line1 == y2line2){
			point = new PointF((float)x1line1, (float)y1line1);		
		}else if(x2line1 == x1line2 && y2line1 == y1line2){
			point = new PointF((float)x2line1, (float)y2line1);		
		}else if(x2line1 == x2line2 && y2line1 == y2line2){
			point = new PointF((float)x2line1, (float)y2line1);		
		}else{

			double dyline1 = -(y2line1 - y1line1);
			double dxline1 = x2line1 - x1line1;

			double dyline2 = -(y2line2 - y1line2);
			double dxline2 = x2line2 - x1line2;

			// Each line is written as dy'·x + dx·y + c = 0, where dy' is the negated y difference,
			// and the two lines are solved by Cramer's rule.
			double c1 = -(dyline1 * x1line1) - (dxline1 * y1line1);
			double c2 = -(dyline2 * x1line2) - (dxline2 * y1line2);

			// A zero determinant means the lines are parallel.
			if((dyline1 * dxline2 - dyline2 * dxline1) == 0)
				return null;

			point = new PointF((float)(-( ((c1 * dxline2) - (dxline1 * c2)) / ((dyline1 * dxline2) - (dyline2 * dxline1) ) ) ), (float)(-( ((dyline1 * c2) - (dyline2 * c1)) / ((dyline1 * dxline2) - (dyline2 * dxline1)) ) ) );

		}
		return point;		
	}

	/**
	 * Coordinates are rounded to roundHowMuch decimals before solving. Two vertical segments
	 * always return null. For (0,0)-(2,2) and (0,2)-(2,0), the slopes are 1 and -1, the intercepts
	 * 0 and 2, and the result is (1,1) plus the gaps.
	 */
	public static PointF getSegmentIntersectPoint(float segment1X1, float segment1Y1, float segment1X2, float segment1Y2, float segment2X1, float segment2Y1, float segment2X2, float segment2Y2, int roundHowMuch, float gapIntersectPointX, float gapIntersectPointY){
		float rx1 = round(segment1X1, roundHowMuch);
		float ry1 = round(segment1Y1, roundHowMuch);
		float rx2 = round(segment1X2, roundHowMuch);
		float ry2 = round(segment1Y2, roundHowMuch);
		float rx3 = round(segment2X1, roundHowMuch);
		float ry3 = round(segment2Y1, roundHowMuch);
		float rx4 = round(segment2X2, roundHowMuch);
		float ry4 = round(segment2Y2, roundHowMuch);
		float sx, sy;
		float pAB, oAB, pCD, oCD;

		if (rx1 == rx2) {
			if (rx3 == rx4) {
				return null;
			}
			pCD = (ry3 - ry4) / (rx3 - rx4);
			sx = rx1;
			sy = (rx1 - rx3) * pCD + ry3;
		} else {
			if (rx3 == rx4) {
				pAB = (ry1 - ry2) / (rx1 - rx2);
				sx = rx3;
				sy = (rx3 - rx1) * pAB + ry1;
			} else {
				pCD = (ry3 - ry4) / (rx3 - rx4);
				pAB = (ry1 - ry2) / (rx1 - rx2);
				oCD = ry3 - pCD * rx3;
				oAB = ry1 - pAB * rx1;
				sx = (oAB - oCD) / (pCD - pAB);
				sy = pCD * sx + oCD;
			}	
		}
		// Rounding the solution to four decimals lets an intersection at an endpoint pass the
		// bounding-box checks below despite float error.
		sx =  round(sx,4);
		sy = round(sy,4);
		// The solved point lies on both lines, so rejecting it when it falls outside either
		// segment's bounding box keeps only true segment intersections.
		if ((sx < rx1 && sx < rx2) || (sx > rx1 && sx > rx2) || (sx < rx3 && sx < rx4)
				|| (sx > rx3 && sx > rx4) || (sy < ry1 && sy < ry2) || (sy > ry1 && sy > ry2)
				|| (sy < ry3 && sy < ry4) || (sy > ry3 && sy > ry4)) {
			return null;
		}
		return new PointF(sx + gapIntersectPointX , sy + gapIntersectPointY );	
	}

	/**
	 * Scales by 10^howmuch, rounds to an integer and scales back, so round(1.23456f, 2) gives
	 * 1.23.
	 */
	public static float round(float what, int howmuch)
	{
		float p = (float) Math.pow(10, howmuch);
		float tmp = Math.round(what * p);
		return (tmp /  p);
	}

	public static boolean rectContainsWithGap(Rect rect, int x, int y, int gap){
		return rectContainsWithGap(rect, x, y, gap, gap);
	}


	/**
	 * Widens the rectangle by the gaps on each side, then runs a half-open containment test. With
	 * (10,10,20,20) and a gap of 5, x = 24 is inside but x = 25 is not. Negative gaps shrink the
	 * rectangle, and if it becomes empty the result is false.
	 */
	public static boolean rectContainsWithGap(Rect rect, int x, int y, int horizontalGap, int verticalGap) {
		final int left = rect.left - horizontalGap;
		final int right = rect.right + horizontalGap;
		final int bottom = rect.bottom + verticalGap;
		final int top = rect.top - verticalGap;
		return left < right && top < bottom  // check for empty first
				&& x >= left && x < right && y >= top && y < bottom;
	}
	
	/**
	 * Integer halving puts the extra pixel of an odd size on the right or bottom: width 5 at x =
	 * 10 spans 8 to 13.
	 */
	public static Rect getCenterRectAtPosition(int x, int y, int width, int heigth){
		int px = x - width/2;
		int py = y - heigth/2;
		return new Rect(px, py, px+width, py+heigth);
	}
	
	/**
	 * Méthode retournant <code>true</code> si deux rectangles se compénètrent.
	 */
	public static boolean intersect(Rect a, Rect b) {
        // The comparisons are strict, so rectangles that only share an edge do not intersect.
        return a.left < b.right && b.left < a.right
                && a.top < b.bottom && b.top < a.bottom;
    }
	
	/**
	 * Tests the rectangle against a square of half-side margin centred on (x, y). With a margin of
	 * 0 it becomes a strict interior point test.
	 */
	public static boolean intersect(Rect a, int x, int y, int margin) {
        return a.left < x + margin && x - margin < a.right
                && a.top < y + margin && y - margin < a.bottom;
    }
	
	/**
	 * Rectangle b is shifted by (xDiff, yDiff) before the overlap test.
	 */
	public static boolean intersect(Rect a, Rect b, int xDiff, int yDiff) {
		return a.left < b.right + xDiff && b.left + xDiff < a.right
                && a.top < b.bottom + yDiff && b.top + yDiff < a.bottom;
	}
	
	/**
	 * Méthode retournant <code>true</code> si deux rectangles se compénètrent.
	 */
	public static boolean intersect(Rect a, int x, int y, Rect b, int x0, int y0) {
        return a.left + x < b.right + x0 && b.left + x0 < a.right + x
                && a.top + y < b.bottom + y0 && b.top + y0 < a.bottom + y;
    }
	
	/**
	 * Méthode retournant <code>true</code> si deux rectangles se compénètrent.
	 * @param intersection modifié avec les données de l'intersection
	 */
	public static boolean intersect(Rect a, int x, int y, Rect b, int x0, int y0, Rect intersection) {
		// The overlap is the larger left and top and the smaller right and bottom of the two
		// offset rectangles. The caller's Rect is overwritten even when they do not overlap; in
		// that case isEmpty reports it and the method returns false.
		intersection.left = a.left + x > b.left + x0 ? a.left + x : b.left + x0;
        intersection.right = a.right + x < b.right + x0 ? a.right + x : b.right + x0;
        intersection.top = a.top + y > b.top + y0 ? a.top + y : b.top + y0;
        intersection.bottom = a.bottom + y < b.bottom + y0 ? a.bottom + y : b.bottom + y0;
        return !intersection.isEmpty();
    }
}
