/*
 * Performs the license check that LicenseCheckService reaches through SpiFactory. check stores the
 * Context, and lock resolves and caches the license directory, then delegates to an
 * AbstractClientLicenseCheckService with the configured URL. The caller treats the returned value
 * as seconds until the next check. Statuses 2 and 3 uninstall the license data and show a
 * localized dialog.
 */
package com.ixsavio.chronocomp.ent.lic;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;

import com.ixsavio.chronocomp.ServerParameters;
import com.ixsavio.chronocomp.ent.SpecificConfig;
import com.ixsavio.lib.i18n.I18n;
import com.ixsavio.licman.ClientLicenseCheckListener;
import com.ixsavio.licman.LicmanException;
import com.ixsavio.licman.http.AbstractClientLicenseCheckService;
import com.ixsavio.licman.lib.lic.AbstractSetupTool;

import java.io.File;
import java.io.IOException;

public class ClientLicenseCheckListenerImpl implements ClientLicenseCheckListener {
	private Context context;
	
	private String cacheDir;
	
	private final AbstractClientLicenseCheckService checkService = new AbstractClientLicenseCheckService() {
		@Override
		protected void processStatus(byte status) throws IOException {
			// 0x40 is a flag bit, ignored when matching the status code
			switch (status & ~0x40) {
			// 0x42 also lands here because the mask clears bit 0x40; the dialog is posted to a
			// Handler bound to the calling thread's Looper, so it shows after this method returns.
			case 2:
				AbstractSetupTool.uninstall(cacheDir);
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						showMessage("lic.already.used");
					}
				});
				break;
			case 3:
				AbstractSetupTool.uninstall(cacheDir);
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						showMessage("licman.error.fatal");
					}
				});
				break;
			default:
				break;
			}
		}
		private void showMessage(String i18nMsg) {
			// Without a Context from an earlier check call, no dialog is shown.
			if (context != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(I18n.get(i18nMsg));
				builder.create().show();
			}
		}
	};

	
	@Override
	public Integer check(Object... context) throws LicmanException {
		this.context = (Context) context[0];
		// This null test is on the argument array; lock repeats the test on the stored Context.
		return context != null ? lock() : null;
	}

	private Integer lock() throws LicmanException {
		if (context == null) {
			return null;
		}
		// The path is resolved once and kept; if the directory is not found, null is returned and
		// the service is not contacted.
		if (cacheDir == null) {
			File dir  = SpecificConfig.getChronocompRootLicDir(context);
			if (dir == null) {
				return null;
			}
			cacheDir = dir.getAbsolutePath();
		}
		
		String licenseCheckURL = ServerParameters.getLicenseCheckURL();
		
		Integer nextCheck = checkService.check("SCL30A", cacheDir, licenseCheckURL);
		
		return nextCheck;
	}
}
