/*
 * Gives the application's private storage folder, named from PRODUCT_REF and PRODUCT_VERSION and
 * cached in the static chronocompRootLicDir field. Only the first call's Context is used; later
 * calls return the cached folder.
 */
package com.ixsavio.chronocomp.ent;

import android.content.Context;

import com.ixsavio.licman.android.lib.lic.DexSetupTool;

import java.io.File;

/** Configuration spécifique à l'application "chrono comparateur".
 */
public class SpecificConfig extends Config {

	public static final String PRODUCT_REF = "SCL30A";
	public static final String PRODUCT_VERSION = "3.0";

	public static DexSetupTool dexSetupTool;

	public static File getChronocompRootLicDir(Context context) {
		if (chronocompRootLicDir == null) {
			// dossier de base des fichiers spécifiques
			chronocompRootLicDir = context.getDir(PRODUCT_REF + "-" + PRODUCT_VERSION, Context.MODE_PRIVATE);
		}
		return chronocompRootLicDir;
	}

}
