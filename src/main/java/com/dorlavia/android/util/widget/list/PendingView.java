package com.dorlavia.android.util.widget.list;

import android.content.Context;
import android.widget.ImageView;

import com.dorlavia.android.util.graphics.GraphicsUtil;

/**
 * A "busy" icon, centred; the callers spin it with an animation of their own.
 */
public class PendingView extends ImageView {

    public PendingView(Context context) {
        super(context);
        setImageResource(android.R.drawable.ic_popup_sync);
        setScaleType(ScaleType.CENTER_INSIDE);
        setMinimumHeight(GraphicsUtil.convertDipToPixel(context, 40));
    }
}
