/*
 * Builds an activity whose content is a vertical LinearLayout holding a ListView, and connects a
 * PListAdapter to that list. onCreate calls prepareUI, which creates both views, passes them to
 * the two-argument hook for arranging and then sets the layout as the content view.
 */
package com.dorlavia.android.util.widget.list;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorlavia.android.util.Style;
import com.dorlavia.android.util.app.PActivity;

public class PListActivity<CONTENT> extends PActivity {

    private PListAdapter<CONTENT> listAdapter;

    protected ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareUI();
    }

    protected void prepareUI() {

        LinearLayout linearLayout = Style.createLinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT
        ));

        this.listView = new ListView(this);
        // Height WRAP_CONTENT with weight 1 lets the list take the vertical space left over by any
        // other views the hook adds.
        listView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1
        ));
        prepareUI(linearLayout, listView);

        setContentView(linearLayout);
    }

    /**
     * Override this to place extra views around the list. The default only adds the list.
     */
    protected void prepareUI(LinearLayout linearLayout, ListView listView) {
        linearLayout.addView(listView);
    }

    /**
     * Needs listView, so call it only after onCreate has run prepareUI. getPListAdapter returns
     * null until this is called.
     */
    public void setPListAdapter(PListAdapter<CONTENT> listAdapter) {
        this.listAdapter = listAdapter;
        listView.setAdapter(listAdapter);
    }

    public PListAdapter<CONTENT> getPListAdapter() {
        return listAdapter;
    }

    public ListView getListView() {
        return listView;
    }
}
