/*
 * Stand-in for the AndroidX data-binding runtime (androidx.databinding:databinding-runtime), which
 * is not served here. Only what the generated com.vallanor.DataBinderMapperImpl uses: the mapper
 * base class, the component and binding types and the base-adapters mapper it lists.
 */
package androidx.databinding;

import android.view.View;

/**
 * A binding of one inflated layout: its root view.
 */
public abstract class ViewDataBinding {
    private final View mRoot;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }
}
