package com.ixsavio.lib.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex String MD5 Helper
 * 
 *
 */
public class MD5
{

	
	public static final int MD5_BYTES_LENGTH = 16; // always return in the JDK 16 bytes value
	
	
	private MD5(){}
	
	/**
	 * Hex md5 hash digest
	 * @param s
	 * @return Hex md5 
	 * @throws NoSuchAlgorithmException
	 */
	public static String hexDigest(String s) throws NoSuchAlgorithmException
	{
		// The string is hashed as UTF-8 bytes, so the digest does not depend on the platform
		// default charset.
		return hexDigest(s.getBytes(DefaultCharset.UTF8));
	}
	
	/**
	 * @param data
	 * @return Hex MD5 representation of input
	 * @throws NoSuchAlgorithmException
	 */
	public static String hexDigest(byte[]data) throws NoSuchAlgorithmException
	{
		final byte[]d=digest(data);
		return Hex.toHexString(d);
	}
	
	/**
	 * @param data
	 * @return normal MD5 digest
	 * @throws NoSuchAlgorithmException
	 */
	public static byte[] digest(byte[]data) throws NoSuchAlgorithmException
	{
		// A new MessageDigest is made per call because instances are not thread-safe. The result
		// is always 16 bytes.
		final MessageDigest md=MessageDigest.getInstance("MD5");
		return md.digest(data);
	}
}
