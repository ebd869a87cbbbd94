/*
 * Sets the focus point for pinch and hover zooming of an AbstractAndroidJGraph and applies zoom
 * steps to it. tryToZoom stores the focus in pTmp before handing the event to the base
 * ZoomManager. applyZoom later reads that stored point, zooms the graph around it and redraws. The
 * zoom range is fixed at -4 to 4, and the current level is reported as 0.
 */
package com.ixsavio.lib.jgraph;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.dorlavia.android.util.touch.MultiTouchManager;
import com.dorlavia.android.util.touch.ZoomManager;

public class AndroidJGraphZoomManager extends ZoomManager {

    /**
     * Zoom focus in view pixels, kept between events and reused instead of allocated per event.
     */
    private final PointF pTmp = new PointF();

    private final AbstractAndroidJGraph androidJGraph;

    public AndroidJGraphZoomManager(AbstractAndroidJGraph androidJGraph) {
        this.androidJGraph = androidJGraph;
    }

    @Override
    public boolean tryToZoom(MotionEvent event, View view) {
        // Two pointers give their centre and a hover move gives the pointer itself; for any other
        // event the previous focus is kept.
        if (event.getPointerCount() == 2) {
            MultiTouchManager.getCenter(pTmp, event);
        } else if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
            pTmp.x = event.getX();
            pTmp.y = event.getY();
        }
        return super.tryToZoom(event, view);
    }

    @Override
    public void applyZoom(MotionEvent event, int newZoom) {
        // Zooms around the last stored focus, truncated to whole pixels, and invalidates the view
        // only when zoom returns true.
        if (androidJGraph.zoom((int) pTmp.x, (int) pTmp.y, newZoom)) {
            androidJGraph.invalidate();
        }
    }

    @Override
    public int getMaxZoom() {
        return 4;
    }

    @Override
    public int getMinZoom() {
        return -4;
    }

    @Override
    public int getCurrentZoom() {
        return 0;
    }
}
