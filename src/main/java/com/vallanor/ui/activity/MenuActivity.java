/*
 * Hosts the two main tabs, a square fragment and a my fragment, in one frame and switches between
 * them. initViews fills tabs, picks the starting tab from the intent extras and calls showTab.
 * showTab hides both fragments and shows the chosen one, or adds it on first use, in a fresh
 * transaction. Checked-state changes on the tab buttons also call showTab. Clicks handle a double
 * tap on the square tab and the release button, and onKeyDown asks for a second back press before
 * exiting the app.
 */
package com.vallanor.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.vallanor.R;
import com.vallanor.ui.fragment.main.MainMyFragment;
import com.vallanor.ui.fragment.main.MainSquareFragment;
import com.ssm.mvp.app.MvpApplication;
import com.ssm.mvp.view.activity.MvpActivity;
import com.ssm.mvp.view.widget.button.SiteImgRadioButton;

import common.app.event.BusEvent;
import com.app.mvp.view.MenuView;
import com.app.mvp.presenter.MenuPresenter;
import com.app.ui.callback.MenuHandler;
import lib.kit.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面；主要承载主界面的切换显示
 */
public class MenuActivity extends MvpActivity<MenuPresenter, MenuView> implements MenuView {

    @Override
    public int getLayoutId() {
        return R.layout.activity_menu;
    }

    @BindView(R.id.menu_tab_square)
    public SiteImgRadioButton menuTabSquare;

    @BindView(R.id.menu_tab_my)
    public SiteImgRadioButton menuTabMy;

    public List<SiteImgRadioButton> tabs = new ArrayList<>();

    public MainSquareFragment squareFragment;

    public MainMyFragment myFragment;

    /**
     * Transaction opened by showTab and written to by hideFragment; it is only meant for use
     * within one showTab call.
     */
    public FragmentTransaction fragmentTransaction;

    public boolean exitPending = false;

    /**
     * Static, so the double-tap window is shared across activity instances; it is updated only on
     * a click that is not a double tap.
     */
    public static long lastClickTime;

    /**
     * 处理返回按键退出事件
     */
    @SuppressLint("HandlerLeak")
    public Handler backHandler = new MenuHandler(this);

    @Override
    public void initViews() {
        tabs.clear();
        tabs.add(menuTabSquare);
        tabs.add(menuTabMy);

        tabs.get(0).setChecked(true);

        Bundle bundle = getIntentExtras();
        int tabIndex;
        if (bundle != null) {
            // getInt gives 0 when the key is absent, and an index past the last tab is clamped to
            // the last one, so 5 becomes 1.
            tabIndex = bundle.getInt("app_shift_id");
            tabIndex = tabIndex > (tabs.size() - 1) ? (tabs.size() - 1) : tabIndex;
            showTab(tabIndex);
            tabs.get(tabIndex).setChecked(true);
        } else {
            showTab(0);
        }
    }

    /**
     * TAB切换监听事件
     */
    @OnCheckedChanged({R.id.menu_tab_square, R.id.menu_tab_my})
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.menu_tab_square:
                if (isChecked) {
                    showTab(0);
                }
                break;
            case R.id.menu_tab_my:
                if (isChecked) {
                    showTab(1);
                }
                break;
        }
    }

    /**
     * 切换TAB时显示与隐藏页面
     */
    public final void showTab(int i) {
        // Each call builds its own transaction, and hideFragment writes into it, so it has to be
        // opened before the hides.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();

        hideFragment(squareFragment);
        hideFragment(myFragment);

        // Each fragment is created once and added to main_menu_frame, then only shown or hidden,
        // so its state survives tab switches. An index other than 0 or 1 hides both and shows
        // none.
        switch (i) {
            case 0:
                if (squareFragment == null) {
                    squareFragment = new MainSquareFragment();
                    fragmentTransaction.add(R.id.main_menu_frame, squareFragment);
                } else {
                    fragmentTransaction.show(squareFragment);
                }
                break;
            case 1:
                if (myFragment == null) {
                    myFragment = new MainMyFragment();
                    fragmentTransaction.add(R.id.main_menu_frame, myFragment);
                } else {
                    fragmentTransaction.show(myFragment);
                }
                break;
        }

        fragmentTransaction.commit();
    }

    /**
     * 监听点击事件，点击发布，双击广场
     */
    @OnClick({R.id.menu_tab_square, R.id.menu_tab_release})
    public void onWidgetClick(View view) {
        switch (view.getId()) {
            case R.id.menu_tab_square:
                long clickTime = SystemClock.uptimeMillis();
                // Two clicks less than 300 ms apart post BusEvent(34). lastClickTime does not move
                // on a double tap, so clicks at 1000, 1200 and 1250 ms post twice, both times
                // measured from 1000.
                if (clickTime - lastClickTime < 300) {
                    EventBus.getDefault().post(new BusEvent(34));
                } else {
                    lastClickTime = clickTime;
                }
                break;
            case R.id.menu_tab_release:
                openActivity(ReleaseActivity.class);
                break;
        }
    }

    @Override
    public MenuPresenter createPresenter() {
        return new MenuPresenter();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键
            // The first back press only sets exitPending, shows the exit tip and queues message 0
            // on backHandler after 2000 ms; a press while exitPending is still true exits the app.
            if (!exitPending) {
                exitPending = true;
                ToastUtils.showInfo(getResources().getString(R.string.com_exit_tip));
                backHandler.sendEmptyMessageDelayed(0, 2000L);
            } else {
                MvpApplication.getInstance().exitApp();
            }
        }
        return false;
    }

    public final void hideFragment(Fragment fragment) {
        if (null != fragment) {
            fragmentTransaction.hide(fragment);
        }
    }
}
