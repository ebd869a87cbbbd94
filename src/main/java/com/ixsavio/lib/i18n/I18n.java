package com.ixsavio.lib.i18n;

import com.dorlavia.util.i18n.I18nBundle;

/**
 * Text internaltionaliziation service.
 * 
 * It's a wrapper for {@link com.dorlavia.util.i18n.I18nBundle} class.
 * 
 * <code>
 * // Before
 * String s = I18nBundle.get("hello");
 * // After
 * String s = I18n.get("hello");
 * </code>
 * 
 */
public class I18n {

  /**
   * Get a i18nalizable text with its key.
   * 
   * @param key key for the text to return
   * @return corresponding text
   */
  public static String get(String key) {
    String result = I18nBundle.getStructure(key);
    if (result == null || result.length() == 0) {
      result = getCommon(key);
    }
    return result;
  }

  /**
   * Recales code for common texts.
   * 
   * If no text is found for the given
   *  main key in the given group structure, 
   *  then this method try to find the text within
   *  the group "common" structure.
   *  
   * @param key text key
   * @return corresponding text
   */
  private static String getCommon(String key) {
    return I18nBundle.get(key, "common");
  }

  /**
   * Get a internationalizable text with its key and replace substitute parameters.
   * Parameter replacement is done through sequential order.
   * For dynamic content in the text, the format is:
   * %1, %2, %3, %4...
   * 
   * @param key key for the text to return
   * @return corresponding text
   */
  public static String get(String key, String... replaceBy) {
    String s = get(key);
    if (s != null) {
      for (int i = 0; i < replaceBy.length; i++) {
        s = s.replace("%" + (i + 1), replaceBy[i]);
      }
    } else {
      s = "";
    }
    return s;
  }
}
