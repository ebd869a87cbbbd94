package com.ixsavio.lib.crypt;

import com.ixsavio.lib.util.GeneralException;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Defines service for crypting data
 */
public interface CryptService {

  /**
   * Class exception for crypt service methods
   */
  public static class CryptException extends GeneralException {

    /**
     * @param ex
     */
    public CryptException(Exception ex) {
      super(ex);
    }
  }

  /**
   * Encryption method
   *
   * @param data data to crypt
   * @param secretKey to use for crypting
   * @return crypted data
   * @throws Exception on any error
   */
  public byte[] encrypt(byte[] data, String secretKey) throws Exception;

  /**
   * Decrypting method
   *
   * @param data data to decrypt
   * @param secretKey to use for decrypting
   * @return decrypted data
   * @throws Exception on any error
   */
  public byte[] decrypt(byte[] data, String secretKey) throws Exception;

  /**
   * AES cypter implementation
   */
  public static class AES implements CryptService {

    private static final CryptService.AES service = new AES();
    public static final String SYNCH_ALGORITHM = "AES";
    public static final String SYNCH_ALGORITHM_CIPHER = SYNCH_ALGORITHM + "/CBC/PKCS5Padding";
    public static final String MESSAGE_FORMAT = "UTF8";
    private static final byte[] EMPTY_IV = new byte[16];

    /**
     * Singleton getter
     * @return singleton
     */
    public static CryptService.AES getInstance() {
      return service;
    }

    /**
     * Key generation
     * @param keyAsString source key as string
     * @return key
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    private byte[] generateAesKey(String keyAsString) throws NoSuchAlgorithmException, InvalidKeySpecException {
      byte[] salt = new byte[16];
      SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
      KeySpec spec = new PBEKeySpec(keyAsString.toCharArray(), salt, 1000, 128);
      SecretKey tmp = f.generateSecret(spec);
      return tmp.getEncoded();
    }

    /* (non-Javadoc)
     * @see com.ixsavio.lib.crypt.CryptService#encrypt(byte[], java.lang.String)
     */
    @Override
    public byte[] encrypt(byte[] data, String secretKey) throws CryptException {
      try {
        byte[] keyAsByte = generateAesKey(secretKey);
        IvParameterSpec iv = new IvParameterSpec(EMPTY_IV);
        SecretKeySpec sKey = new SecretKeySpec(keyAsByte, SYNCH_ALGORITHM);
        Cipher c = Cipher.getInstance(SYNCH_ALGORITHM_CIPHER);
        c.init(Cipher.ENCRYPT_MODE, sKey, iv);
        return c.doFinal(data);
      } catch (Exception ex) {
        throw new CryptException(ex);
      }
    }

    /* (non-Javadoc)
     * @see com.ixsavio.lib.crypt.CryptService#decrypt(byte[], java.lang.String)
     */
    @Override
    public byte[] decrypt(byte[] data, String secretKey) throws CryptException {
      try {
        byte[] keyAsByte = generateAesKey(secretKey);
        IvParameterSpec iv = new IvParameterSpec(EMPTY_IV);
        SecretKeySpec sKey = new SecretKeySpec(keyAsByte, SYNCH_ALGORITHM);
        Cipher c = Cipher.getInstance(SYNCH_ALGORITHM_CIPHER);
        c.init(Cipher.DECRYPT_MODE, sKey, iv);
        return c.doFinal(data);
      } catch (Exception ex) {
        throw new CryptException(ex);
      }
    }
  }
}
