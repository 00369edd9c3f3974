package common.app.ui.listener;

import com.vallanor.ui.activity.ReleaseActivity;
import com.vallanor.ui.widget.popup.HeadImgPopupWindow;

/**
 * The camera/gallery popup's listener on the release screen. HeadImgPopupWindow casts to this
 * class and hands the public activity field to ReleaseActivity.pickImages (0 camera, 1 gallery).
 */
public class HeadImgClickListener implements HeadImgPopupWindow.OnHeadImgClickListener {
    public final ReleaseActivity activity;

    public HeadImgClickListener(ReleaseActivity activity) {
        this.activity = activity;
    }
}
