/*
 * Binds one follower row per MyFansBean.DataBean, showing the avatar, nickname, activity-days
 * text, VIP badge and a follow button. Clicks go through the listener field, cast to
 * MyFansActivityListener to reach its activity. A follow click stores the row position and user id
 * on that activity, then calls requestFollow on its presenter with "on". An avatar click opens
 * UserDetailActivity for that user. When no listener is set, both clicks do nothing.
 */
package com.vallanor.adapter.recview;

import android.content.Context;
import android.util.Pair;
import android.view.View;

import com.vallanor.R;
import com.vallanor.bean.MyFansBean;
import com.vallanor.ui.activity.MyFansActivity;
import com.vallanor.ui.activity.UserDetailActivity;
import com.ssm.mvp.adapter.recview.BaseViewHolder;
import com.ssm.mvp.adapter.recview.RcvBaseAdapter;

import app.epay.mvp.presenter.FollowOnPresenter;
import app.epay.ui.listener.MyFansActivityListener;

import java.util.List;

public class MyFansRecViewAdapter extends RcvBaseAdapter<MyFansBean.DataBean> {
    /**
     * Declared as the empty interface, but each click handler casts it to MyFansActivityListener,
     * so any other implementation throws ClassCastException on the first tap.
     */
    public OnFollowFansListener listener;

    /**
     * Has no methods; it only types the listener, and the handlers reach the activity through the
     * subtype's field.
     */
    public interface OnFollowFansListener {
    }

    public MyFansRecViewAdapter(Context context, List<MyFansBean.DataBean> data) {
        super(context, data);
    }

    public void setOnFollowFansListener(OnFollowFansListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutRes(int viewType) {
        return R.layout.item_recyclerview_my_fans;
    }

    @Override
    public void bindItem(BaseViewHolder holder, final MyFansBean.DataBean dataBean, final int position) {
        //头像
        holder.setImageUrl(R.id.item_my_fans_iv_head, dataBean.getImg());
        //用户名
        holder.setText(R.id.item_my_fans_tv_name, dataBean.getNickname());

        //活跃度天数
        holder.setText(R.id.item_my_fans_tv_live_days, context.getString(R.string.s_14, dataBean.getActive()));
        //是否vip
        holder.setVisible(R.id.item_my_fans_iv_vip, dataBean.getIs_vip().equals("1") ? View.VISIBLE : View.GONE);
        //关注取关按钮
        boolean isFollow = dataBean.getType().equals("1");
        // Precondition: is_vip and type must be non-null, since equals is called on them. Type "1"
        // disables the button and shows the s_37 text; any other value enables it with s_15.
        holder.setEnabled(R.id.item_my_fans_tv_follow, !isFollow);
        String cancelFollow = context.getString(R.string.s_37);
        String follow = context.getString(R.string.s_15);
        holder.setButtonText(R.id.item_my_fans_tv_follow, isFollow ? cancelFollow : follow);

        //点击事件

        //关注
        holder.setOnClick(R.id.item_my_fans_tv_follow, v -> {
            if (listener != null) {
                // The position and id are written to the activity before the request, and the id
                // sent is read back from the activity, so what goes out is the stored value. The
                // position is the one captured at bind time.
                int pendingUserId = dataBean.getUser_id();
                MyFansActivityListener fansListener = (MyFansActivityListener) listener;
                MyFansActivity.setClickPosition(fansListener.activity, position);
                MyFansActivity.setPendingUserId(fansListener.activity, pendingUserId);
                ((FollowOnPresenter) MyFansActivity.getFollowPresenter(fansListener.activity))
                        .requestFollow(MyFansActivity.getPendingUserId(fansListener.activity), "on");
            }
        });

        //头像
        holder.setOnClick(R.id.item_my_fans_iv_head, v -> {
            if (listener != null) {
                int userId = dataBean.getUser_id();
                // Passes the user id under the key "user_id" as a one-element Pair array.
                MyFansActivity.openActivity(((MyFansActivityListener) listener).activity, UserDetailActivity.class,
                        new Pair[]{new Pair("user_id", userId)});
            }
        });
    }
}
