/*
 * Binds one feed entry per row: author avatar, name, sex badge, age, text, image grid, a time,
 * distance and views line, address, comment count and like state. Every handler but the avatar tap
 * checks the listener, casts it to DynamicFragmentClickHandler to reach its fragment and stores
 * the row position there. It then opens the detail screen, likes through the fragment's presenter
 * or shows the more menu. The avatar tap opens the author's profile and stores no position.
 */
package com.vallanor.adapter.recview;

import android.content.Context;
import android.util.Pair;
import android.view.View;

import com.vallanor.R;
import com.vallanor.bean.DynamicBean;
import com.vallanor.ui.activity.DynamicDetailActivity;
import com.vallanor.ui.activity.UserDetailActivity;
import com.vallanor.ui.fragment.DynamicFragment;
import com.vallanor.ui.widget.layout.LGNineGridView;
import com.vallanor.ui.widget.like.ShineButton;
import com.ssm.mvp.adapter.recview.BaseViewHolder;
import com.ssm.mvp.adapter.recview.RcvBaseAdapter;

import d.d.g.b.DynamicFragmentClickHandler;

import java.util.List;

public class DynamicListRecViewAdapter extends RcvBaseAdapter<DynamicBean.DataBean> {
    public OnViewClickListener listener;
    /**
     * Compared with each entry's author id so the more menu is hidden on the viewer's own entries.
     */
    public int currentUserId;

    public DynamicListRecViewAdapter(Context context, List<DynamicBean.DataBean> items, int currentUserId) {
        super(context, items);
        this.currentUserId = currentUserId;
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutRes(int viewType) {
        return R.layout.item_dynamic_list;
    }

    @Override
    public void bindItem(BaseViewHolder holder, DynamicBean.DataBean item, int position) {
        holder.setImageUrl(R.id.item_dynamic_userIcon, item.getImg());
        holder.setText(R.id.item_dynamic_userName, item.getNickname());
        holder.setVisible(R.id.layout_dynamic_list_more, item.getUser_id() == currentUserId ? View.GONE : View.VISIBLE);
        // Sex code 1 selects the blue badge with the male icon, 2 the pink badge with the female
        // icon, and any other value the mixed badge.
        switch (Integer.valueOf(item.getSex())) {
            case 1:
                holder.setBackgroundRes(R.id.layout_dynamic_userSex, R.drawable.bg_point_blue);
                holder.setImageRes(R.id.item_dynamic_userSex, R.mipmap.man_ic);
                break;
            case 2:
                holder.setBackgroundRes(R.id.layout_dynamic_userSex, R.drawable.bg_point_pink);
                holder.setImageRes(R.id.item_dynamic_userSex, R.mipmap.woman_ic);
                break;
            default:
                holder.setBackgroundRes(R.id.layout_dynamic_userSex, R.drawable.bg_men_and_women);
                holder.setImageRes(R.id.item_dynamic_userSex, R.mipmap.mwman_ic);
        }
        holder.setText(R.id.item_dynamic_userAge, item.getAge());
        holder.setText(R.id.item_dynamic_desc, item.getDynamic_cont());
        LGNineGridView grids = holder.findView(R.id.lg_nineGridView2);
        grids.setUrls(item.getDynamic_imgs());
        // The string resource receives time, distance and view count as its three format
        // arguments, in that order.
        String desc = context.getString(R.string.dynamic_time_distance_views, item.getDynamic_time(), item.getJuli(), item.getDynamic_view());
        holder.setText(R.id.item_dynamic_timeAndDist, desc);
        holder.setText(R.id.item_dynamic_address, item.getDynamic_address());
        holder.setText(R.id.item_dynamic_commentNum, String.valueOf(item.getDynamic_comment()));
        ShineButton zanBtn = holder.findView(R.id.item_dynamic_zanBtn);
        // Only the exact string "1" marks the entry as liked; any other value leaves the button
        // unchecked.
        zanBtn.setChecked(item.getIs_zan().equals("1"));
        holder.setText(R.id.item_dynamic_zanNum, String.valueOf(item.getDynamic_zan()));
        // The listener is always the fragment's click handler, so clicks go straight to the fragment
        holder.setOnClick(R.id.item_dynamic_desc, view -> {
            if (listener != null) {
                int dynamicId = item.getDynamic_id();
                // The cast throws ClassCastException if the listener is any other
                // OnViewClickListener implementation.
                DynamicFragmentClickHandler handler = (DynamicFragmentClickHandler) listener;
                // position is the index captured when the row was bound, so the fragment receives
                // that value even if rows have moved since.
                DynamicFragment.setClickPosition(handler.fragment, position);
                // type 1 opens the detail screen for reading; the comment button opens the same
                // screen with type 2.
                DynamicFragment.startForDetail(handler.fragment, DynamicDetailActivity.class,
                        new Pair[]{new Pair("dynamic_detail_id", Integer.valueOf(dynamicId)),
                                new Pair("type", Integer.valueOf(1))});
            }
        });
        zanBtn.setOnCheckStateChangeListener((view, checked) -> {
            if (listener != null) {
                int dynamicId = item.getDynamic_id();
                DynamicFragmentClickHandler handler = (DynamicFragmentClickHandler) listener;
                DynamicFragment.setClickPosition(handler.fragment, position);
                // checked is the button's new state from the change callback; it is stored before
                // zan is called with the entry id and 1.
                DynamicFragment.setZanChecked(handler.fragment, checked);
                DynamicFragment.getPresenter(handler.fragment).zan(dynamicId, 1);
            }
        });
        holder.setOnClick(R.id.item_dynamic_commentBtn, view -> {
            if (listener != null) {
                int dynamicId = item.getDynamic_id();
                DynamicFragmentClickHandler handler = (DynamicFragmentClickHandler) listener;
                DynamicFragment.setClickPosition(handler.fragment, position);
                DynamicFragment.startForComment(handler.fragment, DynamicDetailActivity.class,
                        new Pair[]{new Pair("dynamic_detail_id", Integer.valueOf(dynamicId)),
                                new Pair("type", Integer.valueOf(2))});
            }
        });
        holder.setOnClick(R.id.layout_dynamic_list_more, view -> {
            if (listener != null) {
                int dynamicId = item.getDynamic_id();
                DynamicFragmentClickHandler handler = (DynamicFragmentClickHandler) listener;
                DynamicFragment.setClickPosition(handler.fragment, position);
                // The more menu receives only the entry id, after the position is stored.
                DynamicFragment.showMore(handler.fragment, dynamicId);
            }
        });
        holder.setOnClick(R.id.item_dynamic_userIcon, view -> {
            if (listener!=null){
                int userId = item.getUser_id();
                // Opens the author's profile with user_id taken from the entry.
                DynamicFragment.start(((DynamicFragmentClickHandler) listener).fragment, UserDetailActivity.class,
                        new Pair[]{new Pair("user_id", Integer.valueOf(userId))});
            }
        });
    }

    // Marker for the fragment's click handler
    public interface OnViewClickListener {
    }
}
