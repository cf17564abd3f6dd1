/*
 * Stand-in for the App Engine backend of AppEngineSignAscendantCelebritiesResolver, which this
 * machine cannot reach. It answers GET /secure/celebrities?long=..&lat=..&birth=yyyy-MM-dd-HH-mm&h=..
 * with one line, SIGN,ASCENDANT,Name#Name: the sun sign of the birth date, the ascendant of the
 * birth time (read as UTC) and place, and the celebrities of celebrities.csv beside it (name; sign;
 * ascendant, invented) who share both, or else the sign. A wrong h, the HMAC of the URL before
 * "&h=", gets 403.
 * By hand, from the project's root: java stubs/servers/backend/BackendStub.java [port]
 */
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BackendStub {

    /** The secret that the client's HashUtils shares with the backend. */
    private static final String KEY = "YOUR_HMAC_KEY";

    private static final String[] SIGNS = {"ARIES", "TAURUS", "GEMINI", "CANCER", "LEO", "VIRGO", "LIBRA",
            "SCORPIO", "SAGITTARIUS", "CAPRICORN", "AQUARIUS", "PISCES"};

    /** The day of each month, January first, on which the sun enters a new sign. */
    private static final int[] SIGN_START_DAY = {20, 19, 21, 20, 21, 21, 23, 23, 23, 23, 22, 22};

    private static final LocalDateTime J2000 = LocalDateTime.of(2000, 1, 1, 12, 0);

    public static HttpServer start(final int port) throws IOException {
        final List<String> celebrities = Files.readAllLines(Paths.get("stubs/servers/backend/celebrities.csv"));
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/secure/celebrities", exchange -> {
            final String query = exchange.getRequestURI().getRawQuery();
            final int hashAt = query.lastIndexOf("&h=");
            if (hashAt < 0 || !hash("http://" + exchange.getRequestHeaders().getFirst("Host")
                    + exchange.getRequestURI().getRawPath() + "?" + query.substring(0, hashAt))
                    .equals(query.substring(hashAt + 3))) {
                exchange.sendResponseHeaders(403, -1);
                exchange.close();
                return;
            }
            final Map<String, String> parameters = new HashMap<>();
            for (final String parameter : query.split("&")) {
                final String[] pair = parameter.split("=", 2);
                parameters.put(pair[0], pair[1]);
            }
            final LocalDateTime birth = LocalDateTime.parse(parameters.get("birth"), DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm"));
            final String sign = SIGNS[sunSign(birth)];
            final String ascendant = SIGNS[ascendant(birth, Double.parseDouble(parameters.get("long")),
                    Double.parseDouble(parameters.get("lat")))];
            final List<String> both = new ArrayList<>();
            final List<String> signOnly = new ArrayList<>();
            for (final String celebrity : celebrities) {
                final String[] fields = celebrity.split(";");
                if (fields[1].equals(sign)) {
                    (fields[2].equals(ascendant) ? both : signOnly).add(fields[0]);
                }
            }
            final byte[] body = (sign + "," + ascendant + "," + String.join("#", both.isEmpty() ? signOnly : both))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** Index in SIGNS of the tropical sun sign of the date. */
    private static int sunSign(final LocalDateTime birth) {
        final int month = birth.getMonthValue();
        final int sign = (month + 9) % 12;
        return birth.getDayOfMonth() < SIGN_START_DAY[month - 1] ? (sign + 11) % 12 : sign;
    }

    /** Index in SIGNS of the ascendant at a UTC time and a place (longitude east positive). */
    private static int ascendant(final LocalDateTime utc, final double longitude, final double latitude) {
        final double days = Duration.between(J2000, utc).getSeconds() / 86400.0;
        final double theta = Math.toRadians(280.46061837 + 360.98564736629 * days + longitude);
        final double epsilon = Math.toRadians(23.4393);
        final double degrees = Math.toDegrees(Math.atan2(Math.cos(theta),
                -(Math.sin(theta) * Math.cos(epsilon) + Math.tan(Math.toRadians(latitude)) * Math.sin(epsilon))));
        return (int) (((degrees % 360) + 360) % 360 / 30);
    }

    private static String hash(final String source) {
        try {
            final Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(source.getBytes(StandardCharsets.UTF_8)))
                    .replace('+', '-').replace('/', '_');
        } catch (final GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(final String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18632);
    }
}
