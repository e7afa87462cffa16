// Stand-in for the app's own backend, which can't be had here. On 127.0.0.1 it serves:
// - HTTPS on 18443, POST /tripstart?tripKey=KEY with the trip as JSON: it keeps the running trip of
//   each tripKey and refuses a start while one runs ({"status":"running"}) unless the first
//   tripdetails entry has "isforcestart": "Y", which replaces it ({"status":"started"}). Its
//   certificate (backend.p12) chains to the CA that the app pins (res/raw/julypro).
// - HTTP on 18080, POST /playintegrity: Play Integrity verdicts can't be checked here, so it always
//   refuses, with an "error" answer.
// Run from the project's folder: java stubs/server/backend/Backend.java
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    public static final int TRIP_PORT = 18443;
    public static final int INTEGRITY_PORT = 18080;
    public static final String KEY_STORE = "stubs/server/backend/backend.p12";
    private static final char[] PASSWORD = "changeit".toCharArray();
    /** The members of the first object in the "tripdetails" array (trip entries hold no objects). */
    private static final Pattern FIRST_ENTRY = Pattern.compile("\"tripdetails\"\\s*:\\s*\\[\\s*\\{([^}]*)}");
    private static final Pattern FORCED = Pattern.compile("\"isforcestart\"\\s*:\\s*\"Y\"");

    /** tripKey to the first tripdetails entry of its running trip. */
    public final Map<String, String> runningTrips = new HashMap<>();
    private final HttpsServer trips;
    private final HttpServer integrity;

    public Backend(String keyStore) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        trips = HttpsServer.create(new InetSocketAddress("127.0.0.1", TRIP_PORT), 0);
        trips.setHttpsConfigurator(new HttpsConfigurator(tls));
        trips.createContext("/tripstart", this::startTrip);
        integrity = HttpServer.create(new InetSocketAddress("127.0.0.1", INTEGRITY_PORT), 0);
        integrity.createContext("/playintegrity", this::verifyIntegrity);
        trips.start();
        integrity.start();
    }

    public static void main(String[] args) throws Exception {
        new Backend(args.length > 0 ? args[0] : KEY_STORE);
        System.out.println("Backend stand-in: https://127.0.0.1:" + TRIP_PORT + "/tripstart, http://127.0.0.1:"
                + INTEGRITY_PORT + "/playintegrity");
    }

    public void stop() {
        trips.stop(0);
        integrity.stop(0);
    }

    private void startTrip(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        String tripKey = query != null && query.startsWith("tripKey=")
                ? URLDecoder.decode(query.substring("tripKey=".length()), StandardCharsets.UTF_8) : null;
        Matcher entry = FIRST_ENTRY.matcher(body);
        if (!"POST".equals(exchange.getRequestMethod()) || tripKey == null || !entry.find()) {
            reply(exchange, 400, "{\"error\":\"a POST with a tripKey and tripdetails is needed\"}");
            return;
        }
        boolean forced = FORCED.matcher(entry.group(1)).find();
        synchronized (runningTrips) {
            if (runningTrips.containsKey(tripKey) && !forced) {
                reply(exchange, 200, "{\"status\":\"running\"}");
                return;
            }
            runningTrips.put(tripKey, entry.group(1));
        }
        reply(exchange, 200, "{\"status\":\"started\",\"forced\":" + forced + "}");
    }

    private void verifyIntegrity(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("Integrity-Token");
        reply(exchange, 200, token == null ? "{\"error\":\"no Integrity-Token header\"}"
                : "{\"error\":\"the integrity token can't be verified on this host\"}");
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
