/*
 * Stores license data as small files in a cache directory, or in the system temp directory when
 * none is given, and uses them to unlock stored data. The license-info file is read once and kept
 * in a static field, which writeLicenseInfoFile replaces and clearCache resets. getData needs the
 * activation-key and license-info files to exist. It AES-decrypts the stored data with the license
 * key, rebuilds a key from this machine's hardware footprint, and, if that key accepts the license
 * key, XORs the data with the key's hash bytes.
 */
package com.ixsavio.licman.lib.lic;

import com.ixsavio.lib.crypt.CryptService;
import com.ixsavio.lib.io.IOUtils;
import com.ixsavio.lib.util.DefaultCharset;
import com.ixsavio.lib.util.OS;
import com.ixsavio.licman.LicenseInfo;
import com.ixsavio.licman.LicmanException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public abstract class AbstractSetupTool {
	public static final String EXTENSION_FILE_PREFIX = "i";//$NON-NLS-1$
	/**
	 * On Android the extension file name gets a .dex suffix.
	 */
	public static final String EXTENSION_FILE_NAME = EXTENSION_FILE_PREFIX + (OS.isAndroid() ? "0.dex" : "0");//$NON-NLS-1$ //$NON-NLS-2$
	protected static final String LICENSE_INFO_FILE_NAME =  "li";//$NON-NLS-1$
	protected static final String ACTIVATION_KEY_FILE_NAME = "ak";//$NON-NLS-1$
	protected static final String CHECK_FILE_NAME = "ch";//$NON-NLS-1$
	protected static final String RANDOM_FILE_NAME = "rd";//$NON-NLS-1$
	protected static final String TMP_DIR = OS.getTempDir() + File.separatorChar;
	/**
	 * Shared cache of the parsed license-info file; once it is set, later reads ignore the
	 * cacheDir argument until clearCache runs.
	 */
	private static LicenseInfo licenseInfo;
	
	
	public static String readActivationKeyFile(String cacheDir) throws FileNotFoundException, IOException{
		byte[] bytes = readFile(cacheDir, ACTIVATION_KEY_FILE_NAME);
		return bytes == null ? null : new String(bytes);
	}
	
	public static String readClientInfoFile(String cacheDir) throws FileNotFoundException, IOException{
		if(licenseInfo == null){
			byte[] bytes = readFile(cacheDir, LICENSE_INFO_FILE_NAME);
			licenseInfo = LicenseInfo.deserialize(bytes);
		}
		return licenseInfo == null ? null : licenseInfo.getClientInfo();
	}
	
	public static byte[] readCheckFile(String cacheDir) throws FileNotFoundException, IOException{
		return readFile(cacheDir, CHECK_FILE_NAME);
	}
	public static void deleteCheckFile(String cacheDir){
		File f = new File(cacheDir, CHECK_FILE_NAME);
		f.delete();
	}
	public static byte[] readRandomFile(String cacheDir) throws FileNotFoundException, IOException{
		return readFile(cacheDir, RANDOM_FILE_NAME);
	}
	public static String readLicenseKeyFile(String cacheDir) throws FileNotFoundException, IOException{
		if(licenseInfo == null){
			byte[] bytes = readFile(cacheDir, LICENSE_INFO_FILE_NAME);
			licenseInfo = LicenseInfo.deserialize(bytes);
		}
		return licenseInfo == null ? null : licenseInfo.getLicenseKey();
	}
	protected static LicenseInfo readLicenseInfoFile(String cacheDir) throws FileNotFoundException, IOException{
		if(licenseInfo == null){
			byte[] bytes = readFile(cacheDir, LICENSE_INFO_FILE_NAME);
			licenseInfo = LicenseInfo.deserialize(bytes);
		}
		return licenseInfo;
	}
	/**
	 * A missing file throws FileNotFoundException; the buffer is sized from available() and filled
	 * by IOUtils.readFully.
	 */
	private static byte[] readFile(String cacheDir, String fileName) throws FileNotFoundException, IOException {
		if(cacheDir == null){
			cacheDir = TMP_DIR;
		}
		FileInputStream in = null;
		byte[] buff;
		try{
			File f = new File(cacheDir, fileName);
			in = new FileInputStream(f);
			buff = new byte[in.available()];
			IOUtils.readFully(buff, in);
		}finally{
			if(in != null){
				in.close();
			}
		}
		return buff;
	}
	
	protected static void writeActivationKeyFile(String cacheDir, String activationKey) throws IOException{
		writeFile(cacheDir, ACTIVATION_KEY_FILE_NAME, activationKey.getBytes(DefaultCharset.UTF8));
	}
	public static void writeCheckFile(String cacheDir, byte[] bytes) throws IOException{
		writeFile(cacheDir, CHECK_FILE_NAME, bytes);
	}
	public static byte[] writeRandomFile(String cacheDir) throws IOException{
		// Four bytes from java.util.Random, written to the random file and also returned.
		byte[] bytes = new byte[4];
		Random random = new Random();
		random.nextBytes(bytes);
		writeFile(cacheDir, RANDOM_FILE_NAME, bytes);
		return bytes;
	}
	protected static void writeLicenseInfoFile(String cacheDir, LicenseInfo li) throws IOException{
		// The cache is updated before the write, so it holds li even if the write fails.
		licenseInfo = li;
		writeFile(cacheDir, LICENSE_INFO_FILE_NAME, LicenseInfo.serialize(li));
	}
	private static void writeFile(String cacheDir, String fileName, byte[] buff) throws IOException {
		if(cacheDir == null){
			cacheDir = TMP_DIR;
		}
		FileOutputStream out = null;
		try{
			File f = new File(cacheDir, fileName);
			out = new FileOutputStream(f);
			out.write(buff);
		}finally{
			if(out != null){
				out.close();
			}
		}
	}
	
	public static byte[] getData(String productRef, String cacheDir) throws LicmanException{
			Throwable failure = null;
			try{
				String activationKey = readActivationKeyFile(cacheDir);
				LicenseInfo li = readLicenseInfoFile(cacheDir);
				// Any exception from here on, including one from a null LicenseInfo, ends in
				// EXTENSION_NOT_INSTALLED.
				byte[] b = li.getData();
				String licenseKey = li.getLicenseKey();
				b = CryptService.AES.getInstance().decrypt(b, licenseKey);
				LicKeyService licKeyService = LicKeyServiceFacade.getLicKeyFactory().getLicKeyService(productRef, activationKey);
				// The result is ignored; the call makes the service build its footprint key before
				// the footprint is read.
				licKeyService.getLicKey(licenseKey);//test it, just to read the foot print storage.
				String hardwareFootprint = licKeyService.getHardwareFootprint();
				// The rebuilt key uses the footprint text as its activation key, so the hash bytes
				// depend on this machine's hardware.
				LicKey licKey1 = AbstractLicKey.generateLicenseKey(productRef, hardwareFootprint);
				if(licKey1.isValid(licenseKey)){
					// XORs the decrypted bytes in place.
					licKey1.hash(b);
					return b;
				}
			}catch(Throwable t){
				failure = t;
			}
			// A rejected key and a thrown error both end here; the cause is attached only when an
			// error was thrown.
			if(failure!=null){
				throw new LicmanException(LicmanException.ERROR.EXTENSION_NOT_INSTALLED, failure);
			}else{
				throw new LicmanException(LicmanException.ERROR.EXTENSION_NOT_INSTALLED);
			}
			
	}
	
	public static void clearCache(String cacheDir){
		// Resetting the cache makes the next read go to disk; the check and random files are left
		// in place.
		licenseInfo = null;
		removeFile(cacheDir, LICENSE_INFO_FILE_NAME);
		removeFile(cacheDir, ACTIVATION_KEY_FILE_NAME);
		removeFile(cacheDir, AbstractSetupTool.EXTENSION_FILE_NAME);
	}
	
	private static void removeFile(String cacheDir, String fileName){
		if(cacheDir == null){
			cacheDir = TMP_DIR;
		}
		File f = new File(cacheDir, fileName);
		f.delete();		
	}
	
	public static void uninstall(String cacheDir){
		// Unlike clearCache, this keeps the activation-key file and the static cache.
		removeFile(cacheDir, LICENSE_INFO_FILE_NAME);
		removeFile(cacheDir, AbstractSetupTool.EXTENSION_FILE_NAME);
	}
}
