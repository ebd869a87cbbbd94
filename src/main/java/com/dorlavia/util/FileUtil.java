package com.dorlavia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtil {

	/**
	 * Deletes f, and all it holds when it is a folder. A missing f is no error.
	 */
	public static void deleteDirectory(File f) throws IOException {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDirectory(child);
			}
		}
		if (f.exists() && !f.delete()) {
			throw new IOException("Cannot delete " + f.getPath());
		}
	}

	/**
	 * Copies the file src to the file dest; an existing dest is overwritten only when force is set.
	 */
	public static void copyFile(File src, File dest, boolean force) throws IOException {
		checkDestination(dest, force);
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dest);
			try {
				StreamUtil.copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Moves the file src to the file dest; an existing dest is overwritten only when force is set.
	 */
	public static void moveTo(File src, File dest, boolean force) throws IOException {
		checkDestination(dest, force);
		if (dest.exists()) {
			dest.delete();
		}
		if (!src.renameTo(dest)) {
			copyFile(src, dest, true);
			if (!src.delete()) {
				throw new IOException("Cannot delete " + src.getPath());
			}
		}
	}

	private static void checkDestination(File dest, boolean force) throws IOException {
		if (dest.exists() && !force) {
			throw new IOException(dest.getPath() + " already exists");
		}
		File parent = dest.getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException("Cannot create " + parent.getPath());
		}
	}

	/**
	 * @return the digest of the file's content in lower-case hexadecimal
	 */
	public static String generateDigest(File f, String algorithm) throws IOException, NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance(algorithm);
		InputStream in = new FileInputStream(f);
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				md.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest()) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
