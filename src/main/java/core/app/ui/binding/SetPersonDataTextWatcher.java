/*
 * Forwards each finished edit of the signature field to the activity.
 */
package core.app.ui.binding;

import android.text.Editable;
import android.text.TextWatcher;

import com.vallanor.ui.activity.SetPersonDataActivity;
import com.vallanor.ui.activity.SetPersonDataActivity_ViewBinding;

/**
 * Watches set_person_data_signature_edt, bound by SetPersonDataActivity_ViewBinding: each edit is
 * handed to SetPersonDataActivity.afterTextChanged, which updates the character count.
 */
public class SetPersonDataTextWatcher implements TextWatcher {
    private final SetPersonDataActivity target;

    public SetPersonDataTextWatcher(SetPersonDataActivity_ViewBinding binding, SetPersonDataActivity target) {
        this.target = target;
    }

    /**
     * Left empty because only the settled text after an edit is needed, so neither of the two
     * earlier hooks does anything.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Called after the change is applied, so the activity reads the complete new text.
        target.afterTextChanged(editable);
    }
}
