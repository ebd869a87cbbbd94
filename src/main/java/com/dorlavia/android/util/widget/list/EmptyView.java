package com.dorlavia.android.util.widget.list;

import android.content.Context;
import android.view.View;

/**
 * The blank row of a list position that holds no item.
 */
public class EmptyView extends View {

    public EmptyView(Context context) {
        super(context);
        setVisibility(INVISIBLE);
    }
}
