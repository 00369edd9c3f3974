/*
 * A head-image popup with camera, photo and close entries, opened with the shared popup animation
 * style. onClick handles all three entries and dismisses the window in every case. For camera and
 * photo it first starts image picking through ReleaseActivity, using the activity of the listener
 * set by setOnHeadImgClickListener.
 */
package com.vallanor.ui.widget.popup;

import android.content.Context;
import android.view.View;

import butterknife.OnClick;

import com.vallanor.R;
import com.vallanor.ui.activity.ReleaseActivity;

import app.kit.view.ui.base.popup.BasePopupWindow;
import common.app.ui.listener.HeadImgClickListener;

public class HeadImgPopupWindow extends BasePopupWindow {

    public interface OnHeadImgClickListener {

    }

    public OnHeadImgClickListener headImgClickListener;

    public void setOnHeadImgClickListener(OnHeadImgClickListener headImgClickListener) {
        this.headImgClickListener = headImgClickListener;
    }

    public HeadImgPopupWindow(Context context) {
        super(context);
        initAnimationStyle(R.style.PopupWindowAnimation);
    }

    @Override
    public int getLayoutId() {
        return R.layout.popup_head_img;
    }

    @Override
    public void onDismiss() {
        // Puts the background alpha back to 1, which is fully opaque, when the window closes.
        setBackgroundAlpha(1f);
    }

    @OnClick({R.id.popup_head_img_camera, R.id.popup_head_img_photo, R.id.popup_head_img_close})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.popup_head_img_camera:
                // With no listener the pick is skipped but the window still closes. The cast
                // throws ClassCastException if the listener is not a HeadImgClickListener.
                if (headImgClickListener != null) {
                    ReleaseActivity.pickImages(((HeadImgClickListener) headImgClickListener).activity, 0);
                }
                break;
            // Same as the camera case, but passes 1 to pickImages instead of 0.
            case R.id.popup_head_img_photo:
                if (headImgClickListener != null) {
                    ReleaseActivity.pickImages(((HeadImgClickListener) headImgClickListener).activity, 1);
                }
                break;
        }
        // Close has no case of its own and only reaches this dismiss.
        dismiss();
    }
}
