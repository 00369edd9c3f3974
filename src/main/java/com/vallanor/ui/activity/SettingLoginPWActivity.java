/*
 * Collects a new login password twice and checks that the two trimmed entries match. If they do,
 * it opens CodeInspectActivity with reset type 2 and that password, then closes itself. The
 * activity acts as the TextWatcher for both fields, so any edit in either one re-runs
 * afterTextChanged to update the confirm button.
 */
package com.vallanor.ui.activity;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.vallanor.R;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.ssm.mvp.view.activity.BaseActivity;
import com.ssm.mvp.view.widget.button.StateButton;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

import core.aop.support.click.SingleClick;
import lib.kit.util.text.input.filter.length.MaxLengthInputFilter;

/**
 * 重新设置登录密码
 */
public class SettingLoginPWActivity extends BaseActivity implements TextWatcher {
    @BindView(R.id.setting_pw_toolbar)
    public BaseToolBar settingPwToolbar;
    @BindView(R.id.setting_pw_input_edt1)
    public MaterialEditText settingPwInputEdt1;
    @BindView(R.id.setting_pw_input_edt2)
    public MaterialEditText settingPwInputEdt2;
    @BindView(R.id.setting_pw_confirm)
    public StateButton settingPwConfirm;
    @BindView(R.id.setting_pw_sl)
    public SmartRefreshLayout settingPwSl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_login_pw;
    }

    @Override
    public void initViews() {
        // Refresh and load-more gestures are switched off on this form's container.
        settingPwSl.setEnableRefresh(false);
        settingPwSl.setEnableLoadMore(false);
        settingPwInputEdt1.addTextChangedListener(this);
        settingPwInputEdt2.addTextChangedListener(this);
        // Both fields are capped at 18 characters, by the input filter and by the MaterialEditText
        // counter.
        settingPwInputEdt1.setFilters(new InputFilter[]{new MaxLengthInputFilter(18)});
        settingPwInputEdt2.setFilters(new InputFilter[]{new MaxLengthInputFilter(18)});
        settingPwInputEdt1.setMaxCharacters(18);
        settingPwInputEdt2.setMaxCharacters(18);
        setAdjustPanMode();
    }

    @Override
    public void initEvents() {
        // 返回
        settingPwToolbar.setLeftTextOnClickListener(view -> finish());
    }

    /**
     * Only afterTextChanged reacts to edits. These two methods are here because TextWatcher
     * requires them.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Enabled only while both fields hold text. Lengths are taken after trimming, so spaces
        // alone do not enable it.
        settingPwConfirm.setEnabled(getTrimmedText(settingPwInputEdt1).length() > 0
                && getTrimmedText(settingPwInputEdt2).length() > 0);
    }

    @SingleClick
    @OnClick(R.id.setting_pw_confirm)
    public void onNext(View view) {
        String pw1 = getTrimmedText(settingPwInputEdt1);
        String pw2 = getTrimmedText(settingPwInputEdt2);
        // The comparison uses trimmed text, so "abc " and "abc" match. A mismatch shows a dialog
        // and keeps the screen open.
        if (!pw1.equals(pw2)) {
            showMessageResDialog(R.string.please_input_confirm_pw);
            return;
        }
        // The typed password travels as the "reset_pass_word" extra. Calling finish after the
        // launch takes this screen off the back stack.
        openActivityWithExtras(CodeInspectActivity.class, new Pair[]{
                new Pair<>("reset_pass_word_type", 2),
                new Pair<>("reset_pass_word", pw1)
        });
        finish();
    }
}
