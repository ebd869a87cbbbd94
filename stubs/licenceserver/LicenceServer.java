/*
 * Stand-in for the licence server, which can't be had here: a small HTTP server on this machine, at
 * the address that server.url (config-core.properties) names, that refuses every request of the
 * app's licence protocol (activation and demo download on /registration, check on /check) with
 * 403 Forbidden. It grants no licence.
 */
package licenceserver;

import com.ixsavio.chronocomp.ServerParameters;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LicenceServer {

	private final HttpServer server;

	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private LicenceServer(HttpServer server) {
		this.server = server;
	}

	/**
	 * Starts the server at the address of server.url.
	 */
	public static LicenceServer start() throws IOException {
		URL url = new URL(ServerParameters.getServerURL());
		HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		final LicenceServer licenceServer = new LicenceServer(server);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				licenceServer.requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
				InputStream in = exchange.getRequestBody();
				while (in.read() != -1) {
					// the request is read and dropped
				}
				exchange.sendResponseHeaders(HttpURLConnection.HTTP_FORBIDDEN, -1);
				exchange.close();
			}
		});
		server.start();
		return licenceServer;
	}

	/**
	 * @return the method and path of each request received, in order
	 */
	public List<String> requests() {
		return new ArrayList<String>(requests);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Licence server stand-in refusing every request at " + ServerParameters.getServerURL());
	}
}
