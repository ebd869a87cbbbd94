/*
 * Holds one static LicKeyServiceFactory; setLicKeyFactory must run before getLicKeyFactory, which
 * throws NullPointerException until a factory is set.
 */
package com.ixsavio.licman.lib.lic;

public class LicKeyServiceFacade {
  private static LicKeyServiceFactory licKeyFactory;

  public static void setLicKeyFactory(LicKeyServiceFactory factory_) {
    licKeyFactory = factory_;
  }
  
  public static LicKeyServiceFactory getLicKeyFactory() {
    if(licKeyFactory==null) {
      throw new NullPointerException("LicenceFactory not initialized !");
    }
    return licKeyFactory;
  }
}
