/*
 * Static lookups of localized strings by key: the plain and replacing variants read the
 * "android-util" bundle, while the combined ones try the "structure" bundle first and fall back to
 * "android-util".
 */
package com.dorlavia.android.util;

import com.dorlavia.util.i18n.I18nBundle;

public class AndroidI18nBundle extends I18nBundle {
  
  public static String get(String key_) {
    return I18nBundle.get(key_,"android-util");
  }
  
  public static String getInAndroidOrStructure(String key_) {
    String result=getStructure(key_);
    // An empty string counts as missing, so a key defined as empty in "structure" still falls
    // back.
    if(result==null || result.length()==0) {
      result=get(key_);
    }
    return result;
  }
  
  public static String getInAndroidOrStructureAndReplace(String key_,String... otherReplacesValuesAndKeys_) {
    String result=getAndReplaceString(key_,"structure",otherReplacesValuesAndKeys_);
    if(result==null || result.length()==0) {
      result=getAndReplace(key_,otherReplacesValuesAndKeys_);
    }
    return result;
  }
  
  public static String getAndReplace(String key_,String... otherReplacesValuesAndKeys_) {
    return getAndReplaceString(key_,"android-util",otherReplacesValuesAndKeys_);
  }
}
