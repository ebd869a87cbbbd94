/*
 * Runs a license check. It gathers the activation key, the date token from the last saved reply, a
 * stored random number, the license key and a footprint hash into a map, then posts the serialized
 * map to the check URL. An OK reply is stored as the new check file, its "d" value is returned,
 * and its "s" status byte goes to the subclass's processStatus. Failures go through
 * handleException, which throws LicmanException.
 */
package com.ixsavio.licman.http;

import com.ixsavio.lib.http.SimpleHttpClient;
import com.ixsavio.lib.ser.SimpleMapSerializer;
import com.ixsavio.licman.LicmanException;
import com.ixsavio.licman.lib.lic.AbstractLicKey;
import com.ixsavio.licman.lib.lic.AbstractSetupTool;
import com.ixsavio.licman.lib.lic.LicKey;
import com.ixsavio.licman.lib.lic.LicKeyService;
import com.ixsavio.licman.lib.lic.LicKeyServiceFacade;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractClientLicenseCheckService {
	
	protected abstract void processStatus(byte b) throws IOException;
	
	/**
	 * Connect and read timeout in milliseconds: 120000, that is two minutes.
	 */
	int timeout = 120 * 1000;
	
	public Integer check(String productRef, String cacheDir, String licenseCheckURL) throws LicmanException {
		Map<String, Object> map;
		map = new HashMap<String, Object>();

		String activationKey = null;
		try {
			activationKey = AbstractSetupTool.readActivationKeyFile(cacheDir);
		} catch (IOException e1) {
			// Without a readable activation key, the check stops here with
			// EXTENSION_NOT_INSTALLED.
			handleException(cacheDir, LicmanException.ERROR.EXTENSION_NOT_INSTALLED , e1, true);
		}
		
		Object dateToken = null;
		try {
			byte[] data = AbstractSetupTool.readCheckFile(cacheDir);
			Map<String, Object> mapResponse = null;
			mapResponse = SimpleMapSerializer.deserialize(data);
			dateToken = mapResponse.get("t");
			Object delay = mapResponse.get("d");
			if(dateToken != null && delay != null) {
				try {
					long date1 = (Long)dateToken;
					date1 = date1 + (Integer)delay;
					long date2 = System.currentTimeMillis();
				}
				catch(Exception e) {}
			}
		} catch (IOException e1) {
			// no readable check file: no date token is sent
		}
		
		map.put("a", activationKey);	// activation key
		map.put("t", dateToken);			// date token (the token only!, not the file)
		
		// Null when the random file can be neither read nor written; null is then sent under "r".
		Integer random = getRandom(cacheDir);
		map.put("r", random);
		
		try {
			String licenseKey = getLicenseKey(cacheDir, productRef, activationKey);
			map.put("l", licenseKey);
		} catch (IOException e1) {
			handleException(cacheDir, LicmanException.ERROR.EXTENSION_INSTALL_ERROR , e1, true);
		}
		
		int hashcode = getFootprintHashcode(productRef, activationKey);
		map.put("h", hashcode);
		
		
		SimpleHttpClient client = new SimpleHttpClient(licenseCheckURL);
		client.setConnectTimeout(timeout);
		client.setReadTimeout(timeout);

		byte[] bytes = null;
		try {
			bytes = SimpleMapSerializer.serialize(map);
		} catch (IOException e) {
			// A serialization failure keeps the check file (resetDateToken is false), unlike the
			// other failures here.
			handleException(cacheDir, LicmanException.ERROR.EXTENSION_INSTALL_ERROR , e, false);
		}

		try {
			client.executePostRaw(bytes);
		} catch (IOException ex) {
			handleException(cacheDir, LicmanException.ERROR.LICENSE_SERVER_CONNEXION_FAIL, ex, true);
		}

		// Stays null on a non-200 response or when "d" is not an Integer; after a non-200
		// response, null is returned and the check file is left as it was.
		Integer delay = null;
		int responseCode = client.getResponseCode();
		if(responseCode == HttpURLConnection.HTTP_OK) {
			byte[] reponse = client.getResponse();
			
			Map<String, Object> map2 = null;
			try {
				map2 = SimpleMapSerializer.deserialize(reponse);
				Object delay_ = map2.get("d");
				if(delay_ instanceof Integer)
					delay = (Integer)delay_;
			} catch (IOException e) {
				handleException(cacheDir, LicmanException.ERROR.EXTENSION_NOT_INSTALLED, e, true);
			}
			
			try {
				// The saved reply becomes the next call's check file, whose "t" entry is sent back
				// as the date token.
				AbstractSetupTool.writeCheckFile(cacheDir, reponse);
			} catch (IOException e) {
				handleException(cacheDir, LicmanException.ERROR.EXTENSION_INSTALL_ERROR, e, true);
			}

			try {
				Byte status = (Byte)map2.get("s");
				if(status == null)
					return delay;
				
				// any status bit other than 0x40 uninstalls the extension
				if((status & (~0x40)) != 0)
					AbstractSetupTool.uninstall(cacheDir);
				
				// processStatus still runs after an uninstall; for example, 0x41 masked with ~0x40
				// leaves 0x01, so uninstall runs first and then processStatus(0x41).
				processStatus(status);
			} catch (IOException e) {
				handleException(cacheDir, LicmanException.ERROR.EXTENSION_INSTALL_ERROR, e, true);
			}
		}
		
		return delay;
	}
	
	/**
	 * Always throws; resetDateToken chooses whether deleteCheckFile runs first.
	 */
	private void handleException(String cacheDir, LicmanException.ERROR error, Throwable t, boolean resetDateToken) throws LicmanException {
		if(resetDateToken)
			AbstractSetupTool.deleteCheckFile(cacheDir);
		throw new LicmanException(error, t);
	}
	
	/**
	 * Reads the stored bytes, creating them if reading fails, and packs the first four big-endian;
	 * for example, {0x12, 0x34, 0x56, 0x78} gives 0x12345678.
	 */
	private Integer getRandom(String cacheDir) {
		byte[] tab;
		try {
			tab = AbstractSetupTool.readRandomFile(cacheDir);
		} catch (IOException e) {
			try {
				tab = AbstractSetupTool.writeRandomFile(cacheDir);
			} catch (IOException e1) {
				tab = null;
			}
		}
		
		Integer random = null;
		if(tab != null)
			random = (tab[0]<<24 | (tab[1]<<16) & 0xFF0000 | (tab[2]<<8) & 0xFF00 | tab[3] & 0xFF);

		return random;
	}
	
	/**
	 * Reads the stored license key and resolves it through the shared lic key service; returns
	 * null when the service gives no LicKey for it.
	 */
	private String getLicenseKey(String cacheDir, String productRef, String activationKey) throws LicmanException, IOException {
		LicKeyService licKeyService = LicKeyServiceFacade.getLicKeyFactory().getLicKeyService(productRef, activationKey);
		String licenseKey = AbstractSetupTool.readLicenseKeyFile(cacheDir);
		LicKey licKey = licKeyService.getLicKey(licenseKey);
		return licKey == null ? null : licKey.toString();
	}
	
	private int getFootprintHashcode(String productRef, String activationKey) throws LicmanException {
		LicKeyService licKeyService = LicKeyServiceFacade.getLicKeyFactory().getLicKeyService(productRef, activationKey);
		String hardwareFootprint = licKeyService.getHardwareFootprint();
		return AbstractLicKey.Footprint.getHashcode(hardwareFootprint, true);
	}
}
