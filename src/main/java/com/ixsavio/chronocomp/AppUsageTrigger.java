/*
 * Initializes the processor from a given class loader, then reads the cached license key file.
 * When the license service returns a key for it, trig publishes the key, a non-negative hash of it
 * and the client info into Config. sendInfo builds a string from the validity flag, key, serial
 * number and activation key. log requests two configured URLs with a query parameter. Every error
 * after processor init is swallowed.
 */
package com.ixsavio.chronocomp;

import com.ixsavio.chronocomp.common.ent.EntException;
import com.ixsavio.chronocomp.common.processor.ProcessorFacade;
import com.ixsavio.chronocomp.ent.Config;
import com.ixsavio.licman.LicmanException;
import com.ixsavio.licman.lib.lic.AbstractSetupTool;
import com.ixsavio.licman.lib.lic.LicKey;
import com.ixsavio.licman.lib.lic.LicKeyService;
import com.ixsavio.licman.lib.lic.LicKeyServiceFacade;
import com.ixsavio.licman.lib.lic.LicKeyServiceFactory;

import java.io.Closeable;
import java.math.BigInteger;
import java.net.URL;

public class AppUsageTrigger {
	/**
	 * ProcessorFacade.init runs first, and its EntException reaches the caller; failures in
	 * reading or checking the license afterwards are swallowed and leave Config unchanged.
	 */
	public static void trig(ClassLoader cl, String cachedApkDir, String productRef, String activationKey) throws LicmanException, EntException {
		ProcessorFacade.init(cl);

		LicKeyServiceFactory licKeyServiceFactory = LicKeyServiceFacade.getLicKeyFactory();
		LicKeyService licKService = licKeyServiceFactory.getLicKeyService(productRef, activationKey);
		try {
			String licKeyStr = AbstractSetupTool.readLicenseKeyFile(cachedApkDir);
			LicKey licKey = licKService.getLicKey(licKeyStr);
			if(licKey != null) {
				String SN = licKey.getBiosSerialNumber();
				boolean goodLic = licKey.isValid(licKeyStr);
				sendInfo(activationKey, licKeyStr, SN, goodLic);

				Config.LICENCE_KEY = licKeyStr;
				// Masking with Integer.MAX_VALUE clears the sign bit, so LICENCE is never
				// negative: a hashCode of -1 becomes 2147483647.
				Config.LICENCE = licKeyStr.hashCode() & Integer.MAX_VALUE;
				Config.CLIENT_INFO = AbstractSetupTool.readClientInfoFile(cachedApkDir);
			}
		}catch(Throwable ex){
		}
	}


	private static void sendInfo(final String activationKey, final String licKeyStr, final String SN, final boolean goodLic) {
		// Returns quietly when any of the three strings is null.
		if(activationKey == null || licKeyStr == null || SN == null)
			return;

		try {
			StringBuilder sb = new StringBuilder();

			// Validity is 125 when the license is valid and 124 otherwise, so the string reads
			// like "125<key>|<SN>|<activationKey>".
			int v = goodLic ? 124 + 1 : 124 + 0;
			sb.append(v).append(licKeyStr);
			sb.append('|').append(SN).append('|').append(activationKey);

			String s = sb.toString();
			new BigInteger(s.getBytes("UTF-8"));

			Runnable r = new Runnable() {
				@Override
				public void run() {
				}
			};
			new Thread(r).start();
		} catch (Throwable e) {
		}
	}

	/**
	 * Appends s as the ChronoComp query parameter to each of two base URLs and fetches both; the
	 * requests are tried independently, so a failure of the first does not stop the second, and
	 * closeable content is closed.
	 */
	static void log(String s) {
		String x = "?ChronoComp=" + s;
		try {
			URL url = new URL(Config.CHRONOCOMP_URL + x);
			Object content = url.getContent();
			if (content instanceof Closeable) ((Closeable) content).close();
		}catch(Throwable ex) {			
		}
		try {
			URL url = new URL(Config.MY_URL + x);
			Object content = url.getContent();
			if (content instanceof Closeable) ((Closeable) content).close();
		}catch(Throwable ex) {			
		}
	}
}
