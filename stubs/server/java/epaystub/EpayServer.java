// Stand-in for the epay app's two servers, which can't be reached here: the shop server (ApiConfig's base URL
// "S") and the external-services server (base URL "X"). One small HTTP server each, on localhost, with real state
// loaded from the seed data files in stubs/server/seed/ and changed by every call as the call says. Success is
// HTTP 200; a failure is a 4xx with a JSON "message", as the app's client expects
// (../shared/notes/epay-protocol.md). The app reaches it through the system properties epay.api.url and
// epay.external.url (ApiConfig); nothing calls the fixed hosts.
//
// Run: mvn -q test-compile exec:exec@server   (ports from -Dshop.port / -Dexternal.port, 8090 and 9800 by default)
package epaystub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EpayServer {
    /** One call: answers a request, or throws Failure for a 4xx. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** A failed call: its HTTP code and message. */
    public static class Failure extends Exception {
        final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** What a route reads of a request. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final JSONObject json;
        public final String token;

        Request(String method, String path, Map<String, String> query, Map<String, String> form, JSONObject json, String token) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.form = form;
            this.json = json;
            this.token = token;
        }

        /** A parameter from the query string, the form body or the JSON body, in that order; "" when absent. */
        public String param(String name) {
            for (Map<String, String> map : Arrays.asList(query, form)) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    if (entry.getKey().equalsIgnoreCase(name)) {
                        return entry.getValue();
                    }
                }
            }
            return json.has(name) && !json.isNull(name) ? String.valueOf(json.opt(name)) : "";
        }

        /** The last part of the path, for routes such as /agent/search/<id>. */
        public String lastSegment() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    private final File _seedDir;
    private final JSONObject _state = new JSONObject();
    private final Map<String, Route> _shopRoutes = new LinkedHashMap<>();
    private final Map<String, Route> _externalRoutes = new LinkedHashMap<>();
    private final List<String> _log = new ArrayList<>();
    private HttpServer _shop;
    private HttpServer _external;

    public EpayServer(File seedDir) throws IOException, JSONException {
        _seedDir = seedDir;
        reset();
        new ShopRoutes(this).register();
        new ExternalRoutes(this).register();
        new ReloadRoutes(this).register();
        new AgentReportRoutes(this).register();
        new PlayerRoutes(this).register();
        new FirebaseRoutes(this).register();
    }

    /** Loads the seed files again, dropping every change the calls made and the log of the calls. */
    public synchronized void reset() throws IOException, JSONException {
        _log.clear();
        for (java.util.Iterator<String> keys = _state.keys(); keys.hasNext(); ) {
            keys.next();
            keys.remove();
        }
        File[] files = _seedDir.listFiles((dir, name) -> name.endsWith(".json"));
        Arrays.sort(files);
        for (File file : files) {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (java.util.Iterator<String> keys = seed.keys(); keys.hasNext(); ) {
                String key = keys.next();
                _state.put(key, seed.get(key));
            }
        }
    }

    /** The seed folder beside this source: stubs/server/seed under the project. */
    public static File defaultSeedDir() {
        return new File(System.getProperty("epay.seed", "stubs/server/seed"));
    }

    public static void main(String[] args) throws Exception {
        EpayServer server = new EpayServer(defaultSeedDir());
        server.start(Integer.getInteger("shop.port", 8090), Integer.getInteger("external.port", 9800));
        System.out.println("shop server:     " + server.shopUrl());
        System.out.println("external server: " + server.externalUrl());
        System.out.println("Start the app against it with -Depay.api.url=" + server.shopUrl()
                + " -Depay.external.url=" + server.externalUrl() + " -Depay.image.url=" + server.externalUrl() + "/");
    }

    /** Starts both servers on localhost; port 0 takes a free port. */
    public void start(int shopPort, int externalPort) throws IOException {
        _shop = listen(shopPort, _shopRoutes);
        _external = listen(externalPort, _externalRoutes);
    }

    public void stop() {
        _shop.stop(0);
        _external.stop(0);
    }

    public String shopUrl() {
        return "http://127.0.0.1:" + _shop.getAddress().getPort();
    }

    public String externalUrl() {
        return "http://127.0.0.1:" + _external.getAddress().getPort();
    }

    /** The state: top-level keys of the seed files, changed by the calls. */
    public JSONObject state() {
        return _state;
    }

    /** Every call answered, as "METHOD path -> code". */
    public synchronized List<String> log() {
        return new ArrayList<>(_log);
    }

    public void shopRoute(String method, String path, Route route) {
        _shopRoutes.put(method + " " + path.toLowerCase(), route);
    }

    public void externalRoute(String method, String path, Route route) {
        _externalRoutes.put(method + " " + path.toLowerCase(), route);
    }

    // ----- helpers for the routes -----

    /** The record of a seed array whose field equals the value (ignoring case), or null. */
    public JSONObject find(String array, String field, String value) throws JSONException {
        JSONArray records = _state.getJSONArray(array);
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (record.has(field) && String.valueOf(record.get(field)).equalsIgnoreCase(value)) {
                return record;
            }
        }
        return null;
    }

    /** Like find, but a missing record is a 404-free failure with the message. */
    public JSONObject require(String array, String field, String value, String message) throws Failure, JSONException {
        JSONObject record = find(array, field, value);
        if (record == null) {
            throw new Failure(400, message);
        }
        return record;
    }

    /** The next number of a counter kept in the state under "counters": above the numbers in array's field. */
    public synchronized long next(String counter, String array, String field) throws JSONException {
        JSONObject counters = _state.optJSONObject("counters");
        if (counters == null) {
            counters = new JSONObject();
            _state.put("counters", counters);
        }
        long value = counters.optLong(counter, 1000);
        JSONArray records = _state.optJSONArray(array);
        for (int i = 0; records != null && i < records.length(); i++) {
            String digits = String.valueOf(records.getJSONObject(i).opt(field)).replaceAll("\\D", "");
            value = digits.isEmpty() ? value : Math.max(value, Long.parseLong(digits));
        }
        value++;
        counters.put(counter, value);
        return value;
    }

    /** The usual success body: {"success": true, "data": data}. */
    public static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("success", true).put("data", data == null ? JSONObject.NULL : data);
    }

    // ----- transport -----

    private HttpServer listen(int port, Map<String, Route> routes) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, routes));
        server.start();
        return server;
    }

    private void answer(HttpExchange exchange, Map<String, Route> routes) throws IOException {
        int code;
        String body;
        byte[] binary = null;
        String path = exchange.getRequestURI().getRawPath();
        try {
            Request request = read(exchange);
            Route route = routes.get(request.method + " " + path.toLowerCase());
            if (route == null) {
                // Routes ending in a path parameter are registered with a trailing slash.
                route = routes.get(request.method + " " + path.substring(0, path.lastIndexOf('/') + 1).toLowerCase());
            }
            if (route == null) {
                throw new Failure(404, "No such call: " + request.method + " " + path);
            }
            Object result;
            synchronized (this) {
                result = route.handle(request);
            }
            code = 200;
            body = String.valueOf(result);
            // A route may answer with raw bytes (the external server's PNG images).
            binary = result instanceof byte[] ? (byte[]) result : null;
        } catch (Failure failure) {
            code = failure.code;
            body = errorBody(failure.getMessage());
        } catch (Exception e) {
            code = 400;
            body = errorBody(String.valueOf(e.getMessage()));
        }
        synchronized (this) {
            _log.add(exchange.getRequestMethod() + " " + path + " -> " + code);
        }
        byte[] bytes = binary != null ? binary : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", binary != null ? "image/png" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String errorBody(String message) {
        return "{\"success\":false,\"message\":" + JSONObject.quote(message) + "}";
    }

    private static Request read(HttpExchange exchange) throws IOException, JSONException {
        String raw;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            raw = bytes.toString(StandardCharsets.UTF_8).trim();
        }
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> form = new LinkedHashMap<>();
        JSONObject json = new JSONObject();
        if (contentType.contains("json") && raw.startsWith("{")) {
            json = new JSONObject(raw);
        } else if (!raw.isEmpty()) {
            form = parsePairs(raw);
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        String query = exchange.getRequestURI().getRawQuery();
        return new Request(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(),
                query == null ? new LinkedHashMap<>() : parsePairs(query), form, json, token);
    }

    private static Map<String, String> parsePairs(String text) {
        Map<String, String> pairs = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            pairs.put(decode(key), decode(value));
        }
        return pairs;
    }

    private static String decode(String text) {
        try {
            // '+' stays a plus: the client sends a space as %20.
            return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // A stray '%' is taken as it is.
            return text;
        }
    }
}
