/*
 * Shows one row per feedback type with its name, and passes a tap on the row's click area to the
 * registered listener as the type's name and id.
 */
package com.vallanor.adapter.recview;

import android.content.Context;

import com.vallanor.R;
import com.vallanor.bean.FeedbackTypeBean;
import com.ssm.mvp.adapter.recview.BaseViewHolder;
import com.ssm.mvp.adapter.recview.RcvBaseAdapter;

import java.util.List;

public class DropdownRecViewAdapter extends RcvBaseAdapter<FeedbackTypeBean> {
    public OnDropdownSelectedListener listener;

    public DropdownRecViewAdapter(Context context, List<FeedbackTypeBean> items) {
        super(context, items);
    }

    public void setOnDropdownSelectedListener(OnDropdownSelectedListener listener){
        this.listener=listener;
    }

    @Override
    public int getLayoutRes(int viewType) {
        return R.layout.item_dropdown;
    }

    @Override
    public void bindItem(BaseViewHolder holder, FeedbackTypeBean item, int position) {
        holder.setText(R.id.item_typeName,item.getFeed_name());
        holder.setOnClick(R.id.item_type_click, view -> {
            // Taps are ignored while no listener is set; the field is read at click time, so a
            // listener set after binding still takes effect.
            if (listener!=null){
                listener.onSelected(item.getFeed_name(),item.getFeed_id());
            }
        });
    }

    public interface OnDropdownSelectedListener{
        void onSelected(String typeName,int typeId);
    }
}
