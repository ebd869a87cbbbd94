package com.ixsavio.spi;

/**
 * A service could not be found or built.
 */
public class SpiException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public SpiException(String message) {
    super(message);
  }
}
