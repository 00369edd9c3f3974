/*
 * Wires MenuActivity's tab and release views, attaching listener objects built from this binding
 * and the activity. The constructor fills menuTabSquare and menuTabMy and keeps the three
 * clickable views in its own fields. unbind uses those fields to detach every listener it
 * attached.
 */
package com.vallanor.ui.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallanor.R;
import com.ssm.mvp.view.widget.button.SiteImgRadioButton;

import com.app.ui.callback.MenuMyCheckListener;
import com.app.ui.callback.MenuReleaseClickListener;
import com.app.ui.callback.MenuSquareCheckListener;
import com.app.ui.callback.MenuSquareClickListener;

public class MenuActivity_ViewBinding implements Unbinder {
  public MenuActivity target;

  /**
   * These views are kept only so unbind can detach their listeners. This includes the release
   * view, which the activity does not store.
   */
  public View squareTabView;

  public View myTabView;

  public View releaseView;

  @UiThread
  public MenuActivity_ViewBinding(MenuActivity target, View source) {
    this.target = target;

    View view;
    // The frame and the radio group are looked up but not stored, so a layout lacking either one
    // fails binding.
    Utils.findRequiredViewAsType(source, R.id.main_menu_frame, "field 'mainMenuFrame'", FrameLayout.class);
    // The square tab gets both a check listener and a click listener, the my tab only a check
    // listener, and the release view only a click listener.
    view = Utils.findRequiredView(source, R.id.menu_tab_square, "field 'menuTabSquare', method 'onCheckedChanged', and method 'onWidgetClick'");
    target.menuTabSquare = Utils.castView(view, R.id.menu_tab_square, "field 'menuTabSquare'", SiteImgRadioButton.class);
    squareTabView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new MenuSquareCheckListener(this, target));
    view.setOnClickListener(new MenuSquareClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.menu_tab_my, "field 'menuTabMy' and method 'onCheckedChanged'");
    target.menuTabMy = Utils.castView(view, R.id.menu_tab_my, "field 'menuTabMy'", SiteImgRadioButton.class);
    myTabView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new MenuMyCheckListener(this, target));
    view = Utils.findRequiredView(source, R.id.menu_tab_release, "field 'menuTabRelease' and method 'onWidgetClick'");
    Utils.castView(view, R.id.menu_tab_release, "field 'menuTabRelease'", ImageView.class);
    releaseView = view;
    view.setOnClickListener(new MenuReleaseClickListener(this, target));
    Utils.findRequiredViewAsType(source, R.id.main_menu_radiogroup, "field 'mainMenuRadiogroup'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MenuActivity target = this.target;
    // Bindings can be cleared only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuTabSquare = null;
    target.menuTabMy = null;

    ((CompoundButton) squareTabView).setOnCheckedChangeListener(null);
    squareTabView.setOnClickListener(null);
    squareTabView = null;
    ((CompoundButton) myTabView).setOnCheckedChangeListener(null);
    myTabView = null;
    releaseView.setOnClickListener(null);
    releaseView = null;
  }
}
