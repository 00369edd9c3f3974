package app.main.ui.widget.popup;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.vallanor.ui.widget.popup.HeadImgPopupWindow;
import com.vallanor.ui.widget.popup.HeadImgPopupWindow_ViewBinding;

/**
 * Click on popup_head_img_camera, bound by HeadImgPopupWindow_ViewBinding: hands the view to
 * HeadImgPopupWindow.onClick. The debouncing base drops a second click posted in the same frame.
 */
public class HeadImgCameraClickListener extends DebouncingOnClickListener {
    private final HeadImgPopupWindow target;

    public HeadImgCameraClickListener(HeadImgPopupWindow_ViewBinding binding, HeadImgPopupWindow target) {
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.onClick(view);
    }
}
