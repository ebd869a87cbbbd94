package com.ixsavio.lib.util;

import java.io.IOException;
import java.io.InputStream;

import com.dorlavia.util.StreamUtil;

/**
 * Runs a shell command.
 */
public final class Exec {

	private Exec() {
	}

	/**
	 * Runs cmd (split on white space) and returns what it wrote on its standard output, line breaks
	 * kept, once it has ended.
	 */
	public static String runCommand(String cmd) throws IOException, InterruptedException {
		Process p = Runtime.getRuntime().exec(cmd);
		p.getOutputStream().close();
		final InputStream err = p.getErrorStream();
		Thread errDrain = new Thread() {
			@Override
			public void run() {
				try {
					try {
						byte[] buf = new byte[4096];
						while (err.read(buf) != -1) {
							// discarded
						}
					} finally {
						err.close();
					}
				} catch (IOException e) {
					// nothing more to read
				}
			}
		};
		errDrain.setDaemon(true);
		errDrain.start();
		InputStream in = p.getInputStream();
		try {
			String out = new String(StreamUtil.convertToByteArray(in));
			p.waitFor();
			return out;
		} finally {
			in.close();
		}
	}
}
