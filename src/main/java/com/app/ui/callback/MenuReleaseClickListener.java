package com.app.ui.callback;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.vallanor.ui.activity.MenuActivity;
import com.vallanor.ui.activity.MenuActivity_ViewBinding;

/**
 * Click on menu_tab_release, bound by MenuActivity_ViewBinding: hands the view to
 * MenuActivity.onWidgetClick. The debouncing base drops a second click posted in the same frame.
 */
public class MenuReleaseClickListener extends DebouncingOnClickListener {
    private final MenuActivity target;

    public MenuReleaseClickListener(MenuActivity_ViewBinding binding, MenuActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.onWidgetClick(view);
    }
}
