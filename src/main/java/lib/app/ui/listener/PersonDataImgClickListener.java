package lib.app.ui.listener;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.vallanor.ui.activity.PersonDataActivity;
import com.vallanor.ui.activity.PersonDataActivity_ViewBinding;

/**
 * Click on person_data_img_layout, bound by PersonDataActivity_ViewBinding: hands the view to
 * PersonDataActivity.onWidgetClick. The debouncing base drops a second click posted in the same frame.
 */
public class PersonDataImgClickListener extends DebouncingOnClickListener {
    private final PersonDataActivity target;

    public PersonDataImgClickListener(PersonDataActivity_ViewBinding binding, PersonDataActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.onWidgetClick(view);
    }
}
