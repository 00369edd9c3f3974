package core.app.ui.binding;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.vallanor.ui.activity.SelectHobbyActivity;
import com.vallanor.ui.activity.SelectHobbyActivity_ViewBinding;

/**
 * Click on select_hobby_confirm, bound by SelectHobbyActivity_ViewBinding: hands the view to
 * SelectHobbyActivity.onConfirm. The debouncing base drops a second click posted in the same frame.
 */
public class SelectHobbyClickListener extends DebouncingOnClickListener {
    private final SelectHobbyActivity target;

    public SelectHobbyClickListener(SelectHobbyActivity_ViewBinding binding, SelectHobbyActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.onConfirm(view);
    }
}
