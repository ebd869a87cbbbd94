package com.ixsavio.lib.http;

/**
 * The HTTP methods of SimpleHttpClient; name() is the verb sent.
 */
public enum REQUEST_METHOD {
  GET, POST
}
