/*
 * Builds an About dialog: a title, the app icon, a subtitle, a separator and a table of label and
 * value rows for version, vendor, contact and licence number. The constructor fills the builder
 * once, so the values are fixed when the object is built. Each show creates and displays a new
 * AlertDialog from that builder.
 */
package com.ixsavio.chronocomp.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixsavio.chronocomp.ChronocompApp;
import com.ixsavio.chronocomp.Version;
import com.ixsavio.lib.i18n.I18n;
import com.ixsavio.lib.ui.LineSeparator;
import com.dorlavia.android.util.resource.ResourceUtil;

public class ChronocompAboutBox {
	private final AlertDialog.Builder alertDialogBuilder;
	
	
	private final Context context;

	
	public ChronocompAboutBox(Context context) {
		this.context = context;
		this.alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(I18n.get("about.title")+" ChronoComp");
		createView(alertDialogBuilder);
		createButtons(alertDialogBuilder);
	}

	/**
	 * Crée la vue
	 */
	protected void createView(AlertDialog.Builder alertDialogBuilder) {
		LinearLayout rootView = new LinearLayout(context);
		rootView.setOrientation(LinearLayout.VERTICAL);
		int padding = UIConstants.DEFAULT_PADDING;
		rootView.setPadding(0, padding, 0, padding);
		alertDialogBuilder.setView(rootView);
		// The icon is looked up by the resource name "icon" through ResourceUtil.
		alertDialogBuilder.setIcon(ResourceUtil.getDrawable(context, "icon"));

		TextView tv = new TextView(context);
		tv.setText(I18n.get("about.subtitle"));
		tv.setPadding(0, padding, 0, padding);
		rootView.addView(tv);
		
		View ls = new LineSeparator(context);
		rootView.addView(ls);
		
		TableLayout layout = new TableLayout(context);
		createInfoView(layout, I18n.get("about.version"), Version.getFullVersion());
		createInfoView(layout, I18n.get("about.vendor"), "Example Vendor");
		createInfoView(layout, I18n.get("about.email"), "contact@vendor.example");
		// The licence number is read here at construction, so a later change is not reflected by
		// calling show again on the same object.
		createInfoView(layout, I18n.get("about.licence"), ChronocompApp.getLicenceNumber(context));
		
		rootView.addView(layout);
	}

	/**
	 * Crée les boutons
	 */
	protected void createButtons(AlertDialog.Builder alertDialogBuilder) {
		// An empty listener is enough, because an AlertDialog button dismisses the dialog after
		// its listener runs.
		alertDialogBuilder.setPositiveButton(I18n.get("ok"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
	}
	
	/**
	 * The label goes on the left; the value takes the remaining width through weight 1.
	 */
	private void createInfoView(TableLayout parent, String key, String value) {
		TableRow tr = new TableRow(context);
		TextView tv = new TextView(context);
		tv.setText(key);
		tr.addView(tv);
		TextView infoTextView = new TextView(context);
		// The two tabs push the value away from its label.
		infoTextView.setText("\t\t"+value);
		tr.addView(infoTextView, new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		// Padding only on the left and top spaces the rows from the edge and from each other.
		tr.setPadding(UIConstants.DEFAULT_PADDING, UIConstants.DEFAULT_PADDING, 0, 0);
		parent.addView(tr);
	}
	
	/**
	 * Shows the Dialog
	 */
	public void show() {
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

}
