/*
 * Binds one followed-user row per MyFollowBean.DataBean: avatar, nickname, age, a sex badge and
 * the profile signature with a placeholder. Each of the three click targets casts listener to
 * MyFollowActivityListener and does nothing while it is null. The avatar opens UserDetailActivity,
 * and the chat button calls openChat with the user id. The status icon stores the user id and row
 * position on MyFollowActivity, then calls requestFollow on the FollowOffPresenter with "off".
 */
package com.vallanor.adapter.recview;

import android.content.Context;
import android.util.Pair;

import com.vallanor.R;
import com.vallanor.bean.MyFollowBean;
import com.vallanor.ui.activity.MyFollowActivity;
import com.vallanor.ui.activity.UserDetailActivity;
import com.ssm.mvp.adapter.recview.BaseViewHolder;
import com.ssm.mvp.adapter.recview.RcvBaseAdapter;

import app.epay.mvp.presenter.FollowOffPresenter;
import app.epay.ui.listener.MyFollowActivityListener;

import java.util.List;

public class MyFollowRecViewAdapter extends RcvBaseAdapter<MyFollowBean.DataBean> {
    /**
     * Each handler casts this to MyFollowActivityListener, so it must be that subtype or a tap
     * throws ClassCastException.
     */
    public OnItemClickListener listener;

    public interface OnItemClickListener {
    }

    public MyFollowRecViewAdapter(Context context, List<MyFollowBean.DataBean> data) {
        super(context, data);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutRes(int viewType) {
        return R.layout.item_recyclerview_my_follow;
    }

    @Override
    public void bindItem(BaseViewHolder holder, final MyFollowBean.DataBean dataBean, int position) {
        //头像
        holder.setImageUrl(R.id.item_my_follow_iv_head, dataBean.getImg());
        //用户名
        holder.setText(R.id.item_my_follow_tv_name, dataBean.getNickname());

        //年龄
        holder.setText(R.id.item_my_follow_btn_age, dataBean.getAge());
        //性别
        switch (dataBean.getSex()) {
            // Codes "0", "1" and "2" each pick their own background and icon. Any other code gets
            // the same look as "0", and a null sex throws NullPointerException in the string
            // switch.
            case "0": //男
                holder.setBackgroundRes(R.id.item_my_follow_ll_sex, R.drawable.bg_point_blue);
                holder.setImageRes(R.id.item_my_follow_iv_sex, R.mipmap.man_ic);
                break;
            case "1": //女
                holder.setBackgroundRes(R.id.item_my_follow_ll_sex, R.drawable.bg_point_pink);
                holder.setImageRes(R.id.item_my_follow_iv_sex, R.mipmap.woman_ic);
                break;
            case "2": //变性
                holder.setBackgroundRes(R.id.item_my_follow_ll_sex, R.drawable.bg_men_and_women);
                holder.setImageRes(R.id.item_my_follow_iv_sex, R.mipmap.mwman_ic);
                break;
            default:
                holder.setBackgroundRes(R.id.item_my_follow_ll_sex, R.drawable.bg_point_blue);
                holder.setImageRes(R.id.item_my_follow_iv_sex, R.mipmap.man_ic);
                break;
        }

        //个性签名
        String sign = dataBean.getProfile();
        // Both branches set text and color, so a recycled holder never keeps the previous row's
        // color. A non-empty profile shows in #939393; an empty one shows the s_60 string in
        // #EBEBEB.
        if (!isEmpty(sign)) {
            holder.setText(R.id.item_my_follow_tv_sign, sign);
            holder.setTextColor(R.id.item_my_follow_tv_sign, "#939393");
        } else {
            holder.setText(R.id.item_my_follow_tv_sign, context.getString(R.string.s_60));
            holder.setTextColor(R.id.item_my_follow_tv_sign, "#EBEBEB");
        }

        //点击事件

        //头像
        holder.setOnClick(R.id.item_my_follow_iv_head, v -> {
            // Opens the user detail page with the id under the key "user_id".
            if (listener != null) {
                int userId = dataBean.getUser_id();
                MyFollowActivity.openActivity(((MyFollowActivityListener) listener).activity, UserDetailActivity.class,
                        new Pair[]{new Pair("user_id", userId)});
            }
        });
        //跳转聊天
        holder.setOnClick(R.id.item_my_follow_btn_chat, v -> {
            // Hands the user id straight to the listener's openChat, with no state stored on the
            // activity.
            if (listener != null) {
                int userId = dataBean.getUser_id();
                ((MyFollowActivityListener) listener).openChat(userId);
            }
        });
        //取关
        holder.setOnClick(R.id.item_my_follow_iv_status, v -> {
            if (listener != null) {
                // The id and position must be stored before the request, because the id sent is
                // read back from the activity. The order of those two writes does not matter.
                int userId = dataBean.getUser_id();
                MyFollowActivityListener followListener = (MyFollowActivityListener) listener;
                MyFollowActivity.setPendingUserId(followListener.activity, userId);
                MyFollowActivity.setClickPosition(followListener.activity, position);
                ((FollowOffPresenter) MyFollowActivity.getFollowPresenter(followListener.activity))
                        .requestFollow(MyFollowActivity.getPendingUserId(followListener.activity), "off");
            }
        });
    }
}
