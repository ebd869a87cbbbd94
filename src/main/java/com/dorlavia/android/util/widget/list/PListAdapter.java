/*
 * Loads list content in batches through the abstract getContent and shows a spinning pending row
 * while a batch loads. getCount reserves one extra row while pending is set. When getView reaches
 * that row, it creates the pending view once and starts an AppendTask, whose done step merges the
 * batch and clears or keeps pending depending on the Mode. next, previous and refresh set pending
 * again, so the following getView triggers a new load.
 */
package com.dorlavia.android.util.widget.list;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dorlavia.android.util.widget.AndroidWorker;
import com.dorlavia.android.util.widget.AnimationFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

public abstract class PListAdapter<CONTENT> extends ArrayAdapter<CONTENT> {

    protected static final Logger LOG = Logger.getLogger(PListAdapter.class.getName());

    /**
     * Created when the class loads, so it is bound to that thread's Looper. It only delays showing
     * the pending view.
     */
    private static final Handler HANDLER = new Handler();

    public enum Mode {
        NONE,
        PAGINATION,
        ENDLESS
    }

    /**
     * Set when getView starts a load and cleared when the load ends or on refresh. getView checks
     * it, so repeated calls for the pending row do not start another AppendTask.
     */
    private View pendingView = null;
    private int pendingPosition = -1;
    /**
     * Starts true, so the first getView for the extra row triggers the first load.
     */
    private AtomicBoolean pending = new AtomicBoolean(true);
    private int pageSize;
    private boolean pageSizeAutoUpdate;
    private int page = 0;
    private Mode currentMode = Mode.NONE;

    public PListAdapter(Context context, List<CONTENT> values, int pageSize) {
        super(context, 0);
        if (values != null) {
            add(values);
        }
        prepare(pageSize);
    }


    public PListAdapter(Context context) {
        this(context, 0);
    }

    public PListAdapter(Context context, int pageSize) {
        this(context, new ArrayList<CONTENT>(), pageSize);
    }

    private void prepare(int pageSize) {
        this.pageSize = pageSize;
        pendingPosition = -1;
        pending.set(true);
        // A page size of 0 skips the division. Otherwise initial values count as already loaded
        // pages: 25 values with page size 10 give page 2.
        if (pageSize == 0) {
            page = 0;
        } else {
            page = getRealCount() / pageSize;
        }
    }

    /**
     * clear() notifies observers while notify-on-change is on, as ArrayAdapter has by default, so
     * the redraw reaches the pending row and loads page 0 again.
     */
    public void refresh() {
        page = 0;
        pendingView = null;
        this.pending.set(true);
        clear();
    }

    public void setMode(Mode mode) {
        this.currentMode = mode;
    }

    public Mode getMode() {
        return currentMode;
    }

    /**
     * Copies only the real items, never the extra pending row.
     */
    public ArrayList<CONTENT> getList() {
        ArrayList<CONTENT> list =
                new ArrayList<CONTENT>(getRealCount());
        for(int i = 0; i < getRealCount(); i++) {
            list.add(getItem(i));
        }
        return list;
    }

    public void add(List<CONTENT> list) {
        for (CONTENT object : list) {
            super.add(object);
        }
    }

    /**
     * Clearing leaves the pending row alone at position 0, where the next getView loads the new
     * page. Other modes throw.
     */
    public void next() {
        switch (currentMode) {
            case PAGINATION:
                page++;
                pending.set(true);
                clear();
                return;
        }
        throw new IllegalStateException(
                "Only support in pagination mode");
    }

    public void previous() {
        switch (currentMode) {
            case PAGINATION:
                // At page 0 nothing changes, but the call still returns without an exception.
                if (page > 0) {
                    page--;
                    pending.set(true);
                    clear();
                }
                return;
        }
        throw new IllegalStateException(
                "Only support in pagination mode");
    }

    @Override
    public int getCount() {
        // Every mode adds the same extra row. With pending false, the count is the real item
        // count.
        if (pending.get()) {
            switch (currentMode) {
                case PAGINATION:
                case ENDLESS:
                case NONE:
                    return getRealCount() + 1;
            }
        }
        return getRealCount();
    }

    public int getRealCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent, false);
    }

    private View getView(int position, View convertView, ViewGroup parent,
                         boolean forcePreLoad) {
        switch (currentMode) {
            case PAGINATION:
                // In PAGINATION and NONE, each batch replaces the items, so the pending row is
                // drawn at position 0.
                if (position == 0) {
                    if (pending.get()) {
                        if (pendingView == null) {
                            createPendingView(parent);
                            pendingPosition = 0;
                            new AppendTask(forcePreLoad).execute();
                        }
                        return pendingView;
                    }
                }
                break;
            case ENDLESS:
                // In ENDLESS, the extra row follows the last item, so scrolling to the end starts
                // the next batch.
                if (position == getRealCount()) {
                    if (pending.get()) {
                        if (pendingView == null) {
                            createPendingView(parent);
                            pendingPosition = position;
                            new AppendTask(forcePreLoad).execute();
                        }
                        return pendingView;
                    }
                }
                break;
            case NONE:
                if (position == 0) {
                    if (pending.get()) {
                        if (pendingView == null) {
                            createPendingView(parent);
                            pendingPosition = 0;
                            new AppendTask(forcePreLoad).execute();
                        }
                        return pendingView;
                    }
                }
                break;
        }

        return getView(position, convertView);
    }

    protected void createPendingView(ViewGroup parent) {
        this.pendingView = new PendingView(getContext());
        preparePendingView();
    }

    protected void preparePendingView() {
        // With a positive delay, the view appears only if loading is still running when the
        // runnable fires, because done sets pendingView to null. The default of -1 starts the
        // animation at once.
        if ((pendingView != null) && (getPendingViewDelay() > 0)) {
            pendingView.setVisibility(View.INVISIBLE);
            HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View pendingViewTmp = pendingView;
                    if (pendingViewTmp != null) {
                        pendingViewTmp.setVisibility(View.VISIBLE);
                        pendingViewTmp.startAnimation(AnimationFactory.createRotateAnimation());
                    }
                }
            }, getPendingViewDelay());
        } else {
            pendingView.startAnimation(AnimationFactory.createRotateAnimation());
        }
    }

    protected int getPendingViewDelay() {
        return -1;
    }

    /**
     * Positions outside the real items get a null object and so an empty view.
     */
    protected View getView(int position, View view) {
        return getViewOrEmpty(
                (position >= 0) && (position < getRealCount()) ? getItem(position) : null,
                view,
                position
        );
    }

    /**
     * For a null object, a recycled view is hidden rather than replaced.
     */
    protected View getViewOrEmpty(CONTENT object, View view, int position) {
        if (object == null) {
            if (view == null) {
                view = new EmptyView(getContext());
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        } else {
            view = getView(object, view, position);
        }
        return view;
    }

    protected View getView(CONTENT object, View view, int position) {
        return getView(object, view);
    }

    /**
     * Ignores the recycled view and builds a new DefaultView every time. Subclasses override a
     * getView(CONTENT, ...) overload to draw their items.
     */
    protected View getView(CONTENT object, View view) {
        DefaultView oldView = new DefaultView(getContext());
        oldView.setObject(object);
        return oldView;
    }

    private class AppendTask extends AndroidWorker<Void, Void, List<CONTENT>> {

        private final boolean forcePreLoad;

        public AppendTask(boolean forcePreLoad) {
            this.forcePreLoad = forcePreLoad;
        }

        @Override
        protected List<CONTENT> doInBackground(Void... params) throws Exception {
            List<CONTENT> list = getContent(page, pageSize);
            return list;
        }

        @Override
        protected void done() {
            try {
                List<CONTENT> list = get();
                if (list != null) {
                    // The page size only grows, to the largest batch seen: page size 10 and a
                    // batch of 15 make it 15.
                    if (pageSizeAutoUpdate) {
                        int sizeList = list.size();
                        if (sizeList > pageSize) {
                            pageSize = sizeList;
                        }
                    }
                    // Turned off so that clear and add do not each notify. A single
                    // notifyDataSetChanged follows once the state is consistent.
                    setNotifyOnChange(false);
                    switch (currentMode) {
                        case PAGINATION:
                        case NONE:
                            pending.set(false);
                            break;
                        case ENDLESS:
                            page++;
                            // A short batch marks the end: 7 items with page size 10 set pending
                            // false, which removes the loading row.
                            pending.set((list != null) &&
                                    (list.size() >= pageSize));
                            break;
                    }
                    switch (currentMode) {
                        case PAGINATION:
                        case NONE:
                            clear();
                            break;
                    }
                    add(list);
                    switch (currentMode) {
                        case PAGINATION:
                        case ENDLESS:
                        case NONE:
                            // Stops the animation, hides the view and drops the reference, so a
                            // later pending state creates a new one.
                            if (pendingView != null) {
                                pendingView.clearAnimation();
                                getView(pendingPosition, pendingView).refreshDrawableState();
                                pendingView.setVisibility(View.INVISIBLE);
                                pendingView = null;
                            }
                            pendingPosition = -1;
                            break;
                    }
                    // Subclass hook, called before observers are notified.
                    PListAdapter.this.done(list);
                    setNotifyOnChange(true);
                    notifyDataSetChanged();
                } else {
                    // A null result ends loading and leaves the items unchanged.
                    switch (currentMode) {
                        case PAGINATION:
                        case ENDLESS:
                        case NONE:
                            pending.set(false);
                            if (pendingView != null) {
                                pendingView.clearAnimation();
                                getView(pendingPosition, pendingView).refreshDrawableState();
                                pendingView.setVisibility(View.INVISIBLE);
                                pendingView = null;
                            }
                            pendingPosition = -1;
                            break;
                    }
                    PListAdapter.this.done(null);
                    notifyDataSetChanged();
                }
            } catch (Throwable ex) {
                // Notify-on-change is restored because the failure may come after it was turned
                // off. Setting pending false keeps getView from starting another load at once.
                setNotifyOnChange(true);
                pending.set(false);
                if (pendingView != null) {
                    pendingView.clearAnimation();
                    pendingView.setVisibility(View.INVISIBLE);
                    pendingView = null;
                }
                pendingPosition = -1;
                notifyDataSetInvalidated();
                showLoadException(ex, forcePreLoad);
            }
        }
    }

    protected void done(List<CONTENT> list) {

    }

    protected abstract List<CONTENT> getContent(int page, int pageSize) throws Exception;

    protected abstract void showLoadException(Throwable ex, boolean forcePreLoad);

    /**
     * Starts a load without a list asking for a row, and with no parent. In ENDLESS, this loads
     * only while there are no items, since only position 0 is requested; otherwise the built item
     * view is discarded.
     */
    public void forcePreload() {
        getView(0, null, null, true);
    }

    public void setPageSizeAutoUpdate(boolean pageSizeAutoUpdate) {
        this.pageSizeAutoUpdate = pageSizeAutoUpdate;
    }
}
