/*
 * Lets the user type a name and pick an image. The name field caps input at 14 characters and
 * enables the confirm button while it is not empty. The upload control goes through
 * startOpenPhotoAlbum, which is annotated with camera and storage permissions, and then opens the
 * image picker. onImagesPicked loads the picked paths into settingNameImg and hides
 * settingNameLayout. The toolbar's right text opens MenuActivity.
 */
package com.vallanor.ui.activity;

import android.Manifest;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.vallanor.R;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.ssm.mvp.view.activity.BaseActivity;
import com.ssm.mvp.view.widget.button.StateButton;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

import lib.common.util.helper.ImageClickHandler;
import app.aop.core.permission.PermissionRequest;
import lib.common.image.loader.util.ImageLoader;
import lib.kit.util.text.input.filter.length.MaxLengthInputFilter;

import java.util.List;

/**
 * 设置姓名
 */
public class SettingNameActivity extends BaseActivity implements TextWatcher {
    @BindView(R.id.setting_name_toolbar)
    public BaseToolBar settingNameToolbar;
    @BindView(R.id.setting_name_img)
    public ImageView settingNameImg;
    @BindView(R.id.setting_name_input_edt)
    public MaterialEditText settingNameInputEdt;
    @BindView(R.id.setting_name_confirm)
    public StateButton settingNameConfirm;
    @BindView(R.id.setting_name_layout)
    public LinearLayout settingNameLayout;
    @BindView(R.id.setting_name_sl)
    public SmartRefreshLayout settingNameSl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_name;
    }

    @Override
    public void initViews() {
        settingNameSl.setEnableRefresh(false);
        settingNameSl.setEnableLoadMore(false);
        settingNameInputEdt.addTextChangedListener(this);
        settingNameInputEdt.setFilters(new InputFilter[]{new MaxLengthInputFilter(14)});
        settingNameInputEdt.setMaxCharacters(14);
    }

    @Override
    public void initEvents() {
        settingNameToolbar.setRightTextOnClickListener(view -> openActivity(MenuActivity.class));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Uses the raw length, so spaces alone enable the button, unlike the trimmed check on the
        // password screen.
        settingNameConfirm.setEnabled(settingNameInputEdt.length() > 0);
    }

    @OnClick({R.id.setting_name_upload, R.id.setting_name_confirm})
    public void onWidgetClick(View view) {
        // Both ids route here, but only the upload id starts the picker.
        if (view.getId() == R.id.setting_name_upload) {
            startOpenPhotoAlbum();
        }
    }

    /**
     * The annotation lists the camera and external-storage write permissions for this picker call.
     */
    @PermissionRequest(value = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    })
    private void startOpenPhotoAlbum() {
        ImageClickHandler.pickImages(this, 1, true, this::onImagesPicked);
    }

    public void onImagesPicked(List<String> list) {
        // Each path is loaded into the same image view, and the layout is hidden on every pass. An
        // empty list changes nothing.
        for (String path : list) {
            ImageLoader.load(this, path, settingNameImg);
            settingNameLayout.setVisibility(View.GONE);
        }
    }
}
