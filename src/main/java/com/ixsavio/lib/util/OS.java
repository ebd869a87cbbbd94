package com.ixsavio.lib.util;

import java.io.File;

/**
 * Quick OS check
 * 
 *
 */
public class OS
{

	public static final String os = System.getProperty("os.name");
	public static final String version = System.getProperty("os.version");
	
	static Boolean linux = null;
	static Boolean mac = null;
	static Boolean win = null;
	
	/**
	 * @return true if current OS is Linux
	 */
	public static boolean isLinux() {
		// Lazy cache without locking; concurrent first calls just compute and store the same
		// value.
		if(linux == null) {
			linux = os == null ? false : os.contains("Linux");
		}
		return linux;
	}
	
	/**
	 * @return true if current OS is Mac
	 */
	public static boolean isMac() {
		if(mac == null) {
			mac = os == null ? false : os.contains("Mac");
		}
		return mac;
	}
	
	public static boolean isTinyCoreLinux()
	{
		// Case-sensitive match on os.version, checked only when os.name says Linux.
		return isLinux() && version!= null && version.contains("tinycore");
	}
	
	/**
	 * @return true if current OS is Windows
	 */
	public static boolean isWin() {
		if(win == null)
			win = os == null ? false : os.contains("Windows");
		return win;
	}
	
	/**
	 * @return true if running in android
	 */
	public static boolean isAndroid()
	{		
		final String vendor=System.getProperty("java.vendor");
		return vendor != null ? vendor.contains("Android") : false;
	}
	
	/**
	 * Return the java.io.tmpdir value or "."
	 * @return no null directory name
	 */
	public static String getTempDir()
	{
		String tmpdir=System.getProperty("java.io.tmpdir");
		// A trailing separator is removed so callers can append File.separator and a name, e.g.
		// "/tmp/" becomes "/tmp".
		if(tmpdir==null)
			tmpdir=".";
		else if(tmpdir.endsWith(File.separator))
			tmpdir=tmpdir.substring(0, tmpdir.length()-1);
		return tmpdir;
	}
	
}
