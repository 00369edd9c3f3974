/*
 * Binds each of one user's entries with the shared avatar and nickname plus the entry's text,
 * images, date and time, views, address, and like and comment counts. Every click handler casts
 * the listener to MyDynamicClickHandler to reach its activity. All but the avatar tap store the
 * row position and entry id there and read the id back for the request or screen extras. Taps open
 * the profile, detail or comment screen, like through the activity's presenter, or, for the delete
 * button, send a DynamicDataRequest for the entry through the presenter's repository.
 */
package com.vallanor.adapter.recview;

import android.content.Context;
import android.util.Pair;

import com.vallanor.R;
import com.vallanor.bean.MyDynamicListBean;
import com.vallanor.ui.activity.DynamicDetailActivity;
import com.vallanor.ui.activity.MyDynamicActivity;
import com.vallanor.ui.activity.UserDetailActivity;
import com.vallanor.ui.widget.layout.LGNineGridView;
import com.vallanor.ui.widget.like.ShineButton;
import com.ssm.mvp.adapter.recview.BaseViewHolder;
import com.ssm.mvp.adapter.recview.RcvBaseAdapter;

import module.app.mvp.presenter.DynamicDataRequest;
import com.app.mvp.presenter.MyDynamicPresenter;
import com.app.ui.callback.MyDynamicClickHandler;

import java.util.List;

/**
 * Lists one user's entries. avatarUrl, nickname and userId come from the constructor and are the
 * same on every row.
 */
public class MyDynamicAdapter extends RcvBaseAdapter<MyDynamicListBean.DataBean> {
    public String avatarUrl, nickname;
    public int userId;
    public OnDynamicItemClickListener listener;

    public MyDynamicAdapter(Context context, List<MyDynamicListBean.DataBean> items, String avatarUrl, String nickname, int userId) {
        super(context, items);
        this.avatarUrl = avatarUrl;
        this.nickname = nickname;
        this.userId = userId;
    }

    public void setOnItemClickListener(OnDynamicItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutRes(int viewType) {
        return R.layout.item_my_dynamic;
    }

    @Override
    public void bindItem(BaseViewHolder holder, MyDynamicListBean.DataBean item, int position) {
        holder.setImageUrlOrDefault(R.id.item_my_dynamic_icon, avatarUrl);
        holder.setText(R.id.item_my_dynamic_userInfo, nickname);
        holder.setText(R.id.item_my_dynamic_desc, item.getDynamic_cont());
        List<String> imgs = item.getDynamic_imgs();
        LGNineGridView grids = holder.findView(R.id.item_my_dynamic_grids);
        grids.setUrls(imgs);
        // The time is split on single spaces: the first piece fills the main time field and the
        // second the sub field. A value with no space yields one piece, and reading index 1 then
        // throws ArrayIndexOutOfBoundsException.
        String[] dateAndTimes = item.getDynamic_time().split(" ");
        holder.setText(R.id.item_my_dynamic_time, dateAndTimes[0]);
        holder.setText(R.id.item_my_dynamic_time_sub, dateAndTimes[1]);
        String viewCount = item.getDynamic_view();
        String address = item.getDynamic_address();
        // The resource takes view count, then address, as its format arguments.
        String detailAddress = context.getString(R.string.my_dynamic_views_address, viewCount, address);
        holder.setText(R.id.item_my_dynamic_address, detailAddress);
        // Captured at bind time and reused by the like tap below, which passes this bound state,
        // not a toggled one, to setZanChecked.
        boolean isThumbUp = item.getIs_zan().equals("1");
        ShineButton thumbUpBtn = holder.findView(R.id.item_my_dynamic_zanBtn);
        thumbUpBtn.setChecked(isThumbUp);
        holder.setText(R.id.item_my_dynamic_zanNum, item.getDynamic_zan());
        holder.setText(R.id.item_my_dynamic_commentNum, item.getDynamic_comment());
        // The listener is always the activity's click handler, so clicks go straight to the activity
        holder.setOnClick(R.id.item_my_dynamic_icon, view -> {
            if (listener != null) {
                // Uses the userId given to the constructor, the same on every row, rather than a
                // value from the entry.
                MyDynamicActivity.start(((MyDynamicClickHandler) listener).activity, UserDetailActivity.class,
                        new Pair[]{new Pair("user_id", Integer.valueOf(userId))});
            }
        });
        holder.setOnClick(R.id.item_my_dynamic_desc, view -> {
            if (listener != null) {
                int dynamicId = item.getDynamic_id();
                MyDynamicClickHandler handler = (MyDynamicClickHandler) listener;
                // Position and id are stored on the activity before the screen opens; the extra
                // then reads the id back, so it equals dynamicId.
                MyDynamicActivity.setClickPosition(handler.activity, position);
                MyDynamicActivity.setDynamicId(handler.activity, dynamicId);
                MyDynamicActivity.startForDetail(handler.activity, DynamicDetailActivity.class,
                        new Pair[]{new Pair("dynamic_detail_id", Integer.valueOf(MyDynamicActivity.getDynamicId(handler.activity)))});
            }
        });
        holder.setOnClick(R.id.item_my_dynamic_zanBtn, view -> {
            if (listener != null) {
                int dynamicId = item.getDynamic_id();
                MyDynamicClickHandler handler = (MyDynamicClickHandler) listener;
                MyDynamicActivity.setClickPosition(handler.activity, position);
                MyDynamicActivity.setDynamicId(handler.activity, dynamicId);
                MyDynamicActivity.setZanChecked(handler.activity, isThumbUp);
                // zan is called with the stored id and 1, after the position, id and bound like
                // state are recorded.
                MyDynamicActivity.getPresenter(handler.activity).zan(MyDynamicActivity.getDynamicId(handler.activity), 1);
            }
        });
        holder.setOnClick(R.id.item_my_dynamic_commentBtn, view -> {
            if (listener != null) {
                int dynamicId = item.getDynamic_id();
                MyDynamicClickHandler handler = (MyDynamicClickHandler) listener;
                MyDynamicActivity.setClickPosition(handler.activity, position);
                MyDynamicActivity.setDynamicId(handler.activity, dynamicId);
                // Opens the same detail screen as the text tap, through startForComment instead of
                // startForDetail.
                MyDynamicActivity.startForComment(handler.activity, DynamicDetailActivity.class,
                        new Pair[]{new Pair("dynamic_detail_id", Integer.valueOf(MyDynamicActivity.getDynamicId(handler.activity)))});
            }
        });
        holder.setOnClick(R.id.item_my_dynamic_deleteBtn, view -> {
            if (listener != null) {
                int dynamicId = item.getDynamic_id();
                MyDynamicClickHandler handler = (MyDynamicClickHandler) listener;
                MyDynamicActivity.setClickPosition(handler.activity, position);
                MyDynamicActivity.setDynamicId(handler.activity, dynamicId);
                // The request wraps this presenter and is sent through its repository together
                // with the id just stored on the activity.
                MyDynamicPresenter presenter = MyDynamicActivity.obtainPresenter(handler.activity);
                int currentId = MyDynamicActivity.getDynamicId(handler.activity);
                // Create the model on first use
                if (presenter.model == null) {
                    presenter.model = presenter.createModel();
                }
                DynamicDataRequest request = new DynamicDataRequest(presenter);
                presenter.repository.send(request, currentId);
            }
        });
    }

    // Marker for the activity's click handler
    public interface OnDynamicItemClickListener {
    }
}
