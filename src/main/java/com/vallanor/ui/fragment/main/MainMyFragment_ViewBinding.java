/*
 * Connects MainMyFragment to its layout: it finds each view by id and stores it in the fragment,
 * gives five clickable views their own listener objects, and reads the menu title array from
 * resources. Utils.findRequiredView fails when an id is missing from the layout, and the
 * description string names the field or method in that error. unbind undoes the work in reverse:
 * it clears the fragment's view fields, removes the click listeners and throws if it is called a
 * second time.
 */
package com.vallanor.ui.fragment.main;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallanor.R;

import shared.app.ui.fragment.main.MainMyFansClickListener;
import shared.app.ui.fragment.main.MainMyFocusClickListener;
import shared.app.ui.fragment.main.MainMyHeadClickListener;
import shared.app.ui.fragment.main.MainMyMenuClickListener;
import shared.app.ui.fragment.main.MainMyReleaseClickListener;

public class MainMyFragment_ViewBinding implements Unbinder {
    public MainMyFragment target;
    /**
     * The five clickable views are kept here only so unbind can remove their listeners.
     */
    public View headView;
    public View releaseView;
    public View focusView;
    public View fansView;
    public View menuView;

    @UiThread
    public MainMyFragment_ViewBinding(MainMyFragment target, View view) {
        this.target = target;
        target.mainMyName = Utils.findRequiredViewAsType(view, R.id.main_my_name, "field 'mainMyName'", TextView.class);
        target.mainMyProfile = Utils.findRequiredViewAsType(view, R.id.main_my_profile, "field 'mainMyProfile'", TextView.class);
        // This view supplies both the avatar field and a click target, so one lookup serves both,
        // and the error text names both.
        View headView = Utils.findRequiredView(view, R.id.main_my_head_img, "field 'mainMyHeadImg' and method 'onWidgetClick'");
        target.mainMyHeadImg = Utils.castView(headView, R.id.main_my_head_img, "field 'mainMyHeadImg'", ImageView.class);
        this.headView = headView;
        // Each click listener receives both this binding and the fragment.
        headView.setOnClickListener(new MainMyHeadClickListener(this, target));

        target.mainMyRv = Utils.findRequiredViewAsType(view, R.id.main_my_rv, "field 'mainMyRv'", RecyclerView.class);
        target.mainMySex = Utils.findRequiredViewAsType(view, R.id.main_my_sex, "field 'mainMySex'", ImageView.class);
        target.mainMyLevel = Utils.findRequiredViewAsType(view, R.id.main_my_level, "field 'mainMyLevel'", TextView.class);
        target.mainMyReleaseTv = Utils.findRequiredViewAsType(view, R.id.main_my_release_tv, "field 'mainMyReleaseTv'", TextView.class);

        View mainMyRelease = Utils.findRequiredView(view, R.id.main_my_release, "field 'mainMyRelease' and method 'onWidgetClick'");
        LinearLayout releaseLayout = Utils.castView(mainMyRelease, R.id.main_my_release, "field 'mainMyRelease'", LinearLayout.class);
        this.releaseView = mainMyRelease;
        mainMyRelease.setOnClickListener(new MainMyReleaseClickListener(this, target));

        target.mainMyFocusTv = Utils.findRequiredViewAsType(view, R.id.main_my_focus_tv, "field 'mainMyFocusTv'", TextView.class);

        View focus = Utils.findRequiredView(view, R.id.main_my_focus, "field 'mainMyFocus' and method 'onWidgetClick'");
        LinearLayout focusLayout = Utils.castView(focus, R.id.main_my_focus, "field 'mainMyFocus'", LinearLayout.class);
        this.focusView = focus;
        focus.setOnClickListener(new MainMyFocusClickListener(this, target));

        target.mainMyFansTv = Utils.findRequiredViewAsType(view, R.id.main_my_fans_tv, "field 'mainMyFansTv'", TextView.class);

        View fans = Utils.findRequiredView(view, R.id.main_my_fans, "field 'mainMyFans' and method 'onWidgetClick'");
        LinearLayout fansLayout = Utils.castView(fans, R.id.main_my_fans, "field 'mainMyFans'", LinearLayout.class);
        this.fansView = fans;
        fans.setOnClickListener(new MainMyFansClickListener(this,target));

        // The menu view is only a click target and has no matching field in the fragment.
        View menu = Utils.findRequiredView(view, R.id.main_my_menu, "method 'onWidgetClick'");
        this.menuView = menu;
        menu.setOnClickListener(new MainMyMenuClickListener(this, target));

        Resources res = view.getContext().getResources();
        // titleArray is loaded here from resources, matching its @BindArray annotation.
        target.titleArray = res.getStringArray(R.array.my_title_item);
    }

    @CallSuper
    @Override
    public void unbind() {
        MainMyFragment target = this.target;
        // target is null only after an earlier unbind, so a second call stops here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mainMyName = null;
        target.mainMyProfile = null;
        target.mainMyHeadImg = null;
        target.mainMyRv = null;
        target.mainMySex = null;
        target.mainMyLevel = null;
        target.mainMyReleaseTv = null;
        target.mainMyFocusTv = null;
        target.mainMyFansTv = null;

        // Removing the listeners stops the views from keeping the listener objects, and the
        // binding and fragment they reference, reachable after unbind.
        headView.setOnClickListener(null);
        headView = null;
        releaseView.setOnClickListener(null);
        releaseView = null;
        focusView.setOnClickListener(null);
        focusView = null;
        fansView.setOnClickListener(null);
        fansView = null;

        menuView.setOnClickListener(null);
        menuView = null;
    }
}
