/*
 * Binds each feedback record into one composed text block, an image grid and an optional reply
 * line. The server's status code is first mapped to an internal step and then to a label. The
 * reply line is shown, with part of its text recolored, only when a reply message exists.
 */
package com.vallanor.adapter.recview;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.vallanor.R;
import com.vallanor.bean.FeedbackRecordBean;
import com.vallanor.ui.widget.layout.LGNineGridView;
import com.ssm.mvp.adapter.recview.BaseViewHolder;
import com.ssm.mvp.adapter.recview.RcvBaseAdapter;

import lib.common.util.helper.ImageClickHandler;

import java.util.List;

public class FeedbackRecordAdapter extends RcvBaseAdapter<FeedbackRecordBean.DataBean> {

    public FeedbackRecordAdapter(Context context, List<FeedbackRecordBean.DataBean> items) {
        super(context, items);
    }

    @Override
    public int getLayoutRes(int viewType) {
        return R.layout.item_feedback_record;
    }

    @Override
    public void bindItem(BaseViewHolder holder, FeedbackRecordBean.DataBean item, int position) {
        String typeName = item.getFeedback_type();
        String feedback = item.getFeedback_content();
        int status;
        String handleResult = item.getFeedback_status();
        // Codes "0", "1" and "2" become steps 1 to 3 and anything else becomes -1; a null code
        // makes the string switch throw NullPointerException.
        switch (handleResult) {
            case "0":
                status = 1;
                break;
            case "1":
                status = 2;
                break;
            case "2":
                status = 3;
                break;
            default:
                status = -1;
        }
        String statusDesc;
        switch (status) {
            case 1:
                statusDesc = context.getString(R.string.feedback_status_pending);
                break;
            case 2:
                statusDesc = context.getString(R.string.feedback_status_processing);
                break;
            case 3:
                statusDesc = context.getString(R.string.feedback_status_done);
                break;
            default:
                // Step -1 from an unknown code shows the same pending label as code "0".
                statusDesc = context.getString(R.string.feedback_status_pending);
        }
        String feedbackDateTime = item.getFeedback_time();
        // The content resource takes type name, content, status label and feedback time as its
        // four arguments, in that order.
        holder.setText(R.id.item_feedback_content, context.getString(R.string.feedback_record_content, typeName, feedback, statusDesc, feedbackDateTime));
        LGNineGridView imgGrid = holder.findView(R.id.item_feedback_img);
        imgGrid.setUrls(item.getFeedback_img());
        String feedbackMsg = item.getFeedback_msg();
        if (!isEmpty(feedbackMsg)) {
            String callPhone = context.getString(R.string.feedback_reply, feedbackMsg);
            holder.setVisible(R.id.item_feedback_callPhone, View.VISIBLE);
            // Color the text from index 6 to the end
            ImageClickHandler.applyColorSpan((TextView) holder.findView(R.id.item_feedback_callPhone), callPhone, Color.parseColor("#C7C7C7"), new Pair<>(6, callPhone.length()));
        } else {
            // INVISIBLE keeps the reply line's space in the layout, unlike GONE.
            holder.setVisible(R.id.item_feedback_callPhone, View.INVISIBLE);
        }
    }
}
