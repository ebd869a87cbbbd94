/*
 * Serializes objects into GZIP-compressed Java serialization bytes and reads them back, and offers
 * helpers to copy a stream, turn a stream into text, and fill a byte array from a stream.
 * convertToByte goes through convertToStream and then writeToStream, and convertToObject reverses
 * that format. So any bytes given to convertToObject must hold GZIP data wrapping a serialized
 * object, as writeToStream writes it. The readFully overloads all feed the last one, with the
 * missing offset, length and fullRead filled in as 0, the array length and false.
 */
package com.dorlavia.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class StreamUtil {

	private static final int DEFAULT_BUFFER_SIZE = 4096;
	
	private final static boolean gzipEnabled = true;

	public static byte[] convertToByte(Object object) throws IOException{
		return convertToStream(object).toByteArray();
	}

	public static byte[] convertToByteArray(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		copy(input, output);
		return output.toByteArray();
	}

	/**
	 * Reads until read returns -1, writing only the n bytes each read filled; neither stream is
	 * closed here.
	 */
	public static void copy(InputStream input, OutputStream output) throws IOException {
    	byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }
    }

	public static ByteArrayOutputStream convertToStream(Object object)
			throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		writeToStream(object, byteArrayOutputStream);
		return byteArrayOutputStream;
	}

	public static void writeToStream(Object object, OutputStream outputStream)
			throws IOException {
		GZIPOutputStream gzipOuputStream = new GZIPOutputStream(outputStream);
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(gzipOuputStream);
		objectOutputStream.writeObject(object);
		// finish writes the GZIP trailer without closing the caller's stream, so more data can
		// follow and the caller keeps ownership of it.
		gzipOuputStream.finish();
	}

	public static <T> T convertToObject(InputStream inputStream)
			throws IOException, ClassNotFoundException {
		GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
		ObjectInputStream objectInputStream = new ObjectInputStream(gzipInputStream);
		// The cast is unchecked, so a wrong T only fails with ClassCastException where the caller
		// uses the result.
		@SuppressWarnings("unchecked")
		T object = (T) objectInputStream.readObject();
		return object;
	}

	public static String convertStreamToString(InputStream is) {
		return convertStreamToString(is, Charset.defaultCharset());
	}

	public static String convertStreamToString(InputStream is, Charset charset) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is,
				charset));
		
		StringBuilder sb = new StringBuilder();
		
		try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Every line gets a "\n", so "\r\n" endings become "\n" and a trailing "\n" is
				// added even when the input had none.
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			// A read failure is passed on as an unchecked exception; no partial text is returned.
			throw new RuntimeException(e);
		} finally {
			try {
				// The caller's stream is always closed here; a failure to close is only printed,
				// not thrown.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Read safety max fill the buffer
	 */
	public static int readFully(byte[] bytes, InputStream is) throws IOException {
		return readFully(bytes, is, false);
	}

	/**
	 * Read safety max fill the buffer
	 */
	public static int readFully(byte[] bytes, int length, InputStream is) throws IOException {
		return readFully(bytes, length, is, false);
	}

	/**
	 * With fullRead == true : throws an EOFException if the max read != length
	 * parameter.
	 */
	public static int readFully(byte[] bytes, InputStream is, boolean fullRead)
			throws IOException , EOFException {
		return readFully(bytes, bytes.length, is, fullRead);
	}

	/**
	 * With fullRead == true : throws an EOFException if the max read != length
	 * parameter.
	 */
	public static int readFully(byte[] bytes, int length, InputStream is, boolean fullRead)
			throws IOException , EOFException{
		return readFully(bytes, 0, length, is, fullRead);
	}

	/**
	 * With fullRead == true : throws an EOFException if the end position
	 * reached != length parameter. Returns the end position in the buffer.
	 */
	public static int readFully(byte[] bytes, int off, int length, InputStream is, boolean fullRead)
			throws IOException , EOFException, IndexOutOfBoundsException {
	    // A read of length - off == 0 returns 0, so a full buffer ends the loop as well as end of
	    // stream.
	    while (true) {
	        int count = is.read(bytes, off, length - off);
	        if (count <= 0)
	            break;
	        off += count;
	    }
	    // Length is an end position, not a count: off 0, length 10, reads of 6 then 4 give off 10
	    // and no exception; stopping at 7 with fullRead throws.
	    if(fullRead && off != length){
	    	throw new EOFException("EOF reached");
	    }
	    return off;
	}

}
