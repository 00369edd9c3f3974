package common.util.picture.engine;

import android.content.Context;
import android.widget.ImageView;

import com.luck.picture.lib.engine.ImageEngine;

import lib.common.image.loader.util.ImageLoader;

/**
 * The picker's image engine: shows images through the app's ImageLoader.
 */
public class ImageLoadEngine implements ImageEngine {

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        ImageLoader.load(context, url, imageView);
    }
}
