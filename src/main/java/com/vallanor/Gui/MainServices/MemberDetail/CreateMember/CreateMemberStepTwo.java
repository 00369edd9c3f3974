/*
 * Collects a phone number, stores it in the shared wizard adapter's Member, then asks the API
 * engine to create that Member through a worker. The Member sent already carries any ID set
 * earlier through the same adapter. The create result is not handled here; the wizard dialog
 * reacts to a successful CREATE_MEMBER event from ApiObservable.
 */
package com.vallanor.Gui.MainServices.MemberDetail.CreateMember;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.vallanor.Backend.Api.ApiServerEngine;
import com.vallanor.Gui.Common.GuiEventEnum;
import com.vallanor.Gui.Common.GuiObservable;
import com.vallanor.Gui.Common.InsufficientInputException;
import com.vallanor.Gui.MainServices.BaseSettingMenuFragment;
import com.vallanor.R;
import com.vallanor.Util.Common.WorkerThread;

public class CreateMemberStepTwo extends Fragment {

    private CreateMemberWizardPagerAdapter _adapter;

    private EditText _phoneNumberTxt;
    private Button _registerBtn;

    /**
     * Each page instance has its own worker; the create request is handed to it rather than run
     * inside the click handler.
     */
    private WorkerThread _worker = new WorkerThread("worker");

    private BaseSettingMenuFragment _parentFrag;

    public CreateMemberStepTwo(CreateMemberWizardPagerAdapter adapter, BaseSettingMenuFragment parentFrag){
        _parentFrag = parentFrag;
        _adapter = adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.create_member_step_two_layout, container, false);
        _registerBtn = view.findViewById(R.id.registerMemberBtn);
        _phoneNumberTxt = view.findViewById(R.id.phoneNumberTxt);

        _registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only an empty string is rejected, so spaces pass. The exception thrown here
                    // is caught below and reported like any other failure.
                    if (_phoneNumberTxt.getText().toString().isEmpty()) {
                        throw new InsufficientInputException();
                    } else {
                        //Set the member phone number in wizard adapter
                        _adapter.setPhoneNumber(_phoneNumberTxt.getText().toString());

                        _worker.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                //Create member and update server
                                try {
                                    // Sends the adapter's single Member object, so it holds the ID
                                    // and phone number set so far.
                                    ApiServerEngine.getInstance().createMember(_adapter.getNewMember());
                                } catch (Exception e) {
                                    // Failures inside the worker task are reported here, apart
                                    // from the click handler's own catch.
                                    _parentFrag.handleException(e);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    _parentFrag.handleException(e);
                }
            }
        });

        return view;
    }

    @Override
    public void onStop(){
        _phoneNumberTxt.clearFocus();
        // Drops focus from the phone field and announces the keyboard as hidden before the page
        // stops.
        GuiObservable.getInstance().stateChanged(null, GuiEventEnum.KEYBOARD_HIDDEN);
        super.onStop();
    }
}
