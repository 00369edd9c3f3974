/*
 * ButterKnife-style binding for HeadImgPopupWindow. The constructor finds the close, camera and
 * photo views in the inflated source, keeps them in fields and attaches a click listener to each.
 * unbind detaches those listeners and drops every reference. unbind can run once per binding, and
 * a second call throws IllegalStateException.
 */
package com.vallanor.ui.widget.popup;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallanor.R;

import app.main.ui.widget.popup.HeadImgCameraClickListener;
import app.main.ui.widget.popup.HeadImgCloseClickListener;
import app.main.ui.widget.popup.HeadImgPhotoClickListener;

public class HeadImgPopupWindow_ViewBinding implements Unbinder {
    public HeadImgPopupWindow target;

    public View closeView;

    public View cameraView;

    public View photoView;

    @UiThread
    public HeadImgPopupWindow_ViewBinding(HeadImgPopupWindow target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing, and the quoted text names the field and
        // method in that error. The castView result is discarded, so it only checks the view's
        // type: ImageView here, LinearLayout for the other two.
        view = Utils.findRequiredView(source, R.id.popup_head_img_close, "field 'popupHeadImgClose' and method 'onClick'");
        Utils.castView(view, R.id.popup_head_img_close, "field 'popupHeadImgClose'", ImageView.class);
        closeView = view;
        // Each listener is built with this binding and the target window.
        view.setOnClickListener(new HeadImgCloseClickListener(this, target));
        view = Utils.findRequiredView(source, R.id.popup_head_img_camera, "field 'popupHeadImgCamera' and method 'onClick'");
        Utils.castView(view, R.id.popup_head_img_camera, "field 'popupHeadImgCamera'", LinearLayout.class);
        cameraView = view;
        view.setOnClickListener(new HeadImgCameraClickListener(this, target));
        view = Utils.findRequiredView(source, R.id.popup_head_img_photo, "field 'popupHeadImgPhoto' and method 'onClick'");
        Utils.castView(view, R.id.popup_head_img_photo, "field 'popupHeadImgPhoto'", LinearLayout.class);
        photoView = view;
        view.setOnClickListener(new HeadImgPhotoClickListener(this, target));
    }

    @Override
    @CallSuper
    public void unbind() {
        HeadImgPopupWindow target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the views makes any later unbind call fail at the null check
        // above.
        this.target = null;

        // Removing the listeners stops clicks from reaching the window after unbind.
        closeView.setOnClickListener(null);
        closeView = null;
        cameraView.setOnClickListener(null);
        cameraView = null;
        photoView.setOnClickListener(null);
        photoView = null;
    }
}
