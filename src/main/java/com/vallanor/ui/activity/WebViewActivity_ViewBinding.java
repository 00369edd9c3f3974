/*
 * Binds WebViewActivity's views for ButterKnife. The constructor looks up each required view in
 * the inflated layout, fills the four annotated fields and attaches click listeners to the two
 * protocol buttons, and unbind reverses this. The button views are kept on the binding so that
 * unbind can detach their listeners. Calling unbind a second time throws.
 */
package com.vallanor.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallanor.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.ssm.mvp.view.widget.button.StateButton;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;
import com.ssm.mvp.view.widget.webview.ScrollWebView;

import d.d.g.a.ProtocolAgreeListener;
import d.d.g.a.ProtocolRefuseListener;

public class WebViewActivity_ViewBinding implements Unbinder {
  public WebViewActivity target;

  public View refuseView;

  public View agreeView;

  @UiThread
  public WebViewActivity_ViewBinding(final WebViewActivity target, View source) {
    this.target = target;

    View view;
    target.webviewProgressbar = Utils.findRequiredViewAsType(source, R.id.webview_progressbar, "field 'webviewProgressbar'", ProgressBar.class);
    target.webviewWv = Utils.findRequiredViewAsType(source, R.id.webview_wv, "field 'webviewWv'", ScrollWebView.class);
    target.webviewRl = Utils.findRequiredViewAsType(source, R.id.webview_rl, "field 'webviewRl'", SmartRefreshLayout.class);
    target.webviewToolbar = Utils.findRequiredViewAsType(source, R.id.webview_toolbar, "field 'webviewToolbar'", BaseToolBar.class);
    // Each required lookup throws if the id is absent or the view has another type. So the layout
    // must hold both buttons as StateButton, along with the protocol LinearLayout.
    view = Utils.findRequiredView(source, R.id.webview_protocol_refuse, "field 'webviewProtocolRefuse' and method 'onWidgetClick'");
    StateButton webviewProtocolRefuse = Utils.castView(view, R.id.webview_protocol_refuse, "field 'webviewProtocolRefuse'", StateButton.class);
    refuseView = view;
    // Both listeners receive this binding and the target activity.
    view.setOnClickListener(new ProtocolRefuseListener(this, target));
    view = Utils.findRequiredView(source, R.id.webview_protocol_agree, "field 'webviewProtocolAgree' and method 'onWidgetClick'");
    StateButton webviewProtocolAgree = Utils.castView(view, R.id.webview_protocol_agree, "field 'webviewProtocolAgree'", StateButton.class);
    agreeView = view;
    view.setOnClickListener(new ProtocolAgreeListener(this, target));
    LinearLayout webviewProtocolLayout = Utils.findRequiredViewAsType(source, R.id.webview_protocol_layout, "field 'webviewProtocolLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated call fail the check above.
    this.target = null;

    target.webviewProgressbar = null;
    target.webviewWv = null;
    target.webviewRl = null;
    target.webviewToolbar = null;

    // The listeners are removed before the views are dropped, so the buttons no longer hold this
    // binding.
    refuseView.setOnClickListener(null);
    refuseView = null;
    agreeView.setOnClickListener(null);
    agreeView = null;
  }
}
