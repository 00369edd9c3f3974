/*
 * Shows one user's profile and a paged list of their posts, and keeps follow and like state in
 * step through EventBus. initViews reads the user id from the intent, asks the presenter for page
 * 1 and wires pull-to-refresh and load-more to further loadUserDetail calls. Each response arrives
 * in showUserDetail, which builds the list on first use and refreshes it afterwards, then fills
 * the header views. The page field is shared by refresh, load-more, showFailure and
 * onMessageEvent, so they must agree on which page was last asked for. Like state leaves through
 * postDynamicLikeUpdate as a type 17 event and is applied to the list in onMessageEvent.
 */
package com.vallanor.ui.activity;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.OnClick;

import com.vallanor.R;
import com.vallanor.adapter.recview.UserDetailRecViewAdapter;
import com.vallanor.bean.UserDetailBean;
import com.vallanor.ui.widget.like.ShineButton;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.ssm.mvp.view.activity.MvpActivity;
import com.ssm.mvp.view.widget.decoration.SpaceItemDecoration;
import com.ssm.mvp.view.widget.layout_manager.WrapContentLinearLayoutManager;

import common.app.event.BusEvent;
import com.app.event.DynamicEventData;
import core.app.mvp.presenter.DynamicZanPresenter;
import lib.kit.ToastUtils;
import core.app.mvp.view.UserDetailView;
import core.app.ui.listener.UserDetailActivityListener;
import lib.common.util.helper.ImageClickHandler;
import common.aop.core.helper.MethodAspectAnnotation;
import lib.common.image.loader.util.ImageLoader;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserDetailActivity extends MvpActivity<DynamicZanPresenter, UserDetailView>
    implements UserDetailView {

    //region 变量及对象
    public int page = 1;
    /**
     * Null until the first showUserDetail. Its presence decides whether showUserDetail builds or
     * refreshes the list, and onMessageEvent skips list updates while it is null.
     */
    public UserDetailRecViewAdapter adapter;
    /**
     * Read from the "user_id" extra. It stays 0 when the intent has no extras, and in that case
     * nothing is loaded.
     */
    public int userId = 0;
    /**
     * Stays -1 until the first response. After that it holds the parsed follow value: 1 makes the
     * follow click send "off", and any other value sends "on".
     */
    public int followState = -1;
    //动态是否点赞
    public boolean liked;
    /**
     * Set through setDynamicId and sent in the type 17 event; it is -1 until the first set.
     */
    public int dynamicId = -1;
    /**
     * Row of the last like or open in the list, stored by the adapter's handlers.
     */
    public int clickPosition = -1;
    /**
     * Kept so that later responses can remove this same decoration before adding it again.
     */
    public SpaceItemDecoration spaceDecoration;
    /**
     * Latest response. Load-more reads its more flag to decide whether another page exists.
     */
    public UserDetailBean userBean;
    @BindView(R.id.user_detail_release_count)
    public TextView userDetailReleaseCount;
    @BindView(R.id.user_detail_img)
    public ImageView userDetailImg;
    @BindView(R.id.user_detail_footer)
    public BallPulseFooter userDetailFooter;
    @BindView(R.id.user_detail_header)
    public ClassicsHeader userDetailHeader;
    @BindView(R.id.user_detail_follow)
    public TextView userDetailFollow;
    @BindView(R.id.user_detail_fans)
    public TextView userDetailFans;
    @BindView(R.id.user_detail_sex_img)
    public ImageView userDetailSexImg;
    @BindView(R.id.user_detail_on_follow)
    public ShineButton userDetailOnFollow;
    @BindView(R.id.user_detail_sex_layout)
    public LinearLayout userDetailSexLayout;
    @BindView(R.id.user_detail_sl)
    public SmartRefreshLayout userDetailSl;
    @BindView(R.id.user_detail_active)
    public TextView userDetailActive;
    @BindView(R.id.user_detail_name)
    public TextView userDetailName;
    @BindView(R.id.user_detail_name2)
    public TextView userDetailName2;
    @BindView(R.id.user_detail_menu)
    public ImageView userDetailMenu;
    @BindView(R.id.user_detail_age)
    public TextView userDetailAge;
    @BindView(R.id.user_detail_rv)
    public RecyclerView userDetailRv;
    @BindView(R.id.user_detail_signature)
    public TextView userDetailSignature;

    //endregion 变量

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_detail;
    }

    /**
     * region   开放的方法
     **/
    @Override
    public DynamicZanPresenter createPresenter() {
        return new DynamicZanPresenter();
    }

    @Override
    public void initViews() {

        // Registered before any load, so type 7 and type 17 events posted while this screen is
        // open reach onMessageEvent. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        Bundle bundle = getIntentExtras();
        // Without extras, neither the first load nor the refresh and load-more listeners are set
        // up, so the list stays empty.
        if (bundle != null) {
            userId = bundle.getInt("user_id");
            presenter.loadUserDetail(userId, page);
            //下拉刷新
            userDetailSl.setRefreshHeader(userDetailHeader);
            //加载更多
            userDetailSl.setRefreshFooter(userDetailFooter);
            userDetailSl.setOnRefreshListener(refreshLayout -> {
                // Clears an earlier no-more-data state, so load-more works again once refresh goes
                // back to page 1.
                refreshLayout.resetNoMoreData();
                page = 1;
                presenter.loadUserDetail(userId, page);

                // Closes the refresh indicator after 1000 ms, not when the response arrives.
                refreshLayout.finishRefresh(1000);
            });
            userDetailSl.setOnLoadMoreListener(refreshLayout -> {

                // Another page is asked for only when a response has arrived and its more flag is
                // not "0". For example, after page 2 returns more "1", the next pull loads page 3;
                // if it returns more "0", the footer shows no more data instead.
                if (userBean != null && !userBean.getMore().equals("0")) {
                    //更新数据 集合
                    presenter.loadUserDetail(userId, ++page);
                    refreshLayout.finishLoadMore(1000);
                } else {

                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            });
        }

    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent event) {

        // Type 7 reloads with the current page number, not page 1. After two load-mores, for
        // example, it asks for page 3.
        if (event.type == 7) {//刷新数据
            presenter.loadUserDetail(userId, page);
        }

        // The reload above runs even before the list exists. The like update below needs both an
        // adapter and a non-empty cached list.
        if (adapter == null) {
            return;
        }

        //获取缓存列表
        List<UserDetailBean.DataBean> eventList = adapter.getDataList();
        if (eventList != null && !eventList.isEmpty()) {
            //更新点赞状态
            if (event.type == 17) {
                DynamicEventData data = event.data;
                if (data == null) {
                    return;
                }

                int position = -1;

                // Matches against the event's dynamicId. If several
                // items match, the last one wins.
                for (int i = 0; i < eventList.size(); i++) {

                    if (eventList.get(i).getDynamic_id() == data.dynamicId) {
                        position = i;
                    }
                }
                if (position == -1) {
                    return;
                }
                UserDetailBean.DataBean currentBean = eventList.get(position);

                if (currentBean == null) {
                    return;
                }
                boolean isZan = data.liked;
                //当前点赞数量
                String num = currentBean.getDynamic_zan();
                //1:已点过赞 0:没点过赞
                currentBean.setIs_zan(isZan ? "1" : "0");

                // The like count is kept as a string. The stored value and "1" are passed to
                // ImageClickHandler, and the string it returns is stored as the new count.
                if (isZan) {
                    //先加再赋值
                    currentBean.setDynamic_zan(ImageClickHandler.add(num, "1"));
                } else {
                    //先减再赋值
                    currentBean.setDynamic_zan(ImageClickHandler.subtract(num, "1"));
                }

                // Writes the item back and redraws only that one row. Change animations are off,
                // as set in showUserDetail, so the row updates in place.
                eventList.set(position, currentBean);
                adapter.updateRange(eventList, position, 1);
            }
        }
    }


    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, so the bus drops its reference to this activity and
        // delivers no more events to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @OnClick({R.id.user_detail_back, R.id.user_detail_on_follow, R.id.user_detail_menu, R.id.user_detail_img, R.id.user_detail_follow_layout, R.id.user_detail_fans_layout})
    @MethodAspectAnnotation
    public void onWidgetClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.user_detail_back:
                finish();
                break;
            case R.id.user_detail_on_follow:
                //当前的关注状态,切换
                if (followState == 1) {//已经关注了，可以取消关注
                    presenter.changeFollow(userId, "off");
                } else {//关注第一次
                    presenter.changeFollow(userId, "on");
                }
                break;
            case R.id.user_detail_menu:
                // Passes this profile's id as "user_id", which UserMoreActivity.initViews reads
                // back.
                openActivityWithExtras(UserMoreActivity.class, new Pair[]{new Pair<>("user_id", userId)});
                break;
            case R.id.user_detail_img:
                break;
            case R.id.user_detail_follow_layout:
                break;
            default:
                break;
        }

    }

    /**
     * 个人详情返回
     *
     * @param bean
     */
    @Override
    public void showUserDetail(UserDetailBean bean) {
        // Saved before anything else, so a later load-more sees this response's more flag.
        userBean = bean;
        List<UserDetailBean.DataBean> list = bean.getData();

        // The first response creates the layout manager, the decoration, the adapter and the row
        // listener. Later responses reuse the adapter and give it the new items together with the
        // current page number.
        if (adapter == null) {
            WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
            layoutManager.setOrientation(WrapContentLinearLayoutManager.VERTICAL);
            spaceDecoration = new SpaceItemDecoration(0, 20);
            adapter = new UserDetailRecViewAdapter(this, list);
            userDetailRv.addItemDecoration(spaceDecoration);
            userDetailRv.setLayoutManager(layoutManager);

            ((SimpleItemAnimator) userDetailRv.getItemAnimator()).setSupportsChangeAnimations(false);

            // Just above, change animations are switched off so that single-row updates from
            // onMessageEvent redraw without a cross-fade. That cast relies on the list's item
            // animator being a SimpleItemAnimator.
            userDetailRv.setAdapter(adapter);
            adapter.setOnViewClickListener(new UserDetailActivityListener(this));
        } else {
            // Removing the decoration before adding it again keeps exactly one copy. Calling
            // addItemDecoration alone would add a second copy of the spacing on every response.
            userDetailRv.removeItemDecoration(spaceDecoration);
            userDetailRv.addItemDecoration(spaceDecoration);
            adapter.refreshData(list, page);
        }
        String name = bean.getInfo().getNickname();
        userDetailName.setText(name);
        // The profile id is compared with the cached "user_id". When the two ids match, both the
        // follow button and the menu are hidden.
        int selfUserId = getCacheInt("user_id");
        //自己不能关注自己
        userDetailOnFollow.setVisibility(userId == selfUserId ? View.GONE : View.VISIBLE);
        //不是自己的主页
        userDetailMenu.setVisibility(userId == selfUserId ? View.GONE : View.VISIBLE);

        // The follow value arrives as a string and is parsed to an int. The button is shown as
        // checked only when the value is 1.
        followState = Integer.valueOf(bean.getInfo().getFollow());
        userDetailOnFollow.setChecked(followState == 1);
        //加载头像
        ImageLoader.load(this, bean.getInfo().getImg(), userDetailImg);
        //名称
        userDetailName2.setText(name);
        //年龄
        String age = bean.getInfo().getAge();
        userDetailAge.setText(age);
        //性别
        String sex = bean.getInfo().getSex();
        // The sex code is first shifted up by one, and any value other than "0", "1" or "2"
        // becomes "4". The next switch picks the icon and background from the result. So "1"
        // becomes "2" and shows man_ic on blue, "2" becomes "3" and shows woman_ic on pink, and
        // "0" or any other value gets mwman_ic.
        switch (sex) {
            case "0":
                sex = "1";
                break;
            case "1":
                sex = "2";
                break;
            case "2":
                sex = "3";
                break;
            default:
                sex = "4";
                break;
        }

        switch (sex) {//性别
            case "2":
                userDetailSexImg.setImageResource(R.mipmap.man_ic);
                userDetailSexLayout.setBackgroundResource(R.drawable.bg_point_blue);
                break;
            case "3":
                userDetailSexImg.setImageResource(R.mipmap.woman_ic);
                userDetailSexLayout.setBackgroundResource(R.drawable.bg_point_pink);
                break;
            default:
                userDetailSexImg.setImageResource(R.mipmap.mwman_ic);
                userDetailSexLayout.setBackgroundResource(R.drawable.bg_men_and_women);
                break;
        }

        // The counts are passed as format arguments to string resources, so each one is shown
        // inside resource text rather than as a bare number.
        String releaseCount = bean.getInfo().getMy_dynamic();
        //发布动态数量
        userDetailReleaseCount.setText(getString(R.string.release_count, releaseCount));
        //显示个人活跃度
        String active = bean.getInfo().getActive();
        userDetailActive.setText(getString(R.string.active_days, active));

        //个性签名
        String signature = bean.getInfo().getProfile();
        // A null or empty signature leaves whatever text the view already holds, for example text
        // from an earlier response.
        if (!isNullOrEmpty(signature))
            userDetailSignature.setText(signature);
        //关注数量
        String followCount = bean.getInfo().getMy_follow();
        userDetailFollow.setText(followCount);
        //粉丝数量
        String fansCount = bean.getInfo().getMy_fans();
        userDetailFans.setText(fansCount);

    }

    /**
     * 用户关注返回
     */
    @Override
    public void onFollowSuccess(String message) {
        //刷新数据
        presenter.loadUserDetail(userId, page);
        //发送刷新消息
        DynamicEventData data = new DynamicEventData();
        // The followed flag below is true only when followState is 0 at the moment this runs.
        data.userId = userId;
        //0 关注，1表示取关
        data.followed = followState == 0;
        // Posts event types 2, 7 and 16; only the type 16 event carries the user id and the follow
        // flag.
        EventBus.getDefault().post(new BusEvent(2));
        EventBus.getDefault().post(new BusEvent(7));
        EventBus.getDefault().post(new BusEvent(16, data));
    }

    @Override
    public void onFollowFailure(String message) {
        showMessageDialog(message);
    }

    /**
     * 发送动态点赞消息
     *
     * @param message 点赞刷新
     */
    @Override
    public void postDynamicLikeUpdate(String message) {
        // Builds the type 17 event that onMessageEvent uses to update one item's like state, with
        // the state setZanChecked stored in liked.
        DynamicEventData data = new DynamicEventData();
        data.liked = liked;
        data.dynamicId = dynamicId;
        EventBus.getDefault().post(new BusEvent(17, data));
    }

    /**
     * 获取错误信息
     *
     * @param message
     */
    @Override
    public void showError(String message) {
        showMessageDialog(message);
    }

    /**
     * Loading callbacks do nothing on this screen.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showMessage(String message) {
        ToastUtils.showInfo(this, message);
    }

    @Override
    public void showWarning(String message) {
        ToastUtils.showAlert(this, message);
    }

    @Override
    public void showFailure(String message) {
        // A page that failed to load is asked for again by the next load-more.
        if (page > 1)
            page -= 1;
        ToastUtils.showFailure(this, message);
    }

    /**
     * Static accessors for the list adapter's handlers. Each setter returns the value it stored.
     */
    public static int setClickPosition(UserDetailActivity activity, int position) {
        activity.clickPosition = position;
        return position;
    }

    public static int setDynamicId(UserDetailActivity activity, int dynamicId) {
        activity.dynamicId = dynamicId;
        return dynamicId;
    }

    public static int getDynamicId(UserDetailActivity activity) {
        return activity.dynamicId;
    }

    /**
     * Kept in liked, which postDynamicLikeUpdate sends as the new like state.
     */
    public static boolean setZanChecked(UserDetailActivity activity, boolean checked) {
        activity.liked = checked;
        return checked;
    }

    /**
     * Gives code outside the activity the same DynamicZanPresenter instance that createPresenter
     * made for this screen.
     */
    public static DynamicZanPresenter getZanPresenter(UserDetailActivity activity) {
        return activity.presenter;
    }

    /**
     * Forwards to the activity's own openActivity with the target class and extras.
     */
    public static void openActivity(UserDetailActivity activity, Class c, Pair[] pairs) {
        activity.openActivity(c, pairs);
    }
}
