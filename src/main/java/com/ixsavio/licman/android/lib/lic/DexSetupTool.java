/*
 * Builds a class loader over dex bytes that getData returns for a product from the cache
 * directory. It tries the in-memory MemClassLoader first and falls back to a DexClassLoader over a
 * temporary jar. setup first checks an activation key with the server, then writes the license
 * info and the key into the cache directory. The instance methods keep the loader in a field, so
 * later calls reuse it, and the static fields hold the arguments of the most recent static load.
 */
package com.ixsavio.licman.android.lib.lic;

import android.content.Context;

import com.ixsavio.licman.LicenseInfo;
import com.ixsavio.licman.LicmanException;
import com.ixsavio.licman.http.ClientLicenseInfoServiceFactory;
import com.ixsavio.licman.lib.lic.AbstractSetupTool;
import com.ixsavio.licman.lib.lic.LicKeyService;
import com.ixsavio.licman.lib.lic.LicKeyServiceFacade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

public class DexSetupTool extends AbstractSetupTool {

	Context ctx;
	String productRef;
	String cacheDir;
	String activationURL;
	String classToLoad;
	
	/**
	 * Filled lazily by either instance getClassLoader; once it is non-null, neither method runs
	 * setup or loads again.
	 */
	ClassLoader classLoader;
	
	/**
	 * Overwritten by every call to the four-argument static getClassLoader, so these hold the
	 * values of the latest call, shared by all instances.
	 */
	public static String PRODUCT_REF;
	public static String CACHE_DIR;

	
	public DexSetupTool(Context ctx, String productRef, String cacheDir, String activationURL, String classToLoad) {
		this.ctx = ctx;
		this.productRef = productRef;
		this.cacheDir = cacheDir;
		this.activationURL = activationURL;
		this.classToLoad = classToLoad;
	}

	
	public ClassLoader getClassLoader() throws LicmanException {
		if(classLoader == null)
			classLoader = getClassLoader(ctx, productRef, cacheDir, classToLoad);
		
		return classLoader;
	}
	
	/**
	 * Runs activation only while no loader is cached; if setup throws, the field stays null and a
	 * later call tries again.
	 */
	public ClassLoader getClassLoader(String activationKey) throws LicmanException {
		if(classLoader == null) {
			setup(productRef, activationKey, activationURL, cacheDir);
			classLoader = getClassLoader(ctx, productRef, cacheDir, classToLoad);
		}
		
		return classLoader;
	}
	
	/**
	 * A LicmanException from getData is rethrown as is, with no fallback and no cache clearing.
	 * Any other failure, including failing to create classToLoad, triggers the jar fallback. If
	 * the fallback fails too, clearCache runs and EXTENSION_NOT_INSTALLED is thrown with the
	 * fallback's error.
	 */
	public static ClassLoader getClassLoader(Context ctx, String productRef, String cacheDir, String classToLoad) throws LicmanException {
		PRODUCT_REF = productRef;
		CACHE_DIR = cacheDir;
		
		ClassLoader classLoader = null;
		Throwable throwable = null;
		
		ClassLoader parent = ctx.getClassLoader();
		byte[] data = null;
		try {
			data = getData(productRef, cacheDir);
			classLoader = new MemClassLoader(data, parent);
			// The new instance is thrown away; creating it only shows that the loader can define
			// and run classToLoad.
			if(classToLoad != null)
				classLoader.loadClass(classToLoad).newInstance();
		}
		catch(LicmanException e) {
			throw e;
		}
		catch (Throwable t) {
			// in-memory loading failed: fall back to a DexClassLoader on a temporary jar
			try {
				// If getData itself failed, data is still null here, so writing the jar fails and
				// control ends in the error path below.
				classLoader = getClassLoader(ctx, data, new File(cacheDir));
				if(classToLoad != null)
					classLoader.loadClass(classToLoad).newInstance();
			}
			catch(Throwable t2) {
				classLoader = null;
				throwable = t2;
			}
		}
		
		if(throwable != null) {
			clearCache(cacheDir);
			throw new LicmanException(LicmanException.ERROR.EXTENSION_NOT_INSTALLED, throwable);
		}
		
		return classLoader;	
	}

	/**
	 * The footprint comes from the shared lic key service for this key. The shown client returns
	 * null when the footprint is null or the reply is not HTTP 200, and null becomes
	 * INVALID_ACTIVATION_KEY.
	 */
	public static void setup(String productRef, String activationKey, String activationURL, String cacheDir) throws LicmanException {
		LicKeyService licKeyService = LicKeyServiceFacade.getLicKeyFactory().getLicKeyService(productRef, activationKey);
		String hardwareFootprint = licKeyService.getHardwareFootprint();
		
		LicenseInfo licenseInfo = ClientLicenseInfoServiceFactory.getClientService().getLicenseInfo(activationKey, hardwareFootprint, activationURL);
		if(licenseInfo == null)
			throw new LicmanException(LicmanException.ERROR.INVALID_ACTIVATION_KEY);
		
		try {
			// The license info is written before the key file; an I/O failure in either write
			// becomes EXTENSION_INSTALL_ERROR.
			writeLicenseInfoFile(cacheDir, licenseInfo);
			writeActivationKeyFile(cacheDir, activationKey);
		} catch (IOException e) {
			throw new LicmanException(LicmanException.ERROR.EXTENSION_INSTALL_ERROR, e);
		}
	}
	
	/**
	 * Uses cacheDir both for the temporary jar and as the optimized output directory, and passes
	 * no native library path.
	 */
	public static ClassLoader getClassLoader(Context ctx, byte[] dex, File cacheDir) throws LicmanException {
		try {
			File jarDexFile = getDefaultJarDexFilePath(dex, cacheDir);
			String jarDexPath = jarDexFile.getPath();
		    String optimizedDirectory = cacheDir.getAbsolutePath(); // When caching, Dalvik requires some place to cache it
		    String libraryPath = null;
		    ClassLoader parent = ctx.getClassLoader();
		    
		    // DexClassLoader is created through reflection
		    ClassLoader classLoader = (ClassLoader)
		    		Class.forName(
		    			"dalvik.system.DexClassLoader")
		    			.getConstructor( // Get Constructor 
		    					java.lang.String.class,      // String dexPath
		    					java.lang.String.class,      // String optimizedDirectory
		    					java.lang.String.class,      // String librarySearchPath
		    					java.lang.ClassLoader.class) // ParentClassLoader
		    			.newInstance(
		    					jarDexPath, // dexPath,
		    					optimizedDirectory, // optimizedDirectory,
		    					libraryPath, // librarySearchPath,
		    					parent // parent
		    					);
		    
		    // The jar and its sibling dex are deleted right after the loader is built; a path
		    // ending in X.jar loses four characters and becomes X.dex.
		    jarDexFile.delete();
		    
		    if(jarDexPath.endsWith(".jar")) {
		    	String optDexPath = jarDexPath.substring(0, jarDexPath.length() - 4) + ".dex";
		    	File f = new File(optDexPath);
		    	f.delete();
		    }
		    
			return classLoader;
		}
		catch(Throwable t) {
			// Any failure, from the jar write or from reflection, is reported as
			// EXTENSION_INSTALL_ERROR.
			throw new LicmanException(LicmanException.ERROR.EXTENSION_INSTALL_ERROR, t);
		}
	}
	
	public static File getDefaultJarDexFilePath(byte[] dex, File cacheDir) throws IOException {
		String outJarFileName = new File(cacheDir, EXTENSION_FILE_NAME + ".jar").getAbsolutePath();
	    return getJarDexFilePath(dex, outJarFileName);
	}
	
	/**
	 * Wraps the raw bytes as a single classes.dex entry, which is the entry name DexClassLoader
	 * reads from a jar. The output file is also marked for deletion when the VM exits.
	 */
	public static File getJarDexFilePath(byte[] dex, String outJarFileName) throws IOException {
	    File outJarFile = new File(outJarFileName);
	    JarOutputStream jarOut = new JarOutputStream(new FileOutputStream(outJarFile));
	    jarOut.putNextEntry(new JarEntry("classes.dex"));
	    jarOut.write(dex);
	    jarOut.closeEntry();
	    jarOut.close();
	    outJarFile.deleteOnExit();
	    return outJarFile;		// get a path to the jar
	}
}
