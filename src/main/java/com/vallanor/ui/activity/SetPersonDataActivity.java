/*
 * Edits one profile text, either a nickname or a signature chosen by the "set_person_data" extra,
 * and returns it to the caller. initViews picks the mode, shows only that editor, preloads any
 * passed value with the cursor at its end and sets the title. The toolbar's right text then
 * returns the trimmed value with a result code for that mode. In signature mode, afterTextChanged
 * keeps a counter under the field in step with the text.
 */
package com.vallanor.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnTextChanged;

import com.vallanor.R;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.ssm.mvp.view.activity.BaseActivity;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

import lib.kit.util.text.input.filter.length.MaxLengthInputFilter;

public class SetPersonDataActivity extends BaseActivity {
    @BindView(R.id.set_person_data_toolbar)
    public BaseToolBar setPersonDataToolbar;
    @BindView(R.id.set_person_data_name_edt)
    public MaterialEditText setPersonDataNameEdt;
    @BindView(R.id.set_person_data_signature_edt)
    public EditText setPersonDataSignatureEdt;
    @BindView(R.id.set_person_data_signature_layout)
    public RelativeLayout setPersonDataSignatureLayout;
    @BindView(R.id.set_person_data_rl)
    public SmartRefreshLayout setPersonDataRl;
    @BindView(R.id.set_person_data_signature_count)
    public TextView setPersonDataSignatureCount;

    /**
     * A value of 2 selects signature mode, and any other value read from the extras selects
     * nickname mode.
     */
    public int dataType = -1;
    public String nickName = "";
    public String signature = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_person_data;
    }

    @Override
    public void initViews() {
        setPersonDataRl.setEnableRefresh(false);
        setPersonDataRl.setEnableLoadMore(false);
        String title = "";
        Bundle bundle = getIntentExtras();
        // Without extras nothing below runs: the title stays empty, dataType stays -1 and both
        // editors keep the visibility set in the layout.
        if (bundle != null) {
            dataType = bundle.getInt("set_person_data");
            if (dataType != 2) {
                title = getString(R.string.person_nick_name);
                setPersonDataNameEdt.setVisibility(View.VISIBLE);
                setPersonDataSignatureLayout.setVisibility(View.GONE);
                nickName = bundle.getString("person_nick_name");
                if (!isNullOrEmpty(nickName)) {
                    setPersonDataNameEdt.setText(nickName);
                    setPersonDataNameEdt.setSelection(nickName.length());
                }
                // Nicknames are capped at 14 characters, both by the input filter and by the
                // MaterialEditText counter.
                setPersonDataNameEdt.setFilters(new InputFilter[]{new MaxLengthInputFilter(14)});
                setPersonDataNameEdt.setMaxCharacters(14);
            } else {
                title = getString(R.string.person_signature);
                setPersonDataNameEdt.setVisibility(View.GONE);
                setPersonDataSignatureLayout.setVisibility(View.VISIBLE);
                setPersonDataSignatureEdt.setFilters(new InputFilter[]{new MaxLengthInputFilter(100)});
                signature = bundle.getString("person_signature");
                if (!isNullOrEmpty(signature)) {
                    setPersonDataSignatureEdt.setText(signature);
                    setPersonDataSignatureEdt.setSelection(signature.length());
                }
                // Shows the starting count against 100, and a missing signature extra counts as 0.
                // For example, "hello" shows 5 of 100.
                setPersonDataSignatureCount.setText(getString(R.string.edt_count, signature == null ? 0 : signature.length(), 100));
            }
        }
        setPersonDataToolbar.setTitleText(title);
    }

    @Override
    public void initEvents() {
        setPersonDataToolbar.setLeftTextOnClickListener(view -> finish());
        setPersonDataToolbar.setRightTextOnClickListener(view -> {
            Bundle bundle = new Bundle();
            if (dataType != 2) {
                nickName = getTrimmedText(setPersonDataNameEdt);
                // An empty trimmed value leaves the screen open with no result. Otherwise code 101
                // returns the nickname here, and code 103 returns the signature below.
                if (!isNullOrEmpty(nickName)) {
                    bundle.putString("person_nick_name", nickName);
                    finishWithResultAndExtras(101, bundle);
                }
            } else {
                signature = getTrimmedText(setPersonDataSignatureEdt);
                if (!isNullOrEmpty(signature)) {
                    bundle.putString("person_signature", signature);
                    finishWithResultAndExtras(103, bundle);
                }
            }
        });
    }

    @OnTextChanged(R.id.set_person_data_signature_edt)
    public void afterTextChanged(Editable editable) {
        // Bound to the signature field only, so it refreshes the counter as the user types. For
        // example, 37 characters show 37 of 100.
        setPersonDataSignatureCount.setText(getString(R.string.edt_count, editable.length(), 100));
    }
}
