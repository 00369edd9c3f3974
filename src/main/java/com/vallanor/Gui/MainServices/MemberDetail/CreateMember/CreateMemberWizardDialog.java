/*
 * Hosts the create-member wizard: a ViewPager filled by CreateMemberWizardPagerAdapter, a back
 * button that steps back through the pages, and the popup shown once the member exists. While
 * started it observes ApiObservable and holds the screen in full-screen mode; onStop undoes both.
 * A successful, finished CREATE_MEMBER event passes the created Member to a popup that shows its
 * phone number and temporary PIN and offers close, print and share. Print errors and the return to
 * the main menu go through the parent BaseSettingMenuFragment.
 */
package com.vallanor.Gui.MainServices.MemberDetail.CreateMember;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.vallanor.Backend.Api.ApiEvent;
import com.vallanor.Backend.Api.ApiEventEnum;
import com.vallanor.Backend.Api.ApiObservable;
import com.vallanor.Backend.Hardware.AbstractPrinter;
import com.vallanor.Backend.Hardware.TransactionReceipt;
import com.vallanor.Backend.Logic.Member;
import com.vallanor.Gui.Common.FragmentEnum;
import com.vallanor.Gui.Common.GuiEventEnum;
import com.vallanor.Gui.Common.GuiObservable;
import com.vallanor.Gui.Common.IFragment;
import com.vallanor.Gui.Common.IPanel;
import com.vallanor.Gui.MainServices.BaseSettingMenuFragment;
import com.vallanor.Gui.MainServices.SettingMenuFragmentEnum;
import com.vallanor.R;
import com.vallanor.Util.Common.WorkerThread;
import com.vallanor.Util.Gui.CustomDialog.CustomDialogTypeEnum;
import com.vallanor.Util.Gui.CustomDialog.CustomPopupDialog;

import java.util.Observable;
import java.util.Observer;

public class CreateMemberWizardDialog extends Fragment implements Observer, IPanel, IFragment {

    /**
     * Set by the one-argument constructor, or in onCreate from the parent fragment; used for
     * exception handling and the return to the main menu.
     */
    private BaseSettingMenuFragment _parentFragment;

    /**
     * Holds only the latest success popup; each created member replaces it.
     */
    private CustomPopupDialog _popupDialog;

    private View _view;

    private ViewPager _viewPager;
    private CreateMemberWizardPagerAdapter _createMemberWizardAdapter;

    /**
     * Runs receipt printing so the print call is not made inside the popup's click handler.
     */
    private WorkerThread _worker = new WorkerThread("worker");

    private ImageButton _backBtn;

    /**
     * With this constructor _parentFragment stays null until onCreate looks it up.
     */
    public CreateMemberWizardDialog() {
    }

    public CreateMemberWizardDialog(BaseSettingMenuFragment parentFrag) {
        _parentFragment = parentFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Pages are not restored: they are made by the pager adapter and hold its references.
        super.onCreate(null);
        // Only fills the field left empty by the no-argument constructor; a parent passed in is
        // kept, and a parent of another type leaves it null.
        if (_parentFragment == null && getParentFragment() instanceof BaseSettingMenuFragment) {
            _parentFragment = (BaseSettingMenuFragment) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        _view = inflater.inflate(R.layout.wizard_main_layout, container, false);
        _viewPager = _view.findViewById(R.id.wizardViewPager);
        _backBtn = _view.findViewById(R.id.wizardBackBtn);

        // A new adapter, and so a new empty Member, is made each time the view is created; the
        // child fragment manager keeps the pages inside this fragment.
        _createMemberWizardAdapter = new CreateMemberWizardPagerAdapter(_viewPager, getChildFragmentManager(), _parentFragment);
        _viewPager.setAdapter(_createMemberWizardAdapter);

        _backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first page this leaves the wizard through the activity's back handling
                // instead of moving the pager.
                _createMemberWizardAdapter.goPreviousPage();
            }
        });

        return _view;
    }

    @Override
    public void onStop() {
        // With the observer removed before stopping, a create result that arrives after the wizard
        // is hidden opens no popup.
        ApiObservable.getInstance().deleteObserver(this);
        GuiObservable.getInstance().stateChanged(null, GuiEventEnum.COLLAPSE_FULL_SCREEN);
        super.onStop();
    }

    @Override
    public void onStart() {
        ApiObservable.getInstance().addObserver(this);
        // Registration and full-screen mode are set here and reversed in onStop, so each start
        // pairs with one stop.
        GuiObservable.getInstance().stateChanged(null, GuiEventEnum.EXTEND_FULL_SCREEN);
        super.onStart();
    }


    @Override
    public synchronized void update(Observable observable, Object data) {
        // Notifications are moved onto the UI thread by posting to the view, because
        // onMemberCreated builds and shows a dialog.
        _view.post(new Runnable() {
            @Override
            public void run() {
                if (observable instanceof ApiObservable) {
                    ApiEvent event = (ApiEvent) data;
                    ApiEventEnum eventEnum = (ApiEventEnum) event.getEventEnum();

                    // Failed events and start notifications are ignored; only a finished,
                    // successful CREATE_MEMBER opens the popup, with the event source cast to
                    // Member.
                    if (event.isSuccess() && !event.isStart()) {
                        if (eventEnum.equals(ApiEventEnum.CREATE_MEMBER)) {
                            CreateMemberWizardDialog.this.onMemberCreated((Member) event.getSource());
                        }
                    }
                }
            }
        });

    }

    @Override
    public FragmentEnum getEnumProperty() {
        return SettingMenuFragmentEnum.CREATE_MEMBER_FRAGMENT;
    }

    @Override
    public boolean isOpenAllowed() {
        // Neither opening nor closing is ever blocked.
        return true;
    }

    @Override
    public boolean isReadyToClose() {
        return true;
    }

    private void onMemberCreated(final Member member) {
        _popupDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.SHAREABLE_DIALOG);
        _popupDialog.setTitle(getString(R.string.res_register_success));
        // The phone number and temporary PIN are passed as format arguments to the success string
        // resource.
        _popupDialog.setContent(getString(R.string.res_register_success_new, member.getPhoneNumber(), member.getTemporaryPin()));
        _popupDialog.setCancelButtonVisibility(View.VISIBLE);
        _popupDialog.setCancelButtonText(getString(R.string.res_close));
        _popupDialog.setConfirmButtonText(getString(R.string.res_print_receipt));

        _popupDialog.setupCancelEventHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close returns to the main menu before dismissing; the print and share buttons
                // leave the popup open.
                _parentFragment.backToMainMenu();
                _popupDialog.dismiss();
            }
        });

        _popupDialog.setupOkEventHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _worker.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The receipt carries only the phone number and temporary PIN, with a 0.0
                        // amount and empty strings in the other text fields.
                        TransactionReceipt receipt = new TransactionReceipt(member.getPhoneNumber(), 0.0, "", "", "", member.getTemporaryPin(), "", "", true);
                        try {
                            // Runs on _worker; any print failure is handed to the parent fragment.
                            AbstractPrinter.getInstance().print(receipt, getContext());
                        } catch (Exception e) {
                            _parentFragment.handleException(e);
                        }
                    }
                });


            }
        });

        _popupDialog.setupShareEventHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open share intent
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text uses its own string resource with the same phone number and PIN
                // arguments.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.res_member_creation, member.getPhoneNumber(), member.getTemporaryPin()));
                sendIntent.setType("text/plain");

// Create intent to show the chooser dialog
                Intent shareIntent = Intent.createChooser(sendIntent, null);

                startActivity(shareIntent);
            }
        });

        _popupDialog.show();

    }
}
