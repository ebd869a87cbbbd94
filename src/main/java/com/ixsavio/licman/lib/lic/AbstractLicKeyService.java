/*
 * Base for services that hand out a subclass-supplied footprint LicKey: getLicKey returns it only
 * if it accepts the given license string, and getHardwareFootprint serializes its hardware fields.
 */
package com.ixsavio.licman.lib.lic;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractLicKeyService implements LicKeyService {
	protected LicKey footprintLicKey;
	protected List<String> macAddresses = new ArrayList<String>();
	protected final String productRef;
	protected final String activationKey;
	
	public AbstractLicKeyService(String productRef, String activationKey) {
		this.productRef = productRef;
		this.activationKey = activationKey;
	}

	public LicKey getLicKey(String licKey) {
		LicKey lk = getFootprintLicKey();
		if(!lk.isValid(licKey)){
			lk = null;
		}
		return lk;
	}

	public String getHardwareFootprint() {
		LicKey licKey = getFootprintLicKey();
		// Uses the same separator and field order as Footprint.toString, so Footprint.deserialize
		// and generateLicenseKey can parse the result.
		char sep = AbstractLicKey.Footprint.SEPARATOR.charAt(0);
		StringBuilder sb = new StringBuilder();
		sb.append(licKey.getBoardSerialNumber()).append(sep);
		sb.append(licKey.getBiosSerialNumber()).append(sep);
		sb.append(licKey.getPhysicalDiskSerialNumber()).append(sep);
		sb.append(licKey.getLogicalDiskSerialNumber()).append(sep);
		sb.append(licKey.getOsSerialNumber()).append(sep);
		sb.append(licKey.getMacAddress());
	    return sb.toString();
	}
	
	protected abstract LicKey getFootprintLicKey();
}
