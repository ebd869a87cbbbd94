package com.ixsavio.chronocomp.demo;

import com.ixsavio.chronocomp.ServerParameters;
import com.ixsavio.chronocomp.common.ent.EntException;
import com.ixsavio.lib.http.REQUEST_METHOD;
import com.ixsavio.lib.http.SimpleHttpClient;

import java.net.HttpURLConnection;

public class DemoClient {

    public static final String HTTP_DEMO_SEND_REQUEST_PARAM = "ds";
    public static final String HTTP_DEMO_FETCH_REQUEST_PARAM = "df";

    public DemoClient() {
    }

    /**
     * @param file name of the demo file to fetch
     * @return the raw byte array of the DEMO file if the request was accepted,
     * <code>null</code> otherwise
     *
     * @throws EntException if the request to the server fails
     */
    public static byte[] fetchDemo(final String file) throws EntException {

        // Demo files are served by the registration URL, selected by the "df" parameter.
        final String demoURL = ServerParameters.getRegistrationURL();
        byte[] response = null;

        try {
            final SimpleHttpClient client = new SimpleHttpClient(demoURL);
            client.addParam(HTTP_DEMO_FETCH_REQUEST_PARAM, file);
            client.execute(REQUEST_METHOD.GET);

            final int responseCode = client.getResponseCode();
            // Any status other than 200 yields null, not an exception; only a thrown Throwable
            // becomes WEB_SERVICE_CONNECT_FAIL.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                response = client.getResponse();
            }

        } catch (final Throwable t) {
            throw new EntException(EntException.ERROR.WEB_SERVICE_CONNECT_FAIL, t);
        }

        return (response);
    }
}
