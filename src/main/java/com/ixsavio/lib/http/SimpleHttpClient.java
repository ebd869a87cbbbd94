package com.ixsavio.lib.http;

import com.ixsavio.lib.io.IOUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * HTTP client for executing simple calls.
 *
 */
public class SimpleHttpClient {

  private final String url;
  private final int defaultBufferSize = 4 * 1024;

  private byte[] response;
  private int responseCode;
  private final List<NameValuePair> params = new ArrayList<>();
  private final List<NameValuePair> headers = new ArrayList<>();
  private int connectTimeout = 30000;
  private int readTimeout = 30000;

  /**
   * Query response code
   * @return code of the response
   */
  public int getResponseCode() {
    return responseCode;
  }

  /**
   * Query response. May be null.
   * @return response as a byte array. May be null.
   */
  public byte[] getResponse() {
    return response;
  }

  /**
   * Main constructor
   * @param url target URL
   */
  public SimpleHttpClient(String url) {
    this.url = url;
  }

  /**
   * Add a new HTTP param
   * @param name param name
   * @param value param value
   */
  public void addParam(String name, String value) {
    params.add(new NameValuePair(name, value));
  }

  /**
   * Add a new HTTP header
   * @param name header name
   * @param value header value
   */
  public void addHeader(String name, String value) {
    headers.add(new NameValuePair(name, value));
  }

  /**
   * Execute method
   * @param method method to launch
   * @throws MalformedURLException
   * @throws IOException
   */
  public void execute(REQUEST_METHOD method) throws MalformedURLException, IOException {
    execute(method, null);
  }

  /**
   * Execute as GET
   * @throws MalformedURLException
   * @throws IOException
   */
  public void executeGet() throws MalformedURLException, IOException {
    execute(REQUEST_METHOD.GET, null);
  }

  /**
   * Execute as POST
   * @throws MalformedURLException
   * @throws IOException
   */
  public void executePost() throws MalformedURLException, IOException {
    execute(REQUEST_METHOD.POST, null);
  }

  /**
   * Common method to get response from connection
   * @param cnx connection
   * @throws IOException
   */
  private void retrieveResponse(HttpURLConnection cnx) throws IOException {
    try {
      responseCode = cnx.getResponseCode();
      if (responseCode == HttpURLConnection.HTTP_OK) {
        InputStream is = cnx.getInputStream();
        try {
          int contentLength = cnx.getContentLength();
          response = IOUtils.readFully(is, contentLength);
        } finally {
          try {
            is.close();
          } catch (IOException iOException) {
          }
        }
      } else {
        response = null;
      }
    } finally {
      cnx.disconnect();
    }
  }

  /**
   * Execute with method and proxy (if needed). Can be null.
   * @param method launched method (GET, POST...)
   * @param proxy proxy. May be null
   * @throws MalformedURLException
   * @throws IOException
   */
  public void execute(REQUEST_METHOD method, Proxy proxy) throws MalformedURLException, IOException {
    String queryString = getQueryString(method);
    URL u = new URL(method == REQUEST_METHOD.GET ? url + queryString : url);
    HttpURLConnection cnx = (proxy == null ? (HttpURLConnection) u.openConnection() : (HttpURLConnection) u.openConnection(proxy));
    cnx.setConnectTimeout(connectTimeout);
    cnx.setReadTimeout(readTimeout);
    cnx.setRequestMethod(method.name());
    cnx.setDoInput(true);

    // headers must be set before the output stream opens the connection
    for (NameValuePair h : headers) {
      cnx.setRequestProperty(h.name, h.value);
    }
    if (method == REQUEST_METHOD.POST) {
      cnx.setDoOutput(true);
      cnx.addRequestProperty("Content-Length", "" + queryString.length());
      OutputStream os = cnx.getOutputStream();
      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
      writer.write(queryString);
      writer.flush();
      writer.close();
      os.close();
    }
    cnx.connect();
    retrieveResponse(cnx);
  }

  /**
   * Executes as a POST but with raw data (no params, no headers)
   * @param data datas to POST as raw
   * @throws MalformedURLException
   * @throws IOException
   */
  public void executePostRaw(byte[] data) throws MalformedURLException, IOException {
    executePostRaw(data, null);
  }

  /**
   * Executes as a POST but with raw data (no params, no headers). Can also take a proxy in case of need
   * @param data data to post
   * @param proxy proxy. May be null
   * @throws MalformedURLException
   * @throws IOException
   */
  public void executePostRaw(byte[] data, Proxy proxy) throws MalformedURLException, IOException {
    URL u = new URL(url);
    HttpURLConnection cnx = (proxy == null ? (HttpURLConnection) u.openConnection() : (HttpURLConnection) u.openConnection(proxy));
    cnx.setConnectTimeout(connectTimeout);
    cnx.setReadTimeout(readTimeout);
    cnx.setRequestMethod(REQUEST_METHOD.POST.name());
    cnx.setDoInput(true);
    cnx.setDoOutput(true);
    cnx.addRequestProperty("Content-Length", "" + data.length);
    OutputStream os = cnx.getOutputStream();
    os.write(data);
    os.close();
    cnx.connect();
    retrieveResponse(cnx);
  }

  /**
   * Create the query string from HTTP method and the params
   * @param method HTTP method (GET, POST...)
   * @return formated query string
   * @throws UnsupportedEncodingException
   */
  private String getQueryString(REQUEST_METHOD method) throws UnsupportedEncodingException {
    String s;
    if (!params.isEmpty()) {
      StringBuilder sb = new StringBuilder();
      for (NameValuePair p : params) {
        sb.append('&').append(URLEncoder.encode(p.name, "UTF-8")).append('=').append(URLEncoder.encode(p.value, "UTF-8"));
      }
      if (method == REQUEST_METHOD.GET) {
        sb.setCharAt(0, '?');
        s = sb.toString();
      } else {
        s = sb.substring(1);
      }
    } else {
      s = "";
    }
    return s;
  }

  /**
   * Returns read timeout in ms. Default is 30sec
   * @return read timeout in ms
   */
  public int getReadTimeout() {
    return readTimeout;
  }

  /**
   * Set read timeout in ms. Default is 30sec
   * @param readTimeout timeout in ms
   */
  public void setReadTimeout(int readTimeout) {
    this.readTimeout = readTimeout;
  }

  /**
   * Returns connect timeout in ms. Default is 30sec
   * @return timeout in ms
   */
  public int getConnectTimeout() {
    return connectTimeout;
  }

  /**
   * Set connect timeout in ms. Default is 30sec
   * @param connectTimeout timeout in ms
   */
  public void setConnectTimeout(int connectTimeout) {
    this.connectTimeout = connectTimeout;
  }

  /**
   * Order pair of name and value
   */
  class NameValuePair {

    String name;
    String value;

    /**
     * Constructor
     * @param name name of the param
     * @param value value of the param
     */
    NameValuePair(String name, String value) {
      this.name = name;
      this.value = value;
    }
  }
}
