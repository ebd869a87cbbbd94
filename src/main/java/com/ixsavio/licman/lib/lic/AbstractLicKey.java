/*
 * Builds and checks license keys made of eight dash-separated parts of six base-36 characters
 * each. The first part encodes a timestamp number, the next six encode the Footprint hardware
 * fields, and the last is a checksum over everything before it. Each part is XORed with a fixed
 * constant and with the date, then masked to 31 bits, so isValid can XOR it back and compare
 * single fields. getKey builds this instance's key and keyValues lazily through isValid, and hash
 * then XORs buffers with bytes derived from keyValues and the activation key.
 */
package com.ixsavio.licman.lib.lic;

import com.ixsavio.lib.log.LogMessage;
import com.ixsavio.lib.util.DefaultCharset;
import com.ixsavio.licman.LicmanException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public abstract class AbstractLicKey implements LicKey {
	/** The original footprint hard ware identifiers. **/
	Footprint footprint = new Footprint();
	/** Product reference, one product can hold several different licence key type. **/
	private String productRef;
	/** Activation key to be used for supplying a license key. **/
	private String activationKey;
	/** The current server date to be used to generated the first part of the dynamic key. **/
	 String DATE_NOW;

	/**
	 * Pattern letters are seconds (unpadded), day, month and four-digit year; the result is later
	 * read back as a decimal number.
	 */
	private static final String DATE_FORMAT = "sddMMyyyy"; //$NON-NLS-1$
	/**
	 * One SimpleDateFormat shared by the constructor and the static date parsers.
	 */
	final static SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
	/** The client computed based on the footprint information. */
	protected String key;
	/**
	 * Decoded key parts, set once by isValid; getHashBytes turns them into hash bytes.
	 */
	protected long[] keyValues;
	private final static String FEED = "ixsavio"; //$NON-NLS-1$
	private static final long XOR = 0xFEEDC0DEFEEDC0DEL; //special XOR value
	private static final long MASK = 0x7FFFFFFFL; //avoid negative numbers to get 6 characters
	/** Offset subtracted from the date value of the dynamic part of the key. **/
	private final static long EPOC = 0L;
	/**
	 * Shared by every instance and subclass: the first getDefaultLicKeyValue call builds it from
	 * that instance's productRef and time.
	 */
	private static String DEFAULT_LIC_KEY_VALUE;
	
	
	public AbstractLicKey(String productRef, String activationKey) {
		this.productRef = productRef;
		this.activationKey = activationKey;
		DATE_NOW = sdf.format(new Date());
		//keep at most 9 digits
		if(DATE_NOW.length() > 9){
			// Two-digit seconds make the string 10 characters long; dropping the first one keeps
			// at most 9 digits, so the value stays below 2^31 (999999999 < 2147483647) and passes
			// MASK unchanged.
			DATE_NOW = DATE_NOW.substring(1);
		}
	}
	
	/**
	 * Reads the UTF-8 bytes of the key as a signed big-endian BigInteger; this can trigger key
	 * generation through getKey.
	 */
	protected BigInteger getBigKey(){
		BigInteger bi = new BigInteger(getKey().getBytes(DefaultCharset.UTF8));
		return bi;
	}
	
	protected byte[] getHashBytes(){
		int nhval = 0;
		// Called only for its side effect: on first use it fills keyValues through isValid.
		getKey();
		if (keyValues != null) {
			nhval = keyValues.length;
		}
		byte[] hashes = new byte[8*nhval];
		for (int i = 0; i < nhval; i++) {
			for (int j = 0; j < 8; j++) {
				// Each long gives 8 bytes, most significant first, so 8 key values give 64 bytes;
				// a zero byte is replaced by i + j.
				byte h = (byte) (keyValues[i] >> ((7 - j) * 8));
				if (h == 0) {
					h = (byte) (i + j);
				}
				hashes[i * 8 + j] = h;
			}
				
		}
		if(activationKey != null){
			// Values are masked to 31 bits, so the top byte of keyValues[0] is 0 and its i + j
			// substitute is also 0; forcing 127 makes the multiplier positive with a non-zero
			// leading byte.
			if (hashes[0] == 0) {
				hashes[0] = 127;
			}
			try{
				BigInteger bi = new BigInteger(activationKey.getBytes("UTF-8"));//$NON-NLS-1$
				BigInteger bi2 = new BigInteger(hashes);
				// The product replaces the 64 bytes, so the hash length then depends on the length
				// of the activation key.
				hashes = bi.multiply(bi2).toByteArray();
				LogMessage.log("Using activationKey");//$NON-NLS-1$
			}catch(UnsupportedEncodingException e){}
		}
		
		return hashes;
	}
	
	/**
	 * XORs buffer in place with the hash bytes, cycling through them; running it twice with the
	 * same key restores the input, and an empty hash leaves the buffer unchanged.
	 */
	public void hash(byte[] buffer){
		byte[] hashes = getHashBytes();
		//hash it
		int j = 0, m = hashes.length;
		int len = buffer.length;
		if(m > 0){
			for (int i = 0; i < len; i++) {
				buffer[i] ^= hashes[j];
				if (++j >= m) {
					j = 0;
				}
			}
		}
	}
	
	public String getDefaultLicKeyValue(){
		if(DEFAULT_LIC_KEY_VALUE == null){
			// Every field of a new Footprint is null, so each hardware part falls back to
			// productRef plus a FEED suffix in format.
			DEFAULT_LIC_KEY_VALUE = generate(new Footprint());
		}
		return DEFAULT_LIC_KEY_VALUE;
	}
	
	private StringBuilder format(StringBuilder sb, String v, int feedIndex, long relativeDate){
		String s = null;
		if(v == null){
			// A null field is replaced by productRef followed by FEED from feedIndex on; feedIndex
			// runs from 0 to 5, which stays inside the 7-character FEED.
			v = productRef + (FEED.substring(feedIndex));
		}
		// 31 masked bits fit in six base-36 digits because 36^6 = 2176782336 exceeds 2147483647,
		// so the padding below always yields exactly six characters.
		s = Long.toString((((long)v.hashCode() ^ XOR) ^ relativeDate) & MASK, 36).toUpperCase();
		int c, l = 6 - s.length();
		for(c = 0; c <  l; c++){
			sb.append('0');
		}
		sb.append(s);
		return sb;
	}
	
	public Date getDate() throws LicmanException {
		return getDate(getKey());
	}
	
	public static Date getDate(String licKey) throws LicmanException {
		String d = getDate_(licKey);
		try{
			long time = 0L;
			if(d != null){				
				time = sdf.parse(d).getTime();				
				// Drops the seconds, which the constructor's trim may already have changed, and
				// leaves a whole-minute time.
				time -= (time % (60 * 1000L));
				return new Date(time);
			}
		}catch(Exception e){}
		// Reached for a null or malformed key and for any parse failure.
		throw new LicmanException(LicmanException.ERROR.DATE_RETRIEVE_ERROR);
	}
	
	/**
	 * Same as getDate, but returns milliseconds since the epoch.
	 */
	public static long getTime(String licKey) throws LicmanException {
		String d = getDate_(licKey);
		try{
			long time = 0L;
			if(d != null){				
				time = sdf.parse(d).getTime();				
				long r = (time % (60 * 1000L));
				return time -r ;
			}
		}catch(Exception e){}
		throw new LicmanException(LicmanException.ERROR.DATE_RETRIEVE_ERROR);
	}

	private static String getDate_(String licKey) {
		String d = null;
		if(licKey != null){
			String[] parts = licKey.split("-");//$NON-NLS-1$
			// Only keys with exactly eight parts are decoded; otherwise the result is null, which
			// callers turn into an exception or into a relative date of 0.
			if(parts.length == 8){
				try{
					long lc = Long.parseLong(parts[0], 36);
					// XORing again with the same constant and masking undoes the encoding done in
					// generate and gives back the decimal date number.
					lc = ((lc ^ XOR)) & MASK;
					d = (EPOC + lc) + "";//$NON-NLS-1$
				}catch(Exception e){}
			}
		}
		return d;
	}
	
	/**
	 * Recomputes the checksum over everything up to and including the last dash, as generate does,
	 * and compares it with the last part; any exception gives false.
	 */
	public static boolean isWellformed(String licKey){
		boolean ret = false;
		//check what we could check... the lockey structure and day bits... not much
		try{
			if(licKey != null){
				long date = getRelativeDate(licKey);
				int indx = licKey.lastIndexOf('-');
				if(indx > 0){
					String s = licKey.substring(0, indx + 1);
					s = Long.toString((((long)s.hashCode() ^ XOR) ^ date) & MASK, 36).toUpperCase();
					for(;;){
						if(s.length() < 6){
							s = "0" + s;//$NON-NLS-1$
						}else{
							break;
						}
					}
					ret = s.equals(licKey.substring(indx+1));
				}
			}
		}catch(Exception e){}
		return ret;
	}
	
	///// OBJECT RELATED CODE //////
	protected String generate(Footprint fp){
		StringBuilder sb = new StringBuilder();
		// first 6 chars: encoded current date
		long date = 0;
		try{
			date = Long.parseLong(DATE_NOW);
		}catch(Exception e){}
		// A missing or unparsable date becomes 1, so the date part is never built from 0.
		if(date <= 0){
			date = 1;
		}
		// Read as (date - EPOC) ^ XOR, because - binds tighter than ^.
		long relativeDate = ((date - EPOC ^ XOR) & MASK);
		String s = Long.toString(relativeDate, 36);
		int l = 6 - s.length();
		for(int c = 0; c <  l; c++){
			sb.append('0');
		}
		sb.append(s.toUpperCase()).append('-');

		int i = 0;
		// Parts 2 to 7 follow the getInfos order, and i also serves as the FEED offset for null
		// fields.
		for (String info : fp.getInfos()) {
			format(sb, info, i++, relativeDate).append('-');
		}	
		// The checksum covers the date and all six parts, including the trailing dash, which is
		// the same text isWellformed hashes.
		format(sb, sb.toString(), 0 , relativeDate);
		return sb.toString();
	}
	
	public static LicKey generateLicenseKey(String productRef, String hardwareFootprint){
		return generateLicenseKey(productRef, hardwareFootprint, false);
	}
	
	/**
	 * Returns null when the footprint is null or has too few fields; the footprint string itself
	 * becomes the activation key, so getHashBytes mixes it into the hash.
	 */
	public static LicKey generateLicenseKey(String productRef, String hardwareFootprint, boolean ignoreMacAdresses){
		LicKey footPrintActivationKey = null;
		if(hardwareFootprint != null){
			Footprint fp = Footprint.deserialize(hardwareFootprint, ignoreMacAdresses);
			if(fp != null){
				footPrintActivationKey = new AbstractLicKey(productRef, hardwareFootprint){};
				footPrintActivationKey.setFootprint(fp);
			}
		}
		
		return footPrintActivationKey;
	}

	protected String readKey(){
		return generate(footprint);
	}
	
	public String getKey(){
		if(key == null){
			// Called for its side effect of setting key and keyValues; the default key serves only
			// as a well-formed argument.
			isValid(getDefaultLicKeyValue());
		}
		return key;
	}
	
	public String toString(){
		return getKey();
	}
	
	public String getBiosSerialNumber() {
		return footprint.biosSerialNumber;
	}
	public void setBiosSerialNumber(String biosSerialNumber) {
		footprint.biosSerialNumber = biosSerialNumber;
	}
	public String getBoardSerialNumber() {
		return footprint.boardSerialNumber;
	}
	public void setBoardSerialNumber(String boardSerialNumber) {
		footprint.boardSerialNumber = boardSerialNumber;
	}
	public String getPhysicalDiskSerialNumber() {
		return footprint.physicalDiskSerialNumber;
	}
	public void setPhysicalDiskSerialNumber(String physicalDiskSerialNumber) {
		footprint.physicalDiskSerialNumber = physicalDiskSerialNumber;
	}
	public String getLogicalDiskSerialNumber() {
		return footprint.logicalDiskSerialNumber;
	}
	public void setLogicalDiskSerialNumber(String logicalDiskSerialNumber) {
		footprint.logicalDiskSerialNumber = logicalDiskSerialNumber;
	}
	public void setMacAddress(List<String> macAddresses){
		footprint.macAddresses = macAddresses;
	}
	public String getOsSerialNumber() {
		return footprint.osSerialNumber;
	}
	public void setOsSerialNumber(String osSerialNumber) {
		footprint.osSerialNumber = osSerialNumber;
	}
	/**
	 * Check an external license key with this.
	 * */
	public boolean isValid(String lic){
		boolean ret = false;
		//check what we could check... the lockey structure and day bits... not much
		if(lic != null){		
			if(this.key == null){
				// Builds this instance's key from the current footprint on first use; later
				// footprint changes do not rebuild it.
				key = readKey();
			}
			if(isWellformed(lic)){
				String[] lkParts = key.split("-");//$NON-NLS-1$
				String[] clParts = lic.split("-");//$NON-NLS-1$
				String[] dfParts = getDefaultLicKeyValue().split("-");//$NON-NLS-1$
				if(lkParts.length == 8 && clParts.length == 8 && dfParts.length == 8){
					long relativeDateLocal = getRelativeDate(key);
					long relativeDateClient = getRelativeDate(lic);
					long relativeDateDefault = getRelativeDate(getDefaultLicKeyValue());
					long[] kl = new long[8];
					long[] cl = new long[8];
					long[] dl = new long[8];
					for(int i = 0; i < 8 ; i++){
						try{
							// Each part is XORed back with its own key's relative date, so parts
							// from keys made at different times compare as plain field hashes; a
							// parse error leaves the remaining slots at 0.
							kl[i] = (((Long.parseLong(lkParts[i], 36) ^ XOR) ^ relativeDateLocal) & MASK);
							cl[i] = (((Long.parseLong(clParts[i], 36) ^ XOR) ^ relativeDateClient) & MASK);
							dl[i] = (((Long.parseLong(dfParts[i], 36) ^ XOR) ^ relativeDateDefault) & MASK);
						}catch(Exception e){
							break;
						}
					}
					if(keyValues == null){
						// Only the first call stores these values; the checksum slot is then
						// overwritten with the value of part 1, which affects the hash bytes.
						keyValues = kl;//keep track of the values for now
						keyValues[keyValues.length - 1] = keyValues[1];
					}
					int j = 0;
					// Only parts 1 to 6 (the hardware fields) are compared. A part equal to the
					// default is skipped, and the first part that differs from both the default
					// and the client stops the scan. Example: local parts 1 and 3 differ from the
					// default, and the client matches part 1 but not part 3, so j = 1 and the key
					// is accepted.
					for(int i = 1; i < 7 ; i++){
						if(kl[i] != dl[i]){
							if(kl[i] != cl[i]){
								break;
							}else{
								j = i;
							}
						}
					}
					LogMessage.debug("Comparing: " + lic + " to " + this.key + " " + "hit=" + j + " default key = " + DEFAULT_LIC_KEY_VALUE);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					// Valid when at least one non-default field matched before the first mismatch.
					ret = j > 0;
				}
			}
		}
		return ret;
	}

	/**
	 * Returns 0 when the date can't be read, because parseLong(null) throws and the exception is
	 * caught.
	 */
	private static long getRelativeDate(String licKey) {
		long relativeDateLocal = 0;	
		String d = getDate_(licKey);
		try{
			relativeDateLocal = Long.parseLong(d);
			relativeDateLocal = (((relativeDateLocal - EPOC) ^ XOR)) & MASK;
		}catch(Exception e){}
		return relativeDateLocal;
	}	

	public List<String> getMacAddresses() {
		return footprint.macAddresses;
	}
	
	public void setMacAddress(String macAddress){
		footprint.macAddresses = Footprint.toList(macAddress);
	}

	public String getMacAddress() {
		return footprint.getMacAddress();
	}

	public void setMacAddresses(List<String> macAddresses) {
		this.footprint.macAddresses = macAddresses;
	}

	public String getProductRef() {
		return productRef;
	}

	public String getActivationKey() {
		return activationKey;
	}

	/* (non-Javadoc)
	 * @see com.ixsavio.licman.lib.lic.LicKey#getFootprint()
	 */
	public Footprint getFootprint() {
		return footprint;
	}

	/* (non-Javadoc)
	 * @see com.ixsavio.licman.lib.lic.LicKey#setFootprint(com.ixsavio.licman.lib.lic.AbstractLicKey.Footprint)
	 */
	public void setFootprint(Footprint footprint) {
		this.footprint = footprint;
	}
	
	///// INNER CLASS ///////
	public static class Footprint {
		/**
		 * Field separator used by serialize, deserialize and
		 * AbstractLicKeyService.getHardwareFootprint.
		 */
		final static String SEPARATOR = "`";
		private String boardSerialNumber;
		private String biosSerialNumber;
		private String physicalDiskSerialNumber;
		private String logicalDiskSerialNumber;
		private String osSerialNumber;
		private List<String> macAddresses;

		public Footprint(String boardSerialNumber, String biosSerialNumber, String physicalDiskSerialNumber,
				String logicalDiskSerialNumber, String osSerialNumber, List<String> macAddresses) {
			super();
			this.boardSerialNumber = boardSerialNumber;
			this.biosSerialNumber = biosSerialNumber;
			this.physicalDiskSerialNumber = physicalDiskSerialNumber;
			this.logicalDiskSerialNumber = logicalDiskSerialNumber;
			this.osSerialNumber = osSerialNumber;
			this.macAddresses = macAddresses;
		}
		
		public Footprint(){
			
		}
		
		public String[] getInfos(){
			// This order decides which key part holds which field.
			return new String[]{boardSerialNumber, biosSerialNumber, physicalDiskSerialNumber, logicalDiskSerialNumber, osSerialNumber, macAddresses == null? null : macAddresses.toString()};
		}
		
		public int hashcode(boolean ignoreMacAdresses){
			return (boardSerialNumber + biosSerialNumber + physicalDiskSerialNumber + logicalDiskSerialNumber + osSerialNumber + (ignoreMacAdresses ? "" : getMacAddress())).hashCode();//$NON-NLS-1$
		}
		
		public int hashcode(){
			return hashcode(false);
		}
		
		/**
		 * Strips one leading '[' and one trailing ']' and splits on commas, which reads back the
		 * output of List.toString; null gives null.
		 */
		static List<String> toList(String s){
			List<String> list = null;
			if(s != null){
				if(s.startsWith("[")){
					s = s.substring(1);//$NON-NLS-1$
				}
				if(s.endsWith("]")){
					s = s.substring(0, s.length() - 1);//$NON-NLS-1$
				}
				list = Arrays.asList(s.split(","));//$NON-NLS-1$
			}
			return list;
		}
		
		public static int getHashcode(String hardwareFootprint, boolean ignoreMacAdresses){
			Footprint fp = Footprint.deserialize(hardwareFootprint, ignoreMacAdresses);
			return (fp == null ? 0 : fp.hashcode(ignoreMacAdresses));
		}
		
		public static Footprint deserialize(String hardwareFootprint){
			return deserialize(hardwareFootprint, false);
		}
		
		public static Footprint deserialize(String hardwareFootprint, boolean ignoreMacAdresses){
			Footprint fp = null;
			if(hardwareFootprint != null){
				String[] ss =  hardwareFootprint.split(Footprint.SEPARATOR);
				// String.split drops trailing empty strings, so empty last fields make the array
				// too short and the result null; fields after the sixth are ignored.
				if(ss.length >= 6){
					for(int i = 0; i < 6; i++){
						// The text null that toString writes for null fields becomes null again.
						if("null".equals(ss[i])){//$NON-NLS-1$
							ss[i] = null;
						}
					}
					fp = new Footprint(ss[0], ss[1], ss[2], ss[3], ss[4], ignoreMacAdresses ? null : toList(ss[5]));
				}
			}
			return fp;
		}
		
		public static boolean equalsIgnoreMacAdresses(String footprint1, String footprint2){
			Footprint f1 = Footprint.deserialize(footprint1, true);
			Footprint f2 = Footprint.deserialize(footprint2, true);
			// Both sides are parsed without MAC addresses, so only the five serial numbers are
			// compared.
			return (f1 == null || f2 == null) ? false : f1.toString().equals(f2.toString());
		}
		
		public String serialize(){
			return toString();
		}
		
		public String toString(){
			String sep = SEPARATOR;
			// Null fields are printed as null, which deserialize maps back to null.
			return boardSerialNumber + sep + biosSerialNumber + sep + physicalDiskSerialNumber + sep + logicalDiskSerialNumber + sep + osSerialNumber + sep + (macAddresses == null ? null: macAddresses.toString());
		}
		
		public String getBoardSerialNumber() {
			return boardSerialNumber;
		}
		public String getBiosSerialNumber() {
			return biosSerialNumber;
		}
		public String getPhysicalDiskSerialNumber() {
			return physicalDiskSerialNumber;
		}
		public String getLogicalDiskSerialNumber() {
			return logicalDiskSerialNumber;
		}
		public String getOsSerialNumber() {
			return osSerialNumber;
		}
		public String getMacAddress() {
			return macAddresses == null ? null: macAddresses.toString();
		}
	}	
}
