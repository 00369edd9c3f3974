package shared.image.viewer.engine;

import android.content.Context;
import android.widget.ImageView;

import lib.common.image.loader.util.ImageLoader;

/**
 * How the image viewer loads a page's image: through the app's ImageLoader.
 */
public class DefaultImageEngine {

    public void loadImage(Context context, String url, ImageView imageView) {
        ImageLoader.load(context, url, imageView);
    }
}
