package com.ixsavio.lib.log;

import com.ixsavio.lib.util.OS;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Error and debug loggin utility.
 * Logs to console and/or to file.
 * Main System properties used:
 * <ul>
 * <li>lib.log.LogMessage.debug
 * <li>lib.log.LogMessage.logFileName
 * </ul>
 */
public class LogMessage
{
 static final String DEBUG = "§Debug ";
 static final String ERROR = "§Error ";
 static final String WARN  = "§Warn  ";
 static final String INFO  = "§Info  ";
 static final String LOG   = "§Log   ";
 static final String LOG_FILE_EXT = ".log";
	 
 static String logFilename = "logmessages";
 static String logDir;
 static BufferedWriter logFile;
 static boolean verboseLog;
 
 //Debug mode switch off by default.
 static boolean debug = false;

 //Switch logging to file off by default.
 static boolean logMode = false;
 
 //Switch to enable change of log file name through setLogFileName().
 private static boolean canChangeLogFileName = true;
 
 static {
	 // setLogFileName runs before the flag is cleared, so the property's name is applied and later
	 // setLogFileName calls are ignored.
	 String lfn = System.getProperty("lib.log.LogMessage.logFileName");
	 if (lfn != null) {
		 setLogFileName(lfn);
		 canChangeLogFileName = false;
	 }
	 
	 //Set enable logging mode by system property.
	 if ("true".equalsIgnoreCase(System.getProperty("lib.log.LogMessage.debug")))
		 debug = true;
 }
 
 public static void setLogFileName(String name) {
	 if (canChangeLogFileName && null != name) {
		 String s = name.toLowerCase();
		 // The name is lowercased and a ".log" suffix is stripped: "App.LOG" becomes "app".
		 logFilename = s.endsWith(LOG_FILE_EXT) ? 
				 s.substring(0, s.length() - LOG_FILE_EXT.length()) : s;

		 setLogDir();
	 }
 }
 
 /**
  * Set log dir with error handling (ignore).
  */
 static void setLogDir() {
	 try {
		 // Windows uses the temp dir and Linux uses /var/log/<name>. On other systems, on an
		 // exception, or when the Linux dir is not writable, logDir keeps its previous value;
		 // while null, log_ falls back to user.dir.
		 if (OS.isWin())
			 logDir = OS.getTempDir();
		 else if (OS.isLinux()) {
			 String dir = "/var/log/" + logFilename;
			 File d = new File(dir);
			 d.mkdirs();
			 if (d.isDirectory() && d.canWrite())
				 logDir = dir;
		 }
	 } 
	 catch (Exception ex) {} //Nothing todo.
 }

	//Disable class instantiation
	private LogMessage() {}

	/**
	 * Print "Debug:" msgs when this flag is set to true.
	 */	
	public static void setDebugMode(boolean debug) {
		LogMessage.debug = debug;
	}

	public static boolean isDebugMode() {
		return debug;
	}
	
	/**
	 * Log messages to file when this flag is set to true.
	 * Default log name is "logmessages.log".
	 */
	public static void setLogMode(boolean log) {
		logMode = log;
	}
	
	public static void setVerboseLogMode(boolean verbose) {
		verboseLog = verbose;
	}

	public static void close() throws IOException {
		if (logFile != null) logFile.flush();
	}

	public static void debug(String msg) {
		if (debug) System.out.println(DEBUG + msg);
	}
	
	public static void debug(Object obj) {
		if (debug) System.out.println(DEBUG + obj);
	}
	
	//Костыль
	public static void print(String msg) {
		if (debug) System.out.print(msg);
	}

	public static void debug(String msg, Object src) {
		// A null src gives just ": ". The prefix is built even when debug is off.
		String s = (src == null) ? ": " : "(" + src.getClass().getName() + "): ";
		if (debug) System.out.println(DEBUG + s + msg);
	}

	public static void error(Throwable ex) {
		LogMessage.error(ex, (Object) null);
	}

	public static void error(Throwable ex, Object src) {
		String s = (src == null) ? ": " : "(" + src.getClass().getName() + "): ";
		// Debug mode writes only to the console. Otherwise the text goes only to log_, which
		// writes nothing unless logMode is set.
		if (debug) {
      System.out.println(ERROR + s + ex);
      ex.printStackTrace();
    }
		else log_(""+ex);
	}
	
	public static void error(String msg, Object src) {
		String s = (src==null) ? ": " : "(" + src.getClass().getName() + "): ";
		if (debug) System.out.println(ERROR + s + msg);
		else log_(msg);
	}

	/**
	 * In non-debug mode only the exception is logged, not the message.
	 */
	public static void error(String msg, Exception ex, Object src) {
		String s = (src==null) ? ": " : "(" + src.getClass().getName() + "): ";
		if (debug) System.out.println(ERROR + s+  msg + "\n" + ex); 
		else log_(""+ex);
	}

	public static void warning(String msg, Object src) {
		String s = (src==null) ? ": " : "(" + src.getClass().getName() + "): ";
		if (debug) System.out.println(WARN + s + msg);
		else log_(msg);
	}
	
	/**
	 * Main method to log a message.
	 * Logs message in any case.
	 */
	public static void log(Object obj) {
		log("" + obj);
	}
	
  /**
   * Main method to log a message.
   * Logs message in any case.
   */
	public static void log(String msg) {
		// Unlike error and warning, log always reaches log_, whether or not debug is on.
		if (debug) System.out.println("Log: " + msg);

		log_(msg);
	}
	
	private static void log_(String msg) {
		// The flag is read once, so one message is judged by a single value.
		boolean logMode = LogMessage.logMode;
		 
		try {
			if (logMode)
			{
				//First, use logDir if it was set, otherwise user.dir.
			  String dir;
        if (logDir != null)
          dir = logDir;
        //Get dir.
        else
          dir = System.getProperty("user.dir");
			  
		  	if (dir != null) 
				{
					// For example, <dir>/logmessages.log.
					String name = dir + File.separatorChar + logFilename + LOG_FILE_EXT;
					File f = new File(name);
					
					// The file is opened and closed for each message.
					PrintWriter out = new PrintWriter(new BufferedWriter(
							new FileWriter(
									name, 
									//Limit size: append while small, otherwise overwrite.
									f.length() < 10000)));

					out.println(new Date());
					out.println(msg);
		
					out.flush();
					out.close();
				}
			}
		}
		//Errors while logging are ignored.
		catch (Exception ex) {}
	}
	
	private static void print(PrintStream out, String header, 
		Object obj, Class c, boolean log) {

		String s = (c == null) ? ": " : "(" + c.getName() + "): ";
		String msg = header + s + obj;
		
		// The console gets output only in debug mode. The file gets output whenever log is true,
		// independent of debug.
		if (debug) out.println(msg);
		if (log)   log_(msg);
	}
	
	public static void error(Object obj, Class c) {
		// Only error and log are written to file; warn, info and debug go to the console alone.
		print(System.err, ERROR, obj, c, true);
	}
	
	public static void debug(Object obj, Class c) {
		print(System.out, DEBUG, obj, c, false);
	}
	
	public static void warn(Object obj, Class c) {
		print(System.err, WARN, obj, c, false);
	}

	public static void info(Object obj, Class c) {
		print(System.out, INFO, obj, c, false);
	}
	
	public static void log(Object obj, Class c) {
		print(System.out, LOG, obj, c, true);
	}
}
