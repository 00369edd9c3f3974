/*
 * Sends local image files to the upload address in the token, one multipart POST per file. A
 * single-thread executor runs the whole batch of every upload call, so files from different calls
 * also go strictly one after another in submission order. Each file is independent: its success or
 * failure is posted to the listener on the main thread, and a failure does not stop the rest.
 * _uploadFile builds the request and _storedUrl turns the reply into the URL handed to
 * onUploadSuccess.
 */
package common.util.upload;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ssm.bean.UploadTokenBean;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads image files with the token the server hands out (UploadTokenBean, a Qiniu-style
 * token). Each file is sent as an HTTP multipart/form-data POST to the bean's qnyurl with the
 * fields "token", "key" (the bean's filename plus a unique suffix), "type" and "file". The reply
 * is JSON; its "url" is where the file is stored, or, when it has none, qnyurl + "/" + its "key"
 * (or the key sent). Files go one after another on a background thread; results come back on
 * the main thread.
 */
public class UploadHelper {

    private static final String TAG = "UploadHelper";
    /**
     * Values are in milliseconds: 15 s to connect, and 60 s between reads of the reply.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 60000;

    private static final UploadHelper _instance = new UploadHelper();

    private final ExecutorService _executor = Executors.newSingleThreadExecutor();
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());

    protected UploadHelper() {
    }

    public static UploadHelper getInstance() {
        return _instance;
    }

    /** Uploads one file. */
    public void upload(String path, UploadTokenBean token, UploadListener listener) {
        // A null path gives an empty list, so nothing is uploaded and no callback fires unless the
        // token check fails. Single uploads send type 1.
        upload(path == null ? Collections.emptyList() : Collections.singletonList(path), token, listener, 1);
    }

    /**
     * Uploads each path in order; listener hears once per file. type is sent with each file.
     */
    public void upload(List<String> paths, UploadTokenBean token, UploadListener listener, int type) {
        // The paths are copied so that changes the caller makes afterwards do not affect the
        // background loop.
        final List<String> files = paths == null ? new ArrayList<>() : new ArrayList<>(paths);
        // A missing or blank address fails the whole batch with one callback and no upload.
        if (token == null || token.getQnyurl() == null || token.getQnyurl().trim().isEmpty()) {
            _fail(listener, "no upload address");
            return;
        }
        _executor.execute(() -> {
            for (int i = 0; i < files.size(); i++) {
                String path = files.get(i);
                try {
                    // The index is part of the key, so files in one batch still get different keys
                    // within the same millisecond.
                    String url = _uploadFile(path, token, type, i);
                    _mainHandler.post(() -> {
                        if (listener != null) {
                            listener.onUploadSuccess(url);
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "upload of " + path + " failed: " + e);
                    _fail(listener, e.getMessage() != null ? e.getMessage() : e.toString());
                }
            }
        });
    }

    private void _fail(UploadListener listener, String message) {
        _mainHandler.post(() -> {
            if (listener != null) {
                listener.onUploadFailure(message);
            }
        });
    }

    private String _uploadFile(String path, UploadTokenBean token, int type, int index) throws IOException {
        // A null path becomes an empty File, which fails the isFile check and gives the message
        // "no such file: null".
        File file = new File(path == null ? "" : path);
        if (!file.isFile()) {
            throw new IOException("no such file: " + path);
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The extension keeps its dot and case, so "IMG_1.PNG" gives ".PNG" and "photo" gives
        // ".jpg".
        String extension = dot >= 0 ? name.substring(dot) : ".jpg";
        String prefix = token.getFilename() == null || token.getFilename().trim().isEmpty() ? "img" : token.getFilename().trim();
        // With filename "dyn" and index 2, the key is "dyn_<millis>_2.png". A blank filename uses
        // the "img" prefix instead.
        String key = prefix + "_" + System.currentTimeMillis() + "_" + index + extension;
        String base = token.getQnyurl().trim();

        // The random boundary is very unlikely to occur inside the file bytes.
        String boundary = "----upload" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection connection = (HttpURLConnection) new URL(base).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        // Chunked streaming with the default chunk size sends the body as it is written, so the
        // whole file is never held in memory.
        connection.setChunkedStreamingMode(0);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try {
            // The stream is closed before getResponseCode, so the request body is complete before
            // the reply is read.
            try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                _writeField(out, boundary, "token", token.getToken() == null ? "" : token.getToken());
                _writeField(out, boundary, "key", key);
                _writeField(out, boundary, "type", String.valueOf(type));
                out.write(("--" + boundary + "\r\n").getBytes(StandardCharsets.UTF_8));
                // Double quotes are removed from the file name so the quoted filename parameter
                // stays well formed.
                out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + name.replace("\"", "") + "\"\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(("Content-Type: " + _mimeOf(extension) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                // The leading CRLF ends the file data, and the trailing "--" closes the multipart
                // body.
                out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Non-2xx replies are read from the error stream, which may be null; the body then
            // reads as empty.
            InputStream body = code >= 200 && code < 300 ? connection.getInputStream() : connection.getErrorStream();
            String reply = body == null ? "" : _readAll(body);
            if (code < 200 || code >= 300) {
                throw new IOException("upload failed: HTTP " + code + (reply.isEmpty() ? "" : " " + reply));
            }
            return _storedUrl(base, key, reply);
        } finally {
            // The connection is disconnected on every exit, including the thrown IOException.
            connection.disconnect();
        }
    }

    /** The reply's "url", else base + "/" + the reply's "key" (or the key sent). */
    private static String _storedUrl(String base, String key, String reply) {
        String storedKey = key;
        try {
            JsonElement element = JsonParser.parseString(reply);
            if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                // The fields are read from a nested "data" object when there is one, otherwise
                // from the top level.
                JsonObject data = object.has("data") && object.get("data").isJsonObject() ? object.getAsJsonObject("data") : object;
                // An empty "url" is skipped. A reply such as {"data":{"key":"a.png"}} with base
                // "B/" gives "B/a.png".
                if (data.has("url") && data.get("url").isJsonPrimitive() && !data.get("url").getAsString().isEmpty()) {
                    return data.get("url").getAsString();
                }
                if (data.has("key") && data.get("key").isJsonPrimitive() && !data.get("key").getAsString().isEmpty()) {
                    storedKey = data.get("key").getAsString();
                }
            }
        } catch (RuntimeException ignored) {
            // Not JSON: the key sent names the file.
        }
        // Only one trailing slash is removed, so the base and the key are joined by a single "/".
        String trimmed = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        return trimmed + "/" + storedKey;
    }

    private static void _writeField(DataOutputStream out, String boundary, String name, String value) throws IOException {
        out.write(("--" + boundary + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(value.getBytes(StandardCharsets.UTF_8));
        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The stream is closed when reading ends, and the bytes are decoded as UTF-8.
     */
    private static String _readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * The match ignores case. Any other extension, including ".jpg" and ".jpeg", is sent as
     * image/jpeg.
     */
    private static String _mimeOf(String extension) {
        switch (extension.toLowerCase()) {
            case ".png": return "image/png";
            case ".gif": return "image/gif";
            case ".webp": return "image/webp";
            default: return "image/jpeg";
        }
    }
}
