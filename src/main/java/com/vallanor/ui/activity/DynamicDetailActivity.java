/*
 * Detail screen for one dynamic post: author, text, images, time, like and view counts, and
 * distance with address, plus follow, like and report actions. initViews reads the post id from
 * the intent extras and asks the presenter to load it. The presenter calls bindDetail, which fills
 * the views and sets dynamicId, userId, likeCount and followState. A like toggle updates the count
 * text locally and calls presenter.like; on success, a type 17 BusEvent is posted. Every open
 * instance of this screen, including the sender, updates its like state from that event, and
 * handles follow changes from type 16 events, when the ids match. EventBus registration happens in
 * initViews and is removed in onDestroy.
 */
package com.vallanor.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.OnClick;

import com.vallanor.R;
import com.vallanor.bean.DynamicDetailBean;
import com.vallanor.ui.widget.layout.LGNineGridView;
import com.vallanor.ui.widget.like.ShineButton;
import com.vallanor.ui.widget.popup.SharePopupWindow;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.ssm.mvp.view.activity.MvpActivity;
import com.ssm.mvp.view.widget.textview.ExpandTextView;

import lib.kit.AlertDialogBuilder;
import lib.kit.ToastUtils;
import lib.common.image.loader.util.ImageLoader;
import lib.common.util.helper.ImageClickHandler;
import common.aop.core.helper.MethodAspectAnnotation;
import common.app.event.BusEvent;
import com.app.event.DynamicEventData;
import app.core.mvp.presenter.DynamicDetailPresenter;
import app.core.mvp.view.DynamicDetailView;
import app.core.ui.activity.ShareItemClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * @info 动态详情页
 */
public class DynamicDetailActivity extends MvpActivity<DynamicDetailPresenter, DynamicDetailView> implements DynamicDetailView {
    /**
     * Report menu labels, used both as the share-item and report-item texts in the popup.
     */
    @BindArray(R.array.report_array)
    public String[] reportArray;

    @BindView(R.id.dynamic_detail_user_img)
    public ImageView dynamicDetailUserImg;

    @BindView(R.id.dynamic_detail_header)
    public ClassicsHeader dynamicDetailHeader;

    @BindView(R.id.dynamic_detail_footer)
    public BallPulseFooter dynamicDetailFooter;

    @BindView(R.id.dynamic_detail_sl)
    public SmartRefreshLayout dynamicDetailSl;

    @BindView(R.id.dynamic_detail_user_name)
    public TextView dynamicDetailUserName;

    @BindView(R.id.dynamic_detail_user_sex)
    public ImageView dynamicDetailUserSex;

    @BindView(R.id.dynamic_detail_user_level)
    public TextView dynamicDetailUserLevel;

    @BindView(R.id.dynamic_detail_user_autograph)
    public TextView dynamicDetailUserAutograph;

    @BindView(R.id.dynamic_detail_follow)
    public ShineButton dynamicDetailFollow;

    @BindView(R.id.dynamic_detail_menu)
    public ImageView dynamicDetailMenu;

    @BindView(R.id.dynamic_detail_content)
    public ExpandTextView dynamicDetailContent;

    @BindView(R.id.dynamic_detail_member_layout)
    public LinearLayout dynamicDetailMemberLayout;

    @BindView(R.id.dynamic_detail_img)
    public LGNineGridView dynamicDetailImg;

    @BindView(R.id.dynamic_detail_time)
    public TextView dynamicDetailTime;

    @BindView(R.id.dynamic_detail_like_btn)
    public ShineButton dynamicDetailLikeBtn;

    @BindView(R.id.dynamic_detail_like_count)
    public TextView dynamicDetailLikeCount;

    @BindView(R.id.dynamic_detail_view_count)
    public TextView dynamicDetailViewCount;

    @BindView(R.id.dynamic_detail_address)
    public TextView dynamicDetailAddress;

    /**
     * Replaced with a new builder before each load so showLoading and dismissLoading have a dialog
     * to act on.
     */
    public AlertDialogBuilder loadingDialog;

    public boolean liked; //是否点赞
    /**
     * Stays -1 until bindDetail parses the server value. The follow click treats any value other
     * than 1 as not following.
     */
    public int followState = -1; //关注1，未关注0
    public int dynamicId = -1; //动态id
    public int userId = -1; //作者id
    /**
     * Held as a String; ImageClickHandler.add and subtract do the plus-one and minus-one
     * arithmetic on it.
     */
    public String likeCount = "0";
    /**
     * Set to 1 by the like listener. onLikeSuccess posts the like event only in this mode.
     */
    public int refreshMode = 1; //当前操作 1-点赞

    @Override
    public DynamicDetailPresenter createPresenter() {
        return new DynamicDetailPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dynamic_detail;
    }

    @Override
    public void initViews() {
        //注册事件订阅
        EventBus.getDefault().register(this);
        //初始化此动态id
        Bundle bundle = getIntentExtras();
        // Without extras, nothing is loaded and no refresh listener is attached, though the like
        // listener is still set below.
        if (bundle != null) {
            this.dynamicId = bundle.getInt("dynamic_detail_id");
            bundle.getInt("type");

            // The loading dialog must exist before the load, because the presenter's showLoading
            // dereferences it.
            loadingDialog = new AlertDialogBuilder(new AlertDialogBuilder.Builder(this));
            presenter.loadDynamicDetail(dynamicId);

            dynamicDetailSl.setRefreshHeader(dynamicDetailHeader);
            dynamicDetailSl.setRefreshFooter(dynamicDetailFooter);
            // Pull-to-refresh reloads the same id with a fresh dialog. finishRefresh(1000) ends
            // the header animation after a 1000 ms delay, whatever the request result.
            dynamicDetailSl.setOnRefreshListener(refreshLayout -> {
                refreshLayout.resetNoMoreData();
                loadingDialog = new AlertDialogBuilder(new AlertDialogBuilder.Builder(DynamicDetailActivity.this));
                presenter.loadDynamicDetail(dynamicId);
                refreshLayout.finishRefresh(1000);
            });
        }
        refreshLikeState();
        // The listener shows likeCount plus or minus one but leaves likeCount unchanged. For
        // example, with likeCount "5", checking shows "6" while the field stays "5" until the type
        // 17 event below raises it to "6".
        dynamicDetailLikeBtn.setOnCheckStateChangeListener((view, checked) -> {
            refreshMode = 1;
            liked = checked;
            if (checked) {
                dynamicDetailLikeCount.setText(ImageClickHandler.add(likeCount, "1"));
            } else {
                dynamicDetailLikeCount.setText(ImageClickHandler.subtract(likeCount, "1"));
            }
            presenter.like(dynamicId, 1);
        });
    }

    @OnClick({R.id.dynamic_detail_back, R.id.dynamic_detail_follow, R.id.dynamic_detail_menu,
            R.id.dynamic_detail_user_layout})
    @MethodAspectAnnotation
    public void onWidgetClick(View view) {
        switch (view.getId()) {
            case R.id.dynamic_detail_back://返回
                finish();
                break;

            case R.id.dynamic_detail_follow://关注
                // Sends "off" only when followState is 1. A state of 0, or -1 before loading,
                // sends "on".
                if (followState == 1)
                    presenter.follow(userId, "off");
                else
                    presenter.follow(userId, "on");
                break;

            case R.id.dynamic_detail_menu://举报
                showSharePopup();
                break;
        }
    }

    /**
     * Opens the report popup at the bottom of the screen. Share and report items are both filled
     * from reportArray and the same icon array, and item clicks go to ShareItemClickListener with
     * this activity.
     */
    public final void showSharePopup() {
        SharePopupWindow popupWindow = new SharePopupWindow(this);
        popupWindow.setPanelMode(-1);
        popupWindow.showShareItems(reportArray, getResourceIds(R.array.report_icon_array));
        popupWindow.showReportItems(reportArray, getResourceIds(R.array.report_icon_array));
        popupWindow.setOnWindowItemClickListener(new ShareItemClickListener(this));
        popupWindow.showAtGravity(Gravity.BOTTOM);
    }

    /**
     * Shows the like state and count held in liked and likeCount. Called before the like
     * listener is attached, so setting the button here sends no request.
     */
    public void refreshLikeState() {
        dynamicDetailLikeBtn.setChecked(liked);
        dynamicDetailLikeCount.setText(likeCount);
    }

    @Override
    public void showDialogAndFinish(String msg) {
        // The activity finishes only when the user answers the dialog.
        showMessageDialogWithListener(msg, (dialog, which) -> finish());
    }

    @Override
    public void onFollowError(String msg) {
        showMessageDialog(msg);
    }

    @Override
    public void showLoading() {
        loadingDialog.showDialog();
    }

    @Override
    public void dismissLoading() {
        loadingDialog.dismissDialog();
    }

    /*订阅事件*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent event) {
        // Type 16 carries a follow change. It is applied only when the author matches, and an
        // event without data is ignored.
        if (event.type == 16) {
            DynamicEventData data = event.data;
            if (data == null) return;
            if (userId == data.userId) {
                followState = data.followed ? 1 : 0;
                dynamicDetailFollow.setChecked(followState == 1);
            }
        } else if (event.type == 17) {
            DynamicEventData data = event.data;
            if (data == null) return;
            if (dynamicId == data.dynamicId) {
                liked = data.liked;
                dynamicDetailLikeBtn.setChecked(liked);
                if (data.liked) {
                    likeCount = ImageClickHandler.add(likeCount, "1");
                } else {
                    likeCount = ImageClickHandler.subtract(likeCount, "1");
                }
                dynamicDetailLikeCount.setText(likeCount); //直接改值另一个详情页也会改
            }
        }
    }

    @Override
    public void onDestroy() {
        //取消事件订阅
        EventBus.getDefault().unregister(this);
        // Unregistering before super.onDestroy keeps events from reaching a destroyed activity.
        super.onDestroy();
    }

    @Override
    public void bindDetail(DynamicDetailBean bean) {
        this.dynamicId = bean.getDynamic_id();
        this.userId = bean.getUser_id();
        // Follow and report are hidden when the author is the logged-in user, whose id was cached
        // at login.
        int myUserId = getCacheInt("user_id");
        dynamicDetailFollow.setVisibility(this.userId == myUserId ? View.GONE : View.VISIBLE);
        dynamicDetailMenu.setVisibility(this.userId == myUserId ? View.GONE : View.VISIBLE);

        ImageLoader.load(this, bean.getImg(), dynamicDetailUserImg);
        dynamicDetailUserName.setText(bean.getNickname());
        // "2" shows the girl icon, "1" the boy icon, and "0" or any other value the secret icon.
        switch (bean.getSex()) {
            case "2":
                dynamicDetailUserSex.setImageResource(R.mipmap.ic_girl);
                break;
            case "1":
                dynamicDetailUserSex.setImageResource(R.mipmap.ic_boy);
                break;
            case "0":
            default:
                dynamicDetailUserSex.setImageResource(R.mipmap.ic_secret);
                break;
        }
        dynamicDetailUserLevel.setText(getString(R.string.label_user_level, ("20")));
        String profile = bean.getProfile();
        // A null or empty profile falls back to the default autograph hint.
        if (!isNullOrEmpty(profile))
            dynamicDetailUserAutograph.setText(profile);
        else
            dynamicDetailUserAutograph.setText(getString(R.string.hint_dynamic_autograph));

        String contentStr = bean.getDynamic_cont();
        dynamicDetailContent.setViewText(contentStr);

        // The member badge is shown only when is_vip is exactly "1".
        dynamicDetailMemberLayout.setVisibility(bean.getIs_vip().equals("1") ? View.VISIBLE : View.GONE);

        List<String> imgStrList = bean.getDynamic_imgs();
        dynamicDetailImg.setUrls(imgStrList);

        dynamicDetailTime.setText(bean.getDynamic_time());
        // likeCount is reset from the server here, and both the like listener and the type 17
        // handler count from this value.
        likeCount = bean.getDynamic_zan();
        dynamicDetailLikeCount.setText(likeCount);
        dynamicDetailLikeBtn.setChecked(bean.getIs_zan().equals("1"));
        // Integer.valueOf throws NumberFormatException if the follow value is not numeric.
        followState = Integer.valueOf(bean.getFollow());
        dynamicDetailFollow.setChecked(followState == 1);

        dynamicDetailViewCount.setText(bean.getDynamic_view());
        String distance = bean.getJuli();
        String address = bean.getDynamic_address();
        // Distance and address are formatted together into a single label.
        dynamicDetailAddress.setText(getString(R.string.label_dynamic_distance_add,
                distance, address));
    }

    @Override
    public void onLikeSuccess(String msg) {
        // Informs other detail screens showing the same post of the new like state.
        if (refreshMode == 1) {
            DynamicEventData data = new DynamicEventData();
            data.liked = liked;
            data.userId = userId;
            data.dynamicId = dynamicId;
            EventBus.getDefault().post(new BusEvent(17, data));
        }
    }

    @Override
    public void onFollowSuccess(String msg) {
        // Reloads the same id after the follow change, then posts events 2, 7 and 16.
        presenter.loadDynamicDetail(dynamicId);
        // Types 2 and 7 are consumed outside this class; this class's own handler acts only on 16
        // and 17.
        EventBus.getDefault().post(new BusEvent(2));
        EventBus.getDefault().post(new BusEvent(7));
        EventBus.getDefault().post(new BusEvent(16));
    }

    @Override
    public void onReportSuccess(String msg) {
        ToastUtils.showToast(getString(R.string.hint_report_success));
        DynamicEventData data = new DynamicEventData();
        data.dynamicId = dynamicId;
        // Type 9 carries only the reported post's id. This class does not handle type 9 itself.
        EventBus.getDefault().post(new BusEvent(9, data));
    }

    @Override
    public void showError(String msg) {
        showMessageDialog(msg);
    }

    @Override
    public void showErrorMessage(String msg) {
        showMessageDialog(msg);
    }
}
