/*
 * Pages a list of prebuilt views. The pager asks for a count and attaches the view at a position.
 * It then uses that same view object as the page key, so isViewFromObject can compare by identity.
 */
package com.vallanor.adapter.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class EmojiVpAdapter extends PagerAdapter {

    /**
     * Assigned from outside; while null the pager sees zero pages.
     */
    public List<View> views;

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Assumes views is not null whenever the count is above zero.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The view to remove is looked up again by position rather than taken from object, so the
        // list must hold the same view at each position until it is destroyed.
        container.removeView(views.get(position));
    }
}
