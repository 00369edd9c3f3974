/*
 * Shows a member's phone number and member ID and offers three actions. The edit and
 * change-password panels ask the parent fragment to open the matching sub-fragment, passing along
 * the same FragmentData. The reset panel asks for confirmation, then sends resetPassword for the
 * member's id on the worker thread. While started, the fragment listens for API events; a
 * finished, successful RESET_PASSWORD event turns the popup into a success notice.
 */
package com.vallanor.Gui.MainServices.MemberDetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.vallanor.Gui.MainAppGui.FragmentData;
import com.vallanor.Gui.MainServices.BaseSettingMenuFragment;
import com.vallanor.Gui.MainServices.SettingMenuFragmentEnum;
import com.vallanor.R;
import com.vallanor.Util.Common.WorkerThread;
import com.vallanor.Util.Gui.CustomDialog.CustomDialogTypeEnum;
import com.vallanor.Util.Gui.CustomDialog.CustomPopupDialog;

import java.util.Observable;
import java.util.Observer;

public class MemberDetailFragment extends Fragment implements IPanel, IFragment, Observer {

    private View _view;
    /**
     * Carries the reset request off the UI thread.
     */
    private WorkerThread _worker = new WorkerThread("worker");
    private Member _member;

    private TextView _phoneNumberTxt;
    private TextView _memberIdTxt;
    private LinearLayout _editMemberPanel;
    private LinearLayout _changePasswordPanel;
    private LinearLayout _resetPasswordPanel;

    /**
     * Kept so that the same data object can be forwarded to the edit and change-password
     * sub-fragments.
     */
    private FragmentData _data;
    /**
     * Built once in onCreateView and replaced on every reset press; onPasswordResetSuccess
     * reconfigures whichever instance is current.
     */
    private CustomPopupDialog _popupDialog;

    private BaseSettingMenuFragment _parentFragment;

    public MemberDetailFragment() {
    }

    public MemberDetailFragment(BaseSettingMenuFragment parentFragment) {
        _parentFragment = parentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.member_detail_layout, container, false);
        // Falls back to the hosting fragment only when no parent was passed to the constructor and
        // the host is a BaseSettingMenuFragment.
        if (_parentFragment == null && getParentFragment() instanceof BaseSettingMenuFragment) {
            _parentFragment = (BaseSettingMenuFragment) getParentFragment();
        }

        // The arguments must carry a FragmentData under "extraData"; the two labels are filled
        // from its member.
        _data = (FragmentData) getArguments().getSerializable("extraData");
        _member = _data.getMember();

        _phoneNumberTxt = (TextView) _view.findViewById(R.id.phoneNumberTxt);
        _phoneNumberTxt.setText(_member.getPhoneNumber());

        _memberIdTxt = (TextView) _view.findViewById(R.id.memberIdTxt);
        _memberIdTxt.setText(_member.getMemberId());

        _editMemberPanel = (LinearLayout) _view.findViewById(R.id.editMemberPanel);
        _changePasswordPanel = (LinearLayout) _view.findViewById(R.id.changePasswordPanel);
        _resetPasswordPanel = (LinearLayout) _view.findViewById(R.id.resetPasswordPanel);
        _popupDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.INFO_DIALOG);

        _changePasswordPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the change-password screen with the same data, and that screen reads its
                // member from it.
                _parentFragment.showFragment(SettingMenuFragmentEnum.CHANGE_PASSWORD_FRAGMENT, true, _data);
            }
        });

        _editMemberPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the edit screen with the same data; that screen also reads the member from
                // it.
                _parentFragment.showFragment(SettingMenuFragmentEnum.CHANGE_MEMBER_DETAIL_FRAGMENT, true, _data);
            }
        });

        _resetPasswordPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prompt user for confirmation before proceeding
                _popupDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.INFO_DIALOG);
                _popupDialog.setCancelButtonVisibility(View.VISIBLE);
                _popupDialog.setTitle(getString(R.string.res_reset_pin));
                _popupDialog.setContent(getString(R.string.res_reset_password_detail) + "\n" +
                        getString(R.string.res_phone_number) + " : " + _member.getPhoneNumber());
                _popupDialog.setupOkEventHandler(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request is queued and the dialog dismissed immediately, without
                        // waiting for the server; the outcome arrives later as a RESET_PASSWORD
                        // event.
                        _worker.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Send reset password API to server
                                    ApiServerEngine.getInstance().resetPassword(_member.getId());
                                } catch (Exception exception) {
                                    _parentFragment.handleException(exception);
                                }
                            }
                        });

                        // Dismiss confirmation dialog
                        _popupDialog.dismiss();
                    }
                });

                // Show confirmation dialog to user to prompt confirmation
                _popupDialog.show();
            }
        });

        return _view;
    }

    @Override
    public FragmentEnum getEnumProperty() {
        return SettingMenuFragmentEnum.MEMBER_DETAIL_FRAGMENT;
    }

    @Override
    public void onStart() {
        super.onStart();
        GuiObservable.getInstance().stateChanged(getEnumProperty(), GuiEventEnum.UPDATE_ACTIVITY_TITLE);
        // Added here and removed in onStop, so reset results are handled only while this screen is
        // started.
        ApiObservable.getInstance().addObserver(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ApiObservable.getInstance().deleteObserver(this);
    }

    /**
     * Posted to the UI thread; only a finished, successful RESET_PASSWORD event leads to the
     * success notice.
     */
    @Override
    public synchronized void update(final Observable observable, final Object eventObject) {
        _view.post(new Runnable() {
            @Override
            public void run() {
                if (observable instanceof ApiObservable) {
                    ApiEvent event = (ApiEvent)eventObject;

                    if (((ApiEventEnum)event.getEventEnum()).equals(ApiEventEnum.RESET_PASSWORD)) {
                        if (!event.isStart() && event.isSuccess()) {
                            // Show success notification and prompt reset password info
                            onPasswordResetSuccess();
                        }
                    }
                }
            }
        });
    }

    /**
     * Works on the current popup, which was dismissed after confirmation. It retitles the popup,
     * hides Cancel, makes OK simply dismiss it, switches it to the success type and shows it
     * again.
     */
    private void onPasswordResetSuccess() {



        // Show success notification and prompt reset password info
        _popupDialog.setTitle(getString(R.string.res_password_reset_successfully));
        _popupDialog.setContent(getString(R.string.res_temporary_pin_generated_description));
        _popupDialog.setCancelButtonVisibility(View.GONE);
        _popupDialog.setupOkEventHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _popupDialog.dismiss();
            }
        });
        _popupDialog.changeDialogType(CustomDialogTypeEnum.SUCCESS_DIALOG);
        _popupDialog.show();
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
