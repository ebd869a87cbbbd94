/*
 * An AlertDialog that hides the title area when it is shown with a null title. It waits for the
 * custom view's first layout with a height. Then it shrinks the first child of the nearest
 * LinearLayout ancestor to zero height, unless that child is the custom view itself.
 */
package com.dorlavia.android.util.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public class PAlertDialog extends AlertDialog {

	private String title;
	private View customView;

	public PAlertDialog(Context context) {
		this(context, null);
	}

	public PAlertDialog(Context context, String title) {
		super(context);
		this.title = title;
		setTitle(title);
	}

	
	/**
	 * Requires a view set through setView before show; with none, customView is null here.
	 */
	private void noTitle(){
		customView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener runs until the view has a height, then removes itself, so the
				// collapse happens only once.
				if (customView.getHeight() > 0) {
					LinearLayout dialogLayout = PAlertDialog.findDialogLinearLayout(customView);
					if (dialogLayout != null) {
						View view = dialogLayout.getChildAt(0);
						if (view != customView) {
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
							layoutParams.height = 0;
							view.setLayoutParams(layoutParams);
						}
					}
					customView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
	}

	/**
	 * Walks up the parents and returns the first LinearLayout. It returns null when the chain
	 * reaches a parent that is not a View.
	 */
	private static LinearLayout findDialogLinearLayout(View view) {

		ViewParent viewParent = view.getParent();
		if (viewParent != null) {
			if(viewParent instanceof LinearLayout) {
				return (LinearLayout) viewParent;
			}
			else if (viewParent instanceof View) {
				return findDialogLinearLayout((View) viewParent);
			}
		}
		return null;
	}

	@Override
	public void setView(View view) {
		super.setView(view);
		this.customView = view;
	}
	
	
	@Override
	@Deprecated
	public void show() {
		if (title == null) {
			noTitle();
		}
		super.show();
	}

	public void setTitle(String title) {
		super.setTitle(title);
		this.title = title;
	}
}
