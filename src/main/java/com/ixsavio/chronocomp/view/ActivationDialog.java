/*
 * Builds a dialog asking for an activation key, with the object itself as listener for both
 * buttons. Activate reads the typed key, starts an AsyncTaskLicense with it and closes; the demo
 * button only closes. Each show call creates a new AlertDialog from the same builder, so the
 * EditText and its content are shared between shows.
 */
package com.ixsavio.chronocomp.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavio.chronocomp.AsyncTaskLicense;
import com.ixsavio.lib.i18n.I18n;
import com.ixsavio.lib.ui.DialogListener;

public class ActivationDialog implements DialogListener {

	private final AlertDialog.Builder alertDialogBuilder;
	
	private final EditText activationKeyEditText;

	private final Context context;
	
	public ActivationDialog(Context context) {
		this.alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(I18n.get("activation.dialog.title")+" ChronoComp");
		this.context = context;
		
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		TextView activationMessage = new TextView(context);
		activationMessage.setGravity(Gravity.CENTER);
		activationMessage.setText(I18n.get("activation.dialog.message"));
		
		activationKeyEditText = new EditText(context);
		
		linearLayout.addView(activationKeyEditText);
		
		alertDialogBuilder.setMessage(I18n.get("activation.dialog.message"));
		alertDialogBuilder.setView(linearLayout);
		
		// Both buttons route to onClick below, which tells them apart by the which code.
		alertDialogBuilder.setPositiveButton(I18n.get("activation.dialog.button.activate"), this);
		alertDialogBuilder.setNeutralButton(I18n.get("activation.dialog.button.demo"), this);
		
	}
	
	/**
	 * Shows the Dialog
	 */
	@Override
	public void show() {
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// The key is passed exactly as typed, including empty text or surrounding spaces.
			String activationKey = activationKeyEditText.getText().toString();
			// The task runs with the dialog's context and is started before the dismiss, so
			// closing the dialog does not stop it.
			new AsyncTaskLicense(context).execute(activationKey);
			dialog.dismiss();
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			dialog.dismiss();
			break;
		}
	}
	
}
