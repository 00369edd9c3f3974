/*
 * Base for fragment pagers whose page count comes from a shared fragment list; subclasses supply
 * createFragment.
 */
package com.vallanor.adapter.viewpager2;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public abstract class BaseFragmentAdapter extends FragmentStateAdapter {

    public List<Fragment> fragments;

    public BaseFragmentAdapter(@NonNull Fragment fragment, List<Fragment> fragments) {
        super(fragment);
        this.fragments = fragments;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero pages rather than an exception.
        return fragments == null ? 0 : fragments.size();
    }
}
