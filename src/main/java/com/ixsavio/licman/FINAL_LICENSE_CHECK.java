package com.ixsavio.licman;

/**
 * Licman stores these values in order to secure license
 *
 *
 */
public interface FINAL_LICENSE_CHECK
{
	/** Activation key found in Activation key file or given by user in GUI*/
	public static final String ACTIVATION_KEY="a";
	/** Date Token */
	public static final String DATE_TOKEN_KEY="t";
	/** Random value like days of use for numeric obfuscation */
	public static final String RANDOM_KEY="r";
	/** Delay between check counter*/
	public static final String DELAY_KEY="d";
	/** Footprint from hardware information*/
	public static final String FOOTPRINT_KEY="f";
	/** This footprint hash code is only used when fall paths using hardware in order to
	 * avoid useless computation hash code can be anything as no publicly computed but just relevant*/
	public static final String FOOTPRINT_HASHCODE_KEY="h";
	/** Status as received by server*/
	public static final String STATUS_KEY="s";
	/** Checks license for this product */
	public static final String PRODUCT_REF_KEY="p";
	/** Real active license key*/
	public static final String LICENSE_KEY="l";

	// 1st bit on: after a valid check a license change in database event occurs (country, multi user, ...)
	// do not push on 1st bit to free bits boundary issues all above valid range overs
	public static final byte BIT_STATUS_LICENSE_UPDATE=64;
	/** Valid status*/
	public static final byte STATUS_LICENSE_VALID=0;
	/** Permanent status: do not make any other checks later */
	public static final byte STATUS_LICENSE_PERMANENT=1;
	/** License already used status */
	public static final byte STATUS_LICENSE_ALREADY_USED=2;
	/** Invalid license (hacked or trouble with database or duplicated key) */
	public static final byte STATUS_LICENSE_HACKED=3;
	/** Blocked status */
	public static final byte STATUS_LICENSE_BLOCKED=-2;
	/** Pending status means the license is still not checked from server, check is mandatory*/
	public static final byte STATUS_LICENSE_PENDING=-1;

}
