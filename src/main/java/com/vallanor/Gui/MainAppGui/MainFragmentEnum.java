/*
 * Declares the three main page identifiers, each taking the next value of the inherited _index
 * counter in declaration order.
 */
package com.vallanor.Gui.MainAppGui;

import com.vallanor.Gui.Common.FragmentEnum;

public class MainFragmentEnum extends FragmentEnum {
    public MainFragmentEnum(int fragmentId) {
        super(fragmentId);
    }

    public static MainFragmentEnum LOGIN_PAGE = new MainFragmentEnum(++_index);
    public static MainFragmentEnum SETTING_MENU_PAGE = new MainFragmentEnum(++_index);
    public static MainFragmentEnum EXTERNAL_SERVICE_MENU_PAGE = new MainFragmentEnum(++_index);
}
