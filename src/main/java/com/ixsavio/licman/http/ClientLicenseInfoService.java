/*
 * Contract for asking an activation server for license info tied to a key and a hardware
 * footprint.
 */
package com.ixsavio.licman.http;

import com.ixsavio.licman.LicenseInfo;
import com.ixsavio.licman.LicmanException;

public interface ClientLicenseInfoService {
	public LicenseInfo getLicenseInfo(String activationKey, String hardwareFootprint, String activationURL) throws LicmanException;
}
