// Stand-in for the second program's server (the social app: com/vallanor/{ui,adapter,bean,app}, com/ssm), which
// can't be reached here. One small HTTP server on localhost with real state loaded from the seed data files in
// stubs/social-server/seed/ and changed by every call as the call says. It answers every path of
// stubs/social-api.md: a POST with a JSON body, answered with HTTP 200 and the envelope {code, msg, data}; code 200
// is success, 401 a missing or unknown token (header "token"), anything else a refusal whose msg the app shows.
//
// The SMS service is outside too: /api/sendCode makes a random six-digit code per mobile and scene, prints it to
// this server's log (stdout) and keeps it in the state; GET /stand-in/sms?mobile=..&scene=.. answers it as text.
// Uploads: /api/upload/token hands out this server's own /upload URL; files posted there are kept in memory and
// served back by GET /files/<key> (seed images "seed-*.png" are drawn as plain coloured squares).
//
// Run: mvn -q test-compile exec:exec@social-server   (port from -Dsocial.port, 8091 by default)
package socialstub;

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
import java.util.concurrent.Executors;

public class SocialServer {
    /** The envelope codes. */
    public static final int OK = 200;
    public static final int REFUSED = 400;
    public static final int TOKEN_INVALID = 401;
    public static final int NOT_FOUND = 404;

    /** One call: answers a request with the envelope's data (or a Reply), or throws Failure for a refusal. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** A refused call: its envelope code and the message the app shows. */
    public static class Failure extends Exception {
        final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A successful answer with its own message (the screens show msg on success). */
    public static class Reply {
        final Object data;
        final String msg;

        public Reply(Object data, String msg) {
            this.data = data;
            this.msg = msg;
        }
    }

    /** A raw answer (files, plain text), sent as it is instead of the envelope. */
    public static class Raw {
        final byte[] bytes;
        final String contentType;
        final int status;

        public Raw(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** What a route reads of a request. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final JSONObject json;
        public final String token;
        /** Multipart fields (text) and files (bytes), for the upload endpoint. */
        public final Map<String, String> fields;
        public final Map<String, byte[]> files;
        /** The user the token belongs to, or null; set by SocialServer before the route runs. */
        JSONObject user;

        Request(String method, String path, Map<String, String> query, JSONObject json, String token,
                Map<String, String> fields, Map<String, byte[]> files) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.json = json;
            this.token = token;
            this.fields = fields;
            this.files = files;
        }

        /** A parameter from the query string, the multipart fields or the JSON body; "" when absent. */
        public String param(String name) {
            if (query.containsKey(name)) {
                return query.get(name);
            }
            if (fields.containsKey(name)) {
                return fields.get(name);
            }
            return json.has(name) && !json.isNull(name) ? String.valueOf(json.opt(name)) : "";
        }

        /** A number parameter; a missing or malformed one is a refusal naming it. */
        public int intParam(String name) throws Failure {
            String value = param(name).trim();
            try {
                return value.contains(".") ? (int) Double.parseDouble(value) : Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new Failure(REFUSED, "Parameter " + name + " is missing or not a number");
            }
        }

        /** A number parameter, or the fallback when absent. */
        public int intParam(String name, int fallback) throws Failure {
            return param(name).trim().isEmpty() ? fallback : intParam(name);
        }

        /** The signed-in user (calls that need the token). */
        public JSONObject user() throws Failure {
            if (user == null) {
                throw new Failure(TOKEN_INVALID, token.isEmpty() ? "Please log in first" : "Your login has expired, please log in again");
            }
            return user;
        }

        /** The signed-in user's id. */
        public int userId() throws Failure, JSONException {
            return user().getInt("user_id");
        }
    }

    private final File _seedDir;
    private final JSONObject _state = new JSONObject();
    /** Paths answered without a token (the rest need one). */
    private final List<String> _open = new ArrayList<>();
    private final Map<String, Route> _routes = new LinkedHashMap<>();
    private final List<String> _log = new ArrayList<>();
    /** Uploaded files by key. */
    private final Map<String, byte[]> _files = new LinkedHashMap<>();
    private HttpServer _server;

    public SocialServer(File seedDir) throws IOException, JSONException {
        _seedDir = seedDir;
        reset();
        new AccountRoutes(this).register();
        new UserRoutes(this).register();
        new DynamicRoutes(this).register();
        new ServiceRoutes(this).register();
        new PageRoutes(this).register();
    }

    /** Loads the seed files again, dropping every change the calls made (tokens, codes and uploads too). */
    public synchronized void reset() throws IOException, JSONException {
        for (java.util.Iterator<String> keys = _state.keys(); keys.hasNext(); ) {
            keys.next();
            keys.remove();
        }
        File[] files = _seedDir.listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IOException("No seed folder " + _seedDir.getAbsolutePath());
        }
        Arrays.sort(files);
        for (File file : files) {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (java.util.Iterator<String> keys = seed.keys(); keys.hasNext(); ) {
                String key = keys.next();
                _state.put(key, seed.get(key));
            }
        }
        _state.put("tokens", _state.optJSONObject("tokens") != null ? _state.getJSONObject("tokens") : new JSONObject());
        _state.put("sms", new JSONObject());
        _files.clear();
    }

    /** The seed folder beside this source: stubs/social-server/seed under the project. */
    public static File defaultSeedDir() {
        return new File(System.getProperty("social.seed", "stubs/social-server/seed"));
    }

    public static void main(String[] args) throws Exception {
        SocialServer server = new SocialServer(defaultSeedDir());
        server.start(Integer.getInteger("social.port", 8091));
        System.out.println("social server: " + server.url());
        System.out.println("Start the app against it with -Dsocial.api.url=" + server.url() + " -Dsocial.pages.url=" + server.url() + "/pages");
        System.out.println("SMS codes are printed here, or: curl '" + server.url() + "/stand-in/sms?mobile=<mobile>&scene=<scene>'");
    }

    /** Starts the server on localhost; port 0 takes a free port. */
    public void start(int port) throws IOException {
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        _server.createContext("/", this::answer);
        _server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "social-server");
            thread.setDaemon(true);
            return thread;
        }));
        _server.start();
    }

    public void stop() {
        _server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + _server.getAddress().getPort();
    }

    /** The state: top-level keys of the seed files (users, hobbies, dynamics, follows, ...), changed by the calls. */
    public JSONObject state() {
        return _state;
    }

    /** Every call answered, as "METHOD path -> code" (the envelope's code). */
    public synchronized List<String> log() {
        return new ArrayList<>(_log);
    }

    /** The last SMS code sent to the mobile for the scene, or null. */
    public synchronized String smsCode(String mobile, String scene) {
        JSONObject sms = _state.optJSONObject("sms");
        JSONObject record = sms == null ? null : sms.optJSONObject(mobile + "/" + scene);
        return record == null ? null : record.optString("code", null);
    }

    /** A POST route answered with the envelope; open routes work without a token. */
    public void route(String path, boolean open, Route route) {
        _routes.put("POST " + path.toLowerCase(), route);
        if (open) {
            _open.add(path.toLowerCase());
        }
    }

    /** Any other route (GET pages, the upload form post); always open. A path ending in '/' takes a last segment. */
    public void rawRoute(String method, String path, Route route) {
        _routes.put(method + " " + path.toLowerCase(), route);
        _open.add(path.toLowerCase());
    }

    /** The uploaded files, by key. */
    public Map<String, byte[]> files() {
        return _files;
    }

    // ----- helpers for the routes -----

    public JSONArray array(String name) throws JSONException {
        JSONArray array = _state.optJSONArray(name);
        if (array == null) {
            array = new JSONArray();
            _state.put(name, array);
        }
        return array;
    }

    /** The record of a state array whose field equals the value, or null. */
    public JSONObject find(String array, String field, Object value) throws JSONException {
        JSONArray records = array(array);
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (record.has(field) && String.valueOf(record.get(field)).equals(String.valueOf(value))) {
                return record;
            }
        }
        return null;
    }

    /** Like find, but a missing record is a refusal with the message. */
    public JSONObject require(String array, String field, Object value, String message) throws Failure, JSONException {
        JSONObject record = find(array, field, value);
        if (record == null) {
            throw new Failure(NOT_FOUND, message);
        }
        return record;
    }

    /** The next number of a counter kept in the state under "counters" (first value: start + 1). */
    public synchronized int next(String counter, int start) throws JSONException {
        JSONObject counters = _state.optJSONObject("counters");
        if (counters == null) {
            counters = new JSONObject();
            _state.put("counters", counters);
        }
        int value = counters.optInt(counter, start) + 1;
        counters.put(counter, value);
        return value;
    }

    /** A stored image address as the app gets it: "/files/x" becomes this server's URL. */
    public String absolute(String url) {
        if (url == null || url.isEmpty()) {
            return "";
        }
        return url.startsWith("/") ? url() + url : url;
    }

    /** The user with the id, or null. */
    public JSONObject user(int userId) throws JSONException {
        return find("users", "user_id", userId);
    }

    /** One page of a list: the items of page (from 1) with its size, and "more" "1" when a later page has any. */
    public static JSONObject page(List<JSONObject> all, int page, int size) throws JSONException {
        int from = Math.max(0, (page - 1) * size);
        JSONArray data = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            data.put(all.get(i));
        }
        return new JSONObject().put("data", data).put("more", all.size() > from + size ? "1" : "0");
    }

    public static final int PAGE_SIZE = 10;

    // ----- transport -----

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        int code = OK;
        String msg = "ok";
        Object data = null;
        Raw raw = null;
        try {
            Request request = read(exchange);
            String method = request.method;
            String key = method + " " + path.toLowerCase();
            Route route = _routes.get(key);
            String routed = path.toLowerCase();
            if (route == null) {
                routed = path.substring(0, path.lastIndexOf('/') + 1).toLowerCase();
                route = _routes.get(method + " " + routed);
            }
            if (route == null) {
                throw new Failure(NOT_FOUND, "No such call: " + method + " " + path);
            }
            Object result;
            synchronized (this) {
                String token = request.token;
                Object owner = token.isEmpty() ? null : _state.getJSONObject("tokens").opt(token);
                request.user = owner == null ? null : user(Integer.parseInt(String.valueOf(owner)));
                if (!_open.contains(routed)) {
                    request.user();
                }
                result = route.handle(request);
            }
            if (result instanceof Raw) {
                raw = (Raw) result;
            } else if (result instanceof Reply) {
                data = ((Reply) result).data;
                msg = ((Reply) result).msg;
            } else {
                data = result;
            }
        } catch (Failure failure) {
            code = failure.code;
            msg = failure.getMessage();
        } catch (Exception e) {
            code = 500;
            msg = "Server error: " + e;
            e.printStackTrace();
        }
        synchronized (this) {
            _log.add(exchange.getRequestMethod() + " " + path + " -> " + (raw != null ? raw.status : code));
        }
        byte[] bytes;
        if (raw != null) {
            bytes = raw.bytes;
            exchange.getResponseHeaders().set("Content-Type", raw.contentType);
        } else {
            JSONObject envelope = new JSONObject();
            try {
                envelope.put("code", code).put("msg", msg);
                if (data != null) {
                    envelope.put("data", data);
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
            bytes = envelope.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(raw != null ? raw.status : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Request read(HttpExchange exchange) throws IOException, JSONException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            body = bytes.toByteArray();
        }
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        JSONObject json = new JSONObject();
        Map<String, String> fields = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        if (contentType.startsWith("multipart/form-data")) {
            Multipart.parse(body, contentType, fields, files);
        } else {
            String raw = new String(body, StandardCharsets.UTF_8).trim();
            if (raw.startsWith("{")) {
                json = new JSONObject(raw);
            }
        }
        String token = exchange.getRequestHeaders().getFirst("token");
        String query = exchange.getRequestURI().getRawQuery();
        return new Request(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(),
                query == null ? new LinkedHashMap<>() : parsePairs(query), json, token == null ? "" : token.trim(), fields, files);
    }

    private static Map<String, String> parsePairs(String text) {
        Map<String, String> pairs = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            pairs.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return pairs;
    }
}
