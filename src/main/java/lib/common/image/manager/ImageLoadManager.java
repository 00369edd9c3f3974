package lib.common.image.manager;

import android.app.Application;
import android.widget.ImageView;

import lib.common.image.loader.util.ImageLoader;

/**
 * The nine-grid layout's image loader: one per process, bound to the application context.
 */
public class ImageLoadManager {

    private static ImageLoadManager _instance;

    private final Application _application;

    private ImageLoadManager(Application application) {
        _application = application;
    }

    public static synchronized ImageLoadManager getInstance(Application application) {
        if (_instance == null) {
            _instance = new ImageLoadManager(application);
        }
        return _instance;
    }

    public void load(ImageView imageView, String url) {
        ImageLoader.load(_application, url, imageView);
    }

    /** Loads url into imageView, then passes the bitmap (null on failure) to callback. */
    public void loadWithCallback(ImageView imageView, String url, ImageLoader.BitmapCallback callback) {
        ImageLoader.load(_application, url, imageView, callback);
    }
}
