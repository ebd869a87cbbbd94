/*
 * Fetches license info with an HTTP GET to the activation URL, sending the formatted key and
 * footprint as parameter "lr". A null footprint or a non-200 reply returns null.
 */
package com.ixsavio.licman.http;

import com.ixsavio.lib.http.SimpleHttpClient;
import com.ixsavio.licman.LicenseInfo;
import com.ixsavio.licman.LicmanException;

import java.net.HttpURLConnection;

class ClientLicenseInfoServiceImpl implements ClientLicenseInfoService {
	
	ClientLicenseInfoServiceImpl() {
	}

	@Override
	public LicenseInfo getLicenseInfo(String activationKey, String hardwareFootprint, String activationURL) throws LicmanException {
		LicenseInfo licenseInfo = null;
		
		if(hardwareFootprint != null) {
			try {
				SimpleHttpClient client = new SimpleHttpClient(activationURL);
				
				String s = LicenseInfo.format(activationKey, hardwareFootprint);
				client.addParam("lr", s);
				client.executeGet();
				
				int rc = client.getResponseCode();
				if(rc == HttpURLConnection.HTTP_OK) {
					byte[] response = client.getResponse();
					licenseInfo = LicenseInfo.deserialize(response);
				}
			} catch (Throwable t) {
				throw new LicmanException(LicmanException.ERROR.LICENSE_SERVER_CONNEXION_FAIL, t);
			}
		}
		
		return licenseInfo;
	}
}
