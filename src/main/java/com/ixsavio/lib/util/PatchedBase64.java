package com.ixsavio.lib.util;

/**
 * Strong base 64 encoding. No side chars are used
 * Usually implementations are considering that + and / are the buggy
 * chars associated with "=" end chars.
 * 
 * 
 */
public class PatchedBase64
{

	/**
	 * @param data
	 * @return Base64 with + / and = chars to other
	 */
	public static String encode(byte[]data)
	{
		// Maps + to -, / to . and = to _, so the result holds none of these three chars; decode
		// reverses exactly this mapping.
		return Base64.encode(data).replace('+', '-').replace('/', '.').replace('=', '_');
	}
	
	/**
	 * @param data
	 * @return decode original chars of patched base 64
	 */
	public static byte[] decode(String data)
	{
		return decode(data.getBytes(DefaultCharset.UTF8));
	}
	
	/**
	 * @param data it replaces buffer and make return standard Base64
	 * @return bytes of original encoded data
	 */
	public static byte[]decode(byte[]data)
	{
		// Rewrites the caller's array in place; pass a copy if the input must stay unchanged.
		for(int i=data.length;i-->0;)
		{
			switch(data[i])
			{
			case '-':
				data[i] = '+';
				break;
			case '.':
				data[i] = '/';
				break;
			case '_':
				data[i] = '=';
				break;
			}
		}
		return Base64.decode(new String(data));
	}
	
}
