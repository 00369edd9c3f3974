/*
 * Shows the launch screen for 1500 ms and then closes it. Next it opens AdminLoginActivity when no
 * user token is cached, or MenuActivity otherwise. Back and home presses are swallowed in the
 * meantime.
 */
package com.vallanor.ui.activity;

import android.os.Handler;
import android.view.KeyEvent;

import com.vallanor.R;
import com.ssm.mvp.view.activity.BaseActivity;

/**
 * App 启动屏
 */
public class WelComeActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    public void initViews() {
        new Handler().postDelayed(this::openNextScreen, 1500);
    }

    /**
     * 打开下一个界面
     */
    public final void openNextScreen() {
        if (isNullOrEmpty(getCacheString("app_user_token")))
            openActivity(AdminLoginActivity.class);
        else
            openActivity(MenuActivity.class);
        // Finishing keeps this screen out of the back stack.
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }
}
