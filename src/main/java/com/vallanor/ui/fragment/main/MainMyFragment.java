/*
 * Shows the signed-in user's profile page. initData registers the fragment on EventBus and asks
 * the presenter to load user info, and the presenter answers through showUserInfo, which fills the
 * header views, writes several cached flags and rebuilds the menu list. An EventBus event with
 * flag 2, and any onError, start another load, so the page refreshes without user action. Taps on
 * the avatar, counters and menu go through onWidgetClick to other screens, the image viewer or an
 * identity request. The static helpers at the end let code outside the class start screens and ask
 * for confirmation through this fragment.
 */
package com.vallanor.ui.fragment.main;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.OnClick;

import com.vallanor.R;
import com.vallanor.adapter.recview.MyMenuRecViewAdapter;
import com.vallanor.adapter.recview.bean.MyMenuBean;
import com.vallanor.bean.UserInfoBean;
import com.vallanor.ui.activity.AdminLoginActivity;
import com.vallanor.ui.activity.MyDynamicActivity;
import com.vallanor.ui.activity.MyFansActivity;
import com.vallanor.ui.activity.MyFollowActivity;
import com.vallanor.ui.fragment.ExtrasIntent;
import com.ssm.mvp.view.fragment.MvpFragment;
import com.ssm.mvp.view.widget.decoration.RecViewItemDecoration;

import shared.aop.click.support.ContextHelper;
import common.aop.core.helper.MethodAspectAnnotation;
import common.app.event.BusEvent;
import shared.app.mvp.presenter.MainMyPresenter;
import shared.app.mvp.view.MainMyView;
import shared.app.ui.fragment.main.MyMenuListener;
import lib.common.image.loader.util.ImageLoader;
import shared.image.viewer.BannerBuilder;
import shared.image.viewer.OnBannerClickListener;
import shared.image.viewer.OnBannerPageChangeListener;
import shared.image.viewer.config.BannerConfig;
import shared.image.viewer.engine.DefaultImageEngine;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainMyFragment extends MvpFragment<MainMyPresenter, MainMyView> implements MainMyView {

    @BindView(R.id.main_my_name)
    public TextView mainMyName;
    @BindView(R.id.main_my_profile)
    public TextView mainMyProfile;
    @BindView(R.id.main_my_head_img)
    public ImageView mainMyHeadImg;
    @BindArray(R.array.my_title_item)
    public String[] titleArray;
    @BindView(R.id.main_my_level)
    public TextView mainMyLevel;
    @BindView(R.id.main_my_release_tv)
    public TextView mainMyReleaseTv;
    @BindView(R.id.main_my_focus_tv)
    public TextView mainMyFocusTv;
    @BindView(R.id.main_my_fans_tv)
    public TextView mainMyFansTv;
    @BindView(R.id.main_my_sex)
    public ImageView mainMySex;
    @BindView(R.id.main_my_rv)
    public RecyclerView mainMyRv;

    /**
     * Stays -1 until showUserInfo parses the bean's sex; 1 shows the male icon, 2 the female icon,
     * any other value hides the icon.
     */
    public int sex = -1;
    /**
     * Written by showUserInfo and read by the avatar click; while it is null or empty the click
     * opens nothing.
     */
    public String avatarUrl;
    /**
     * Reused across loads: showUserInfo empties it and refills it from titleArray, and the adapter
     * is given this same list.
     */
    public List<MyMenuBean> menuList = new ArrayList<>();
    /**
     * Created on the first showUserInfo call; its being null is how later calls know the
     * RecyclerView is already set up.
     */
    public MyMenuRecViewAdapter adapter;

    /**
     * @return 界面函数
     */
    @Override
    public int getLayoutId() {
        return R.layout.base_refresh_layout;
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // Paired with unregister in onDestroy; EventBus throws if the same subscriber is
        // registered twice, so initData must run only once per instance.
        EventBus.getDefault().register(this);
        presenter.loadUserInfo();
    }

    /**
     * @return 创建Presenter
     */
    @Override
    public MainMyPresenter createPresenter() {
        return new MainMyPresenter();
    }

    @Override
    public void onError(String error) {
        // Each error the presenter reports starts a fresh load of user info, with no count or
        // delay between attempts.
        presenter.loadUserInfo();
    }


    @Override
    public void onFailure(String failure) {
        showToast(failure);
    }

    @Override
    public void onTokenInvalid(String tokenInvalid) {
        // The progress dialog is closed before leaving for the admin login screen, so it does not
        // stay on top of this page.
        dismissDialog();
        startActivity(AdminLoginActivity.class);
    }

    @Override
    public void onWarning(String s) {
        showToast(s);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("all")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent event) {
        // Only flag 2 causes a reload; events with any other flag are ignored here.
        if (event.flag == 2){
            //重新加载用户信息
            presenter.loadUserInfo();
        }
    }

    @OnClick({R.id.main_my_focus, R.id.main_my_fans, R.id.main_my_menu, R.id.main_my_release, R.id.main_my_head_img})
    @MethodAspectAnnotation
    public void onWidgetClick(View view) {
        switch (view.getId()) {
            case R.id.main_my_head_img: {
                //头像大图预览
                Context validContext = ContextHelper.getValidContext(getContext());
                String imageUrl = avatarUrl;
                ImageView imageView = mainMyHeadImg;
                // The viewer needs a usable context, a non-empty avatar URL and the bound image
                // view; if any one is missing, the tap does nothing.
                if (validContext == null || imageUrl == null || TextUtils.isEmpty(imageUrl) || imageView == null) {
                    break;
                }
                BannerBuilder builder = new BannerBuilder(validContext);
                // Only one URL is supplied, so the viewer opens on its first and only page.
                builder.config.setPosition(0);
                builder.config.setImageEngine(new DefaultImageEngine());
                builder.setImageUrl(imageUrl);
                builder.config.setTransformType(BannerConfig.TransformType.Transform_DepthPage);
                builder.config.setIndicatorType(BannerConfig.IndicatorType.Indicator_Circle);
                builder.config.setIndicatorHidden(false);
                builder.config.setScreenOrientationType(BannerConfig.ScreenOrientationType.ScreenOrientation_Portrait);
                builder.config.setOnClickListener(new OnBannerClickListener());
                builder.config.setOnPageChangeListener(new OnBannerPageChangeListener());
                builder.config.setFullScreen(false);
                builder.config.setPullDownDrag(true);
                // The viewer is opened from the avatar view.
                builder.show(imageView);
                break;
            }
            case R.id.main_my_release:
                startActivity(MyDynamicActivity.class);
                break;
            case R.id.main_my_focus:
                startActivity(MyFollowActivity.class);
                break;
            case R.id.main_my_fans:
                startActivity(MyFansActivity.class);
                break;
            case R.id.main_my_menu:
                // requestIdentity runs only when the user confirms the dialog, and its result
                // comes back as a toast in onIdentityRequested.
                showMessageResDialogWithListener(R.string.dialog_progress_identity, (dialog, which) -> presenter.requestIdentity());
                break;
            default:
                break;
        }
    }

    @Override
    public void showUserInfo(UserInfoBean bean) {
        //姓名
        mainMyName.setText(bean.getNickname());
        //性别
        sex = Integer.valueOf(bean.getSex());
        if (sex == 1) {
            mainMySex.setVisibility(View.VISIBLE);
            mainMySex.setImageResource(R.drawable.icon_main_mine_male);
        } else if (sex == 2) {
            mainMySex.setVisibility(View.VISIBLE);
            mainMySex.setImageResource(R.drawable.icon_main_mine_female);
        } else {
            mainMySex.setVisibility(View.GONE);
        }
        //个人简介
        String profile = bean.getProfile();
        String active = bean.getActive();
        // An empty or null profile leaves whatever text the view already shows.
        if (!isNullOrEmpty(profile)) {
            mainMyProfile.setText(profile);
        }
        // The level line is the R.string.my_level format filled with the active value.
        mainMyLevel.setText(getString(R.string.my_level, active));
        //头像
        avatarUrl = bean.getImg();
        // avatarUrl is stored before loading, so the avatar click always previews the image from
        // the latest load.
        ImageLoader.load(context, avatarUrl, mainMyHeadImg);
        //我的数量
        mainMyReleaseTv.setText(bean.getMy_dynamic());
        mainMyFocusTv.setText(bean.getMy_follow());
        mainMyFansTv.setText(bean.getMy_fans());
        //是否认证
        String authType = bean.getAuth();
        //true:认证,false:没有认证
        saveCacheBoolean("is_user_auth", authType.equals("1"));
        //微信昵称
        String weixinName = bean.getWeixin_name();
        saveCache("wx_nick_name", weixinName);
        //是否绑定微信
        String weixinType = bean.getWeixin_type();
        saveCacheBoolean("is_binding_wx", weixinType.equals("1"));
        //是否设置过支付密码
        String hasPayPw = bean.getPay_password();
        //1:设置了
        saveCacheBoolean("is_setting_pay_pw", hasPayPw.equals("1"));
        String activeNum = bean.getHuoyuedu();
        // Emptying the list first stops repeated loads from stacking entries. With five titles, a
        // second load still leaves five items, not ten.
        if (!menuList.isEmpty() && adapter != null) {
            menuList.clear();
            adapter.notifyDataSetChanged();
        }
        //列表内容
        for (String title : titleArray) {
            MyMenuBean menuItem = new MyMenuBean();
            // Every item gets icon -1 and the same huoyuedu value; only the title differs.
            menuItem.setIcon(-1);
            menuItem.setTitle(title);
            menuItem.setActive(activeNum);
            menuList.add(menuItem);
        }
        // The first load sets up the divider, layout manager, adapter and click listener once;
        // later loads only hand the refilled list to setData.
        if (adapter == null) {
            RecViewItemDecoration decoration = new RecViewItemDecoration(RecyclerView.VERTICAL, Color.parseColor("#CCCCCC"));
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            adapter = new MyMenuRecViewAdapter(getContext(), menuList);
            mainMyRv.addItemDecoration(decoration);
            mainMyRv.setLayoutManager(layoutManager);
            mainMyRv.setAdapter(adapter);
            // The listener is given this fragment.
            adapter.setOnItemClickListener(new MyMenuListener(this));
        } else {
            adapter.setData(menuList);
        }
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }


    @Override
    public void onIdentityRequested(String message) {
        // The presenter's message about the identity request is shown as a toast.
        showToast(message);
    }

    /**
     * Static page starters for the menu list's handler. Each opens the screen from this fragment;
     * the WithExtras forms send each Pair as an extra.
     */
    public static void startPage(MainMyFragment fragment, Class c) {
        // startPage, openPage and showPage all make this same call on the given fragment.
        fragment.startActivity(c);
    }

    public static void openPage(MainMyFragment fragment, Class c) {
        fragment.startActivity(c);
    }

    public static void showPage(MainMyFragment fragment, Class c) {
        fragment.startActivity(c);
    }

    public static void startPageWithExtras(MainMyFragment fragment, Class c, Pair[] pairs) {
        // The intent is built with the fragment's current context, so the fragment must be
        // attached when this is called.
        fragment.startActivity(ExtrasIntent.of(fragment.getContext(), c, pairs));
    }

    public static void openPageWithExtras(MainMyFragment fragment, Class c, Pair[] pairs) {
        fragment.startActivity(ExtrasIntent.of(fragment.getContext(), c, pairs));
    }

    /**
     * Asks to confirm the message; only the confirm button reaches listener, cancel just closes.
     */
    public static void showConfirmDialog(MainMyFragment fragment, int messageRes, DialogInterface.OnClickListener listener) {
        // The dialog uses the fragment's context; the cancel button dismisses it directly, and
        // listener is never called for cancel.
        new AlertDialog.Builder(fragment.getContext())
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
