package com.ixsavio.chronocomp.common.lib.log;

import com.ixsavio.chronocomp.common.lib.util.OS;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Utility class for simple debugging and log message handling.
 *
 */
public class LogMessage {

    /**
     * Each prefix is padded to the same width so console lines line up.
     */
    static final String DEBUG = "\u00a7Debug ";
    static final String ERROR = "\u00a7Error ";
    static final String WARN  = "\u00a7Warn  ";
    static final String INFO  = "\u00a7Info  ";
    static final String LOG   = "\u00a7Log   ";
    static final String LOG_FILE_EXT = ".log";
    static String logDir;
    static String logFilename = "logmessages";

    static BufferedWriter logFile;

    static boolean verboseLog;
    static boolean debug = false;
    static boolean logMode = false;

    static private boolean canChangeLogFileName = true; // all set to turn off

    static {
        // see if we have determined the name of the log file name from our starting properties
        String logFileName = System.getProperty("lib.log.LogMessage.logFileName");
        // A log name given as a system property wins, and any later setLogFileName call is
        // ignored.
        if (logFileName != null) {
            setLogFileName(logFileName); // only set it if we found a property
            canChangeLogFileName = false; // and do not allow future or overriding reset
        }
        // assume debug mode if property is true
        if ("true".equalsIgnoreCase(System.getProperty("lib.log.LogMessage.debug")))
            debug = true;
    }

    /**
     * Lowercases the name and also sets the log directory. If the name ends in ".log", everything
     * from the first ".log" on is dropped, so "App.LOG" becomes "app" and "a.log.log" becomes "a".
     */
    public static void setLogFileName(String name) {
        if (canChangeLogFileName) {
            if (name != null) {
                name = name.toLowerCase();
                // remove extension and anything after that
                if (name.endsWith(LOG_FILE_EXT)) {
                    name = name.substring(0, name.indexOf(LOG_FILE_EXT));
                }
                logFilename = name;
                setLogDir(); // and set the current log directory as well
            }
        }
    }

    /**
     * On Windows the temp directory is used, and on Linux /var/log/<name> is created. On other
     * systems, or on any exception, logDir stays as it was, and log_ uses user.dir while it is
     * null.
     */
    static void setLogDir() {
        try {
            // create a log file in temp/logfilename if windows, otherwise /var/log/logfilename
            if (OS.isWin())
                logDir = OS.getTempDir();
            else if(OS.isLinux()) {
                String dir = "/var/log/"+logFilename;
                // logDir is set whether or not mkdirs returns true.
                new File(dir).mkdirs();
                logDir = dir;
            }
        } catch (Exception ignore) {}
    }

    private LogMessage() {}
    
    /**
     * Force debugging mode.
     */
    static public void setDebugMode(boolean mode) {
        debug = mode;
    }
    
     /**
     * Check if debug mode is on.
     */
    static public boolean isDebugMode() {
        return debug;
    }
    
    /**
     * Turn on/off log message log to file.
     */
    static public void setLogMode(boolean mode) {
        logMode = mode;
    }
    
     /**
     * Set console logging verbosity.
     */
    static public void setVerboseLogMode(boolean mode) {
        verboseLog = mode;
    }
    
     /**
     * Flush log file.
     * @throws java.io.IOException
     */
    static public void close() throws IOException {
        // Only logFile is flushed; log_ writes through its own writer, which it closes on every
        // call.
        if (logFile != null) {
            logFile.flush();
        }
    }
    
     /**
     * Send debug message to console.
     * @param msg
     */
    static public void debug(String msg) {
        if (debug) {
            System.out.println(DEBUG+msg);
        }
    }

    static public void debug(Object obj) {
        if (debug) {
            System.out.println(DEBUG + obj);
        }
    }

    /**
     * Prints without a prefix or newline, and only in debug mode.
     */
    static public void print(String msg) {
        if (debug) {
            System.out.print(msg);
        }
    }

    /**
     * Send message to console if in debug mode.
     * @param msg
     */
    static public void debug(String msg, Object src) {
        // The prefix carries the runtime class of src, or is just ": " when src is null.
        String s = ((src == null) ? ": " : ("(" + src.getClass().getName() + "): "));
        if (debug)
            System.out.println(DEBUG+s+msg);
    }
    
    /**
     * Handle error, log to console if in debug mode, otherwise to log message file.
     * @param ex
     */
    static public void error(Throwable ex) {
        error(ex,(Object)null);
    }

    /**
     * Handle error, log to console if in debug mode, otherwise to log message file.
     * @param ex
     */
    static public void error(Throwable ex, Object src) {
        String s = ((src == null) ? ": " : ("(" + src.getClass().getName() + "): "));
        // In debug mode the error goes only to the console. Otherwise it goes only to the file,
        // and only while logMode is on. The file entry never carries the src prefix.
        if (debug) {
            System.out.println(ERROR + s + ex);
            ex.printStackTrace();
        } else
            log_(""+ex);
    }

    /**
     * Handle error, log to console if in debug mode, otherwise to log message file.
     * @param msg
     */
    static public void error(String msg, Object src) {
        String s = ((src == null) ? ": " : ("(" + src.getClass().getName() + "): "));
        if (debug) {
            System.out.println(ERROR + s + msg);
        }
        else
            log_(msg);
    }

    static public void error(String msg, Exception ex, Object src) {
        String s = ((src == null) ? ": " : ("(" + src.getClass().getName() + "): "));
        // Outside debug mode only the exception text reaches the file, not msg.
        if (debug) {
            System.out.println(ERROR + s + msg + "\n" + ex);
        }
        else
            log_(""+ex);
    }

    /**
     * Handle warning, log to console if in debug mode, otherwise to log message file.
     * @param msg
     */
    static public void warning(String msg, Object src) {
        String s = ((src == null) ? ": " : ("(" + src.getClass().getName() + "): "));
        if (debug) {
            System.out.println(WARN + s + msg);
        }
        else
            log_(msg);

    }

    static public void log(Object obj) {
        log(""+obj);
    }

    /**
     * Send message to the console if in debug mode. Log message either way.
     * @param msg
     */
    static public void log(String msg) {
        // Unlike error and warning, this writes to the file in debug mode too.
        if (debug)
            System.out.println("Log: "+msg);
        log_(msg);
    }

    static private void log_(String msg) {
        // The flag is read once so the whole call acts on one value.
        final boolean logMode = LogMessage.logMode;
        try {
            if (logMode) {
                String dir;
                if (logDir != null) {
                    dir = logDir;
                } else {
                    // With no log directory set, the working directory is used.
                    dir = System.getProperty("user.dir");
                }
                if (dir != null) {
                    // For example, logDir /var/log/app and name app give /var/log/app/app.log.
                    String name = dir + File.separatorChar + logFilename + LOG_FILE_EXT;
                    File f = new File(name);
                    // append while the file is small, otherwise start it over
                    PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(name, f.length() < 10000)));
                    Date d = new Date();
                    out.println(d);
                    out.println(msg);
                    out.flush();
                    out.close();
                }
            }
        } catch (Exception ignore) {} // ignored as we have no recourse...
    }

    /**
     * Print message to console if in debug mode, and to log file if requested.
     * @param out print stream
     * @param header header message
     * @param obj printed object
     * @param cls source class
     * @param log also write to log file if true
     */
    static private void print(PrintStream out, String header, Object obj, Class cls, boolean log) {
        // Console output happens only in debug mode, and file output only when log is true and
        // logMode is on.
        String msg = header+((cls == null) ? ": " : ("(" + cls.getName() + "): ")) + obj;
        if (debug) {
            out.println(msg);
        }
        if (log) {
            log_(msg);
        }
    }

    /**
     * Print error message to console (if in debug mode) and to log file.
     *
     * @param obj object to be printed.
     * @param cls object class if cls is not null.
     */
    static public void error(Object obj, Class cls) {
        print(System.err,ERROR,obj,cls,true);
    }

    /**
     * Print debug message (if in debug mode).
     *
     * @param obj object to be printed.
     * @param cls object class if cls is not null.
     */
    static public void debug(Object obj, Class cls) {
        print(System.out,DEBUG,obj,cls,false);
    }

    /**
     * Print warning message to console (if in debug mode).
     *
     * @param obj object to be printed.
     * @param cls object class if cls is not null.
     */
    static public void warn(Object obj, Class cls) {
        // Not written to the file, unlike warning(String, Object).
        print(System.err,WARN,obj,cls,false);
    }

    /**
     * Print info message to console (if in debug mode).
     *
     * @param obj object to be printed.
     * @param cls object class if cls is not null.
     */
    static public void info(Object obj, Class cls) {
        print(System.out,INFO,obj,cls,false);
    }

    /**
     * Print log message to console (if in debug mode) and to log file.
     *
     * @param obj object to be printed.
     * @param cls object class if cls is not null.
     */
    static public void log(Object obj, Class cls) {
        print(System.out,LOG,obj,cls,true);
    }
}
