/*
 * Renders a report fully in memory through the shared generator, then either returns the bytes or
 * writes them to a file. Any I/O failure becomes a WRITE_PDF error.
 */
package com.ixsavio.chronocomp.ent.report;

import com.ixsavio.chronocomp.common.ent.EntException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ReportManager {

	/**
	 * Fetched once when the class loads, so every call here uses the same generator.
	 */
	private static final ReportGenerator reportGenerator = ReportFactory
			.getReportGenerator();

	public static byte[] getReport(ReportData data) throws EntException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Generating into a byte buffer first means a failing generator never leaves a
			// half-written file behind.
			reportGenerator.genReport(baos, data);
			byte[] bytes = baos.toByteArray();
			baos.close();
			return bytes;
		} catch (IOException ex) {
			throw new EntException(EntException.ERROR.WRITE_PDF, ex.toString());
		}

	}

	public static void saveReport(File file, ReportData data)
			throws EntException {
		saveReport(file, data, true);
	}

	/**
	 * @param checkDiskSpace
	 *            set to false to skip the free space check before writing
	 */
	public static void saveReport(File file, ReportData data,
			boolean checkDiskSpace) throws EntException {

		try {
			// Rendered before any disk check, because the free-space test compares against the
			// exact byte count.
			byte[] bytes = getReport(data);

			boolean gotSpace;
			if (checkDiskSpace) {
				String name = file.getAbsolutePath();
				file = new File(name);
				File root = file.getParentFile();
				// A parent is missing only when the absolute path is itself a root, so the prefix
				// up to and including the first separator is used.
				if (root == null) {
					// no parent: fall back to the filesystem root
					String rootDir = name.substring(0, name
							.indexOf(File.separatorChar) + 1);
					root = new File(rootDir);
				}
				if (!root.exists())
					root.mkdirs();

				// Space must be strictly greater than the report size, so an exact fit is rejected
				// as MEDIA_FULL.
				long space = root.getUsableSpace();
				gotSpace = space > bytes.length;
			} else {
				gotSpace = true;
			}

			// Thrown inside the try, but it is not an IOException, so it passes through unchanged.
			if (!gotSpace)
				throw new EntException(EntException.ERROR.MEDIA_FULL,
						"Insufficient space on media");

			// The stream is closed in the finally block even when write or flush fails.
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(bytes);
				fos.flush();
			} finally {
				fos.close();
			}

		} catch (IOException e) {
			throw new EntException(EntException.ERROR.WRITE_PDF, e.toString());
		}
	}

}
