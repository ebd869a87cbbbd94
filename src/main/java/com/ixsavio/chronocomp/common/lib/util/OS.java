/*
 * Reports the host platform from system properties read at class load. isLinux, isMac and isWin
 * cache their substring test on first call; isAndroid rereads java.vendor on every call.
 */
package com.ixsavio.chronocomp.common.lib.util;

import java.io.File;

public class OS {

    /**
     * null means the test has not run yet.
     */
    static Boolean linux;
    static Boolean mac;
    static Boolean win;

    /**
     * May be null when the property is unset; each is* check then returns false.
     */
    public static final String os = System.getProperty("os.name");
    public static final String version = System.getProperty("os.version");

    public static boolean isLinux() {
        if (linux == null) {
            linux = os == null? false : os.contains("Linux");
        }
        return linux;
    }

    public static boolean isMac() {
        if (mac == null) {
            mac = os == null? false : os.contains("Mac");
        }
        return mac;
    }

    public static boolean isTinyCoreLinux() {
        return isLinux() && version != null && version.contains("tinycore");
    }

    public static boolean isWin() {
        if (win == null) {
            win = os == null? false : os.contains("Windows");
        }
        return win;
    }


    public static boolean isAndroid() {
        String javaVendor = System.getProperty("java.vendor");
        return javaVendor != null? javaVendor.contains("Android") : false;
    }

    /**
     * Falls back to "." when unset, and strips one trailing separator so callers can append a
     * separator and a name.
     */
    public static String getTempDir() {
        String dir = System.getProperty("java.io.tmpdir");
        if (dir == null) dir = ".";
        else if (dir.endsWith(File.separator))
            dir = dir.substring(0,dir.length()-1);
        return dir;
    }


}
