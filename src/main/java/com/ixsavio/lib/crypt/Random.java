package com.ixsavio.lib.crypt;

public final class Random {

  /**
   * Crypt a long
   * @param v long to crypt
   * @return crypted long
   */
  public static final long crypt(long v) {
    long s;
    byte b = (byte) v;
    s = ((b ^ 0x97) << 8 & 0xff00);
    s |= ((b ^ 0x75) << 16 & 0xff0000);
    s |= ((b ^ 0x53) << 24 & 0xff000000L);
    s |= (b ^ s) << 32;
    return v ^ s;
  }
  
  /**
   * Random number generator
   * @return random
   */
  public static final long random() {
    return crypt(System.currentTimeMillis());
  }
}
