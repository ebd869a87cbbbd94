package com.ixsavio.licman.lib.lic;

import java.util.List;

/**
 * Reprï¿½sentation d'une clï¿½ de licence.
 */
public interface LicKey {

  /**
   * @return la rï¿½fï¿½rence produit
   */
  String getProductRef();
  
  /**
   * @return la portreinte matï¿½rielle dï¿½clarï¿½e dans la clï¿½
   */
  AbstractLicKey.Footprint getFootprint();
  
  /**
   * Replaces the footprint declared by the key; the type is nested in AbstractLicKey.
   */
  void setFootprint(AbstractLicKey.Footprint footprint);
  
  /**
   * @return l'iddentifiant matï¿½riel de l'adresse MAC
   */
  String getMacAddress();
  
  void setMacAddress(String value);
  
  /**
   * Overload taking several MAC addresses, while getMacAddress still returns a single string.
   */
  void setMacAddress(List<String> value);
  
  /**
   * @return l'iddentifiant matï¿½riel du BIOS
   */
  String getBiosSerialNumber();
  
  void setBiosSerialNumber(String value);
  
  /**
   * @return l'iddentifiant matï¿½riel de la carte mï¿½re
   */
  String getBoardSerialNumber();
  
  void setBoardSerialNumber(String value);
  
  /**
   * @return l'iddentifiant matï¿½riel du disque systï¿½me
   */
  String getLogicalDiskSerialNumber();
  
  void setLogicalDiskSerialNumber(String value);
  
  /**
   * @return l'iddentifiant matï¿½riel du disque systï¿½me
   */
  String getPhysicalDiskSerialNumber();
  
  /**
   * Kept apart from the logical disk serial number; each is set and read on its own.
   */
  void setPhysicalDiskSerialNumber(String value);
  
  /**
   * @return l'iddentifiant matï¿½riel du systï¿½me d'exploitation systï¿½me
   */
  String getOsSerialNumber();
  
  /**
   * Operating system identifier, the last of the hardware identifiers a key can carry.
   */
  void setOsSerialNumber(String value);
  
  /**
   * @return la clï¿½ d'activation
   */
  String getActivationKey();
  
  /**
   * @return une reprï¿½sentation de la clï¿½
   */
  String getKey();

  /**
   * Teste la validitï¿½ de la clï¿½ courant
   * @param data_ les donnï¿½es crypthï¿½es
   * @return <code>true</code> si la clï¿½ est valide
   */
  boolean isValid(String data_);

  /**
   * Calcule le hachï¿½ des donnï¿½es
   * @param pData_ les donnï¿½es
   */
  void hash(byte[] pData_);
}
