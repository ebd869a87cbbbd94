/*
 * Defines classes straight from dex bytes in memory by calling DexFile's non-public
 * openDexFile(byte[]) and defineClass through reflection. The int handle from construction is
 * reused by each findClass.
 */
package com.ixsavio.licman.android.lib.lic;

import dalvik.system.DexFile;

import java.io.IOException;
import java.lang.reflect.Method;

public class MemClassLoader extends ClassLoader {
	private final int cookie;

	public MemClassLoader(byte[] dex, ClassLoader parent) throws IOException {
		super(parent);

		try {
			Method openDexFile = DexFile.class.getDeclaredMethod(
					"openDexFile", byte[].class);
			openDexFile.setAccessible(true);

			// The result is cast to Integer, so any other return type fails here and surfaces as
			// an IOException.
			cookie = (Integer) openDexFile.invoke(null, dex);
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	protected Class<?> findClass(String className) throws ClassNotFoundException {
		try {
			Method defineClass = DexFile.class.getDeclaredMethod("defineClass",
					String.class, ClassLoader.class, int.class);
			defineClass.setAccessible(true);

			return (Class<?>) defineClass.invoke(null, className, this, cookie);
		} catch (Exception e) {
			throw new ClassNotFoundException(className);
		}
	}
}
