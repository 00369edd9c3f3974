/*
 * Shows the user's fans in a paged list with pull-to-refresh and load-more, and lets a row be
 * followed back. initViews registers on the EventBus and asks FollowOnPresenter for page 1, and
 * the presenter answers through showFansList, which sets up the RecyclerView and adapter on the
 * first response and hands later pages to the adapter. The follow listener records the tapped row
 * through the static setters, and onFollowSuccess reads that position to mark the row as followed
 * and post an event. page, fansBean and fansList are shared by the refresh listeners, showFailure
 * and the bus handler.
 */
package com.vallanor.ui.activity;

import android.util.Pair;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import com.vallanor.R;
import com.vallanor.adapter.recview.MyFansRecViewAdapter;
import com.vallanor.bean.MyFansBean;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.ssm.mvp.view.activity.MvpActivity;
import com.ssm.mvp.view.widget.decoration.SpaceItemDecoration;
import com.ssm.mvp.view.widget.layout_manager.WrapContentLinearLayoutManager;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

import app.base.mvp.presenter.BasePresenter;
import common.app.event.BusEvent;
import app.epay.mvp.presenter.FollowOnPresenter;
import lib.kit.ToastUtils;
import app.epay.mvp.view.MyFansView;
import app.epay.ui.listener.MyFansActivityListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 粉丝列表
 */
public class MyFansActivity extends MvpActivity<FollowOnPresenter, MyFansView>
        implements MyFansView {

    @BindView(R.id.my_fans_toolbar)
    public BaseToolBar myFansToolbar;
    @BindView(R.id.my_fans_rv)
    public RecyclerView myFansRv;
    @BindView(R.id.my_fans_sl)
    public SmartRefreshLayout myFansSl;
    @BindView(R.id.my_fans_header)
    public ClassicsHeader myFansHeader;
    @BindView(R.id.my_fans_footer)
    public BallPulseFooter myFansFooter;

    /**
     * Page last requested: starts at 1, is reset to 1 by refresh and by code-16 events, raised by
     * load-more and stepped back by showFailure.
     */
    public int page = 1;
    public int pendingPosition = -1;
    /**
     * User id of the row whose follow button was tapped last; the follow request reads it back.
     */
    public int pendingUserId = -1;
    /**
     * Row index that onFollowSuccess updates; set through setPosition or setClickPosition, and 0
     * until then.
     */
    public int position;
    public MyFansRecViewAdapter adapter;
    public SpaceItemDecoration spaceDecoration;
    /**
     * Latest response; its more flag decides whether load-more asks for another page, and it stays
     * null until the first page arrives.
     */
    public MyFansBean fansBean;
    /**
     * Rows onFollowSuccess indexes into: the first page's own data, then the adapter's full list
     * once a later page has been shown.
     */
    public List<MyFansBean.DataBean> fansList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_fans;
    }

    @Override
    public void initViews() {
        // Registered before the first load so bus events are received from the start; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        presenter.loadPage(page);
        myFansSl.setRefreshHeader(myFansHeader);
        myFansSl.setRefreshFooter(myFansFooter);
        // Refresh clears the no-more-data state left by load-more, restarts at page 1 and closes
        // the header after a fixed 1000 ms, not when the response arrives.
        myFansSl.setOnRefreshListener(refreshLayout -> {
            refreshLayout.resetNoMoreData();
            page = 1;
            presenter.loadPage(page);
            refreshLayout.finishRefresh(1000);
        });
        myFansSl.setOnLoadMoreListener(refreshLayout -> {
            // No response yet, or a last response whose more flag is "0", ends paging; otherwise
            // page is raised before the request, so a failed page 3 is stepped back to 2 and the
            // next pull asks for 3 again.
            if (fansBean == null || fansBean.getMore().equals("0")) {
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
        myFansToolbar.setLeftTextOnClickListener(view -> finish());
    }

    @Override
    public FollowOnPresenter createPresenter() {
        return new FollowOnPresenter();
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy pairs with the register call in initViews so the
        // bus drops its reference to this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(BusEvent event) {
        // Only event code 16 reloads the first page; other codes are ignored.
        if (event.code == 16) {
            page = 1;
            presenter.loadPage(page);
        }
    }

    /**
     * Messages and errors open a dialog; failure, info, warning and success show toasts.
     */
    @Override
    public void showMessage(String message) {
        showMessageDialog(message);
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
    public void showFansList(MyFansBean fansList) {
        // Each response replaces fansBean, so load-more always reads the more flag of the page
        // just loaded.
        fansBean = fansList;
        this.fansList = fansList.getData();
        if (adapter == null) {
            // First response only: the layout manager, spacing decoration, adapter and follow
            // listener are created once and kept for later pages.
            LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            spaceDecoration = new SpaceItemDecoration(0, 10);
            adapter = new MyFansRecViewAdapter(this, this.fansList);
            myFansRv.addItemDecoration(spaceDecoration);
            // Change animations are switched off so a row updated after a follow redraws in place;
            // the cast needs the default animator, which is a SimpleItemAnimator.
            myFansRv.setLayoutManager(layoutManager);
            ((SimpleItemAnimator) myFansRv.getItemAnimator()).setSupportsChangeAnimations(false);
            myFansRv.setAdapter(adapter);
            adapter.setOnFollowFansListener(new MyFansActivityListener(MyFansActivity.this));
        } else {
            // Removing before adding keeps a single copy of the decoration; RecyclerView applies
            // each added decoration, so adding it twice would double the gaps.
            myFansRv.removeItemDecoration(spaceDecoration);
            myFansRv.addItemDecoration(spaceDecoration);
            // The current page number is handed to the adapter along with the new rows.
            adapter.refreshData(this.fansList, page);
            // Rows are counted over every page shown, so the follow looks them up in the whole list.
            this.fansList = adapter.getData();
        }
    }

    @Override
    public void onFollowSuccess(String message) {
        // Marks the row at position as type "1" and redraws only that row; position must already
        // point into fansList, so the listener has to set it before the request succeeds.
        fansList.get(position).setType("1");
        adapter.updateRange(fansList,position,1);
        // Posts event code 2, the same code the follow and profile screens post after a change.
        EventBus.getDefault().post(new BusEvent(2));
    }

    @Override
    public void showError(String message) {
        showMessageDialog(message);
    }

    /**
     * Static accessors let listener classes read and set this activity's state; each setter
     * returns the value it stores so it can be used inline.
     */
    public static int setPosition(MyFansActivity activity, int position) {
        activity.position = position;
        return position;
    }

    public static int setPendingPosition(MyFansActivity activity, int pendingPosition) {
        activity.pendingPosition = pendingPosition;
        return pendingPosition;
    }

    /**
     * Writes the same field as setPosition.
     */
    public static int setClickPosition(MyFansActivity activity, int position) {
        return setPosition(activity, position);
    }

    public static int setPendingUserId(MyFansActivity activity, int userId) {
        activity.pendingUserId = userId;
        return userId;
    }

    public static int getPendingUserId(MyFansActivity activity) {
        return activity.pendingUserId;
    }

    /**
     * Returns the same presenter as getPresenter.
     */
    public static BasePresenter getFollowPresenter(MyFansActivity activity) {
        return activity.presenter;
    }

    public static int getPendingPosition(MyFansActivity activity) {
        return activity.pendingPosition;
    }

    public static BasePresenter getPresenter(MyFansActivity activity) {
        return activity.presenter;
    }

    public static void openActivity(MyFansActivity activity, Class c, Pair[] pairs) {
        activity.openActivity(c, pairs);
    }
}
