/*
 * Serves each page by returning the prebuilt fragment stored at that position in the inherited
 * list.
 */
package com.vallanor.adapter.viewpager2;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.List;

public class FragmentAdapter extends BaseFragmentAdapter {

    public FragmentAdapter(@NonNull Fragment fragment, List<Fragment> fragments) {
        super(fragment, fragments);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // No null or range check, so the list must be set whenever the count is above zero.
        return fragments.get(position);
    }
}
