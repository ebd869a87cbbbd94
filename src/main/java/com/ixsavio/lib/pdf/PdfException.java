package com.ixsavio.lib.pdf;

/**
 * A document could not be built.
 */
public class PdfException extends Exception {

	private static final long serialVersionUID = 1L;

	public PdfException(String message) {
		super(message);
	}

	public PdfException(String message, Throwable cause) {
		super(message, cause);
	}
}
