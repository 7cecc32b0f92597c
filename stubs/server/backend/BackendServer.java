/*
 * Stand-in for the app's server, which can't be had here. It answers the two requests that the dialogs
 * send, as JSON {"success": ..., ...}:
 * - api/get with requests[settings][action]=set and requests[settings][key]=request_pin_verification_code:
 *   makes and keeps a fresh verification code for the session's auth token;
 * - order: creates a transaction for transaction_id with the chosen item id of its catalogue.
 * Start it alone with: java -cp target/test-classes backend.BackendServer PORT
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendServer {
    /** The ids of the items that an order may pick. */
    private static final Set<String> CATALOGUE = Set.of("1", "2", "3");

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    /** Verification codes by auth token. */
    private final Map<String, String> verificationCodes = new ConcurrentHashMap<>();
    /** Created transactions: the item id by transaction id. */
    private final Map<Integer, String> transactions = new ConcurrentHashMap<>();
    private final AtomicInteger lastTransactionId = new AtomicInteger(1000);

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/get", exchange -> answer(exchange, settings(form(exchange))));
        server.createContext("/order", exchange -> answer(exchange, order(form(exchange))));
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(Integer.parseInt(args[0]));
        backend.start();
        System.out.println("Backend stand-in on http://localhost:" + backend.getPort() + "/");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private String settings(Map<String, String> params) {
        String token = params.getOrDefault("auth_token", "");
        if (token.isEmpty())
            return failure("Sesi tidak valid, silakan masuk kembali.");
        if (!"set".equals(params.get("requests[settings][action]")) || !"request_pin_verification_code".equals(params.get("requests[settings][key]")))
            return failure("Permintaan tidak dikenal.");
        verificationCodes.put(token, String.format("%06d", random.nextInt(1_000_000)));
        return "{\"success\":true,\"message\":\"Kode verifikasi telah dikirim.\"}";
    }

    private String order(Map<String, String> params) {
        String item = params.get("id");
        if (params.get("transaction_id") == null || item == null || !CATALOGUE.contains(item))
            return failure("Item tidak ditemukan.");
        int id = lastTransactionId.incrementAndGet();
        transactions.put(id, item);
        return "{\"success\":true,\"transaction_id\":" + id + "}";
    }

    private static String failure(String message) {
        return "{\"success\":false,\"message\":\"" + message + "\"}";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
