package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for the Nuts game server: a plain HTTP server on loopback. Each request NutsAPI or
 * NutsTracking sends is a form POST to /NAME; the answer classes register one handler per NAME
 * that computes the JSON answer from the request's parameters. An unknown NAME gets code -1.
 */
public class NutsServer {
    private final HttpServer server;
    private final Map<String, Function<Map<String, String>, String>> handlers = new LinkedHashMap<>();
    /** Every request received, as "NAME {params}", in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** How many requests have been answered. */
    public volatile int answered = 0;
    /** When set, each request is also printed as "server NAME {params}". */
    public boolean verbose = false;
    /** The login style the init answer names: lite, standard or full. */
    public String styleVersion = "lite";
    /** A card payment (NutsVietnamRecharge) is refused unless a test's own call sets this. */
    public boolean acceptNextCard = false;

    public NutsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        InitAnswers.register(this);
        AccountAnswers.register(this);
        ShopAnswers.register(this);
        CardShopAnswers.register(this);
    }

    public void on(String name, Function<Map<String, String>, String> handler) {
        handlers.put(name, handler);
    }

    public NutsServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address NutsSDKConfig.setServerUrl takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = parseForm(body);
        String line = name + " " + params;
        requests.add(line);
        if (verbose) {
            System.out.println("server " + line);
        }
        Function<Map<String, String>, String> handler = handlers.get(name);
        String answer;
        synchronized (this) {
            answer = handler == null ? error(-1, "unknown request " + name) : handler.apply(params);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        answered++;
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** A success answer: {"code": 1, "data": data}. */
    public static String ok(JsonElement data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", 1);
        json.add("data", data);
        return json.toString();
    }

    /** An error answer: {"code": code, "message": message}. */
    public static String error(int code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        return json.toString();
    }
}
