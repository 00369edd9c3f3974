/*
 * Shows the user's paged dynamic list with pull-to-refresh and load-more, and keeps rows in step
 * with zan and delete actions. The presenter returns pages through showDynamicList and failures
 * through the error callbacks. List-item handlers use the static methods at the end to record the
 * tapped row, its dynamic id and its zan state, and to reach the presenter. A successful zan posts
 * a BusEvent of type 17. onMessageEvent, registered with EventBus from initViews until onDestroy,
 * uses that event to flip the row's zan flag and count.
 */
package com.vallanor.ui.activity;

import android.util.Pair;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import com.vallanor.R;
import com.vallanor.adapter.recview.MyDynamicAdapter;
import com.vallanor.bean.MyDynamicListBean;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.ssm.mvp.view.activity.MvpActivity;
import com.ssm.mvp.view.widget.decoration.SpaceItemDecoration;
import com.ssm.mvp.view.widget.layout_manager.WrapContentLinearLayoutManager;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

import lib.common.util.helper.ImageClickHandler;
import common.app.event.BusEvent;
import com.app.event.DynamicEventData;
import com.app.mvp.view.MyDynamicView;
import com.app.mvp.presenter.MyDynamicPresenter;
import com.app.ui.callback.MyDynamicClickHandler;
import lib.kit.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人动态界面
 */
public class MyDynamicActivity extends MvpActivity<MyDynamicPresenter, MyDynamicView> implements MyDynamicView {

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_dynamic;
    }

    @BindView(R.id.my_dynamic_toolbar)
    public BaseToolBar myDynamicToolbar;

    @BindView(R.id.my_dynamic_rv)
    public RecyclerView myDynamicRv;

    @BindView(R.id.my_dynamic_sl)
    public SmartRefreshLayout myDynamicSl;

    @BindView(R.id.my_dynamic_header)
    public ClassicsHeader   myDynamicHeader;
    @BindView(R.id.my_dynamic_footer)
    public BallPulseFooter myDynamicFooter;

    public MyDynamicAdapter myDynamicAdapter;
    /**
     * Page asked of the presenter: reset to 1 by refresh, raised by load-more and lowered by
     * onListError when above 1.
     */
    public int pageNumber  = 1;

    public SpaceItemDecoration spaceDecoration;

    public MyDynamicListBean myDynamicBean;

    /**
     * Adapter row last set through setClickPosition; onDeleteSuccess removes this row.
     */
    public int selectedPosition;

    /**
     * Dynamic id set through setDynamicId; onZanSuccess and onDeleteSuccess read it when building
     * their events.
     */
    public int dynamicId;

    /**
     * Zan state the tapped row had, set through setZanChecked; onZanSuccess posts the opposite
     * value.
     */
    public boolean isZan;

    public List<MyDynamicListBean.DataBean> dataList;

    @Override
    public void initViews() {

        // This registration is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        presenter.loadData(pageNumber);

        myDynamicSl.setRefreshHeader(myDynamicHeader);
        myDynamicSl.setRefreshFooter(myDynamicFooter);
        myDynamicSl.setOnRefreshListener(refreshLayout -> {
            refreshLayout.resetNoMoreData();
            pageNumber = 1;
            presenter.loadData(pageNumber);
            refreshLayout.finishRefresh(1000);
        });
        myDynamicSl.setOnLoadMoreListener(refreshLayout -> {
            // No response yet or a more flag of "0" ends paging without a request.
            if (myDynamicBean == null || myDynamicBean.getMore().equals("0")) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                pageNumber++;
                presenter.loadData(pageNumber);
                refreshLayout.finishLoadMore(1000);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent busEvent) {
        // Only type 17 events are handled, and only once a non-empty page has been shown.
        if (dataList == null || dataList.isEmpty() || busEvent.type != 17)
            return;
        DynamicEventData dynamicData = busEvent.data;
        if(dynamicData == null ) return;
        int callBackPosition = -1;

        // The loop does not stop at a match, so with duplicate ids the last one wins. Rows are
        // compared with the event's dynamicId.
        for (int i = 0;i<dataList.size();i++){
            if(dynamicData.dynamicId  == dataList.get(i).getDynamic_id()){
                callBackPosition = i;
            }
        }

        // An id not found among the shown rows leaves the list untouched.
        if(callBackPosition == -1) return;
        MyDynamicListBean.DataBean currentBean =  dataList.get(callBackPosition);
        if(currentBean == null) return ;
        // The row's flag becomes "1" or "0" from the event, and its count string goes to
        // ImageClickHandler.add or subtract together with "1".
        currentBean.setIs_zan(dynamicData.isZan ? "1" : "0");
        String zanCount = dataList.get(callBackPosition).getDynamic_zan();
        if(dynamicData.isZan){
            currentBean.setDynamic_zan(ImageClickHandler.add(zanCount,"1"));
        }else{
            currentBean.setDynamic_zan(ImageClickHandler.subtract(zanCount,"1"));
        }
        dataList.set( callBackPosition,currentBean );
        // Only the changed row, one item starting at callBackPosition, is handed to updateRange.
        myDynamicAdapter.updateRange(dataList,callBackPosition,1);
    }

    @Override
    public void initEvents() {
        myDynamicToolbar.setLeftTextOnClickListener(v -> {
            finish();
        });
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onFollowSuccess(String msg) {

    }

    @Override
    public void onCancelFollowSuccess(String msg) {

    }

    @Override
    public void onError(String msg) {
        showMessageDialog(msg);
    }

    @Override
    public MyDynamicPresenter createPresenter() {
        return new MyDynamicPresenter();
    }

    @Override
    public void showDynamicList(MyDynamicListBean myDynamic) {

        // Kept so load-more can read the latest response's more flag.
        myDynamicBean = myDynamic;

        // Avatar, nickname and user id come from the response's info and reach the adapter only
        // when it is created; later pages do not change them.
        String img = myDynamic.getInfo().getImg();
        String nickname = myDynamic.getInfo().getNickname();
        int userId = myDynamic.getInfo().getUser_id();
        // Each response's page. After a later page it becomes the adapter's list of every page shown,
        // which zan lookups search.
        dataList = myDynamic.getData();

        if (myDynamicAdapter == null) {

            spaceDecoration = new SpaceItemDecoration(0, 30);

            LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            myDynamicAdapter = new MyDynamicAdapter(this, dataList, img, nickname,userId);

            ((SimpleItemAnimator)myDynamicRv.getItemAnimator()).setSupportsChangeAnimations(false);
            myDynamicRv.addItemDecoration(spaceDecoration);
            myDynamicRv.setLayoutManager(layoutManager);
            myDynamicRv.setAdapter(myDynamicAdapter);

            myDynamicAdapter.setOnItemClickListener(new MyDynamicClickHandler(this));
        } else {
            myDynamicRv.removeItemDecoration(spaceDecoration);
            myDynamicRv.addItemDecoration(spaceDecoration);
            myDynamicAdapter.refreshData(dataList, pageNumber);
            dataList = myDynamicAdapter.getData();
        }

    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onZanSuccess(String msg) {
        DynamicEventData dynamicData = new DynamicEventData();
        // This relies on setDynamicId and setZanChecked having run for the tapped row. A row with
        // isZan false posts isZan true, and because this activity is registered it receives the
        // event too.
        dynamicData.isZan = !isZan;
        dynamicData.dynamicId = dynamicId;
        EventBus.getDefault().post(new BusEvent(17, dynamicData));
    }

    @Override
    public void onZanError(String msg) {
        showMessageDialog(msg);
    }

    @Override
    public void onFollowError(String msg) {
        showMessageDialog(msg);
    }

    @Override
    public void onListError(String msg) {
        // A page that failed to load is asked for again by the next load-more.
        if (pageNumber > 1)
            pageNumber -= 1;
        showMessageDialog(msg);
    }

    @Override
    public void onDeleteError(String msg) {
        showMessageDialog(msg);
    }

    @Override
    public void onDeleteSuccess(String msg) {
        // Posts a bare type 2 event and a type 9 event carrying the deleted id, then removes the
        // row at selectedPosition, which setClickPosition must have set.
        EventBus.getDefault().post(new BusEvent(2));
        DynamicEventData dynamicEventData = new DynamicEventData();
        dynamicEventData.dynamicId = dynamicId;
        EventBus.getDefault().post(new BusEvent(9, dynamicEventData));
        ToastUtils.showSuccess(getString(R.string.txt_delete_success));
        myDynamicAdapter.removeItem(selectedPosition);
    }

    /**
     * Static accessors for the list adapter's handlers. Each setter returns the value it stored.
     */
    public static void start(MyDynamicActivity activity, Class c, Pair[] pairs) {
        activity.openActivity(c, pairs);
    }

    public static void startForDetail(MyDynamicActivity activity, Class c, Pair[] pairs) {
        activity.openActivity(c, pairs);
    }

    public static void startForComment(MyDynamicActivity activity, Class c, Pair[] pairs) {
        activity.openActivity(c, pairs);
    }

    public static int setClickPosition(MyDynamicActivity activity, int position) {
        activity.selectedPosition = position;
        return position;
    }

    public static int setDynamicId(MyDynamicActivity activity, int dynamicId) {
        activity.dynamicId = dynamicId;
        return dynamicId;
    }

    public static int getDynamicId(MyDynamicActivity activity) {
        return activity.dynamicId;
    }

    public static boolean setZanChecked(MyDynamicActivity activity, boolean isZan) {
        activity.isZan = isZan;
        return isZan;
    }

    /**
     * getPresenter and obtainPresenter return the same presenter.
     */
    public static MyDynamicPresenter getPresenter(MyDynamicActivity activity) {
        return activity.presenter;
    }

    public static MyDynamicPresenter obtainPresenter(MyDynamicActivity activity) {
        return activity.presenter;
    }
}
