/*
 * Defines the three child pages of the external-service menu as MainFragmentEnum values. Each gets
 * the next value of the inherited _index counter in declaration order, and all three share the
 * same title string resource and an image resource id of 0.
 */
package com.vallanor.Gui.ExternalService;

import com.vallanor.Gui.MainAppGui.MainFragmentEnum;
import com.vallanor.R;

public class ExternalServiceMenuFragmentEnum extends MainFragmentEnum
{
    /**
     * These ids are the keys of the parent container's page map, so each page must keep a distinct
     * id.
     */
    public static ExternalServiceMenuFragmentEnum MAIN_SETTING_MENU_FRAGMENT = new ExternalServiceMenuFragmentEnum(++_index, R.string.res_application_name, 0);
    public static ExternalServiceMenuFragmentEnum SERVICE_SUBCATEGORY_MENU_FRAGMENT = new ExternalServiceMenuFragmentEnum(++_index, R.string.res_application_name, 0);
    public static ExternalServiceMenuFragmentEnum SERVICE_CHECKOUT_FRAGMENT = new ExternalServiceMenuFragmentEnum(++_index, R.string.res_application_name, 0);

    private int _titleResId;
    private int _imageResId;

    public ExternalServiceMenuFragmentEnum(int id, int titleResId, int imageResId)
    {
        super(id);

        _titleResId = titleResId;
        _imageResId = imageResId;
    }

    //get resource id to identify string name
    public int getResId()
    {
        return _titleResId;
    }

    //get resource id to identify image
    public int getImageResId()
    {
        return _imageResId;
    }
}
