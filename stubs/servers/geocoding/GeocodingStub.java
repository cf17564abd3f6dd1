/*
 * Stand-in for Google's Geocoding API (JSON), which this machine cannot reach. It answers
 * GET ...?address=<URL-encoded text>&sensor=false from places.csv beside it (formatted address;
 * latitude; longitude): every place whose formatted address holds the text, case-insensitively,
 * in the file's order, or status ZERO_RESULTS when none does.
 * By hand, from the project's root: java stubs/servers/geocoding/GeocodingStub.java [port]
 */
package geocoding;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;

public class GeocodingStub {

    public static HttpServer start(final int port) throws IOException {
        final List<String> places = Files.readAllLines(Paths.get("stubs/servers/geocoding/places.csv"));
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            // Without an address parameter the empty text stays, which every place contains, so
            // all places are listed; Google answers a missing address with INVALID_REQUEST.
            String address = "";
            for (final String parameter : exchange.getRequestURI().getRawQuery().split("&")) {
                if (parameter.startsWith("address=")) {
                    address = URLDecoder.decode(parameter.substring(8), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
                }
            }
            final StringBuilder results = new StringBuilder();
            for (final String place : places) {
                final String[] fields = place.split(";");
                if (fields[0].toLowerCase(Locale.ROOT).contains(address)) {
                    // Each result has only formatted_address and geometry.location, unlike
                    // Google's, which also carries address components, types and a place ID.
                    results.append(results.length() == 0 ? "" : ",")
                            .append("{\"formatted_address\":\"").append(fields[0])
                            .append("\",\"geometry\":{\"location\":{\"lat\":").append(fields[1])
                            .append(",\"lng\":").append(fields[2]).append("}}}");
                }
            }
            final byte[] body = ("{\"results\":[" + results + "],\"status\":\""
                    + (results.length() == 0 ? "ZERO_RESULTS" : "OK") + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(final String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18631);
    }
}
