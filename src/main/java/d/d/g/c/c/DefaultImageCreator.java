/*
 * Builds and fills the cells of LGNineGridView: one shared instance makes plain ImageViews and
 * hands each cell's url to ImageLoader.
 */
package d.d.g.c.c;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.vallanor.ui.widget.layout.LGNineGridView;

import lib.common.image.loader.util.ImageLoader;

/**
 * The nine-grid's default cells: centre-cropped image views on a light grey ground, filled
 * through the app's ImageLoader.
 */
public class DefaultImageCreator implements LGNineGridView.ImageCreator {

    /**
     * Holds no state, so one instance serves every grid.
     */
    private static final DefaultImageCreator _instance = new DefaultImageCreator();

    public static DefaultImageCreator getInstance() {
        return _instance;
    }

    @Override
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The grey shows while a cell is empty, because ImageLoader clears the view until its
        // bitmap arrives.
        imageView.setBackgroundColor(Color.parseColor("#EEEEEE"));
        return imageView;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        // ImageLoader tags the view with the url, so a reused cell never receives an older image.
        ImageLoader.load(context, url, imageView);
    }
}
