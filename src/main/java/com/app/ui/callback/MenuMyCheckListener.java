package com.app.ui.callback;

import android.widget.CompoundButton;

import com.vallanor.ui.activity.MenuActivity;
import com.vallanor.ui.activity.MenuActivity_ViewBinding;

/**
 * Check change on menu_tab_my, bound by MenuActivity_ViewBinding: hands it to
 * MenuActivity.onCheckedChanged, which switches the shown tab.
 */
public class MenuMyCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final MenuActivity target;

    public MenuMyCheckListener(MenuActivity_ViewBinding binding, MenuActivity target) {
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        target.onCheckedChanged(compoundButton, isChecked);
    }
}
