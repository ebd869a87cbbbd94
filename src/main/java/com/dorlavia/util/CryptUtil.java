/*
 * Static helpers over the Java Cryptography Architecture. They generate secret keys and key pairs,
 * write a pair's encoded bytes to two files, read keys back from streams, and build Cipher objects
 * already initialised for encryption or decryption. readPublicKey and readPrivateKey decode X.509
 * and PKCS#8 encodings, which getEncoded produces for standard RSA and DSA keys. So a pair written
 * by writeKeyPair can be read back by readKeyPair with the same algorithm name.
 */
package com.dorlavia.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class CryptUtil
{

	/**
	 * The random source is requested by the name "SHA1PRNG". NoSuchAlgorithmException is thrown if
	 * either it or the key algorithm is unavailable. size is the key length in bits, e.g. 128 for
	 * AES.
	 */
	public static SecretKey generateSecretKey(final String algorithm, final int size) throws NoSuchAlgorithmException, NoSuchProviderException
	{
		// Get a KeyGenerator object for the given algorithm
		final KeyGenerator generator = KeyGenerator.getInstance(algorithm);

		// Generate the secret key
		generator.init(size, SecureRandom.getInstance("SHA1PRNG"));
		return generator.generateKey();
	}


	public static KeyPair generateKeyPair(final String algorithm, final int size) throws NoSuchAlgorithmException
	{
		final KeyPairGenerator keyGen = KeyPairGenerator.getInstance(algorithm);
		// size is in bits, e.g. 2048 for RSA. The generator uses its default source of randomness.
		keyGen.initialize(size);
		return keyGen.generateKeyPair();
	}

	public static void writeKeyPair(final KeyPair keyPair, final File filePublicKey, final File filePrivateKey) throws NoSuchAlgorithmException,
	FileNotFoundException, IOException
	{
		// The public key is written first. If that write throws, the private key file is never
		// written.
		writeBytes(keyPair.getPublic().getEncoded(), filePublicKey);
		writeBytes(keyPair.getPrivate().getEncoded(), filePrivateKey);
	}

	private static void writeBytes(final byte[] bytes, final File file) throws FileNotFoundException, IOException
	{
		// The file is created or truncated. Closing in finally releases it even if the write
		// fails.
		final FileOutputStream pubfos = new FileOutputStream(file);
		try
		{
			pubfos.write(bytes);
		}
		finally
		{
			pubfos.close();
		}
	}

	public static PublicKey readPublicKey(final String algorithm, final InputStream publicKeyStream) throws IOException, NoSuchAlgorithmException,
	InvalidKeySpecException
	{
		// The whole stream is read into memory. The caller's stream is closed here, but only after
		// a successful read.
		final byte[] encodedPublicKey = StreamUtil.convertToByteArray(publicKeyStream);
		publicKeyStream.close();

		final KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
		final X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(encodedPublicKey);
		return keyFactory.generatePublic(publicKeySpec);
	}

	public static PrivateKey readPrivateKey(final String algorithm, final InputStream privateKeyStream) throws IOException, NoSuchAlgorithmException,
	InvalidKeySpecException
	{
		final byte[] encodedPrivateKey = StreamUtil.convertToByteArray(privateKeyStream);
		privateKeyStream.close();

		final KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
		final PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(encodedPrivateKey);
		return keyFactory.generatePrivate(privateKeySpec);
	}

	public static KeyPair readKeyPair(final String algorithm, final InputStream publicKeyStream, final InputStream privateKeyStream) throws IOException,
	NoSuchAlgorithmException, InvalidKeySpecException
	{
		// The public stream is read and closed before the private one. If the public key fails to
		// decode, the private stream is left untouched.
		final PublicKey publicKey = readPublicKey(algorithm, publicKeyStream);
		final PrivateKey privateKey = readPrivateKey(algorithm, privateKeyStream);
		return new KeyPair(publicKey, privateKey);
	}

	/**
	 * algorithm is a full transformation such as "AES/CBC/PKCS5Padding". Without parameters, the
	 * provider may generate a random IV, which must be read with getIV before the data can be
	 * decrypted.
	 */
	public static Cipher createEncryptCipher(final String algorithm, final Key key) throws NoSuchAlgorithmException, NoSuchPaddingException,
	InvalidKeyException
	{
		final Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher;
	}

	/**
	 * Passing the same spec, e.g. an IvParameterSpec, to both this and createDecryptCipher makes
	 * the two sides use one IV.
	 */
	public static Cipher createEncryptCipher(final String algorithm, final Key key, final AlgorithmParameterSpec aps) throws NoSuchAlgorithmException,
	NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException
	{
		final Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.ENCRYPT_MODE, key, aps);
		return cipher;
	}

	public static Cipher createDecryptCipher(final String algorithm, final Key key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException
	{
		final Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher;
	}

	public static Cipher createDecryptCipher(final String algorithm, final Key key, final AlgorithmParameterSpec aps) throws NoSuchAlgorithmException,
	NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException
	{
		final Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.DECRYPT_MODE, key, aps);
		return cipher;
	}
}
