/*
 * Lets the user edit a member's phone number and member ID, but only after a PIN check.
 * onCreateView fills two text fields from the Member passed in the arguments and builds a header
 * view for the PIN dialog. The button opens that dialog only when both fields are non-empty. While
 * started, the fragment observes API and hardware events. A successful VERIFY_PIN queues a change
 * request on the worker thread, a successful CHANGE_MEMBER_DETAIL copies the server's values into
 * the Member and shows a success dialog, and a detected card writes its number into the member ID
 * field.
 */
package com.vallanor.Gui.MainServices.MemberDetail;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vallanor.Backend.Api.ApiEvent;
import com.vallanor.Backend.Api.ApiEventEnum;
import com.vallanor.Backend.Api.ApiObservable;
import com.vallanor.Backend.Api.ApiServerEngine;
import com.vallanor.Backend.Hardware.AbstractCardReader;
import com.vallanor.Backend.Hardware.HardwareEvent;
import com.vallanor.Backend.Hardware.HardwareEventEnum;
import com.vallanor.Backend.Hardware.HardwareObservable;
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
import com.vallanor.Gui.MainServices.VerifyPinDialog;
import com.vallanor.R;
import com.vallanor.Util.Common.WorkerThread;
import com.vallanor.Util.Gui.CustomDialog.CustomDialogTypeEnum;
import com.vallanor.Util.Gui.CustomDialog.CustomPopupDialog;

import java.util.Observable;
import java.util.Observer;

public class ChangeMemberDetailFragment extends Fragment implements IPanel, IFragment, Observer {


    private View _view;
    /**
     * Network requests run here, off the UI thread; update handles events on the UI thread and
     * hands the change request to this worker.
     */
    private WorkerThread _worker = new WorkerThread("change detail worker");
    /**
     * Taken from the fragment arguments and updated in place when a change succeeds, rather than
     * replaced.
     */
    private Member _member;

    private EditText _memberIdTxt;
    private EditText _phoneNumberTxt;
    private Button _updateDetailBtn;

    private BaseSettingMenuFragment _parentFragment;
    /**
     * Stays null until a change succeeds; the update button's click handler dismisses it only if
     * it has been set.
     */
    private CustomPopupDialog _confirmationDialog;
    /**
     * Rebuilt on every onCreateView with the current member and header container.
     */
    private VerifyPinDialog _verifyPinDialog;

    /**
     * The framework uses this constructor when it recreates the fragment; the parent is then
     * looked up in onCreateView.
     */
    public ChangeMemberDetailFragment() {
    }

    /**
     * The parent fragment receives every exception raised here and is handed to the PIN dialog.
     * With the no-argument constructor, onCreateView takes it from the hosting fragment.
     */
    public ChangeMemberDetailFragment(BaseSettingMenuFragment parentFragment) {
        _parentFragment = parentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.change_member_detail_layout, container, false);
        // Falls back to the hosting fragment only when the constructor left the field null and the
        // host is a BaseSettingMenuFragment.
        if (_parentFragment == null && getParentFragment() instanceof BaseSettingMenuFragment) {
            _parentFragment = (BaseSettingMenuFragment) getParentFragment();
        }

        // The arguments must hold a FragmentData under "extraData"; its member supplies the
        // starting text of both fields.
        FragmentData data = (FragmentData) getArguments().getSerializable("extraData");
        _member = data.getMember();

        _phoneNumberTxt = (EditText) _view.findViewById(R.id.newPhoneNumberTxt);
        _phoneNumberTxt.setText(_member.getPhoneNumber());

        _memberIdTxt = (EditText) _view.findViewById(R.id.newMemberIdTxt);
        _memberIdTxt.setText(_member.getMemberId());

        _updateDetailBtn = (Button) _view.findViewById(R.id.changeMemberDetailBtn);

        Context context = getContext();
        // Builds a vertical, horizontally centred container in code, holding a header and a
        // description; it is handed to the PIN dialog below.
        LinearLayout layoutView = new LinearLayout(context);
        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(linearLayoutParam);
        layoutView.setGravity(Gravity.CENTER_HORIZONTAL);
        layoutView.setOrientation(LinearLayout.VERTICAL);

        TextView stickyHeaderTextView = new TextView(new ContextThemeWrapper(context, R.style.headerTextReverse));
        stickyHeaderTextView.setTypeface(Typeface.DEFAULT);
        LinearLayout.LayoutParams headerTxtParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so the header gets 30 px on every side whatever the screen
        // density.
        headerTxtParam.setMargins(30, 30, 30, 30);
        stickyHeaderTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        stickyHeaderTextView.setText(getString(R.string.res_edit_member_detail));
        stickyHeaderTextView.setLayoutParams(headerTxtParam);
        stickyHeaderTextView.setTextColor(getResources().getColor(R.color.colorWhite));

        TextView stickyDescTextView = new TextView(context);
        stickyDescTextView.setTypeface(Typeface.DEFAULT);
        stickyDescTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        stickyDescTextView.setText(getString(R.string.res_verify_pin_description));
        stickyDescTextView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        stickyDescTextView.setTextColor(getResources().getColor(R.color.colorWhite));

        layoutView.addView(stickyHeaderTextView);
        layoutView.addView(stickyDescTextView);

        // The null last argument is passed as it stands; the PIN outcome is acted on in update
        // when a VERIFY_PIN API event arrives.
        _verifyPinDialog = new VerifyPinDialog(getContext(), _member, _parentFragment, layoutView, null);

        _updateDetailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An empty field dismisses any success dialog still open, then throws, so the
                    // catch below reports it to the parent instead of opening the PIN dialog.
                    if (!isAllInputProvided()) {
                        if (_confirmationDialog != null) {
                            _confirmationDialog.dismiss();
                        }
                        throw new InsufficientInputException();
                    }

                    _verifyPinDialog.show();
                } catch (Exception exception) {
                    _parentFragment.handleException(exception);
                }
            }
        });

        return _view;
    }

    /**
     * True only when both fields are non-empty; the text is not trimmed, so a field holding a
     * single space counts as filled.
     */
    private boolean isAllInputProvided() {
        return !(_phoneNumberTxt.getText().toString().isEmpty() || _memberIdTxt.getText().toString().isEmpty());
    }

    @Override
    public void onStart() {
        // Start activate card reader
        AbstractCardReader.getInstance().startReadCard();
        // Card reading has already started by this point; the observers are added here and removed
        // in onStop, so this fragment receives API and card events only while it is started.
        super.onStart();
        ApiObservable.getInstance().addObserver(this);
        HardwareObservable.getInstance().addObserver(this);
        // Asks the GUI to update the activity title, identifying this screen by its enum value.
        GuiObservable.getInstance().stateChanged(getEnumProperty(), GuiEventEnum.UPDATE_ACTIVITY_TITLE);
    }

    @Override
    public void onStop() {
        // Both fields lose focus before the card reader stops and the observers are removed; the
        // keyboard-hidden event is sent last.
        _phoneNumberTxt.clearFocus();
        _memberIdTxt.clearFocus();

        // Stop deactivate card reader
        AbstractCardReader.getInstance().stopCardRead();
        super.onStop();
        ApiObservable.getInstance().deleteObserver(this);
        HardwareObservable.getInstance().deleteObserver(this);

        // dismiss keyboard
        GuiObservable.getInstance().stateChanged(null, GuiEventEnum.KEYBOARD_HIDDEN);
    }

    @Override
    public FragmentEnum getEnumProperty() {
        return SettingMenuFragmentEnum.CHANGE_MEMBER_DETAIL_FRAGMENT;
    }

    /**
     * May be called from any thread that notifies the observables. The work is posted to _view so
     * that all field and dialog access happens on the UI thread. Start events and failed events
     * are ignored.
     */
    @Override
    public synchronized void update(final Observable observable, final Object eventObject) {
        _view.post(new Runnable() {
            @Override
            public void run() {
                if (observable instanceof ApiObservable) {
                    ApiEvent event = (ApiEvent) eventObject;
                    ApiEventEnum eventEnum = (ApiEventEnum) event.getEventEnum();

                    if (eventEnum.equals(ApiEventEnum.CHANGE_MEMBER_DETAIL)) {
                        // The event source is a Member holding the values the server accepted;
                        // each field is copied into _member before the success dialog is shown.
                        if (!event.isStart() && event.isSuccess()) {
                            Member newData = (Member) event.getSource();
                            _member.setPhoneNumber(newData.getPhoneNumber());
                            _member.setMemberId(newData.getMemberId());
                            onMemberDetailChanged();
                        }
                    } else if (eventEnum.equals(ApiEventEnum.VERIFY_PIN)) {
                        if (!event.isStart() && event.isSuccess()) {
                            // The request is built and sent on the worker thread. The text fields
                            // are read here on the UI thread, so the values sent are those present
                            // when the PIN result arrives.
                            final String memberId = _memberIdTxt.getText().toString();
                            final String phoneNumber = _phoneNumberTxt.getText().toString();
                            _worker.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    // The request combines the member's existing id with the
                                    // values captured above; any failure is passed to the parent's
                                    // handler from the worker thread.
                                    try {
                                        // Create request data
                                        Member newData = new Member(_member.getId(),
                                                memberId,
                                                phoneNumber);

                                        // Send request
                                        ApiServerEngine.getInstance().changeMemberDetail(newData);
                                    } catch (Exception exception) {
                                        _parentFragment.handleException(exception);
                                    }
                                }
                            });
                        }
                    }
                } else if (observable instanceof HardwareObservable) {
                    HardwareEvent event = (HardwareEvent) eventObject;
                    HardwareEventEnum eventEnum = (HardwareEventEnum) event.getEventEnum();

                    if (eventEnum.equals(HardwareEventEnum.CARD_DETECTED)) {
                        // Only the finished read is used; its source, as text, replaces whatever
                        // was typed into the member ID field.
                        if (!event.isStart()) {
                            String cardNumber = event.getSource().toString();
                            _memberIdTxt.setText(cardNumber);
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces any earlier success dialog. Pressing OK dismisses it and triggers the activity's
     * back action, leaving this screen.
     */
    private void onMemberDetailChanged() {
        // Show dialog to user to prompt result
        _confirmationDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.SUCCESS_DIALOG);
        _confirmationDialog.setTitle(getString(R.string.res_update_successfully));
        _confirmationDialog.setContent(getString(R.string.res_member_detail_changed_message));
        _confirmationDialog.setCancelButtonVisibility(View.GONE);
        _confirmationDialog.setupOkEventHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _confirmationDialog.dismiss();
                getActivity().onBackPressed();
            }
        });

        _confirmationDialog.show();
    }

    @Override
    public void onDetach() {
        // Both fields are emptied when the fragment detaches from its activity.
        _phoneNumberTxt.setText("");
        _memberIdTxt.setText("");
        super.onDetach();
    }

    /**
     * Opening and closing are always allowed; there is no unsaved-input check.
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
