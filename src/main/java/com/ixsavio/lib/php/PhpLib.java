package com.ixsavio.lib.php;

import com.ixsavio.lib.image.ImageLoader;
import com.ixsavio.lib.image.Provider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * This class contains PHP like functions
 *
 */
public class PhpLib {

	/**
	 * read the content of a file
	 * @param href is the URL
	 * @return a String containing the file content
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public static String file_get_contents(String href) throws MalformedURLException, IOException {
		URL url = new URL(href);
		return file_get_contents(url);
	}
	/**
	 * read the content of a file
	 * @param url is the URL
	 * @return a String containing the file content
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public static String file_get_contents(URL url) throws MalformedURLException, IOException {
	    URLConnection conn = url.openConnection();
	    conn.connect();
	    InputStream is = conn.getInputStream();   
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    byte[] buf=new byte[1024];
	    int n;
	    try {
	        while((n=is.read(buf)) > 0)
	            baos.write(buf,0,n);
	    } finally {
	        is.close();
	    }
	    // The bytes are decoded with the platform default charset, whatever charset the connection
	    // reports.
	    String s = baos.toString();
	    baos.close();
	    is.close();
	    return s;
	}
	
	private PhpLib() { }
	/**
	 * concatenates array elements with a glue string
	 * @param seperator the glue string
	 * @param ss the array of strings to be concatenated
	 * @return the resulting string
	 */
	public static String implode(String seperator, String[] ss) {
		// ss must hold at least one element, since ss[0] is read unconditionally. A null element
		// is appended as "null".
		StringBuilder sb = new StringBuilder(ss[0]);
		int n = ss.length;
		for (int i=1; i<n; i++)
			sb.append(seperator).append(ss[i]);
		return sb.toString();
	}
	
	/**
	 * Replace all occurrences of the search string with the replacement string
	 * @param oldStr the searched string
	 * @param newStr the replacement string
	 * @param target the string where the replacement occurs
	 * @return the replaced string if any
	 */
	public static String str_replace(String oldStr, String newStr, String target) {
		if (target != null) {
			StringBuilder sb = new StringBuilder();
			int len = oldStr.length();
			int indx, start = 0;
			// Matches are replaced left to right without overlap: replacing "aa" by "b" in "aaa"
			// gives "ba". A null target returns null.
			while(len > 0 && (indx=target.indexOf(oldStr, start)) >= 0) {
				sb.append(target.substring(start,indx));
				sb.append(newStr);
				start = indx+len;
			}
			sb.append(target.substring(start));
			return sb.toString();
		}
		else
			return null;
	}
	/**
	 * Replace all occurrences of the search char with the replacement string
	 * @param oldChar the searched char
	 * @param newStr the replacement string
	 * @param target the string where the replacement occurs
	 * @return the replaced string if any
	 */
	public static String str_replace(char oldChar, String newStr, String target) {
		if (target != null) {
			StringBuilder sb = new StringBuilder();
			int indx, start = 0;
			while((indx=target.indexOf(oldChar, start)) >= 0) {
				sb.append(target.substring(start,indx));
				sb.append(newStr);
				start = indx+1;
			}
			sb.append(target.substring(start));
			return sb.toString();
		}
		else
			return null;
	}
	/**
	 * Replace all occurrences of the searched byte with the replacement bytes array
	 * @param oldByte the searched byte
	 * @param newBytes the replacement bytes
	 * @param target the bytes array where the replacement occurs
	 * @return the replaced bytes array if any
	 */
	public static byte[] str_replace(byte oldByte, byte[] newBytes, byte[] target) {
		if (target == null)
			return null;
		else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int len = newBytes.length;
			int n = target.length;
			for (int i=0;i<n; i++) {
				if (target[i] != oldByte)
					baos.write(target[i]);
				else {
					// An empty newBytes removes every occurrence of oldByte.
					for (int j=0; j<len; j++)
						baos.write(newBytes[j]);
				}
			}
			return baos.toByteArray();
		}
	}
	/**
	 * Replace all occurrences of the searched bytes array with the replacement bytes array
	 * @param oldBytes the searched bytes array
	 * @param newBytes the replacement bytes
	 * @param target the bytes array where the replacement occurs
	 * @return the replaced bytes array if any
	 */
	public static byte[] str_replace(byte[] oldBytes, byte[] newBytes, byte[] target) {
		if (target == null)
			return null;
		else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int len = newBytes.length;
			int oldLen = oldBytes.length;
			int targetLen = target.length;
			int n = target.length;
			for (int i=0;i<n; i++) {
				// oldBytes must hold at least one byte, since oldBytes[0] is read for every target
				// byte.
				if (target[i] != oldBytes[0])
					baos.write(target[i]);
				else {
					int j;
					for (j=1; j<oldLen; j++) {
						// A partial match that runs off the end of target stops here, and only its
						// first byte is copied.
						if (i+j>=targetLen || target[i+j] != oldBytes[j])
							break;
					}
					if (j == oldLen) {
						for (int k=0; k<len; k++)
							baos.write(newBytes[k]);
						// Together with the loop increment, this moves i just past the matched
						// bytes. With old {1,2}, new {9} and target {1,1,2}, the result is {1,9}.
						i += oldLen - 1;
					}
					else
						baos.write(target[i]);
				}
			}
			return baos.toByteArray();
		}
	}
	/**
	 * Count all occurrences of an occurrence string in a string
	 * @param s the string to be searched
	 * @param occurence the searched occurence string
	 * @return the number of occurences if any
	 */
	public static int substr_count(String s, String occurence) {
		int indx, count=0; 
		int start = 0;
		while(occurence.length() > 0 && (indx=s.indexOf(occurence, start)) >= 0) {
			count++;
			// Restarting one char after the previous hit counts overlapping occurrences: "aaa"
			// contains "aa" twice.
			start = indx+1;
		}
		return count;
	}

	/**
	 * Gets the size of an file image
	 * @param file the file path
	 * @return a map of image size, img type and size html formatted
	 */
	public static Map GetImageSize(String file) {
		return GetImageSize(file, null);
	}
	/**
	 * Gets the size of an file image
	 * @param is an input stream containing the image content
	 * @return a map of image size, img type and size html formatted
	 */
	public static Map GetImageSize(InputStream is) {
		return GetImageSize(null, is);
	}
	/**
	 * Gets the size of an file image
	 * @param fileName is the file name
	 * @param is is an input stream
	 * @return a map of image size, img type and size html formatted
	 */
	private static Map GetImageSize(String fileName, InputStream is) {
		Map ret = null;
		try {
			ImageLoader imageLoader = Provider.getImageLoader();
			if (imageLoader != null) {
				if (fileName != null)
					imageLoader.load(new File(fileName));
				else
					imageLoader.load(is);
				if (imageLoader.isLoaded()) {
					int w = imageLoader.getWidth();
					int h = imageLoader.getHeight();
					// Keys 0 and 1 hold width and height, 2 the type code and 3 the HTML size
					// attributes, plus the loader under "imageloader". The map is null when there
					// is no loader, the image did not load, or anything is thrown.
					ret = new HashMap(4);
					ret.put(0, w);
					ret.put(1, h);
					ret.put(3, "height="+h+" width="+w);
					// The type comes only from the file suffix, so an image read from a stream
					// always has type -1.
					int type = -1;
					if (fileName != null) {
						int indx = fileName.lastIndexOf('.');
						if (indx > 0) {
							String suffix = fileName.substring(indx+1);
							if (suffix.equalsIgnoreCase("gif"))
								type = 1; //IMAGETYPE_GIF
							else if (suffix.equalsIgnoreCase("jpg") || suffix.equalsIgnoreCase("jpeg"))
								type = 2; //IMAGETYPE_JPG
							else if (suffix.equalsIgnoreCase("png"))
								type = 3;
						}
					}
					/*
					 * IMAGETYPE_GIF=1,IMAGETYPE_JPG=2,IMAGETYPE_PNG=3, IMAGETYPE_SWF=4, IMAGETYPE_PSD=5,
					IMAGETYPE_BMP=6, IMAGETYPE_TIFF_II (Intel byte order)=7, IMAGETYPE_TIFF_MM (Motorola byte order)=8,
					IMAGETYPE_JPC=9, IMAGETYPE_JP2=10, IMAGETYPE_JPX=11, IMAGETYPE_JB2=12, IMAGETYPE_SWC=13,
					IMAGETYPE_IFF=14, IMAGETYPE_WBMP=15, IMAGETYPE_JPEG2000=IMAGETYPE_JPX, or IMAGETYPE_XBM=16, IMAGETYPE_ICO=17
					 */
					ret.put(2, type);
					ret.put("imageloader", imageLoader);
				}
			}
		} catch (Throwable t)
		{
		}
		return ret;
	}

	/**
	 * Uncompress gzip byte array input
	 * @param input the data compressed
	 * @return the uncompressed data
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws DataFormatException
	 */
	public static byte[] gzuncompress(byte input[]) throws UnsupportedEncodingException, IOException, DataFormatException {
		// Inflater with default settings expects zlib-wrapped data, the format gzcompress
		// produces.
		Inflater inflater = new Inflater();
		inflater.setInput(input); 
		ByteArrayOutputStream baos = new ByteArrayOutputStream(input.length);
		byte[] buff = new byte[1024];
		while (!inflater.finished()) { 
			int count = inflater.inflate(buff); 
			if (count == 0 && (inflater.needsInput() || inflater.needsDictionary()))
				throw new DataFormatException("incomplete compressed data");
			baos.write(buff, 0, count);
		} 
		baos.close(); 
		byte[] output = baos.toByteArray();
		return output; 
	}

	/**
	 * Compress data into a zip file
	 * @param data the bytes to be compressed
	 * @param filename the original filename
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void zipcompress(byte data[], String filename) throws FileNotFoundException, IOException {
	    int indx = filename.lastIndexOf('.');
	    // The archive drops the extension and the entry keeps the full name: "report.txt" gives
	    // "report.zip" holding "report.txt". A name starting with its only dot, such as ".cfg",
	    // gives ".cfg.zip".
	    String s = (indx > 0) ? filename.substring(0,indx) : filename ;
	    FileOutputStream fos = new FileOutputStream(s+".zip");
	    ZipOutputStream zos = new ZipOutputStream(fos);
	    try {
	        ZipEntry ze= new ZipEntry(filename);
	        zos.putNextEntry(ze);
	        zos.write(data);
	        zos.closeEntry();
	        zos.finish();
	    } finally {
	        zos.close();
	    }
	}
	
	/**
	 * Compress data into a gzip byte array
	 * @param input the data to be compressed
	 * @return the gzipped data
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	public static byte[] gzcompress ( byte[] input ) throws UnsupportedEncodingException, IOException {
		return gzcompress ( input, Deflater.DEFAULT_COMPRESSION );	
	}
		
	public static byte[] gzcompress ( byte[] input, int level ) throws UnsupportedEncodingException, IOException {
		Deflater deflater = new Deflater(); 
		// Valid levels are 0 to 9, or Deflater.DEFAULT_COMPRESSION.
		deflater.setLevel ( level );
		deflater.setInput(input); 
		ByteArrayOutputStream baos = new ByteArrayOutputStream(input.length); 
		// finish() must come before the loop; without it finished() never becomes true.
		deflater.finish(); 
		byte[] buff = new byte[1024]; 
		while(!deflater.finished()) { 
			int count = deflater.deflate(buff);  
			baos.write(buff, 0, count); 
		} 
		baos.close(); 
		byte[] output = baos.toByteArray(); 
		return output;
	}
	/**
	 * Check if the given string is an element of the array
	 * @param s the string to check
	 * @param array the array t search in
	 * @return true if the string is an element of array
	 */
	public static boolean in_array(String s, String array[]) {
		boolean found = false;
		for (String item : array) {
			// Elements of array must be non-null; a null s simply yields false.
			if (item.equals(s)) {
				found = true;
				break;
			}
		}
		return found;
	}
	/**
	 * Builds the array of consecutive integers from start to limit (both included), ascending or descending
	 * @param start the first value
	 * @param limit the last value
	 * @return the array of integers
	 */
	public static int[] range(int start, int limit) {
		// Both ends are included and the order follows the arguments: range(3,1) is {3,2,1}, and
		// range(2,2) is {2}.
		if (limit >= start) {
			int ret[] = new int[limit-start+1];
			for (int i=0, n=ret.length; i<n; start++, i++)
				ret[i] = start;
			return ret;
		}
		else {
			int ret[] = new int[start-limit+1];
			for (int i=0, n=ret.length; i<n; start--, i++)
				ret[i] = start;
			return ret;
		}
	}
	/**
	 * Check if the given integer is an element of the array
	 * @param s the integer to check
	 * @param array the array t search in
	 * @return true if the integer is an element of array
	 */
	public static boolean in_array(int s, int[] array) {
		boolean found = false;
		for (int item : array) {
			if (s == item) {
				found = true;
				break;
			}
		}
		return found;
	}
	/**
	 * Search all occurrences of the pattern in a string
	 * @param regex regex
	 * @param text the string to be searched
	 * @param match this list contains the result
	 * @return the number of occurrences (0 if none), and all occurrences in the match list matrix (the lines ig indexed from 0 to the nb of occurrences)
	 */
	public static int preg_match_all(String regex, String text, List<String[]> match) {
		match.clear();
		List<String[]> match2 = new ArrayList<String[]>();
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(text);
		while (m.find()) {
			int n = m.groupCount()+1;
			String groups[] = new String[n];
			for (int i=0; i<n; i++)
				groups[i] = m.group(i);
			match2.add(groups);
		}
		int ret = match2.size(); 
		if (ret > 0) {
			int n = match2.get(0).length;
			// The result is transposed: match.get(g)[k] is group g of the k-th match. Groups that
			// took no part in a match hold null.
			for (int i = 0; i<n; i++) {
				String column[] = new String[ret];
				for (int j = 0; j<ret; j++)
					column[j] = match2.get(j)[i];
				match.add(column);
			}
		}
		return ret;
	}
	/**
     * match, which indicates if the regular expression matches the string or not. Returns TRUE if the regular expression matches the string
     * and FALSE if it does not or an error occurred. 
     * If the optional regs[0] gets set to the portion of haystack that matched the entire pattern 
     * and regs[1] gets set to the portion of haystack that matched the first subpattern, 
     * and so on.
	 * @param regex the searched pattern
	 * @param text the searched string
	 * @param match this list should be empty (it is cleared before filled with the result) and the result is present 
	 * if the same corresponding sequences as the original function 
	 * @return returns TRUE if the regular expression matches the string and FALSE if it does not or an error occurred. 
	 */
	public static boolean preg_match2(String regex, String text, List<String> match) {
		if (match != null)
			match.clear();
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(text);
		// matches() requires the whole text to match, unlike preg_match, which accepts any
		// substring.
		boolean ret = m.matches();
		if (ret && match != null) {
			int n = m.groupCount(); 
			for (int i=0; i<=n; i++) {
				match.add(m.group(i));
			}
		}
		return ret;
	}

	/**
     * match, which indicates if the regular expression matches the searched pattern in the string or not. Returns TRUE if the regular expression matches the string
     * and FALSE if it does not or an error occurred. 
     * If the optional regs[0] gets set to the portion of haystack that matched the searched pattern 
     * and regs[1] gets set to the portion of haystack that matched the first subpattern, 
     * and so on.
	 * @param regex the searched pattern
	 * @param text the searched string
	 * @return returns TRUE if the regular expression matches the string and FALSE if it does not or an error occurred. 
	 */
	public static boolean preg_match(String regex, String text) {
		return preg_match(regex, text, null);
	}
	/**
     * match, which indicates if the regular expression matches the searched pattern in the string or not. Returns TRUE if the regular expression matches the string
     * and FALSE if it does not or an error occurred. 
     * If the optional regs[0] gets set to the portion of haystack that matched the searched pattern 
     * and regs[1] gets set to the portion of haystack that matched the first subpattern, 
     * and so on.
	 * @param regex the searched pattern
	 * @param text the searched string
	 * @param match this list should be empty (it is cleared before filled with the result) and the result is present 
	 * if the same corresponding sequences as the original function 
	 * @return returns TRUE if the regular expression matches the string and FALSE if it does not or an error occurred. 
	 */
	public static boolean preg_match(String regex, String text, List<String> match) {
		if (match != null)
			match.clear();
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(text);
		boolean ret = m.find();
		if (ret && match != null) {
			int n = m.groupCount(); 
			for (int i=0; i<=n; i++) {
				match.add(m.group(i));
			}
		}
		return ret;
	}

	public static final int PREG_OFFSET_CAPTURE = 256;
	/**
     * match, which indicates if the regular expression matches the searched pattern in the string or not. Returns TRUE if the regular expression matches the string
     * and FALSE if it does not or an error occurred. 
     * If the optional regs[0] gets set to the portion of haystack that matched the searched pattern 
     * and regs[1] gets set to the portion of haystack that matched the first subpattern, 
     * and so on.
	 * @param regex the searched pattern
	 * @param text the searched string
	 * @param match this list should be empty (it is cleared before filled with the result) and the result is present 
	 * if the same corresponding sequences as the original function 
	 * @param flags only PREG_OFFSET_CAPTURE is supported
	 * @param offset the position where the search starts
	 * @return returns TRUE if the regular expression matches the string and FALSE if it does not or an error occurred. 
	 */
	public static boolean preg_match(String regex, String text, List<Object[]> match, int flags, int offset) {
		if (flags != PREG_OFFSET_CAPTURE || match == null)
			throw new IllegalArgumentException();
		match.clear();
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(text);
		// find(offset) resets the matcher first; an offset below 0 or past the text length throws
		// IndexOutOfBoundsException.
		boolean ret = m.find(offset);
		if (ret) {
			int n = m.groupCount()+1; 
			for (int i=0; i<n; i++) {
				// Each entry is {group text, start index}; a group that did not take part gives
				// {null, -1}.
				Object objs[] = {m.group(i), m.start(i)};
				match.add(objs);
			}
		}
		return ret;
	}

	public static String ltrim(String s) {
		// The appended sentinel shields trailing whitespace, so only leading chars up to U+0020
		// are removed: "  a " gives "a ".
		String s1 = (s+"_").trim();
		return s1.substring(0,s1.length()-1);
	}

	public static String rtrim(String s) {
		// The prefixed sentinel shields leading whitespace, so only the trailing chars are
		// removed: " a " gives " a".
		return ("_"+s).trim().substring(1);
	}
	
	/**
	 * Uppercases the first character of every word in a string
	 * @param s string to check
	 * @return the string with the first character of every word uppercased
	 */
	public static String ucwords(String s) {
		char spaces[] = {' ', '\f', '\n', '\r', '\t', 0x0b};
		int spaceCount = spaces.length;
		boolean previous = true;
		StringBuilder sb = new StringBuilder(s);
		int c, n = s.length();
		for (int i=0; i<n; i++) {
			c = sb.codePointAt(i);
			if (previous && Character.isLetter(c))
				sb.setCharAt(i, Character.toUpperCase((char)c));
			// A letter is uppercased only at the start of the string or right after one of the six
			// whitespace chars: "a-b c" gives "A-b C".
			previous = false;
			for (int j=0; j<spaceCount; j++) {
				if (c == spaces[j]) {
					previous = true;
					break;
				}
			}
		}
		return sb.toString();
	}

	public static String sprintf(String format, Object... params) {
		// Locale.US fixes the decimal separator to '.', so "%.2f" of 1.5 always gives "1.50".
		return String.format(Locale.US, format, params);
	}
	
	/**
	 * PHP-like implementation of Map to add key value into the destination Map
	 * @param val the Map to be inserted into the destination Map
	 * @param dest the destination Map
	 * @param key the key
	 */
	public static void putAll_(Map val, Map dest, Object key) {
		Object o = dest.get(key);
		// An existing map under key is merged into; any other existing value is replaced by val.
		if (o != null && o instanceof Map)
			((Map)o).putAll(val);
		else 
			dest.put(key, val);
	}
	
	/**
	 * PHP-like implementation of Map to add key value into the destination Map
	 * @param val the Object to be inserted into the destination Map
	 * @param dest the destination Map
	 * @param key the key sequence (keys addresses sub maps of the destination Map)
	 */
	public static void put_(Object val, Map dest, Object... keys) {
		int n = keys.length-1;
		// With no keys nothing is stored.
		if (n < 0) return;
		else {
			Map prevMap = dest;
			for (int i=0;i<n; i++) {
				Object key = keys[i];
				Object o = prevMap.get(key);
				if (o == null) {
					Map newMap = new HashMap(); 
					prevMap.put(key, newMap);
					prevMap = newMap;
				}
				else if (o instanceof Map)
					prevMap = (Map)o;
				else {
					// A non-map value on the path is overwritten at this level with keys[i], and
					// the remaining keys are ignored. Given dest {a:5}, put_(v, dest, "a", "b")
					// leaves {a:v}.
					n = i; // simple replace (code below)
					break;
				}
			}
			prevMap.put(keys[n], val);
		}
	}
	
	/**
	 * PHP-like implementation of List to get List object with square brackets (can be multidimensional)
	 * @param map the Map from where the search is achieved
	 * @param keys the key sequence
	 */
	public static Object get_(Map map, Object... keys) {
		Object ret = null;
		if (map != null) {
			Map previousMap = map;
			int n = keys.length;
			for (int i=0;i<n; i++) {
				Object key = keys[i];
				ret = previousMap.get(key);
				if (ret == null)
					return ret;
				if (ret instanceof Map) 
                    previousMap = (Map) ret;
                else {
                    // A non-map value is returned only if it was reached with at most one key left
                    // over. With keys (a,b) and a→"x" the result is "x"; with keys (a,b,c) it is
                    // null.
                    ret = (i < n-2) ? null : ret; // PHP allows to get differents levels of value if enough keys
                    break;
                }
            }
		}
        return ret;
	}
	
	/**
	 * PHP-like implementation of Map to get List object with square brackets (can be multidimensional)
	 * @param src the List from where the search is achieved
	 * @param index the key sequence
	 */
	public static Object get_(List src, int index) {
		Object o = null;
		// Any failure, whether an index out of range or a null list, yields null.
		try {o = src.get(index);} catch(Exception e) {}
		return o;
	}

	/**
	 * Adds backslashes to certain characters in a string
	 * @param s string to check
	 * @return string with backslashes added
	 */
	public static String addslashes(String s) {
		String CHARS_TO_ESCAPE = "'\"\\\0";
		StringBuilder sb = new StringBuilder();
		char c;
		for (int i=0, n=s.length(); i<n; i++) {
			c = s.charAt(i);
			// Every such character is escaped, whatever character precedes it.
			if (CHARS_TO_ESCAPE.indexOf(c) >= 0)
				sb.append('\\');
			sb.append(c);
		}
		return sb.toString();
	}
}
