/*
 * Stand-in for the weather web sites that the readers fetch (www.hko.gov.hk, www.weather.gov.hk,
 * gb.weather.gov.hk, www.aqhi.gov.hk). A small HTTP server on localhost that the JVM reaches as its
 * HTTP proxy (http.proxyHost, http.proxyPort), so the app keeps its own URLs. It serves the files of
 * a folder laid out as host/path, ignoring the query string, and answers 404 for what it lacks.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

public class WeatherSites {
	private final HttpServer server;

	/** Serves root and points the JVM's HTTP proxy settings at this server. */
	public WeatherSites(Path root) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> serve(root, exchange));
		server.start();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static void serve(Path root, HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost()
				: exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		Path file = root.resolve(host + uri.getPath()).normalize();
		byte[] body = file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			// Pages are text/html; any other file goes as a type that the JDK has no content
			// handler for, so URLConnection.getContent() hands back the stream as Android does.
			String name = file.getFileName().toString();
			exchange.getResponseHeaders().set("Content-Type",
					name.endsWith(".htm") || name.endsWith(".html") ? "text/html" : "application/x-weather-file");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}
}
