/*
 * Looks up strings by key in one of four named resource bundles and can substitute placeholders in
 * the result. The four getters pass a fixed base name to get, which goes through getObject and
 * getBundle. Both lookups log a missing bundle or key at CONFIG level and return null, so get
 * gives "" for anything missing.
 */
package com.dorlavia.util.i18n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

public class I18nBundle {

    private static Logger LOG = Logger.getLogger(I18nBundle.class.getName());

    public static String getMessage(String key) {
        return get(key, "message");
    }

    public static String getStructure(String key) {
        return get(key, "structure");
    }

    public static String getError(String key) {
        return get(key, "error");

    }

    public static String getLink(String key) {
        return get(key, "link");

    }

    public static String get(String key, String ressourceBundleName) {
        Object object = getObject(key, ressourceBundleName);
        if (object == null) {
            object = "";
        } else {
            // A value that is not a String throws ClassCastException here.
            object = (String) object;
        }
        return (String) object;
    }

    public static String getAndReplaceString(String key, String ressourceBundleName,
            String... otherReplacesValuesAndKeys) {
        String value = get(key, ressourceBundleName);
        if (otherReplacesValuesAndKeys != null) {
            // An odd count throws before any replacement is done; a null array skips replacement.
            if (otherReplacesValuesAndKeys.length % 2 != 0) {
                throw new IllegalStateException("otherReplacesValuesAndKeys must be pair : " + otherReplacesValuesAndKeys.length);
            }
            for (int i = 0; i < otherReplacesValuesAndKeys.length; i += 2) {
                String k = otherReplacesValuesAndKeys[i];
                String v = otherReplacesValuesAndKeys[i + 1];
                // Pairs are pattern then replacement, and replaceAll treats them as a regex and a
                // replacement string: "Hello NAME" with ("NAME", "Ann") gives "Hello Ann", but "$"
                // or "\" in v are special. Pairs apply in order, so a later pattern can match text
                // an earlier pair inserted.
                value = value.replaceAll(k, v);
            }
        }
        return value;
    }

    private static Object getObject(String key, String resourceBundleName) {
        ResourceBundle bundle = getBundle(resourceBundleName);
        if (bundle != null) {
            try {
                return bundle.getObject(key);
            } catch (MissingResourceException e) {
                LOG.config("Key not found (" + resourceBundleName + "): " + key);
            }
        }
        return null;
    }

    private static ResourceBundle getBundle(String resourceBundleName) {
        ResourceBundle bundle = null;
        try {
            // The base name is resolved with the default locale and class loader on every call.
            bundle = ResourceBundle.getBundle(resourceBundleName);
        } catch (MissingResourceException e) {
            LOG.config("ResourceBundle not found : " + resourceBundleName);
        }
        return bundle;
    }

}
