package lib.common.layout;

import android.graphics.Bitmap;

import com.ssm.layout.NineGridLayout;
import com.ssm.layout.RatioImageView;

import lib.common.image.loader.util.ImageLoader;

/**
 * Sizes the single image of a nine-grid layout once it has loaded: the image keeps its aspect
 * ratio, its longer side is half the layout width, and a very tall or wide image is capped at
 * 3:1.
 */
public class NineGridImageCallback implements ImageLoader.BitmapCallback {

    private final NineGridLayout _layout;
    private final int _width;
    private final RatioImageView _imageView;

    public NineGridImageCallback(NineGridLayout layout, int width, RatioImageView imageView) {
        _layout = layout;
        _width = width;
        _imageView = imageView;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap == null || _width <= 0 || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return;
        }
        int side = _width / 2;
        int w;
        int h;
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            w = side;
            h = Math.max(side / 3, side * bitmap.getHeight() / bitmap.getWidth());
        } else {
            h = side;
            w = Math.max(side / 3, side * bitmap.getWidth() / bitmap.getHeight());
        }
        _layout.setChildSize(_imageView, w, h);
    }
}
