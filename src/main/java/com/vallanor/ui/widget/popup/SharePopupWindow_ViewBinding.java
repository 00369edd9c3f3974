/*
 * Binding for SharePopupWindow that writes the two grids and the divider line straight into the
 * window's public fields from the inflated source, and sets them back to null in unbind. Each
 * lookup throws if its id is missing, and findRequiredViewAsType also checks that the view is a
 * RecyclerView. A second unbind throws IllegalStateException.
 */
package com.vallanor.ui.widget.popup;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallanor.R;

public class SharePopupWindow_ViewBinding implements Unbinder {
    public SharePopupWindow target;

    @UiThread
    public SharePopupWindow_ViewBinding(SharePopupWindow target, View source) {
        this.target = target;

        target.popupShareShareRv = Utils.findRequiredViewAsType(source, R.id.popup_share_share_rv, "field 'popupShareShareRv'", RecyclerView.class);
        target.popupShareShareLine = Utils.findRequiredView(source, R.id.popup_share_share_line, "field 'popupShareShareLine'");
        target.popupShareReportRv = Utils.findRequiredViewAsType(source, R.id.popup_share_report_rv, "field 'popupShareReportRv'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SharePopupWindow target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.popupShareShareRv = null;
        target.popupShareShareLine = null;
        target.popupShareReportRv = null;
    }
}
