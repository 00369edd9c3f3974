/*
 * Shows the accounts the user follows in a paged list with pull-to-refresh and load-more, and
 * removes a row once it is unfollowed. initViews registers on the EventBus and asks
 * FollowOffPresenter for page 1; showFollowList sets up the RecyclerView on the first response and
 * passes later pages to the adapter. The click listener stores the tapped row through the static
 * setters, and onUnFollowSuccess removes that row and posts an event. page, followBean and
 * followList are shared between the refresh listeners, showFailure and the bus handler.
 */
package com.vallanor.ui.activity;

import android.util.Pair;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import com.vallanor.R;
import com.vallanor.adapter.recview.MyFollowRecViewAdapter;
import com.vallanor.bean.MyFollowBean;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.ssm.mvp.view.activity.MvpActivity;
import com.ssm.mvp.view.widget.decoration.SpaceItemDecoration;
import com.ssm.mvp.view.widget.layout_manager.WrapContentLinearLayoutManager;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

import app.base.mvp.presenter.BasePresenter;
import common.app.event.BusEvent;
import app.epay.mvp.presenter.FollowOffPresenter;
import lib.kit.ToastUtils;
import app.epay.mvp.view.MyFollowView;
import app.epay.ui.listener.MyFollowActivityListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 关注列表
 */
public class MyFollowActivity extends MvpActivity<FollowOffPresenter, MyFollowView>
        implements MyFollowView {

    @BindView(R.id.my_follow_toolbar)
    public BaseToolBar myFollowToolbar;
    @BindView(R.id.my_follow_rv)
    public RecyclerView myFollowRv;
    @BindView(R.id.my_follow_sl)
    public SmartRefreshLayout myFollowSl;
    @BindView(R.id.my_follow_header)
    public ClassicsHeader myFollowHeader;
    @BindView(R.id.my_follow_footer)
    public BallPulseFooter myFollowFooter;
    /**
     * Page last requested: 1 after a refresh or a code-7 event, raised by load-more, stepped back
     * by showFailure.
     */
    public int page = 1;

    public int pendingPosition = -1;
    /**
     * User id of the row whose follow button was tapped last; the follow request reads it back.
     */
    public int pendingUserId = -1;
    public MyFollowRecViewAdapter adapter;
    public SpaceItemDecoration spaceDecoration;
    /**
     * Latest response; null until the first page, and a more flag of "0" stops load-more.
     */
    public MyFollowBean followBean;
    /**
     * Rows of the latest response only; onMessageEvent also checks it for null to tell whether any
     * page has arrived.
     */
    public List<MyFollowBean.DataBean> followList;
    /**
     * Row removed by onUnFollowSuccess; -1 until a listener sets it through setPosition or
     * setClickPosition.
     */
    public int position = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_follow;
    }

    @Override
    public void initViews() {
        //注册
        EventBus.getDefault().register(this);
        // The first page is requested here and arrives through showFollowList.
        presenter.loadPage(page);
        myFollowSl.setRefreshHeader(myFollowHeader);
        myFollowSl.setRefreshFooter(myFollowFooter);
        // Refresh clears any no-more-data state, restarts at page 1 and closes the header after
        // 1000 ms whatever the response.
        myFollowSl.setOnRefreshListener(refreshLayout -> {
            refreshLayout.resetNoMoreData();
            page = 1;
            presenter.loadPage(page);
            refreshLayout.finishRefresh(1000);
        });
        myFollowSl.setOnLoadMoreListener(refreshLayout -> {
            // Paging stops when no response has arrived or the last one said "0"; otherwise page
            // rises before the request, so a failure on page 4 sets it back to 3 and the next pull
            // asks for 4 again.
            if (followBean == null || followBean.getMore().equals("0")) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                page++;
                presenter.loadPage(page);
                refreshLayout.finishLoadMore(1000);
            }
        });
    }

    @Override
    public void initEvents() {
        myFollowToolbar.setLeftTextOnClickListener(view -> finish());
    }

    @Override
    public FollowOffPresenter createPresenter() {
        return new FollowOffPresenter();
    }

    @Override
    public void showMessage(String message) {
        showMessageDialog(message);
    }

    @Override
    public void onDestroy() {
        // Pairs with the register in initViews and runs before super.onDestroy, so the bus no
        // longer delivers to this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void showFailure(String message) {
        // A page that failed to load is asked for again by the next load-more.
        if (page > 1)
            page -= 1;
        ToastUtils.error(this, message);
    }

    @Override
    public void showInfo(String message) {
        ToastUtils.info(this, message);
    }

    @Override
    public void showWarning(String message) {
        ToastUtils.warning(this, message);
    }

    @Override
    public void showSuccess(String message) {
        ToastUtils.success(this, message);
    }

    @Override
    public void onShowLoading() {

    }

    @Override
    public void onHideLoading() {

    }

    @Override
    public void showFollowList(MyFollowBean followList) {
        // Each response replaces followBean, so load-more always reads the more flag of the page
        // just shown.
        this.followBean = followList;
        this.followList = followList.getData();
        // First response. spaceDecoration is created and attached here; later pages re-attach it
        // through the remove-then-add below.
        if (adapter == null) {
            LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            spaceDecoration = new SpaceItemDecoration(0, 10);
            myFollowRv.addItemDecoration(spaceDecoration);
            adapter = new MyFollowRecViewAdapter(this, this.followList);
            // Turning off change animations relies on the default SimpleItemAnimator; rows then
            // update without the fade.
            myFollowRv.setLayoutManager(layoutManager);
            ((SimpleItemAnimator) myFollowRv.getItemAnimator()).setSupportsChangeAnimations(false);
            myFollowRv.setAdapter(adapter);
            adapter.setOnItemClickListener(new MyFollowActivityListener(MyFollowActivity.this));
        } else {
            // Remove-then-add keeps exactly one copy attached; adding the same decoration twice
            // would apply its spacing twice.
            myFollowRv.removeItemDecoration(spaceDecoration);
            myFollowRv.addItemDecoration(spaceDecoration);
            // The current page number is handed to the adapter along with the new rows.
            adapter.refreshData(this.followList, page);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent messageEvent) {
        // Only event code 7 reloads, and only once a first list exists; before that the event is
        // dropped.
        if(messageEvent.code == 7){
            if (followList == null) {
                return;
            }
            page = 1;
            presenter.loadPage(page);
        }
    }

    @Override
    public void showError(String message) {
        showMessageDialog(message);
    }

    @Override
    public void onUnFollowSuccess(String message) {
        // Removes the row at position, which the click listener must have set before the unfollow
        // request succeeded.
        adapter.removeItem(position);
        // Posts event code 2, the same code the fans screen posts after a follow.
        EventBus.getDefault().post(new BusEvent(2));
    }

    public static void openActivity(MyFollowActivity activity, Class c, Pair[] pairs) {
        activity.openActivity(c, pairs);
    }

    /**
     * Static accessors for listener classes; each setter returns the value it stores so it can be
     * used inline.
     */
    public static int setPosition(MyFollowActivity activity, int position) {
        activity.position = position;
        return position;
    }

    public static int getPendingPosition(MyFollowActivity activity) {
        return activity.pendingPosition;
    }

    public static BasePresenter getPresenter(MyFollowActivity activity) {
        return activity.presenter;
    }

    public static int setPendingPosition(MyFollowActivity activity, int pendingPosition) {
        activity.pendingPosition = pendingPosition;
        return pendingPosition;
    }

    /**
     * Writes the same field as setPosition.
     */
    public static int setClickPosition(MyFollowActivity activity, int position) {
        return setPosition(activity, position);
    }

    public static int setPendingUserId(MyFollowActivity activity, int userId) {
        activity.pendingUserId = userId;
        return userId;
    }

    public static int getPendingUserId(MyFollowActivity activity) {
        return activity.pendingUserId;
    }

    /**
     * Returns the same presenter as getPresenter.
     */
    public static BasePresenter getFollowPresenter(MyFollowActivity activity) {
        return activity.presenter;
    }

}
