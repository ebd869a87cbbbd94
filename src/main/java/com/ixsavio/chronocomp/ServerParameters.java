/*
 * Loads the server base URL once from a classpath properties file. The registration and
 * licence-check URLs are built by appending fixed paths to it, for example the base plus /check.
 */
package com.ixsavio.chronocomp;

import java.io.IOException;
import java.util.PropertyResourceBundle;

public class ServerParameters {
	public static final String CONFIG_PROPERTIES = "/config-core.properties";
	public final static String SERVER_URL_PROPERTY_KEY = "server.url";
	public final static String LICENSE_CHECK_SERVLET_URL_PATTERNS = "/check";
	public final static String REGISTRATION_SERVLET_URL_PATTERNS = "/registration";
	private static String serverURL;
	static {
		try {
			final PropertyResourceBundle config = new PropertyResourceBundle(
					ServerParameters.class.getResourceAsStream(CONFIG_PROPERTIES));
			serverURL = config.getString(SERVER_URL_PROPERTY_KEY);
		} catch (final IOException e) {
			// A read failure leaves the URL null, and every getter then throws
			// NullPointerException when called.
			serverURL = null;
		}
	}

	public static String getServerURL() {
		if (serverURL == null) {
			throw new NullPointerException("serverURL is null !");
		}
		return serverURL;
	}

	public static String getRegistrationURL() {
		return getServerURL() + REGISTRATION_SERVLET_URL_PATTERNS;
	}

	public static String getLicenseCheckURL() {
		return getServerURL() + LICENSE_CHECK_SERVLET_URL_PATTERNS;
	}

}
