package com.ixsavio.licman;

/**
 * Callers may pass no attributes, in which case implementations get an empty array.
 */
public interface ClientLicenseCheckListener
{
	/**
	 * @param attributes
	 * @throws LicmanException 
	 */
	public Integer check(Object ... attributes) throws LicmanException;
}
