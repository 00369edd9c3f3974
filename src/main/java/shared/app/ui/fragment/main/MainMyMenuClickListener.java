package shared.app.ui.fragment.main;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.vallanor.ui.fragment.main.MainMyFragment;
import com.vallanor.ui.fragment.main.MainMyFragment_ViewBinding;

/**
 * Click on main_my_menu, bound by MainMyFragment_ViewBinding: hands the view to
 * MainMyFragment.onWidgetClick. The debouncing base drops a second click posted in the same frame.
 */
public class MainMyMenuClickListener extends DebouncingOnClickListener {
    private final MainMyFragment target;

    public MainMyMenuClickListener(MainMyFragment_ViewBinding binding, MainMyFragment target) {
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.onWidgetClick(view);
    }
}
