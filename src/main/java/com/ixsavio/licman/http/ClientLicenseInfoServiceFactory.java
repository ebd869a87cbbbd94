/*
 * Lazily creates one ClientLicenseInfoServiceImpl, keeps it in a static field and returns it on
 * later calls.
 */
package com.ixsavio.licman.http;

public class ClientLicenseInfoServiceFactory {
	private static ClientLicenseInfoService clientLicenseInfoService;
	
	public static ClientLicenseInfoService getClientService() {
		if(clientLicenseInfoService == null) {
			clientLicenseInfoService = new ClientLicenseInfoServiceImpl();
		}
		
		return clientLicenseInfoService;
	}
}
