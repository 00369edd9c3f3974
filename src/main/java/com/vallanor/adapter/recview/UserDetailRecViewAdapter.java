/*
 * Binds one post per UserDetailBean.DataBean: date and time taken from dynamic_time, text, images
 * into LGNineGridView, distance with address, like state and counts. Tapping the description or
 * the message icon stores the position and post id on UserDetailActivity, then opens
 * DynamicDetailActivity with that id. Toggling the like button stores the position, id and new
 * checked state, then calls changeZan on the activity's presenter. The listener must be a
 * UserDetailActivityListener; while it is null, taps do nothing.
 */
package com.vallanor.adapter.recview;

import android.content.Context;
import android.util.Pair;

import com.vallanor.R;
import com.vallanor.bean.UserDetailBean;
import com.vallanor.ui.activity.DynamicDetailActivity;
import com.vallanor.ui.activity.UserDetailActivity;
import com.vallanor.ui.widget.layout.LGNineGridView;
import com.vallanor.ui.widget.like.ShineButton;
import com.ssm.mvp.adapter.recview.BaseViewHolder;
import com.ssm.mvp.adapter.recview.RcvBaseAdapter;

import core.app.ui.listener.UserDetailActivityListener;

import java.util.List;

/**
 * Description: 用户详情
 */

public class UserDetailRecViewAdapter extends RcvBaseAdapter<UserDetailBean.DataBean> {

    public OnViewClickListener listener;

    public interface OnViewClickListener {
    }

    public UserDetailRecViewAdapter(Context context, List<UserDetailBean.DataBean> data) {
        super(context, data);
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    /**
     * Exposes the list held by the base adapter through getData.
     */
    public List<UserDetailBean.DataBean> getDataList() {
        return getData();
    }

    @Override
    public int getLayoutRes(int viewType) {
        return R.layout.item_recyclerview_user_detail;
    }

    @Override
    public void bindItem(BaseViewHolder holder, UserDetailBean.DataBean dataBean, final int position) {
        // The time must contain a space: "day hour" gives "day" and "hour", and any parts after
        // the second are dropped. With no space, split has one element and split[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] split = dataBean.getDynamic_time().split(" ");
        //日期
        holder.setText(R.id.item_user_detail_tv_day, split[0]);
        //时间
        holder.setText(R.id.item_user_detail_tv_hour, split[1]);
        //内容
        holder.setText(R.id.item_user_detail_tv_description, dataBean.getDynamic_cont());
        //图片
        List<String> imgList = dataBean.getDynamic_imgs();
        ((LGNineGridView) holder.findView(R.id.item_user_detail_page)).setUrls(imgList);

        //定位 + 距离
        holder.setText(R.id.item_user_detail_tv_location, context.getString(R.string.s_38, dataBean.getJuli(), dataBean.getDynamic_address()));

        //点赞
        ShineButton shineButton = holder.findView(R.id.item_user_detail_shine_button);
        // An is_zan of "1" checks the button; a null is_zan throws NullPointerException.
        shineButton.setChecked(dataBean.getIs_zan().equals("1"));
        holder.setText(R.id.item_user_detail_tv_like, dataBean.getDynamic_zan());
        //浏览量
        holder.setText(R.id.item_user_detail_tv_view_count, dataBean.getDynamic_view());
        //评论量
        holder.setText(R.id.item_user_detail_tv_message, dataBean.getDynamic_comment());


        //点击事件

        //进入页面、评论
        holder.setOnClickListeners(v -> {
            // One handler serves both view ids. The id is stored before it is read back through
            // getDynamicId for the extra "dynamic_detail_id".
            if (listener != null) {
                int dynamicId = dataBean.getDynamic_id();
                UserDetailActivityListener detailListener = (UserDetailActivityListener) listener;
                UserDetailActivity.setClickPosition(detailListener.activity, position);
                UserDetailActivity.setDynamicId(detailListener.activity, dynamicId);
                UserDetailActivity.openActivity(detailListener.activity, DynamicDetailActivity.class,
                        new Pair[]{new Pair("dynamic_detail_id", UserDetailActivity.getDynamicId(detailListener.activity))});
            }
        }, new int[]{R.id.item_user_detail_tv_description, R.id.item_user_detail_iv_msg});

        //点赞
        shineButton.setOnCheckStateChangeListener((view, checked) -> {
            if (listener != null) {
                int dynamicId = dataBean.getDynamic_id();
                UserDetailActivityListener detailListener = (UserDetailActivityListener) listener;
                UserDetailActivity.setClickPosition(detailListener.activity, position);
                UserDetailActivity.setDynamicId(detailListener.activity, dynamicId);
                // The new checked state reaches the activity only through setZanChecked, because
                // changeZan always receives 1 as its second argument.
                UserDetailActivity.setZanChecked(detailListener.activity, checked);
                UserDetailActivity.getZanPresenter(detailListener.activity)
                        .changeZan(UserDetailActivity.getDynamicId(detailListener.activity), 1);
            }
        });
    }
}
