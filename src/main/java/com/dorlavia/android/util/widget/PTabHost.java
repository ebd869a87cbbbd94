/*
 * Builds a TabHost in code: a vertical layout with a TabWidget above a FrameLayout that holds one
 * content view per key. The subclass supplies the keys, the views and the titles. Each view's id
 * comes from getId, and a tab refers to its content by that id. setup() runs after the views are
 * added and before the tabs. Below API 14 the tab indicators are stretched to equal width and
 * centred.
 */
package com.dorlavia.android.util.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.dorlavia.android.util.resource.ApiLevelUtil;

public abstract class PTabHost<KEY, T extends View> extends TabHost {
	
	private KEY[] keys;
	
	private FrameLayout tabContent;

	public PTabHost(Context context) {
		super(context, null);
		
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		TabWidget tabWidget = new TabWidget(context);
		// TabHost.setup locates the widget and the content frame by these framework ids.
		tabWidget.setId(android.R.id.tabs);
		
		linearLayout.addView(tabWidget, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		this.tabContent = new FrameLayout(context);
		tabContent.setId(android.R.id.tabcontent);
		
		// The abstract methods run inside this constructor, before any subclass fields are
		// initialised.
		keys = getViewKeys();
		T view;
		for (KEY key : keys) {
			view = createView(key);
			// By default the id is the key's hashCode, so two keys with equal hash codes would
			// resolve to the same content view.
			view.setId(getId(key));
			tabContent.addView(view);
		}
		
		linearLayout.addView(tabContent);
		
		addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		// setup must follow the content views, because each tab looks up its content by id, and it
		// must precede addTab.
		setup();
		
		for (KEY key : keys) {
			addTab(createTabSpec(key));
		}
		
		// Each indicator is assumed to be a RelativeLayout; if a cast fails, the exception is
		// printed and the remaining tabs keep their default layout.
		if (ApiLevelUtil.API_LEVEL < 14) {
			try {
				RelativeLayout relativeLayout;
				for (int i=0 ; i<tabWidget.getChildCount() ; i++) {
					relativeLayout = (RelativeLayout) tabWidget.getChildAt(i);
					((LinearLayout.LayoutParams) relativeLayout.getLayoutParams()).weight = 1f;
					relativeLayout.setGravity(Gravity.CENTER);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setEnabledTab(boolean enabled, KEY key) {
		// Tabs were added in key order, so the key's index is its tab index; only the first equal
		// key is affected.
		for (int i=0 ; i<keys.length ; i++) {
			if (keys[i].equals(key)) {
				getTabWidget().getChildTabViewAt(i).setEnabled(enabled);
				break;
			}
		}
	}
	
	public void setEnabledTabs(boolean enabled) {
		for (int i=0 ; i<keys.length ; i++) {
			getTabWidget().getChildTabViewAt(i).setEnabled(enabled);
		}
	}
	
	protected abstract KEY[] getViewKeys();
	
	protected abstract T createView(KEY key);
	
	protected abstract String getViewTitle(KEY key);	
	
	protected int getId(KEY key) {
		return key.hashCode();
	}
	
	public T getView(KEY key) {
		return tabContent.findViewById(getId(key));
	}
	
	@Override
	public T getCurrentView() {
		return (T) super.getCurrentView();
	}
	
	private TabHost.TabSpec createTabSpec(KEY key) {
		// The title is used both as the tab tag and as its label.
		TabHost.TabSpec tSpecAndroid = newTabSpec(getViewTitle(key));               
		tSpecAndroid.setIndicator(getViewTitle(key));
		tSpecAndroid.setContent(getId(key));
		return tSpecAndroid;
	}
}
