/*
 * Adapter that turns a mixed list of ServiceCategory and ServiceSubCategory objects into tiles for
 * a RecyclerView. Each tile is inflated once with the shared click listener attached. Binding
 * fills in the title and image and stores, under the finalTargetFragment tag, whatever the
 * fragments' click listeners read back to decide where to go next.
 */
package com.vallanor.Gui.ExternalService;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.Backend.Logic.Service.ServiceCategory;
import com.vallanor.Backend.Logic.Service.ServiceSubCategory;
import com.vallanor.R;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuItemHolder>
{
    private List<Object> _menuList;
    private Context _context;
    private View.OnClickListener _clickListener;

    public MenuAdapter(Context context, List<Object> objectList)
    {
        // The list is copied, so later changes to the caller's list do not change what is shown.
        _menuList = new ArrayList<>(objectList);
        _context = context;
    }

    @Override
    public MenuItemHolder onCreateViewHolder(ViewGroup parentView, int viewType)
    {
        View view = LayoutInflater.from(parentView.getContext()).inflate(R.layout.external_service_menu_item_layout, parentView, false);
        MenuItemHolder holder = new MenuItemHolder(view);
        // The listener is attached when a holder is created, so setClickListener must be called
        // before the adapter is attached to a RecyclerView.
        view.setOnClickListener(_clickListener);

        return holder;
    }

    @Override
    public void onBindViewHolder(MenuItemHolder holder, int pos)
    {
        TextView menuTxt = holder.getMenuTitleTxt();
        ImageView menuImg = holder.getMenuImg();
        ConstraintLayout menuSectionPanel = holder.getSectionPanel();

        Object item = _menuList.get(pos);

        // Objects of any other type leave the holder's views as they are, so a recycled holder
        // would keep the previous item's text and image.
        if (item instanceof ServiceCategory)
        {
            ServiceCategory category = (ServiceCategory) item;
            menuTxt.setText(category.getCategoryName());
            menuImg.setImageDrawable(category.getImage());
            // Categories store only their id, which the main menu's click listener parses back to
            // a number.
            menuSectionPanel.setTag(R.id.finalTargetFragment, category.getCategoryId());
        }
        else if (item instanceof ServiceSubCategory)
        {
            ServiceSubCategory category = (ServiceSubCategory) item;
            menuTxt.setText(category.getSubCategoryName());
            menuImg.setImageDrawable(category.getImage());
            // Sub-categories store the whole object, which ServiceCategoryFragment casts back and
            // passes on to the checkout page.
            menuSectionPanel.setTag(R.id.finalTargetFragment, category);
        }

    }

    @Override
    public int getItemCount()
    {
        return _menuList.size();
    }

    public void setClickListener(View.OnClickListener listener)
    {
        _clickListener = listener;
    }
}
