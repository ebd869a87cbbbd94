/*
 * Copies, moves or deletes several files or directory trees at once, walking each source
 * recursively and reporting to an optional listener that is polled before each entry for
 * cancellation. copy() pairs src[i] with dest[i]; with the move flag set, each file is deleted
 * after it is copied and each directory after its children. delete() refuses to run unless every
 * source path lies under a ChronoComp directory. Both operations add to one byte counter and end
 * with terminated or interrupted.
 */
package com.ixsavio.chronocomp.lib.util.dir;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DirUtils2 {

	/**
	 * Shared by copy and delete and never reset, so it accumulates across operations.
	 */
	private long totalProcessed;

	private long totalToProcess = -1;
	
	protected File [] src;
	
	File [] dest;
	
	DirOperationListener listener;
	
	private boolean stopRequested;
	
	private boolean move;
	
	public DirUtils2(File [] src, File [] dest, DirOperationListener listener) {
		this.src = src;
		this.dest = dest;
		this.listener = listener;
	}
	
	public DirUtils2(File [] src, DirOperationListener listener) {
		this(src, null, listener);
	}
	
	public boolean canDelete() {
		for(File f : this.src) {
			if(f != null) {
				String name = f.getAbsolutePath();
				// Requires a whole path segment named ChronoComp, e.g. /sdcard/ChronoComp/x passes
				// while /sdcard/ChronoCompOld/x fails; null entries are skipped.
				if(!name.contains(File.separatorChar + "ChronoComp" + File.separatorChar)) //$NON-NLS-1$
					return false;
			}
		}
		
		return true;
	}
	
	public void delete() throws IOException {
		
		if(!canDelete())
			throw new IOException("Illegal access."); //$NON-NLS-1$
		
		this.stopRequested = false;
		for(File f : this.src) {
			if(f != null && f.exists()) {
				if(this.listener != null)
					this.listener.nextFolder(f);

				delete_(f, this.listener);					
				f.delete();					
			}
		}
		
		if (this.listener != null) {
			if(!this.stopRequested)
				this.listener.terminated();
			else 
				this.listener.interrupted();
		}
	}
	
	private void delete_(File src, DirOperationListener listener) {
		
		if(listener != null && listener.stopRequested()) {
			this.stopRequested = true;
			return;
		}
		
		if(src.isDirectory()) {
			String [] childs = src.list();
			for(String child : childs) {
				delete_(new File(src, child), listener);
			}
			// java.io.File only deletes empty directories, so this comes after the children.
			src.delete();
		}
		else {
			// Size is read before deleting, since a deleted file reports length 0; both callbacks
			// then receive the running total including this file.
			this.totalProcessed += src.length();
			
			if(listener != null)
				listener.processStart(src, this.totalProcessed);
			
			src.delete();

			if(listener != null)
				listener.processEnd(src, this.totalProcessed);
		}
	}
	
	public void copy() throws IOException {
		this.stopRequested = false;
		
		// Sources and destinations are matched by index, so the arrays must have equal length.
		if(this.src.length != this.dest.length)
			throw new IllegalArgumentException();
		
		for(int i=0; i<this.src.length; i++) {
			File f = this.src[i];
			if(f != null) {
				if(this.listener != null)
					this.listener.nextFolder(this.dest[i]);
				
				copy_(f, this.dest[i], this.listener);
				if(this.move) {
					f.delete();
				}
			}
		}
		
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
			// Kept null until opened so the finally block closes only what was created.
			OutputStream out = null;
			try {
			out = new FileOutputStream(dest);
			
			if(listener != null)
				listener.processStart(src, src.length());
			
		    byte[] buf = new byte[100*1024];
		    int len;
		    while ((len = in.read(buf)) > 0) {
		    	out.write(buf, 0, len);
		    	this.totalProcessed += len;
		    }
		    
		    if(listener != null)
		    	listener.processEnd(src, this.totalProcessed);
		    
		    } finally {
		    	try {
		    		in.close();
		    	} finally {
		    		if(out != null)
		    			out.close();
		    	}
		    }
		    
		    // Reached only after both streams closed without an exception, so a failed copy leaves
		    // the source in place.
		    if(this.move) {
		    	src.delete();
		    }
		    
		}
		else {
			if(!dest.exists())
				dest.mkdir();
			String [] childs = src.list();
			for(String child : childs) {
				copy_(new File(src, child), new File(dest, child), listener);
			}
			// If a stop left this directory non-empty, File.delete does not remove it.
			if(this.move) {
				src.delete();
			}
		}
	}
	
	public long getTotalProcessed() {
		return this.totalProcessed;
	}

	private void eval(File src) {
		if(src.isDirectory()) {
			String [] childs = src.list();
			for(String child : childs) {
				eval(new File(src, child));
			}
		}
		else {
			this.totalToProcess += src.length();
		}
	}
	
	/**
	 * Computed once and cached, like DirUtils. The sum covers every non-null source array entry.
	 */
	public long getTotalToProcess() {
		if(this.totalToProcess < 0) { 
			this.totalToProcess = 0;
			for(File f : this.src) {
				if(f != null)
					eval(f);
			}
		}
		
		return this.totalToProcess;
	}

	public boolean isMove() {
		return move;
	}

	public void setMove(boolean move) {
		this.move = move;
	}
}
