/*
 * Looks up text in the "structure" resource bundle, which is loaded once when the class
 * initializes, and fills numbered placeholders; a missing bundle or key gives an empty string.
 */
package com.ixsavio.licman.lib.i18n;

import com.ixsavio.lib.log.LogMessage;

import java.util.ResourceBundle;

public class I18n {
	private static final String STRUCTURE_BUNDLE_NAME = "structure"; //$NON-NLS-1$
	private static ResourceBundle structureBundle;
	
	static{
		try{
			structureBundle = ResourceBundle.getBundle(STRUCTURE_BUNDLE_NAME);
		}catch(Exception e){
			LogMessage.debug(e);
		}
	}
	
	public static String getStructure(String key, String... replaceBy){
		return get_(key, structureBundle, replaceBy);
	}
	
	private static String get_(String key, ResourceBundle rb, String... replaceBy){	
		String ret = "";
		if(rb != null){
			try{
				ret = rb.getString(key);
				if(ret != null){
					int i = 1;
					for(String replace : replaceBy){
						// Placeholders start at 1, so with replaceBy {"a","b"} the text "%1 to %2"
						// becomes "a to b".
						ret = ret.replace("%" + (i++), replace);
					}
				}
			}catch(Exception e){
				LogMessage.debug(e);
				ret = "";
			}
		}
		return ret;
	}
}
