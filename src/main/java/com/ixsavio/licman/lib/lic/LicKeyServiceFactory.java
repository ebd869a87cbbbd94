package com.ixsavio.licman.lib.lic;

import com.ixsavio.licman.LicmanException;

/**
 * The get method obtains a service for a product and key preview, while the new method creates
 * one; both report failure through LicmanException.
 */
public interface LicKeyServiceFactory {

  /**
   * Obtient le service gégérant les clés de licences pour un produit donné.
   * @param productRef_ une réference produit
   * @param cle_ une aperçu de la clé de licence contenant un code produit présentable par un produit précis
   * @return un service gérant les clés de licences
   * @throws LicmanException si la création du service a échoué
   */
  LicKeyService getLicKeyService(String productRef_, String cle_) throws LicmanException;
  
  /**
   * Crée le service gégérant les clés de licences pour un produit donné.
   * @param productRef_ une réference produit
   * @param cle_ une aperçu de la clé de licence
   * @return un service gérant les clés de licences
   * @throws LicmanException si la création du service a échoué
   */
  LicKeyService newLicKeyService(String productRef_, String cle_) throws LicmanException;
}
