// Stand-in for the maps web services (geocode/xml and elevation/xml) and for the host that the
// connectivity check reaches: a small HTTP server on this machine's loopback, port 80, answering
// from the table of places in places.csv beside it. stubs/hosts points the host names here.
package mapsstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapsStandIn {

	private static HttpServer server;

	/** Starts the server unless it is running; places.csv is read from the project's folder. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;

		List<String> places = Files.readAllLines(Paths.get("stubs/mapsstandin/places.csv"), StandardCharsets.UTF_8);
		places.remove(0);

		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/maps/api/geocode/xml", exchange -> {
			String address = query(exchange).getOrDefault("address", "").trim();
			String body = "<status>ZERO_RESULTS</status>";

			for (String line : places) {
				String[] p = line.split(",");

				// Only an exact, case-insensitive name from places.csv is found; the real
				// geocoding service matches free text.
				if (p[0].equalsIgnoreCase(address))
					body = "<status>OK</status><result><formatted_address>" + p[0] + "</formatted_address><geometry><location><lat>"
							+ p[1] + "</lat><lng>" + p[2] + "</lng></location></geometry></result>";
			}
			reply(exchange, "<GeocodeResponse>" + body + "</GeocodeResponse>");
		});
		server.createContext("/maps/api/elevation/xml", exchange -> {
			String[] at = query(exchange).getOrDefault("locations", "0,0").split(",");
			double lat = Double.parseDouble(at[0]), lon = Double.parseDouble(at[1]);
			String[] nearest = null;
			double best = Double.MAX_VALUE;

			for (String line : places) {
				String[] p = line.split(",");
				double dLat = Double.parseDouble(p[1]) - lat;
				double dLon = (Double.parseDouble(p[2]) - lon) * Math.cos(Math.toRadians(lat));
				double d = dLat * dLat + dLon * dLon;

				if (d < best) {
					best = d;
					nearest = p;
				}
			}
			// The elevation is the nearest listed place's value, not the terrain height at the
			// point that the real service gives.
			reply(exchange, "<ElevationResponse><status>OK</status><result><location><lat>" + at[0] + "</lat><lng>" + at[1]
					+ "</lng></location><elevation>" + nearest[3] + "</elevation></result></ElevationResponse>");
		});
		server.createContext("/", exchange -> reply(exchange, "<html></html>"));
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> result = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();

		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');

				if (eq > 0)
					result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}

		return result;
	}

	private static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8);

		exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
