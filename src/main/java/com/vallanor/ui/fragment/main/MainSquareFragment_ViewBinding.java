/*
 * Connects MainSquareFragment to its layout by finding the tab layout and pager by id and loading
 * the tab title array from resources. A missing id makes Utils.findRequiredViewAsType fail during
 * construction. unbind clears the two view fields and refuses a second call; the title array is
 * left in place.
 */
package com.vallanor.ui.fragment.main;

import android.content.res.Resources;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallanor.R;
import com.google.android.material.tabs.TabLayout;

public class MainSquareFragment_ViewBinding implements Unbinder {
    public MainSquareFragment target;

    @UiThread
    public MainSquareFragment_ViewBinding(MainSquareFragment target, View view) {
        this.target = target;
        target.mainSquareTab = Utils.findRequiredViewAsType(view, R.id.main_square_tab, "field 'mainSquareTab'", TabLayout.class);
        target.mainSquareVp = Utils.findRequiredViewAsType(view, R.id.main_square_vp, "field 'mainSquareVp'", ViewPager2.class);

        Resources res = view.getContext().getResources();
        // The titles are read from resources here, matching the fragment's @BindArray field.
        target.titleArray = res.getStringArray(R.array.main_square_tab);
    }

    @CallSuper
    @Override
    public void unbind() {
        MainSquareFragment target = this.target;
        // target is cleared by the first unbind, so any later call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mainSquareTab = null;
        target.mainSquareVp = null;
    }
}
