package com.app.ui.callback;

import com.vallanor.adapter.recview.MyDynamicAdapter;
import com.vallanor.ui.activity.MyDynamicActivity;

/**
 * The own-dynamics list's row listener. MyDynamicAdapter casts to this class and reaches the
 * activity through the public field to open, like, comment on or delete an entry.
 */
public class MyDynamicClickHandler implements MyDynamicAdapter.OnDynamicItemClickListener {
    public final MyDynamicActivity activity;

    public MyDynamicClickHandler(MyDynamicActivity activity) {
        this.activity = activity;
    }
}
