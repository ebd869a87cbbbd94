/*
 * Recursively copies one file or directory tree to a destination, streaming each file through a
 * 100 KiB buffer and reporting to an optional listener. The listener is polled before each entry
 * so it can stop the walk, and copy() ends by calling terminated or interrupted depending on
 * whether a stop was seen. getTotalToCopy sizes the source tree once for progress display, while
 * getTotalCopied reports bytes written so far.
 */
package com.ixsavio.chronocomp.lib.util.dir;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DirUtils {

	/**
	 * Running byte count across all files and all copy() calls; it is never reset, so a second
	 * copy adds on top of the first.
	 */
	private long totalCopied;

	/**
	 * -1 means not yet computed; getTotalToCopy replaces it with a sum of 0 or more and then keeps
	 * it.
	 */
	private long totalToCopy = -1;
	
	File src;
	
	File dest;
	
	DirOperationListener listener;
	
	private boolean stopRequested;
	
	public DirUtils(File src, File dest, DirOperationListener listener) {
		this.src = src;
		this.dest = dest;
		this.listener = listener;
	}
	
	public void copy() throws IOException {
		this.stopRequested = false;
		copy_(this.src, this.dest, this.listener);
		if (this.listener != null) {
			if(!this.stopRequested)
				this.listener.terminated();
			else 
				this.listener.interrupted();
		}
	}
	
	private void copy_(File src, File dest, DirOperationListener listener) throws IOException {
		
		if(listener != null && listener.stopRequested()) {
			this.stopRequested = true;
			return;
		}
		
		if(!src.isDirectory()) {
			InputStream in = new FileInputStream(src);
			try {
			OutputStream out = new FileOutputStream(dest);
			try {
			
			if(listener != null)
				listener.processStart(src, src.length());
			
		    byte[] buf = new byte[100*1024];
		    int len;
		    while ((len = in.read(buf)) > 0) {
		    	out.write(buf, 0, len);
		    	this.totalCopied += len;
		    }
		    
		    // Receives the running total over all files, not this file's size.
		    if(listener != null)
		    	listener.processEnd(src, this.totalCopied);
		    
			} finally {
		    out.close();
			}
			} finally {
		    in.close();
			}
		}
		else {
			if(!dest.exists())
				dest.mkdir();
			String [] child = src.list();
			if(child == null)
				throw new IOException("Cannot list directory: " + src);
			for(String c : child) {
				copy_(new File(src, c), new File(dest, c), listener);
			}
		}
	}
	
	public long getTotalCopied() {
		return this.totalCopied;
	}

	private void eval(File src) {
		if(src.isDirectory()) {
			String [] childs = src.list();
			for(String child : childs) {
				eval(new File(src, child));
			}
		}
		else {
			this.totalToCopy += src.length();
		}
	}
	
	public long getTotalToCopy() {
		if(this.totalToCopy < 0) { 
			this.totalToCopy = 0;
			eval(this.src);
		}
		
		return this.totalToCopy;
	}
}
