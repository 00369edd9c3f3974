/*
 * Renders icon-and-title rows in a popup. A tap on row 0 calls onBlock and a tap on row 1 calls
 * onReport on the popup's action listener, then closes the popup. The popup comes from the
 * listener, cast to ReportItemClickListener, and the action listener from
 * SharePopupWindow.getActionListener. Other positions do nothing.
 */
package com.vallanor.adapter.recview;

import android.content.Context;

import com.vallanor.R;
import com.vallanor.adapter.recview.bean.PopupShareBean;
import com.vallanor.ui.widget.popup.SharePopupWindow;
import com.ssm.mvp.adapter.recview.BaseViewHolder;
import com.ssm.mvp.adapter.recview.RcvBaseAdapter;

import app.main.ui.widget.popup.ReportItemClickListener;

import java.util.List;

/**
 * Description: 分享弹框
 */

public class ReportRecViewAdapter extends RcvBaseAdapter<PopupShareBean> {

    /**
     * Must be a ReportItemClickListener at click time, since its popup field is read in both
     * cases.
     */
    public OnReportListener listener;

    public interface OnReportListener {
    }

    public ReportRecViewAdapter(Context context, List<PopupShareBean> data) {
        super(context, data);
    }

    public void setOnReportListener(OnReportListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutRes(int viewType) {
        return R.layout.item_recyclerview_popup_window;
    }

    @Override
    public void bindItem(BaseViewHolder holder, PopupShareBean popupShareBean, final int position) {
        //图标
        holder.setImageRes(R.id.item_popup_iv, popupShareBean.getIcon());
        //标题
        holder.setText(R.id.item_popup_tv, popupShareBean.getTitle());

        //点击事件
        holder.setOnClick(R.id.item_popup_linear, v -> {
            if (listener != null) {
                switch (position) {
                    // The braces scope reportListener to each case, so both cases can declare the
                    // same name.
                    case 0: {//拉黑
                        ReportItemClickListener reportListener = (ReportItemClickListener) listener;
                        // Without an action listener the action is skipped, but the popup is still
                        // dismissed. getActionListener is called again for the invocation, not
                        // cached.
                        if (SharePopupWindow.getActionListener(reportListener.popup) != null) {
                            SharePopupWindow.getActionListener(reportListener.popup).onBlock();
                        }
                        reportListener.popup.dismiss();

                        break;
                    }

                    case 1: {//举报
                        ReportItemClickListener reportListener = (ReportItemClickListener) listener;
                        if (SharePopupWindow.getActionListener(reportListener.popup) != null) {
                            SharePopupWindow.getActionListener(reportListener.popup).onReport();
                        }
                        reportListener.popup.dismiss();

                        break;
                    }
                }
            }
        });
    }
}
