/*
 * Wraps streams for DES encryption or decryption in CFB8 mode without padding, so output length
 * equals input length and data need not fill whole blocks. The constructor derives both the DES
 * key and the IV from one key value: it fits the value to the mask length, XORs it with each mask,
 * and reverses the bytes. Both streams of an instance use the same key and IV. Data written
 * through createOutputStream therefore reads back through createInputStream on an instance built
 * from the same three arrays.
 */
package com.dorlavia.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SecureStream
{

	private final static String ALGORITHM = "DES";

	private final static String ALGORITHM_CIPHER = "DES/CFB8/NoPadding";

	private final SecretKey key;

	private final byte[] iv;

	/**
	 * The masks must be the same length. DESKeySpec needs at least 8 bytes and a DES IV must be
	 * exactly 8, so 8-byte masks satisfy both.
	 */
	public SecureStream(final byte[] keyValue, final byte[] maskKey, final byte[] maskIv)
	{
		if (maskKey.length != maskIv.length)
		{
			throw new IllegalArgumentException("arg1.length != arg2.length");
		}
		final byte[] keyWithFixedLength = getKeyWithFixedLength(keyValue, maskKey.length);
		// The same fitted key value feeds both the key and the IV derivation.
		key = createSecretKey(createKey(keyWithFixedLength, maskKey));
		iv = createKey(keyWithFixedLength, maskIv);
	}

	public InputStream createInputStream(final InputStream is)
	{
		try
		{
			// Cipher setup failures, such as an IV of the wrong length, are logged and rethrown
			// unchecked.
			return new CipherInputStream(is, CryptUtil.createDecryptCipher(ALGORITHM_CIPHER, key, new IvParameterSpec(iv)));
		}
		catch (GeneralSecurityException ex)
		{
			Logger.getLogger(SecureStream.class.getName()).log(Level.SEVERE, null, ex);
			throw new IllegalStateException(ex);
		}
	}

	public OutputStream createOutputStream(final OutputStream is)
	{
		try
		{
			return new CipherOutputStream(is, CryptUtil.createEncryptCipher(ALGORITHM_CIPHER, key, new IvParameterSpec(iv)));
		}
		catch (GeneralSecurityException ex)
		{
			Logger.getLogger(SecureStream.class.getName()).log(Level.SEVERE, null, ex);
			throw new IllegalStateException(ex);
		}
	}

	private byte[] createKey(final byte[] key, final byte[] toadd)
	{
		// XOR, then reverse. For example, key {1,2,3} with mask {1,1,1} gives {0,3,2} and then
		// {2,3,0}.
		return inverse(addToIv(key, toadd));
	}

	private byte[] addToIv(final byte[] key, final byte[] toadd)
	{
		final byte[] keyToReturn = new byte[key.length];
		for (int i = 0; i < key.length; i++)
		{
			// Indexes toadd by the key length; the constructor ensures this by fitting the key to
			// the mask length first.
			keyToReturn[i] = (byte) (key[i] ^ toadd[i]);
		}
		return keyToReturn;
	}

	private byte[] inverse(final byte[] key)
	{
		final byte[] keyToReturn = new byte[key.length];
		for (int i = 0; i < key.length; i++)
		{
			keyToReturn[i] = key[key.length - i - 1];
		}
		return keyToReturn;
	}

	private byte[] getKeyWithFixedLength(final byte[] key, final int length)
	{
		byte[] keyToReturn = key;
		final int keyLenth = key.length;
		// A shorter key is padded with each position's own index, so 5 bytes fitted to 8 gain 5, 6
		// and 7. A longer key is truncated. An equal-length key is returned as the same array.
		if (keyLenth < length)
		{
			keyToReturn = new byte[length];
			System.arraycopy(key, 0, keyToReturn, 0, keyLenth);
			for (int i = keyLenth; i < length; i++)
			{
				keyToReturn[i] = (byte) i;
			}
		}
		else if (keyLenth > length)
		{
			keyToReturn = new byte[length];
			System.arraycopy(key, 0, keyToReturn, 0, length);
		}

		return keyToReturn;
	}

	private SecretKey createSecretKey(final byte[] keyValue)
	{
		try
		{
			// Create a DESKeySpec object from the key bytes
			final DESKeySpec ks = new DESKeySpec(keyValue);

			// Create a SecretKeyFactory object
			final SecretKeyFactory skf = SecretKeyFactory.getInstance(ALGORITHM);

			// Create a SecretKey object
			return skf.generateSecret(ks);
		}
		catch (GeneralSecurityException ex)
		{
			Logger.getLogger(SecureStream.class.getName()).log(Level.SEVERE, null, ex);
			throw new IllegalStateException(ex);
		}
	}
}
