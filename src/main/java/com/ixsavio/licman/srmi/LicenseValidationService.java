package com.ixsavio.licman.srmi;

import java.util.Map;

public interface LicenseValidationService {
  
  /**
   * Retrieves the license information of a device.
   * @param inValue_ the request values, keyed by the constants of this interface
   * @return the response values, keyed by the constants of this interface
   */
  Map<String,Object> getLicenseInfo(Map<String,Object> inValue_);
  
  /**
   * Keys of the request and response maps of getLicenseInfo; caller and implementation must use
   * identical strings.
   */
  static final String LICENSE_KEY = "license.key";
  static final String DEVICE_INFO = "device.info";
  static final String DEVICE_ID = "device.id";
  static final String DEVICE_SCREEN_TYPE = "device.screenType";
  static final String DEVICE_CPU_INFO = "device.cpuInfo";
  static final String ERROR = "error";
  /**
   * The activation key travels under the short name "key", unlike the dotted names around it.
   */
  static final String ACTIVATION_KEY = "key";
  static final String ERROR_NO_LICENSE = "error.no.license";
  static final String ERROR_OTHER = "error.other";
  static final String VERSION = "version";
  static final String DATA = "data";
}
