package shared.image.viewer;

import android.app.Dialog;
import android.widget.ImageView;

/**
 * Tap on a viewer page. The default closes the viewer.
 */
public class OnBannerClickListener {

    public void onClick(Dialog viewer, ImageView view, int position, String url) {
        viewer.dismiss();
    }
}
