package com.ixsavio.licman.lib.lic;

/**
 * Service de clï¿½s de licences.
 */
public interface LicKeyService {
  
  /**
   * Interface fields are implicitly public static final, so every implementation shares this
   * backquote separator.
   */
  char SEPARATOR = '`';

  /**
   * Extrait un objet {@link LicKey} depuis une chaï¿½ne de caractï¿½res.
   * @param pLicenceKey_ la clï¿½ de licence
   * @return un objet {@link LicKey} dont le contenu correspond au paramï¿½tre {@code pLicenceKey_}
   */
  LicKey getLicKey(String pLicenceKey_);
  
  /**
   * Reprï¿½sentation matï¿½rielle du produit.
   * @return une reprï¿½sentation matï¿½rielle du produit
   */
  String getHardwareFootprint();
}
