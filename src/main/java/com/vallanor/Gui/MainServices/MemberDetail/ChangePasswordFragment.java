/*
 * Changes a member's password using a temporary PIN plus a new password typed twice. The button
 * opens an info dialog, and its OK handler checks that all three fields are filled and that both
 * password entries match. It then queues a changePassword request with the member's id on the
 * worker thread. A successful CHANGE_PASSWORD event turns that same dialog into a success dialog
 * whose OK leaves the screen. onStart and onStop request the reverse screen rotation and then the
 * normal one, and add and remove the API observer.
 */
package com.vallanor.Gui.MainServices.MemberDetail;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vallanor.Backend.Api.ApiEvent;
import com.vallanor.Backend.Api.ApiEventEnum;
import com.vallanor.Backend.Api.ApiObservable;
import com.vallanor.Backend.Api.ApiServerEngine;
import com.vallanor.Backend.Logic.Member;
import com.vallanor.Gui.Common.FragmentEnum;
import com.vallanor.Gui.Common.GuiEventEnum;
import com.vallanor.Gui.Common.GuiObservable;
import com.vallanor.Gui.Common.IFragment;
import com.vallanor.Gui.Common.IPanel;
import com.vallanor.Gui.Common.InsufficientInputException;
import com.vallanor.Gui.MainAppGui.FragmentData;
import com.vallanor.Gui.MainServices.BaseSettingMenuFragment;
import com.vallanor.Gui.MainServices.SettingMenuFragmentEnum;
import com.vallanor.R;
import com.vallanor.Util.Common.WorkerThread;
import com.vallanor.Util.Gui.CustomDialog.CustomDialogTypeEnum;
import com.vallanor.Util.Gui.CustomDialog.CustomPopupDialog;

import java.util.Observable;
import java.util.Observer;

public class ChangePasswordFragment extends Fragment implements IPanel, IFragment, Observer {


    private View _view;
    /**
     * Runs the password request off the UI thread.
     */
    private WorkerThread _worker = new WorkerThread("change password worker");
    private Member _member;
    private TextView _memberPhoneTxt;
    private EditText _temporaryPinTxt;
    private EditText _newPasswordTxt;
    private EditText _confirmPasswordTxt;
    private Button _changePasswordBtn;

    private BaseSettingMenuFragment _parentFragment;
    /**
     * Created on each button press; onPasswordChanged later reconfigures this same instance to
     * show the result.
     */
    private CustomPopupDialog _confirmationDialog;

    public ChangePasswordFragment() {
    }

    /**
     * The framework uses the no-argument constructor when it recreates the fragment; in that case
     * the parent is resolved in onCreateView.
     */
    public ChangePasswordFragment(BaseSettingMenuFragment parentFragment) {
        _parentFragment = parentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.change_password_layout, container, false);
        // Falls back to the hosting fragment only when no parent was passed in and the host is a
        // BaseSettingMenuFragment.
        if (_parentFragment == null && getParentFragment() instanceof BaseSettingMenuFragment) {
            _parentFragment = (BaseSettingMenuFragment) getParentFragment();
        }

        // The arguments must contain a FragmentData under "extraData"; only the member's phone
        // number is displayed, and it is read-only.
        FragmentData data = (FragmentData) getArguments().getSerializable("extraData");
        _member = data.getMember();

        _memberPhoneTxt = (TextView) _view.findViewById(R.id.changePasswordTargetPhoneTxt);
        _memberPhoneTxt.setText(_member.getPhoneNumber());

        _temporaryPinTxt = (EditText) _view.findViewById(R.id.temporaryPinTxt);
        _newPasswordTxt = (EditText) _view.findViewById(R.id.newPasswordTxt);
        _confirmPasswordTxt = (EditText) _view.findViewById(R.id.confirmPasswordTxt);
        _changePasswordBtn = (Button) _view.findViewById(R.id.changePasswordBtn);

        // Only the two password entries are masked here; the temporary PIN field is left as the
        // layout defines it.
        _newPasswordTxt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        _confirmPasswordTxt.setTransformationMethod(PasswordTransformationMethod.getInstance());

        _changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show confirmation dialog to user to prompt confirmation
                _confirmationDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.INFO_DIALOG);
                _confirmationDialog.setCancelButtonVisibility(View.VISIBLE);
                _confirmationDialog.setupOkEventHandler(_changePasswordListener);
                _confirmationDialog.setTitle(getString(R.string.res_confirm));
                _confirmationDialog.setContent(getString(R.string.res_change_password_confirmation_description));

                _confirmationDialog.show();
            }
        });

        return _view;
    }

    /**
     * Validation runs when OK is pressed in the confirmation dialog, not when the button is
     * pressed. Each failed check dismisses the dialog and throws, and the outer catch passes the
     * exception to the parent fragment.
     */
    private View.OnClickListener _changePasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (!isAllInputProvided()) {
                    _confirmationDialog.dismiss();
                    throw new InsufficientInputException();
                }

                // The comparison is exact and untrimmed, so "abc" and "abc " count as a mismatch.
                if (!_newPasswordTxt.getText().toString()
                        .equals(_confirmPasswordTxt.getText().toString())) {
                    _confirmationDialog.dismiss();
                    throw new PasswordNotTallyException();
                }

                // The field text is read here, on the UI thread, before the task is queued.
                final String temporaryPin = _temporaryPinTxt.getText().toString();
                final String newPassword = _newPasswordTxt.getText().toString();
                // Only the id, temporary PIN and new password are sent; the confirm field serves
                // only for the check above. The dialog stays open while the request runs.
                _worker.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Send request
                            ApiServerEngine.getInstance()
                                    .changePassword(_member.getId(), temporaryPin,
                                            newPassword);
                        } catch (Exception exception) {
                            _parentFragment.handleException(exception);
                        }
                    }
                });
            } catch (Exception exception) {
                _parentFragment.handleException(exception);
            }
        }
    };

    /**
     * True only when none of the three fields is empty; whitespace counts as input.
     */
    private boolean isAllInputProvided() {
        return !(_temporaryPinTxt.getText().toString().isEmpty() ||
                _newPasswordTxt.getText().toString().isEmpty() ||
                _confirmPasswordTxt.getText().toString().isEmpty());
    }

    @Override
    public void onStart() {
        // Request orientation switch
        GuiObservable.getInstance().stateChanged(null, GuiEventEnum.ROTATE_SCREEN_REVERSE);

        super.onStart();
        // The observer is active from here until onStop, which is when CHANGE_PASSWORD results can
        // be handled.
        ApiObservable.getInstance().addObserver(this);
        GuiObservable.getInstance().stateChanged(getEnumProperty(), GuiEventEnum.UPDATE_ACTIVITY_TITLE);
    }

    @Override
    public void onStop() {
        // Focus is cleared from all three fields before the rotation and keyboard-hidden requests
        // are sent.
        _temporaryPinTxt.clearFocus();
        _newPasswordTxt.clearFocus();
        _confirmPasswordTxt.clearFocus();

        // Request orientation switch
        GuiObservable.getInstance().stateChanged(null, GuiEventEnum.ROTATE_SCREEN_NORMAL);

        super.onStop();
        ApiObservable.getInstance().deleteObserver(this);

        // dismiss keyboard
        GuiObservable.getInstance().stateChanged(null, GuiEventEnum.KEYBOARD_HIDDEN);
    }

    @Override
    public FragmentEnum getEnumProperty() {
        return SettingMenuFragmentEnum.CHANGE_PASSWORD_FRAGMENT;
    }

    /**
     * Posted to the UI thread. Only API events are considered, and only a finished, successful
     * CHANGE_PASSWORD triggers any action.
     */
    @Override
    public synchronized void update(final Observable observable, final Object eventObject) {
        _view.post(new Runnable() {
            @Override
            public void run() {
                if (!(observable instanceof ApiObservable)) return;

                if (observable instanceof ApiObservable) {
                    ApiEvent event = (ApiEvent) eventObject;
                    ApiEventEnum eventEnum = (ApiEventEnum) event.getEventEnum();

                    if (eventEnum.equals(ApiEventEnum.CHANGE_PASSWORD)) {
                        if (event.isSuccess() && !event.isStart()) onPasswordChanged();
                    }
                }
            }
        });
    }

    /**
     * Reuses the open confirmation dialog instead of creating a new one. It hides Cancel, makes OK
     * dismiss the dialog and go back, then switches the dialog type to success. No show call is
     * made, because the dialog is already on screen.
     */
    private void onPasswordChanged() {
        // Show dialog to user to prompt result
        _confirmationDialog.setTitle(getString(R.string.res_update_successfully));
        _confirmationDialog.setContent(getString(R.string.res_password_changed_message));
        _confirmationDialog.setCancelButtonVisibility(View.GONE);
        _confirmationDialog.setupOkEventHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _confirmationDialog.dismiss();
                getActivity().onBackPressed();
            }
        });
        _confirmationDialog.changeDialogType(CustomDialogTypeEnum.SUCCESS_DIALOG);
    }

    @Override
    public void onDetach() {
        // All three fields, including the masked passwords, are emptied when the fragment
        // detaches.
        _newPasswordTxt.setText("");
        _temporaryPinTxt.setText("");
        _confirmPasswordTxt.setText("");

        super.onDetach();
    }

    /**
     * Opening and closing are always allowed.
     */
    @Override
    public boolean isOpenAllowed() {
        return true;
    }

    @Override
    public boolean isReadyToClose() {
        return true;
    }
}
