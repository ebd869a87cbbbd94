/*
 * Builds a device footprint lic key once, from screen size, CPU info, OS name and version, and MMC
 * info. On every access it fills the MAC address if it is still missing, taking it only from an
 * interface named wlan0.
 */
package com.ixsavio.licman.android.lib.lic;

import android.graphics.Point;

import com.ixsavio.lib.android.util.SysInfo;
import com.ixsavio.lib.net.MacAddress;
import com.ixsavio.licman.lib.lic.AbstractLicKey;
import com.ixsavio.licman.lib.lic.AbstractLicKeyService;
import com.ixsavio.licman.lib.lic.LicKey;

public class LicKeyServiceAndroidImpl extends AbstractLicKeyService {

	/**
	 * Package-private, so only code in this package, such as LicenceFactoryAndroid, can create it.
	 */
	LicKeyServiceAndroidImpl(String productRef, String activationKey) {
		super(productRef, activationKey);
	}
	
	/**
	 * Leaves the MAC null when there is no interface or it is not wlan0, so the next
	 * getFootprintLicKey tries again.
	 */
	private void checkMacAddress() {
		if(footprintLicKey.getMacAddress() == null) {
			MacAddress.NetInterface netInterface = SysInfo.getNetInterface();
			if(netInterface != null) {
				String name = netInterface.getName();
				if("wlan0".equals(name))
					footprintLicKey.setMacAddress(netInterface.toString());
			}
		}
		
	}
	
	@Override
	protected LicKey getFootprintLicKey() {
		if(footprintLicKey == null) {
			footprintLicKey = new AbstractLicKey(productRef, activationKey) {};
			Point p = SysInfo.getScreenSize();
			// For example, a 1080 by 1920 screen gives "1080x1920"; a null point gives the text
			// "null" on the next line.
			String s = (p == null ? null : "" + p.x + "x" + p.y);
			footprintLicKey.setBiosSerialNumber("" + s);
			footprintLicKey.setBoardSerialNumber("" + SysInfo.getCpuInfo());
			footprintLicKey.setOsSerialNumber(System.getProperty("os.name") + "/" + System.getProperty("os.version"));
			footprintLicKey.setPhysicalDiskSerialNumber("" + SysInfo.getMmcInfo());
		}
		
		checkMacAddress();
		
		return footprintLicKey;
	}
}
