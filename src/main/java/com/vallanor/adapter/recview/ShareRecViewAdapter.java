/*
 * Renders the share popup's icon-and-title rows. A tap on row 0 calls onShareFriend and a tap on
 * row 1 calls onShareMoments on the action listener from SharePopupWindow.getActionListener, then
 * closes the popup. The popup comes from the listener cast to ShareItemClickListener; other
 * positions do nothing.
 */
package com.vallanor.adapter.recview;

import android.content.Context;

import com.vallanor.R;
import com.vallanor.adapter.recview.bean.PopupShareBean;
import com.vallanor.ui.widget.popup.SharePopupWindow;
import com.ssm.mvp.adapter.recview.BaseViewHolder;
import com.ssm.mvp.adapter.recview.RcvBaseAdapter;

import app.main.ui.widget.popup.ShareItemClickListener;

import java.util.List;

/**
 * Description: 分享弹框
 */

public class ShareRecViewAdapter extends RcvBaseAdapter<PopupShareBean> {

    /**
     * Must be a ShareItemClickListener when a row is tapped, or the cast throws
     * ClassCastException.
     */
    public OnShareListener listener;

    public interface OnShareListener {
    }

    public ShareRecViewAdapter(Context context, List<PopupShareBean> data) {
        super(context, data);
    }

    public void setOnShareListener(OnShareListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutRes(int viewType) {
        return R.layout.item_recyclerview_popup_share_window;
    }

    @Override
    public void bindItem(BaseViewHolder holder, PopupShareBean shareBean, final int position) {
        //图标
        holder.setImageRes(R.id.item_share_iv, shareBean.getIcon());
        //标题
        holder.setText(R.id.item_share_tv, shareBean.getTitle());

        //点击事件
        holder.setOnClick(R.id.item_share_linear, v -> {
            if (listener != null) {
                switch (position) {
                    // Each case gets its own block so shareListener can be declared twice.
                    case 0: {//微信好友
                        ShareItemClickListener shareListener = (ShareItemClickListener) listener;
                        // The share call runs only when an action listener is registered; the
                        // dismiss below runs either way.
                        if (SharePopupWindow.getActionListener(shareListener.popup) != null) {
                            SharePopupWindow.getActionListener(shareListener.popup).onShareFriend();
                        }
                        shareListener.popup.dismiss();
                        break;
                    }

                    case 1: {//微信朋友圈
                        ShareItemClickListener shareListener = (ShareItemClickListener) listener;
                        if (SharePopupWindow.getActionListener(shareListener.popup) != null) {
                            SharePopupWindow.getActionListener(shareListener.popup).onShareMoments();
                        }
                        shareListener.popup.dismiss();

                        break;
                    }
                }
            }
        });
    }
}
