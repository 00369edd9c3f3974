/*
 * Lists report reasons, each with an icon showing its checked state. A row tap passes the row
 * position and the checked flag from bind time to OnCheckChangeListener.
 */
package com.vallanor.adapter.recview;

import android.content.Context;

import com.vallanor.R;
import com.vallanor.bean.ReportListBean;
import com.ssm.mvp.adapter.recview.BaseViewHolder;
import com.ssm.mvp.adapter.recview.RcvBaseAdapter;

import java.util.List;

/**
 * Description: 举报list
 */

public class ReportListRecViewAdapter extends RcvBaseAdapter<ReportListBean> {

    public OnCheckChangeListener listener;

    public interface OnCheckChangeListener {
        void onCheckChange(int position, boolean isChecked);
    }

    public ReportListRecViewAdapter(Context context, List<ReportListBean> data) {
        super(context, data);
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutRes(int viewType) {
        return R.layout.item_recyclerview_report;
    }

    @Override
    public void bindItem(BaseViewHolder holder, ReportListBean reportListBean, final int position) {
        holder.setText(R.id.item_report_tv, reportListBean.getTitle());
        boolean isChecked = reportListBean.isChecked();
        // agree_ic marks a checked bean and suspend_ic an unchecked one.
        holder.setImageRes(R.id.item_report_iv, isChecked ? R.mipmap.agree_ic : R.mipmap.suspend_ic);

        holder.setOnClick(R.id.item_report_rl, v -> {
            if (listener != null) {
                // The flag is the one captured at bind. Nothing here flips the bean, so the icon
                // changes only after the listener updates the bean and the row is rebound.
                listener.onCheckChange(position, isChecked);

            }
        });
    }
}
