package d.d.g.b;

import com.vallanor.adapter.recview.DynamicListRecViewAdapter;
import com.vallanor.ui.fragment.DynamicFragment;

/**
 * The square list's row listener. DynamicListRecViewAdapter casts to this class and reaches the
 * fragment through the public field to open, like, comment on or report an entry.
 */
public class DynamicFragmentClickHandler implements DynamicListRecViewAdapter.OnViewClickListener {
    public final DynamicFragment fragment;

    public DynamicFragmentClickHandler(DynamicFragment fragment) {
        this.fragment = fragment;
    }
}
