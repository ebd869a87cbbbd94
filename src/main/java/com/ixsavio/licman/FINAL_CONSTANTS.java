package com.ixsavio.licman;

/**
 * Constants for client server protocol connection. 
 * 
 *
 */
public interface FINAL_CONSTANTS
{

	/** Names for downloaded raw data in http ASCII URL request*/
	public static final String HTTP_LICENSE_REQUEST_PARAM="lr";
	/** Names for requesting invoice using http ASCII URL request */
	public static final String HTTP_INVOICE_REQUEST_PARAM="iv";
	/** Char user in licman separating elements (never use these chars for client info */
	public static final char SEPARATOR=',';
	/** Licman key must be preserved over upgrades */
	public static final String LICENSEKEY_KEY="l";
	/** Client information (hardware, etc)*/
	public static final String CLIENT_INFO_KEY="c";
	/** Data from server 0 length array in case of error*/
	public static final String DATA_KEY="d";
	/** Status key*/
	public static final String STATUS_KEY="s";
}
