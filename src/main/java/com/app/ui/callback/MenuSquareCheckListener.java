package com.app.ui.callback;

import android.widget.CompoundButton;

import com.vallanor.ui.activity.MenuActivity;
import com.vallanor.ui.activity.MenuActivity_ViewBinding;

/**
 * Check change on menu_tab_square, bound by MenuActivity_ViewBinding: hands it to
 * MenuActivity.onCheckedChanged, which switches the shown tab.
 */
public class MenuSquareCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final MenuActivity target;

    public MenuSquareCheckListener(MenuActivity_ViewBinding binding, MenuActivity target) {
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        target.onCheckedChanged(compoundButton, isChecked);
    }
}
