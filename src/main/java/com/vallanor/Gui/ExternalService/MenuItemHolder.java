/*
 * Holds the title text, image and section panel of one menu tile, found once when the holder is
 * created so binding does not look them up again.
 */
package com.vallanor.Gui.ExternalService;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.R;

public class MenuItemHolder extends RecyclerView.ViewHolder
{
    private TextView _menuTitle;
    private ImageView _menuImg;
    private ConstraintLayout _sectionPanel;

    public MenuItemHolder(View view)
    {
        super(view);

        _menuTitle = (TextView) view.findViewById(R.id.menuTxt);
        _menuImg = (ImageView) view.findViewById(R.id.menuImg);
        _sectionPanel = (ConstraintLayout) view.findViewById(R.id.menuSection);
    }

    public TextView getMenuTitleTxt()
    {
        return _menuTitle;
    }

    public ImageView getMenuImg()
    {
        return _menuImg;
    }

    public ConstraintLayout getSectionPanel()
    {
        return _sectionPanel;
    }
}
