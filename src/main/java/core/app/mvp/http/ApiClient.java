package core.app.mvp.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ssm.mvp.app.MvpApplication;
import com.ssm.mvp.util.CacheStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Small JSON-over-HTTP client for the social server. Every call is a POST of a JSON object to
 * base URL + path, made on a background thread; the answer {"code", "msg", "data"} is parsed and
 * handed to the callback on the main thread. The base URL comes from the system property
 * "social.api.url" (default {@link #DEFAULT_BASE_URL}); the cached auth token travels in the
 * "token" header. The paths and their parameters are listed in stubs/social-api.md.
 */
public final class ApiClient {

    public static final String PROPERTY_BASE_URL = "social.api.url";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8091";
    public static final String HEADER_TOKEN = "token";
    /**
     * Cache key of the auth token (written by the login screens).
     */
    public static final String KEY_TOKEN = "app_user_token";

    public static final int CODE_SUCCESS = 200;
    /**
     * The token is missing, expired or revoked.
     */
    public static final int CODE_TOKEN_INVALID = 401;
    /**
     * Local code for "no usable answer" (connection or parse failure).
     */
    public static final int CODE_NETWORK = -1;

    private static final int TIMEOUT_MS = 15000;
    private static final Gson _gson = new Gson();
    private static final ExecutorService _executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "social-api");
        thread.setDaemon(true);
        return thread;
    });
    private static Handler _mainHandler;

    private ApiClient() {
    }

    /**
     * The server's base URL without a trailing slash.
     */
    public static String getBaseUrl() {
        String url = System.getProperty(PROPERTY_BASE_URL, DEFAULT_BASE_URL);
        if (url == null || url.trim().isEmpty())
            url = DEFAULT_BASE_URL;
        url = url.trim();
        while (url.endsWith("/"))
            url = url.substring(0, url.length() - 1);
        return url;
    }

    public static Gson getGson() {
        return _gson;
    }

    /**
     * The cached auth token, or "" when there is none.
     */
    public static String getToken() {
        Context context = MvpApplication.appContext;
        if (context == null)
            return "";
        return CacheStore.getString(context, KEY_TOKEN);
    }

    /**
     * Posts params to path; callback gets the outcome on the main thread.
     */
    public static <T> void post(final String path, Map<String, Object> params, final ApiCallback<T> callback) {
        // The caller may keep changing its map (DynamicFragment reuses one), so send a copy.
        final Map<String, Object> body = params == null ? new HashMap<>() : new HashMap<>(params);
        final String token = getToken();
        runOnMain(callback::onStart);
        _executor.execute(() -> {
            String json;
            try {
                json = execute(getBaseUrl() + path, _gson.toJson(body), token);
            } catch (IOException e) {
                String msg = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
                deliverError(callback, "网络连接失败: " + msg);
                return;
            }
            deliver(json, callback);
        });
    }

    private static String execute(String url, String body, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            if (token != null && !token.isEmpty())
                connection.setRequestProperty(HEADER_TOKEN, token);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = in == null ? "" : readAll(in);
            if (status >= 400 && !text.trim().startsWith("{")) {
                // No envelope: answer with the HTTP status so the callback still learns why.
                JsonObject error = new JsonObject();
                error.addProperty("code", status == 401 ? CODE_TOKEN_INVALID : status);
                error.addProperty("msg", "HTTP " + status);
                return error.toString();
            }
            return text;
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1)
                out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(String json, ApiCallback<T> callback) {
        final int code;
        final String msg;
        final T data;
        try {
            JsonElement root = JsonParser.parseString(json);
            if (root == null || !root.isJsonObject())
                throw new IllegalStateException("not a JSON object");
            JsonObject object = root.getAsJsonObject();
            code = object.has("code") && !object.get("code").isJsonNull() ? object.get("code").getAsInt() : CODE_NETWORK;
            msg = object.has("msg") && !object.get("msg").isJsonNull() ? object.get("msg").getAsString() : "";
            JsonElement element = object.get("data");
            if (code != CODE_SUCCESS || element == null || element.isJsonNull()) {
                data = null;
            } else if (callback._dataType == String.class) {
                data = (T) (element.isJsonPrimitive() ? element.getAsString() : element.toString());
            } else if (callback._dataType == Object.class) {
                data = (T) element.toString();
            } else {
                data = _gson.fromJson(element, callback._dataType);
            }
        } catch (RuntimeException e) {
            deliverError(callback, "数据解析失败: " + e.getMessage());
            return;
        }
        runOnMain(() -> {
            try {
                if (code == CODE_SUCCESS)
                    callback.onSuccess(data, msg);
                else
                    callback.onFailure(code, msg.isEmpty() ? "请求失败(" + code + ")" : msg);
            } finally {
                callback.onFinish();
            }
        });
    }

    private static void deliverError(ApiCallback<?> callback, String msg) {
        runOnMain(() -> {
            try {
                callback.onError(msg);
            } finally {
                callback.onFinish();
            }
        });
    }

    private static synchronized Handler mainHandler() {
        if (_mainHandler == null)
            _mainHandler = new Handler(Looper.getMainLooper());
        return _mainHandler;
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            mainHandler().post(runnable);
    }
}
