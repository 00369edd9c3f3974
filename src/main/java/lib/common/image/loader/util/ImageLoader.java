/*
 * Every overload ends in one of two load methods. The string form checks the cache on the calling
 * thread, and otherwise queues a task that reads the bytes by scheme, downsamples, caches, and
 * posts the result to the main thread. All state is static and shared: a three-thread pool, a
 * main-looper handler, the bitmap cache and a per-view tag holding the latest requested source.
 */
package lib.common.image.loader.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews: http(s) URLs are fetched on a background thread, local paths
 * (plain, file:// or content://) are decoded there too, and resource ids are set directly.
 * Decoded bitmaps are kept in a small memory cache. Each view remembers the source it was last
 * asked to show, so a recycled list row never receives an older image.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 20000;
    /** Longest side a decoded bitmap is scaled down to. */
    private static final int MAX_SIDE = 1280;

    /**
     * Three worker threads, so at most three reads run at once and later requests wait in
     * submission order.
     */
    private static final ExecutorService _executor = Executors.newFixedThreadPool(3);
    private static final Handler _mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Capacity is in bytes, since sizeOf returns getByteCount: an eighth of the heap limit, capped
     * at 32 MiB. For example, 256 MiB max memory gives 32 MiB and 128 MiB gives 16 MiB.
     */
    private static final LruCache<String, Bitmap> _cache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32L * 1024 * 1024)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /** Receives a decoded bitmap on the main thread, or null when it could not be loaded. */
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    public static void load(Context context, String url, ImageView imageView) {
        load(context, url, imageView, null);
    }

    public static void load(Context context, int resId, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // Retagging the view means a URL load still pending for it sees a different source and
        // leaves it alone; an id of 0 clears the image.
        _setSource(imageView, "res:" + resId);
        if (resId != 0) {
            imageView.setImageResource(resId);
        } else {
            imageView.setImageDrawable(null);
        }
    }

    public static void display(Context context, String url, ImageView imageView) {
        load(context, url, imageView);
    }

    public static void display(Context context, int resId, ImageView imageView) {
        load(context, resId, imageView);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        load(context, url, imageView);
    }

    public static void loadImage(Context context, int resId, ImageView imageView) {
        load(context, resId, imageView);
    }

    /**
     * Loads url into imageView (when not null) and then hands the bitmap to callback (when not
     * null). An empty url clears the view.
     */
    public static void load(Context context, String url, ImageView imageView, BitmapCallback callback) {
        // A blank url clears the view's tag, which drops any pending load for it, and the callback
        // still receives null, before load returns.
        if (url == null || url.trim().isEmpty()) {
            if (imageView != null) {
                _setSource(imageView, null);
                imageView.setImageDrawable(null);
            }
            if (callback != null) {
                callback.onBitmapLoaded(null);
            }
            return;
        }
        // The trimmed text is both the cache key and the tag, so " a.jpg" and "a.jpg" share one
        // entry.
        final String source = url.trim();
        Bitmap cached = _cache.get(source);
        // On a hit the view and the callback are served at once on the calling thread.
        if (cached != null) {
            if (imageView != null) {
                _setSource(imageView, source);
                imageView.setImageBitmap(cached);
            }
            if (callback != null) {
                callback.onBitmapLoaded(cached);
            }
            return;
        }
        // The tag is set before the task is queued and the old picture is cleared, so a reused row
        // shows nothing rather than its previous image while loading.
        if (imageView != null) {
            _setSource(imageView, source);
            imageView.setImageDrawable(null);
        }
        final Context appContext = context != null ? context.getApplicationContext() : null;
        _executor.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = _decode(_readBytes(appContext, source));
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "could not load " + source + ": " + e);
            }
            if (bitmap != null) {
                _cache.put(source, bitmap);
            }
            final Bitmap result = bitmap;
            _mainHandler.post(() -> {
                // The image is set only while the view's tag still equals this source, so a row
                // retagged or cleared meanwhile keeps its newer content; the callback runs either
                // way, with null on failure.
                if (imageView != null && source.equals(_getSource(imageView)) && result != null) {
                    imageView.setImageBitmap(result);
                }
                if (callback != null) {
                    callback.onBitmapLoaded(result);
                }
            });
        });
    }

    private static void _setSource(ImageView imageView, String source) {
        imageView.setTag(com.vallanor.R.id.image_loader_source, source);
    }

    private static Object _getSource(ImageView imageView) {
        return imageView.getTag(com.vallanor.R.id.image_loader_source);
    }

    private static byte[] _readBytes(Context context, String source) throws IOException {
        // The scheme is tested on a lower-cased copy, but the original string is opened, so the
        // case in paths and queries is kept.
        String lower = source.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            try {
                int code = connection.getResponseCode();
                // Any non-2xx status, such as 404, becomes an IOException and therefore a null
                // result.
                if (code < 200 || code >= 300) {
                    throw new IOException("HTTP " + code);
                }
                try (InputStream in = connection.getInputStream()) {
                    return _readAll(in);
                }
            } finally {
                connection.disconnect();
            }
        }
        if (lower.startsWith("content://") || lower.startsWith("android.resource://")) {
            if (context == null) {
                throw new IOException("no context for " + source);
            }
            ContentResolver resolver = context.getContentResolver();
            try (InputStream in = resolver.openInputStream(Uri.parse(source))) {
                // A resolver that gives no stream is treated as a read failure.
                if (in == null) {
                    throw new IOException("no stream for " + source);
                }
                return _readAll(in);
            }
        }
        String path = lower.startsWith("file://") ? Uri.parse(source).getPath() : source;
        try (InputStream in = new FileInputStream(path)) {
            return _readAll(in);
        }
    }

    /**
     * Reads the whole stream into memory in 16 KiB chunks until the end of the stream.
     */
    private static byte[] _readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Bitmap _decode(byte[] data) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The first pass reads only the size. The sample doubles until both sides fit MAX_SIDE: a
        // 4000x3000 image tries 1, then 2 (2000 is still too wide), then 4, and decodes at
        // 1000x750.
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        int sample = 1;
        while (bounds.outWidth / sample > MAX_SIDE || bounds.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        // BitmapFactory returns null for data it cannot decode, which load treats as a failure.
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
