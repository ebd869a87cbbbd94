/*
 * Shows each item as a DefaultView and, while pending mode is on, appends one extra row with a
 * rotating PendingView. Both kinds of view are built anew on every getView call, so the recycled
 * view is never reused.
 */
package com.dorlavia.android.util.widget.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dorlavia.android.util.widget.AnimationFactory;

public class SimpleListAdapter<CONTENT> extends ArrayAdapter<CONTENT> {

    private boolean pendingMode;

    public SimpleListAdapter(Context context) {
        super(context, 0);
    }

    public void setPendingMode(boolean pendingMode) {
        this.pendingMode = pendingMode;
        // Notifies observers so the list picks up the changed row count.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        if (pendingMode) {
            return count + 1;
        }
        return count;
    }

    @Override
    public View getView(int position, View oldView, ViewGroup parent) {

        // With 3 items and pending mode on, getCount is 4 and position 3 is the pending row.
        if ((position == getCount() - 1) && pendingMode) {
            PendingView pendingView = new PendingView(getContext());
            pendingView.startAnimation(AnimationFactory.createRotateAnimation());

            return pendingView;

        }

        DefaultView defaultView = new DefaultView(getContext());
        defaultView.setObject(getItem(position));

        return defaultView;
    }

}
