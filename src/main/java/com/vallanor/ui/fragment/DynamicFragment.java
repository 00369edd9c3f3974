/*
 * Shows a paged, refreshable list of entries fetched through DynamicZanPresenter2, and keeps it in
 * step with EventBus messages. initViews fills the shared requestParams map with type, keyword and
 * page, then asks the presenter for the list. The presenter answers through the DynamicView
 * callbacks: the first answer builds the adapter, and later ones hand it new rows. Pull-to-refresh
 * resets page to 1, load-more advances it and onLoadFailure rolls it back. The static helpers let
 * outside handlers record currentPosition and isZan, which onPraiseSuccess and onRemoveSuccess
 * read later.
 */
package com.vallanor.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindArray;
import butterknife.BindView;

import com.vallanor.R;
import com.vallanor.adapter.recview.DynamicListRecViewAdapter;
import com.vallanor.bean.DynamicBean;
import com.vallanor.ui.widget.popup.SharePopupWindow;
import com.vallanor.ui.widget.scroller.TopSmoothScroller;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.ssm.mvp.view.fragment.MvpFragment;
import com.ssm.mvp.view.widget.decoration.RecViewItemDecoration;
import com.ssm.mvp.view.widget.layout_manager.WrapContentLinearLayoutManager;
import com.ssm.mvp.view.widget.recycler.SimpleRecyclerView;

import lib.common.util.helper.ImageClickHandler;
import common.app.event.BusEvent;
import com.app.event.DynamicEventData;
import d.d.e.c.DynamicView;
import d.d.e.f.DynamicZanPresenter2;
import d.d.g.b.DynamicFragmentClickHandler;
import d.d.g.b.ShareItemClickHandler;
import lib.kit.AlertDialogBuilder;
import lib.kit.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 广场 Fragment
 */
public class DynamicFragment extends MvpFragment<DynamicZanPresenter2, DynamicView> implements DynamicView {

    @BindView(R.id.square_dynamic_rv)
    public SimpleRecyclerView squareDynamicRv;
    @BindView(R.id.square_dynamic_sl)
    public SmartRefreshLayout squareDynamicSl;
    @BindView(R.id.square_dynamic_header)
    public ClassicsHeader squareDynamicHeader;
    @BindView(R.id.square_dynamic_footer)
    public BallPulseFooter squareDynamicFooter;
    @BindArray(R.array.report_names)
    public String[] reportArray;
    /**
     * The praise state requested for the row at currentPosition; onPraiseSuccess applies it.
     */
    public boolean isZan;
    /**
     * The row index recorded by setClickPosition. It is read by the praise and remove results, and
     * by a type 9 event that carries no data.
     */
    public int currentPosition;
    /**
     * The most recent response; its more flag decides whether load-more may request another page.
     */
    public DynamicBean dynamicBean;
    public WrapContentLinearLayoutManager layoutManager;
    /**
     * One-based page number sent with each request.
     */
    public int page = 1;
    public boolean hasLoaded;
    public DynamicListRecViewAdapter adapter;
    public TopSmoothScroller smoothScroller;
    /**
     * One map is reused for every request, so keys such as keyword and time keep their last value
     * until they are overwritten.
     */
    public Map<String, Object> requestParams = new HashMap<>();
    public String keyword = "";
    /**
     * Kept so that later responses can remove and re-add the same decoration.
     */
    public RecViewItemDecoration itemDecoration;
    public AlertDialogBuilder loadingView;

    @Override
    public int getLayoutId() {
        return R.layout.layout_square_dynamic_fragment;
    }

    @Override
    public void initViews() {
        loadingView = new AlertDialogBuilder(new AlertDialogBuilder.Builder(getContext()));
        smoothScroller = new TopSmoothScroller(getContext());
        // Registration happens before the early return below, which keeps it matched with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);

        // Without bound views, nothing is requested and no listeners are installed.
        if (squareDynamicSl == null)
            return;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Bundle.getInt yields 0 when the key is absent.
            int type = arguments.getInt("main_square_dynamic");
            requestParams.put("type", type);
            requestParams.put("keyword", keyword);
            requestParams.put("page", page);
            presenter.loadDynamicList(requestParams);

            /*
             * 下拉刷新
             */
            squareDynamicSl.setRefreshHeader(squareDynamicHeader);
            /*
             * 上拉加载更多
             */
            squareDynamicSl.setRefreshFooter(squareDynamicFooter);
            /*
               刷新监听
             */
            squareDynamicSl.setOnRefreshListener(refreshLayout -> {
                // Clearing the no-more state lets load-more run again after a refresh.
                refreshLayout.resetNoMoreData();
                page = 1;
                requestParams.put("page", page);
                presenter.loadDynamicList(requestParams);
                // The header closes after 2000 ms whatever the request's outcome; load-more below
                // does the same after 1000 ms.
                refreshLayout.finishRefresh(2000);
            });
            /*
              加载更多
             */
            squareDynamicSl.setOnLoadMoreListener(refreshLayout -> {
                // With no response yet, or a more flag of "0", paging ends and the footer shows no
                // more data.
                if (dynamicBean == null || dynamicBean.getMore().equals("0")) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    return;
                }
                // page advances before the request, and onLoadFailure rolls it back.
                page += 1;
                requestParams.put("page", page);
                presenter.loadDynamicList(requestParams);
                refreshLayout.finishLoadMore(1000);
            });

        }
    }

    @Override
    public DynamicZanPresenter2 createPresenter() {
        return new DynamicZanPresenter2();
    }

    /**
     * Static accessors for the list adapter's handlers. Each setter returns the value it stored.
     */
    public static int setClickPosition(DynamicFragment fragment, int position) {
        fragment.currentPosition = position;
        return position;
    }

    public static boolean setZanChecked(DynamicFragment fragment, boolean isZan) {
        fragment.isZan = isZan;
        return isZan;
    }

    public static DynamicZanPresenter2 getPresenter(DynamicFragment fragment) {
        return fragment.presenter;
    }

    /**
     * start, startForDetail and startForComment all build the intent with ExtrasIntent.of from the
     * fragment's context and launch it the same way.
     */
    public static void start(DynamicFragment fragment, Class c, Pair[] pairs) {
        fragment.startActivity(ExtrasIntent.of(fragment.getContext(), c, pairs));
    }

    public static void startForDetail(DynamicFragment fragment, Class c, Pair[] pairs) {
        fragment.startActivity(ExtrasIntent.of(fragment.getContext(), c, pairs));
    }

    public static void startForComment(DynamicFragment fragment, Class c, Pair[] pairs) {
        fragment.startActivity(ExtrasIntent.of(fragment.getContext(), c, pairs));
    }

    /**
     * Opens the block/report panel for the entry with this id.
     */
    public static void showMore(DynamicFragment fragment, int dynamicId) {
        fragment.showSharePopup(dynamicId);
    }


    /**
     * 弹出举报或分享面板
     */
    public final void showSharePopup(int dynamicId) {
        SharePopupWindow window = new SharePopupWindow(getContext());
        // The share rows and the report rows are both filled from reportArray with the same icon
        // set. A tapped item goes to ShareItemClickHandler along with dynamicId.
        window.setPanelMode(-1);
        window.showShareItems(reportArray, getResourceIds(R.array.square_popup_window_icons));
        window.showReportItems(reportArray, getResourceIds(R.array.square_popup_window_icons));
        window.setOnWindowItemClickListener(new ShareItemClickHandler(this, dynamicId));
        window.showAtGravity(Gravity.BOTTOM);
    }

    @Override
    public void onDynamicListLoaded(DynamicBean data) {
        if (!hasLoaded) {
            hasLoaded = true;
        }

        // A non-empty time is stored in requestParams and sent with every later request; an empty
        // one leaves the previous value in place.
        String time = data.getTime();
        if (!time.equals(""))
            requestParams.put("time", time);

        this.dynamicBean = data;
        List<DynamicBean.DataBean> dataList = data.getData();

        // The first response builds the list: the layout manager, the divider decoration, an
        // adapter seeded with the cached user_id, and the click handler. Change animations are
        // turned off so that single-row updates redraw without the cross-fade.
        if (adapter == null) {
            layoutManager = new WrapContentLinearLayoutManager(getContext());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            itemDecoration = new RecViewItemDecoration(RecyclerView.VERTICAL, Color.parseColor("#DEDEDE"));
            adapter = new DynamicListRecViewAdapter(getContext(), dataList, readCache("user_id"));
            squareDynamicRv.setLayoutManager(layoutManager);
            ((SimpleItemAnimator)squareDynamicRv.getItemAnimator()).setSupportsChangeAnimations(false);
            squareDynamicRv.addItemDecoration(itemDecoration);
            squareDynamicRv.setAdapter(adapter);
            adapter.setOnViewClickListener(new DynamicFragmentClickHandler(this));
        } else {
            // Removing before adding keeps exactly one copy of the decoration attached.
            squareDynamicRv.removeItemDecoration(itemDecoration);
            squareDynamicRv.addItemDecoration(itemDecoration);
            // page is 1 after a refresh or a search, and higher after a load-more.
            adapter.refreshData(dataList, page);
        }
    }

    @Override
    public void onRemoveSuccess(String msg) {
        ToastUtils.showToast(getString(R.string.has_dynamic_praise));
        // Removes the row recorded by the last click.
        adapter.removeItem(currentPosition);
    }

    @Override
    public void onPraiseFailure(String msg) {
        showMessage(msg);
    }

    @Override
    public void onRemoveFailure(String msg) {
        showMessage(msg);
    }

    @Override
    public void onOperationFailure(String msg) {
        showMessage(msg);
    }

    @Override
    public void onLoadFailure(String msg) {
        // Undoes the increment made by load-more. A failed request for page 3 leaves page at 2, so
        // the next load-more asks for 3 again; page never drops below 1.
        if (page > 1)
            page -= 1;
        showMessage(msg);
    }

    @Override
    public void onPraiseSuccess(String msg) {
        if (adapter == null)
            return;
        List<DynamicBean.DataBean> data = adapter.getData();
        // Ignores the result when there is no list yet, or when currentPosition no longer points
        // inside it, for example after rows were removed.
        if (data == null || data.isEmpty() || currentPosition >= data.size())
            return;
        DynamicBean.DataBean bean = data.get(currentPosition);
        bean.setIs_zan(isZan ? "1" : "0");
        // The stored count is a string, moved by one through ImageClickHandler in the direction of
        // isZan.
        if (isZan)
            bean.setDynamic_zan(ImageClickHandler.addCount(bean.getDynamic_zan(), "1"));
        else
            bean.setDynamic_zan(ImageClickHandler.subtractCount(bean.getDynamic_zan(), "1"));
        data.set(currentPosition, bean);
        adapter.updateItem(data, currentPosition);
    }

    @Override
    public void onOperationSuccess(String msg) {
    }

    @Override
    public void showLoading() {
        loadingView.show();
    }

    @Override
    public void hideLoading() {
        loadingView.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initViews.
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent busEvent) {
        // Events arriving before the first load are dropped. While the list is empty, only a
        // search request is handled.
        if (adapter == null)
            return;
        List<DynamicBean.DataBean> list = adapter.getData();
        if ((list == null || list.isEmpty()) && busEvent.type != 3)
            return;
        int eventType = busEvent.type;
        DynamicEventData data;
        switch (eventType) {
            // Type 3 is a search. It scrolls to the top, restarts at page 1 with the new keyword
            // (null or empty becomes "") and requests again. The time key from the last response
            // is still sent.
            case 3:
                smoothScroller.setTargetPosition(0);
                layoutManager.startSmoothScroll(smoothScroller);
                page = 1;
                keyword = busEvent.keyword;
                if (isNullOrEmpty(keyword))
                    keyword = "";
                hasLoaded = false;
                requestParams.put("page", page);
                requestParams.put("keyword", keyword);
                presenter.loadDynamicList(requestParams);
                break;
            // Type 34 only scrolls back to the top.
            case 34:
                smoothScroller.setTargetPosition(0);
                layoutManager.startSmoothScroll(smoothScroller);
                break;
            // Type 9 removes the row whose id matches; without data, it removes the row at
            // currentPosition.
            case 9:
                data = busEvent.data;
                if (data != null) {
                    int dynamicId = data.dynamicId;
                    int delPosition = -1;
                    // The loop does not stop at a match, so with duplicate ids the last one is
                    // removed; no match leaves the list untouched.
                    for (int i = 0; i < list.size(); i++) {
                        DynamicBean.DataBean bean = list.get(i);
                        if (bean.getDynamic_id() == dynamicId)
                            delPosition = i;
                    }
                    if (delPosition == -1)
                        return;
                    adapter.removeItem(delPosition);
                } else {
                    adapter.removeItem(currentPosition);
                }
                break;
            // Type 17 copies a praise change made elsewhere onto the row with the matching id, and
            // the last match wins as above.
            case 17:
                data = busEvent.data;
                if (data == null)
                    return;
                boolean isZan = data.praised;
                int position = -1;
                for (int i = 0; i < list.size(); i++) {
                    DynamicBean.DataBean bean = list.get(i);
                    if (bean.getDynamic_id() == data.dynamicId)
                        position = i;
                }
                if (position == -1)
                    return;
                DynamicBean.DataBean item = list.get(position);
                item.setIs_zan(isZan ? "1" : "0");
                // item is the same object as list.get(position), and setIs_zan does not touch the
                // count, so the old count is still read here.
                String historyPraise = list.get(position).getDynamic_zan();
                if (isZan)
                    item.setDynamic_zan(ImageClickHandler.addCount(historyPraise, "1"));
                else
                    item.setDynamic_zan(ImageClickHandler.subtractCount(historyPraise, "1"));
                list.set(position, item);
                // Only the one changed row is refreshed.
                adapter.updateRange(list, position, 1);
                break;
        }
    }
}
