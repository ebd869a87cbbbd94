/*
 * Runs license activation in the background behind a progress dialog. The constructor shows the
 * dialog, and doInBackground asks the shared DexSetupTool for a class loader built with the
 * activation key and initializes the processor from it. onPostExecute dismisses the dialog and
 * shows either the translated error or a success message.
 */
package com.ixsavio.chronocomp;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ixsavio.chronocomp.common.ent.EntException;
import com.ixsavio.chronocomp.common.processor.ProcessorFacade;
import com.ixsavio.chronocomp.ent.SpecificConfig;
import com.ixsavio.lib.android.util.SysInfo;
import com.ixsavio.lib.i18n.I18n;
import com.ixsavio.lib.ui.OptionPane;
import com.ixsavio.licman.LicmanException;
import com.ixsavio.licman.android.lib.lic.DexSetupTool;

public class AsyncTaskLicense extends AsyncTask<String, Object, String> {
	private final Context context;
	protected ProgressDialog progressDialog;

	public AsyncTaskLicense(Context c) {
		this.context = c;
		progressDialog = new ProgressDialog(c);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setTitle(I18n.get("lic.activation.running"));
		progressDialog.setProgressNumberFormat(null);
		// Horizontal style and the percent format setter exist only from API 11; the null formats
		// hide the number and percent text.
		if(SysInfo.API_LEVEL >= 11) {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setProgressPercentFormat(null);
		}
		progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Object... progress) {
		// The type of the first value picks the update: a String sets the title, an Integer sets
		// the progress and a Boolean toggles indeterminate mode.
		if(progress[0] instanceof String)
			progressDialog.setTitle((CharSequence) progress[0]);
		if(progress[0] instanceof Integer)
			progressDialog.setProgress((Integer) progress[0]);
		if(progress[0] instanceof Boolean)
			progressDialog.setIndeterminate((Boolean) progress[0]);
	}

	@Override
	protected void onPostExecute(String errmsg) {
		progressDialog.dismiss();

		if(errmsg != null) 
			OptionPane.showMessageDialog(context, errmsg);
		else
			OptionPane.showMessageDialog(context, I18n.get("lic.activation.succeded"));
	}

	@Override
	protected String doInBackground(String... params) {
		String errmsg = null;
		try {
			String activationKey = params[0];

			// This tool is set by ProcessorFactoryFinder, so this task depends on that setup
			// having run first.
			DexSetupTool setupTool = SpecificConfig.dexSetupTool;

			// Passing true switches the dialog to indeterminate through onProgressUpdate.
			publishProgress(true);

			ClassLoader classLoader = setupTool.getClassLoader(activationKey);
			ProcessorFacade.init(classLoader);
		} catch (LicmanException ex) {
			// Both exception types become a translated error name; a null return means success in
			// onPostExecute.
			errmsg = I18n.get(ex.getError().toString());
		} catch (EntException ex) {
			errmsg = I18n.get(ex.getError().toString());
		}


		return errmsg;
	}
}
