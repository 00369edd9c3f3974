/*
 * Binds ReleaseActivity's four view fields and the scope row from the inflated layout with
 * ButterKnife's Utils lookups. The row's click listener gets this binding and the activity. unbind
 * clears those fields and the listener.
 */
package com.vallanor.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallanor.R;
import com.ssm.mvp.view.widget.recycler.DragRecyclerView;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

import common.app.ui.listener.ScopeLayoutClickListener;

public class ReleaseActivity_ViewBinding implements Unbinder {
    public ReleaseActivity target;

    /**
     * Kept so unbind can remove the listener from the scope row.
     */
    public View scopeLayoutView;

    @UiThread
    public ReleaseActivity_ViewBinding(ReleaseActivity target, View source) {
        this.target = target;

        View view;
        target.releaseDynamicToolbar = Utils.findRequiredViewAsType(source, R.id.release_dynamic_toolbar, "field 'releaseDynamicToolbar'", BaseToolBar.class);
        target.releaseDynamicEdt = Utils.findRequiredViewAsType(source, R.id.release_dynamic_edt, "field 'releaseDynamicEdt'", EditText.class);
        target.releaseDynamicRv = Utils.findRequiredViewAsType(source, R.id.release_dynamic_rv, "field 'releaseDynamicRv'", DragRecyclerView.class);
        target.releaseDynamicScopeTv = Utils.findRequiredViewAsType(source, R.id.release_dynamic_scope_tv, "field 'releaseDynamicScopeTv'", TextView.class);
        // Looked up as a required view; the message names both the field and onWidgetClick so a
        // missing id reports both uses.
        view = Utils.findRequiredView(source, R.id.release_dynamic_scope_layout, "field 'releaseDynamicScopeLayout' and method 'onWidgetClick'");
        RelativeLayout scopeLayout = Utils.castView(view, R.id.release_dynamic_scope_layout, "field 'releaseDynamicScopeLayout'", RelativeLayout.class);
        scopeLayoutView = view;
        // ScopeLayoutClickListener gets this binding and the activity.
        view.setOnClickListener(new ScopeLayoutClickListener(this, target));
    }

    @Override
    @CallSuper
    public void unbind() {
        ReleaseActivity target = this.target;
        // target is cleared before the fields, so a second unbind throws IllegalStateException
        // instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.releaseDynamicToolbar = null;
        target.releaseDynamicEdt = null;
        target.releaseDynamicRv = null;
        target.releaseDynamicScopeTv = null;

        // Removing the listener drops its reference to the activity before the row reference is
        // cleared.
        scopeLayoutView.setOnClickListener(null);
        scopeLayoutView = null;
    }

}
