/*
 * Supplies LicKeyServiceAndroidImpl objects. A shared factory and a shared service are kept in
 * static fields, and fresh services can also be made on request.
 */
package com.ixsavio.licman.android.lib.lic;

import com.ixsavio.licman.LicmanException;
import com.ixsavio.licman.lib.lic.LicKeyService;
import com.ixsavio.licman.lib.lic.LicKeyServiceFactory;

public class LicenceFactoryAndroid implements LicKeyServiceFactory {
	
	private static LicKeyServiceFactory licenceFactory;
	
	private static LicKeyService licKeyService;
	
	public LicenceFactoryAndroid() {
	}

	@Override
	public LicKeyService getLicKeyService(String productRef, String activationKey) throws LicmanException {
		
		// Only the first call's productRef and activationKey are used; later calls get the same
		// service whatever they pass.
		if(licKeyService == null)
			licKeyService = new LicKeyServiceAndroidImpl(productRef, activationKey);
		
		return licKeyService;
	}

	@Override
	public LicKeyService newLicKeyService(String productRef, String activationKey) throws LicmanException {
		// Unlike getLicKeyService, this builds a new service bound to these exact arguments on
		// each call.
		return new LicKeyServiceAndroidImpl(productRef, activationKey);
	}
	
	public static LicKeyServiceFactory getInstance() {
		if(licenceFactory == null)
			licenceFactory = new LicenceFactoryAndroid();
		
		return licenceFactory;
	}
}
