/*
 * Lets the user choose who can see a post. It shows the incoming choice, and a tap on either row
 * marks that row and returns the choice to the caller at once. The value travels under the key
 * "dynamic_scope" both in the incoming extras and in the result bundle.
 */
package com.vallanor.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.vallanor.R;
import com.vallanor.R2;
import com.ssm.mvp.view.activity.BaseActivity;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

public class DynamicScopeActivity extends BaseActivity {
  @BindView(R2.id.dynamic_scope_toolbar)
  public BaseToolBar dynamicScopeToolbar;

  @BindView(R2.id.dynamic_scope_all_img)
  public ImageView dynamicScopeAllImg;

  @BindView(R2.id.dynamic_scope_private_img)
  public ImageView dynamicScopePrivateImg;

  // 1: visible to all, 2: private
  public int scope = 1;

  @Override
  public int getLayoutId() {
    return R.layout.activity_dynamic_scope;
  }

  @Override
  public void initViews() {
    // With no extras, scope stays 1 and the icons keep whatever the layout sets. If extras exist
    // but lack the key, getInt gives 0, which takes the else branch and marks the private row.
    Bundle bundle = getIntentExtras();
    if (bundle != null) {
      scope = bundle.getInt("dynamic_scope");
      if (scope == 1) {
        dynamicScopeAllImg.setImageResource(R.mipmap.agree_ic);
        dynamicScopePrivateImg.setImageResource(R.mipmap.suspend_ic);
      } else {
        dynamicScopeAllImg.setImageResource(R.mipmap.suspend_ic);
        dynamicScopePrivateImg.setImageResource(R.mipmap.agree_ic);
      }
    }
  }

  @Override
  public void initEvents() {
    dynamicScopeToolbar.setLeftTextOnClickListener(view -> finish());
  }

  @OnClick({R2.id.dynamic_scope_all_layout, R2.id.dynamic_scope_private_layout})
  public void onWidgetClick(View view) {
    int vId = view.getId();
    if (vId == R.id.dynamic_scope_all_layout) {
      dynamicScopeAllImg.setImageResource(R.mipmap.agree_ic);
      dynamicScopePrivateImg.setImageResource(R.mipmap.suspend_ic);
      scope = 1;
    } else if (vId == R.id.dynamic_scope_private_layout) {
      dynamicScopeAllImg.setImageResource(R.mipmap.suspend_ic);
      dynamicScopePrivateImg.setImageResource(R.mipmap.agree_ic);
      scope = 2;
    }
    Bundle bundle = new Bundle();
    bundle.putInt("dynamic_scope", scope);
    // Every tap ends the screen, so there is no separate confirm step; 104 is the result code sent
    // with the bundle.
    finishWithResultAndExtras(104, bundle);
  }
}
