/*
 * Shows a grid of hobby labels and handles the chosen ones in one of two ways, picked by the
 * "user_label_set_type" extra: it either sends them through the presenter or returns them to the
 * caller as one comma-joined string. initViews sets up the toolbar for the mode, makes sure the
 * presenter has a model and queues a HobbyDataListener. onHobbyLabelsLoaded then fills the grid
 * and preselects the names cached under "person_label". onConfirm looks up the grid's selected
 * positions in the stored labels list, so the labels must have arrived before a confirm.
 */
package com.vallanor.ui.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.vallanor.R;
import com.vallanor.bean.UserInfoBean;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.ssm.label.LabelsView;
import com.ssm.mvp.view.activity.MvpActivity;
import com.ssm.mvp.view.widget.button.StateButton;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

import core.app.mvp.view.HobbyView;
import core.app.mvp.presenter.HobbyDataListener;
import core.app.mvp.presenter.HobbyPresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择兴趣爱好页
 */
public class SelectHobbyActivity extends MvpActivity<HobbyPresenter, HobbyView> implements HobbyView {

    @BindView(R.id.select_hobby_toolbar)
    public BaseToolBar selectHobbyToolbar;
    @BindView(R.id.select_hobby_label)
    public LabelsView selectHobbyLabel;
    @BindView(R.id.select_hobby_confirm)
    public StateButton selectHobbyConfirm;
    @BindView(R.id.select_hobby_sl)
    public SmartRefreshLayout selectHobbySl;

    /**
     * A value of 1 means save-through-presenter mode. Any other value means return-to-caller mode,
     * including the -1 that stays when no extras arrive.
     */
    public int labelSetType = -1;
    public List<String> labels;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_hobby;
    }

    @Override
    public void initViews() {
        Bundle bundle = getIntentExtras();
        if (bundle != null) {
            labelSetType = bundle.getInt("user_label_set_type");
            // Mode 1 hides both back controls and shows the right text, which opens MenuActivity
            // instead of returning.
            if (labelSetType == 1){
                selectHobbyToolbar.setLeftImageVisible(false);
                selectHobbyToolbar.setLeftTextVisible(false);
                selectHobbyToolbar.setRightTextVisible(true);
            }else{
                selectHobbyToolbar.setLeftImageVisible(true);
                selectHobbyToolbar.setLeftTextVisible(true);
                selectHobbyToolbar.setRightTextVisible(false);
            }
        }
        selectHobbySl.setEnableRefresh(false);
        selectHobbySl.setEnableLoadMore(false);
        // 加载兴趣标签
        HobbyPresenter hobbyPresenter = presenter;
        // Makes sure the presenter has a model before the listener, built around that presenter,
        // is queued.
        if (hobbyPresenter.model == null) {
            hobbyPresenter.model = hobbyPresenter.createModel();
        }
        HobbyDataListener listener = new HobbyDataListener(hobbyPresenter);
        hobbyPresenter.requestQueue.add(listener);
        // Runs on every selection change. The button is enabled while at least one label is
        // selected, so deselecting the last one disables it again.
        selectHobbyLabel.setOnLabelSelectChangeListener((label, data, isSelect, position) -> selectHobbyConfirm.setEnabled(selectHobbyLabel.getSelectLabels().size() > 0));
    }


    @Override
    public HobbyPresenter createPresenter() {
        return new HobbyPresenter();
    }

    @Override
    public void initEvents() {
        selectHobbyToolbar.setLeftTextOnClickListener(view -> finish());
        selectHobbyToolbar.setRightTextOnClickListener(v -> openActivity(MenuActivity.class));
    }

    @OnClick(R.id.select_hobby_confirm)
    public void onConfirm(View view) {
        List<Integer> position = selectHobbyLabel.getSelectLabels();
        StringBuilder sb = new StringBuilder();
        for (int p : position) {
            sb.append(labels.get(p)).append(",");
        }
        // Drops the trailing comma. For example, positions 0 and 2 of [Art, Ball, Chess] build
        // "Art,Chess," and this yields "Art,Chess". It relies on at least one selection, which the
        // confirm button's enabled state tracks.
        String joinedLabels = sb.toString().substring(0, sb.toString().length() - 1);
        if (labelSetType == 1) {
            Map<String, Object> map;
            map = new HashMap<>();
            map.clear();
            // The request map holds type 7 and the joined labels under "like". A success result
            // continues to MenuActivity through onSetHobbySuccess.
            map.put("type", 7);
            map.put("like", joinedLabels);
            presenter.setMyHobby(map);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("person_label", joinedLabels);
            // Result code 106 carries the joined labels back to the caller under "person_label".
            finishWithResultAndExtras(106, bundle);
        }
    }

    @Override
    public void onSetHobbySuccess(String msg) {
        openActivity(MenuActivity.class);
    }

    @Override
    public void onHobbyLabelsLoaded(List<String> labels) {
        this.labels = labels;
        selectHobbyLabel.setLabels(labels);
        // Restores earlier choices by finding each cached name's position in the new list. For
        // example, the cache "Ball" against [Art, Ball] gives index 1. A name missing from the
        // list maps to -1 through indexOf.
        String personLabel = getCacheString("person_label");
        if (!isNullOrEmpty(personLabel)) {
            String[] strings = personLabel.split(",");
            int[] selects = new int[strings.length];
            for (int i = 0; i < strings.length; i++) {
                selects[i] = labels.indexOf(strings[i]);
            }
            selectHobbyLabel.setSelects(selects);
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onUserInfoLoaded(UserInfoBean userInfoBean) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onSetHobbyFailed(String msg) {
        showMessageDialog(msg);
    }

    @Override
    public void onHobbyLabelsFailed(String msg) {
        showMessageDialog(msg);
    }

    @Override
    public void onUserInfoFailed(String msg) {
        showMessageDialog(msg);
    }
}
