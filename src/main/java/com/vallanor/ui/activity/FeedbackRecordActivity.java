/*
 * Shows a paged list of feedback records with pull-to-refresh and load-more. initViews asks the
 * presenter for page 1, and the presenter answers through showRecords or showError. The refresh
 * and load-more listeners set pageNumber before each further request. showRecords keeps the latest
 * response so load-more can read its more flag; it builds the list on its first call and hands
 * later pages to the adapter along with pageNumber.
 */
package com.vallanor.ui.activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.vallanor.R;
import com.vallanor.adapter.recview.FeedbackRecordAdapter;
import com.vallanor.bean.FeedbackRecordBean;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.ssm.mvp.view.activity.MvpActivity;
import com.ssm.mvp.view.widget.decoration.SpaceItemDecoration;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

import com.app.mvp.view.FeedbackRecordView;
import com.app.mvp.presenter.FeedbackRecordPresenter;

import java.util.List;

/**
 * 意见反馈记录
 */
public class FeedbackRecordActivity extends MvpActivity<FeedbackRecordPresenter, FeedbackRecordView> implements FeedbackRecordView {

    @BindView(R.id.feed_back_record_toolbar)
    public BaseToolBar   feedBackRecordToolbar;
    @BindView(R.id.feed_back_record_rv)
    public RecyclerView  feedBackRecordRv;
    @BindView(R.id.feed_back_record_sl)
    public SmartRefreshLayout feedBackRecordSl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback_record;
    }

    public FeedbackRecordAdapter feedbackRecordAdapter;

    public SpaceItemDecoration spaceDecoration;

    public FeedbackRecordBean feedbackRecordBean;

    /**
     * Page asked of the presenter. It starts at 1, is reset to 1 by refresh, is raised by
     * load-more and is lowered again by showError when above 1, so a failed page 3 leaves it at 2.
     */
    public int pageNumber = 1;

    @Override
    public void initViews() {

        presenter.loadData(pageNumber);

        feedBackRecordSl.setOnRefreshListener(refreshLayout -> {
            // Clears an earlier no-more-data state so load-more works again after a refresh;
            // finishRefresh(1000) ends the spinner after a 1000 ms delay, not when the response
            // arrives.
            refreshLayout.resetNoMoreData();
            pageNumber = 1;
            presenter.loadData(pageNumber);
            refreshLayout.finishRefresh(1000);
        });
        feedBackRecordSl.setOnLoadMoreListener(refreshLayout -> {
            // No response yet or a more flag of "0" ends paging without a request; the null check
            // comes first so getMore is not called on a missing response.
            if(feedbackRecordBean == null || feedbackRecordBean.getMore().equals("0")){
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                pageNumber++;
                presenter.loadData(pageNumber);
                refreshLayout.finishLoadMore(1000);
            }
        });
    }

    @Override
    public void initEvents() {
        feedBackRecordToolbar.setLeftTextOnClickListener(v -> {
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
    public void showError(String msg) {
        // A page that failed to load is asked for again by the next load-more.
        if (pageNumber > 1)
            pageNumber -= 1;
        showMessageDialog(msg);
    }

    @Override
    public FeedbackRecordPresenter createPresenter() {
        return new FeedbackRecordPresenter();
    }

    @Override
    public void showRecords(FeedbackRecordBean bean) {
        feedbackRecordBean = bean;

        List<FeedbackRecordBean.DataBean> dataList = bean.getData();

        // The layout manager, decoration and adapter are set up only on the first response; each
        // later one goes to refreshData with the current pageNumber.
        if (feedbackRecordAdapter == null) {

            spaceDecoration = new SpaceItemDecoration(0,40);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            feedbackRecordAdapter = new FeedbackRecordAdapter(this, dataList);
            feedBackRecordRv.addItemDecoration(spaceDecoration);
            feedBackRecordRv.setLayoutManager(linearLayoutManager);
            feedBackRecordRv.setAdapter(feedbackRecordAdapter);
        } else {
            // Removing before adding keeps a single copy of the decoration on the list instead of
            // stacking one more per response.
            feedBackRecordRv.removeItemDecoration(spaceDecoration);
            feedBackRecordRv.addItemDecoration(spaceDecoration);
            feedbackRecordAdapter.refreshData(dataList, pageNumber);
        }
    }
}
