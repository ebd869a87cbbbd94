/*
 * Callback contract through which directory copy and delete walks report progress, errors and
 * completion, and poll for cancellation.
 */
package com.ixsavio.chronocomp.lib.util.dir;

import java.io.File;

public interface DirOperationListener {
	
	boolean stopRequested();
	void nextFolder(File dir);
	void totalToProcess(long totalToCopy);
	void processStart(File src, long total);
	void processEnd(File src, long total);
	void error(Exception e);
	void terminated();
	void interrupted();
}
