/*
 * Provides the screen where an operator looks up a member or an agent by typed text, card swipe or
 * scanned QR code, then opens the matching follow-up screen. Button taps and hardware events run
 * API searches on a background worker. Results come back through the shared API and hardware
 * observables and are handled on the UI thread in update. A scanned transaction request can open a
 * request dialog, and settling it may start a wait on a Firebase node. When that node is deleted,
 * the request is fetched again and the dialogs close.
 */
package com.vallanor.Gui.MainServices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.vallanor.Backend.Api.ApiEvent;
import com.vallanor.Backend.Api.ApiEventEnum;
import com.vallanor.Backend.Api.ApiObservable;
import com.vallanor.Backend.Api.ApiServerEngine;
import com.vallanor.Backend.Hardware.AbstractCardReader;
import com.vallanor.Backend.Hardware.AbstractPrinter;
import com.vallanor.Backend.Hardware.HardwareEvent;
import com.vallanor.Backend.Hardware.HardwareEventEnum;
import com.vallanor.Backend.Hardware.HardwareObservable;
import com.vallanor.Backend.Hardware.TransactionReceipt;
import com.vallanor.Backend.Logic.Agent;
import com.vallanor.Backend.Logic.Member;
import com.vallanor.Backend.Logic.MemberTransactionRequest;
import com.vallanor.Backend.Logic.Player.Player;
import com.vallanor.Gui.Common.FragmentEnum;
import com.vallanor.Gui.Common.GuiEventEnum;
import com.vallanor.Gui.Common.GuiObservable;
import com.vallanor.Gui.Common.IFragment;
import com.vallanor.Gui.Common.IPanel;
import com.vallanor.Gui.Common.InsufficientInputException;
import com.vallanor.Gui.Common.NewQrScanner.NewCameraActivity;
import com.vallanor.Gui.Common.QrScanner.QrScanningActivity;
import com.vallanor.Gui.MainAppGui.FragmentData;
import com.vallanor.R;
import com.vallanor.Util.Common.ApplicationUtil;
import com.vallanor.Util.Common.WorkerThread;
import com.vallanor.Util.Gui.CustomDialog.CustomDialogTypeEnum;
import com.vallanor.Util.Gui.CustomDialog.CustomPendingVerificationDialog;
import com.vallanor.Util.Gui.CustomDialog.CustomPopupDialog;
import com.vallanor.Util.Gui.SingleClickListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * Shows the parent fragment's next screen once a search succeeds. In agent mode only the agent
 * field is visible, and the member field, member label and scan button are hidden.
 */
public class SearchMemberFragment extends Fragment implements IPanel, IFragment, Observer {
    private View _view;
    private EditText _searchMemberDetailTxt, _searchAgentDetailTxt;
    private Button _searchMemberBtn;
    /**
     * Runs search, fetch and print calls off the UI thread, one queued runnable at a time.
     */
    private WorkerThread _worker = new WorkerThread("search Worker");
    private TextView _searchUserTxt;
    private RelativeLayout _searchMemberField;
    private ImageButton _scanBtn;
    /**
     * Holds the code returned by the scanner activity. An empty string means there is nothing to
     * search, and it is cleared once the scanned-code result arrives.
     */
    private String _scannedQr;
    /**
     * Read from the fragment arguments; it is the screen opened when a member, scanned member or
     * agent is found.
     */
    private SettingMenuFragmentEnum _targetFragmentToNavigate;
    private BaseSettingMenuFragment _parentFragment;
    private CustomPendingVerificationDialog _pendingVerificationDialog;
    private MemberTransactionRequestDialog _transactionDialog;
    private CustomPopupDialog _popupDialog;
    private DatabaseReference _firebaseRef;
    private FirebaseDatabase _firebaseDb;
    /**
     * The transaction code is set by waitForMemberAction and cleared by removeListener, so an
     * empty code means no request is awaiting the member. The device id builds the Firebase
     * sign-in email.
     */
    private String _transactionCode = "", _deviceId = "";
    private FirebaseAuth _firebaseAuth;
    /**
     * True selects member search and false selects agent search. It picks the visible field, the
     * title enum and which API search the button calls.
     */
    private boolean _isSearchMember = true;

    /**
     * Watches the Firebase node of one pending transaction request. A null value at the watched
     * key means the node no longer holds data, which is taken as the member having acted. The
     * request is then fetched again by its code, so its final status arrives as an API event.
     */
    ValueEventListener _firebaseWithdrawRequestListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            try {
                // Firebase delivers the current value when the listener is attached and again on
                // every change, so this check decides which of those deliveries lead to a
                // re-fetch.
                if (dataSnapshot.getKey().equals(_firebaseRef.getKey()) && dataSnapshot.getValue() == null) {
                    /**
                     *   this callback will be triggered once the data is deleted
                     */
                    _worker.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!_transactionCode.isEmpty())
                                    ApiServerEngine.getInstance().getTransactionRequest(_transactionCode);
                                // Detaching on both the success and the failure path stops the
                                // watch and closes the pending and request dialogs, even when the
                                // re-fetch throws.
                                removeListener();
                            } catch (Exception ex) {
                                removeListener();
                                _parentFragment.handleException(ex);
                            }
                        }
                    });

                }
            } catch (Exception ex) {
                _parentFragment.handleException(ex);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * Used when the system recreates the fragment; onCreateView then takes _parentFragment from the
     * hosting fragment, and the mode defaults to member search.
     */
    public SearchMemberFragment() {
    }

    /**
     * The flag fixes the search mode for the life of this instance. The parent receives navigation
     * requests and reported exceptions.
     */
    public SearchMemberFragment(BaseSettingMenuFragment fragment, boolean isSearchMember) {
        _parentFragment = fragment;
        _isSearchMember = isSearchMember;
    }

    /**
     * The arguments must carry a FragmentData under "extraData", because its target fragment is
     * read without a null check. Each new view also drops any scanned code left over from before.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _scannedQr = "";
        _view = inflater.inflate(R.layout.search_member_layout, container, false);
        if (_parentFragment == null && getParentFragment() instanceof BaseSettingMenuFragment) {
            _parentFragment = (BaseSettingMenuFragment) getParentFragment();
        }
        FragmentData data = (FragmentData) getArguments().getSerializable("extraData");
        _targetFragmentToNavigate = data.getTargetFragment();
        _searchUserTxt = (TextView) _view.findViewById(R.id.searchUserTxt);
        _searchMemberDetailTxt = (EditText) _view.findViewById(R.id.searchMemberDetailTxt);
        _searchMemberBtn = (Button) _view.findViewById(R.id.searchMemberBtn);
        _searchMemberField = (RelativeLayout) _view.findViewById(R.id.searchMemberField);
        _scanBtn = (ImageButton) _view.findViewById(R.id.qrScanBtn);
        _searchAgentDetailTxt = (EditText) _view.findViewById(R.id.searchAgentDetailTxt);

        // Only one of the two input fields stays visible, and the button handler reads whichever
        // field matches the mode.
        if (!_isSearchMember) {
            _searchMemberDetailTxt.setVisibility(View.GONE);
            _searchMemberField.setVisibility(View.GONE);
            _scanBtn.setVisibility(View.GONE);
            _searchUserTxt.setText(R.string.res_search_agent_text);
        } else {
            _searchAgentDetailTxt.setVisibility(View.GONE);
        }

        // Search runs on the worker thread. Empty input throws InsufficientInputException, which
        // goes to the parent's handleException like any API failure. The result arrives later as
        // an API event in update.
        this._searchMemberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    _worker.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (_isSearchMember) {
                                    String inputData = _searchMemberDetailTxt.getText().toString();
                                    if (inputData.isEmpty())
                                        throw new InsufficientInputException();
                                    else
                                        ApiServerEngine.getInstance().searchMember(inputData);
                                } else {
                                    String inputData = _searchAgentDetailTxt.getText().toString();
                                    if (inputData.isEmpty())
                                        throw new InsufficientInputException();
                                    else {
                                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        // Toggling flips the current soft-keyboard visibility
                                        // instead of forcing a state, and it happens only for
                                        // agent searches.
                                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                                        ApiServerEngine.getInstance().searchAgent(inputData);
                                    }
                                }
                            } catch (Exception ex) {
                                _parentFragment.handleException(ex);
                            }
                        }
                    });
                } catch (Exception ex) {
                    _parentFragment.handleException(ex);
                }
            }
        });
        // Request code 1 marks the scanner result that onActivityResult accepts. The scanner
        // activity is chosen by whether the device supports the newer camera API.
        this._scanBtn.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Intent intent = new Intent(getActivity(), (ApplicationUtil.isSupportNewCameraApi() ? NewCameraActivity.class : QrScanningActivity.class));
                startActivityForResult(intent, 1);
            }
        });

        // The device's secure Android id becomes the local part of the account email. This gives
        // each device its own Firebase account, which the request watch relies on.
        _deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        _firebaseDb = FirebaseDatabase.getInstance();
        _firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser user = _firebaseAuth.getCurrentUser();
        // Sign-in is tried only when there is no user or the user is anonymous. If the account
        // does not exist yet, it is created. Any other failure, including one without a
        // FirebaseAuthException, falls back to anonymous sign-in, and a successful sign-in needs
        // no further step.
        if ((user == null) || (user != null && user.isAnonymous()))
            _firebaseAuth.signInWithEmailAndPassword(_deviceId + "@devices.example", "PASSWORD_PLACEHOLDER")
                    .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (!task.isSuccessful()) {
                                FirebaseAuthException e = task.getException() instanceof FirebaseAuthException ? (FirebaseAuthException) task.getException() : null;
                                String errorCode = e != null ? e.getErrorCode() : null;
                                if ("ERROR_USER_NOT_FOUND".equals(errorCode)) {
                                    registerFirebaseDatabase();
                                } else {
                                    _firebaseAuth.signInAnonymously();
                                }
                            }
                        }
                    });
        return _view;
    }

    /**
     * Creates the device's Firebase account with the same email and password used for sign-in. If
     * creation fails, the code falls back to an anonymous session so database access still has a
     * user.
     */
    private void registerFirebaseDatabase() {
        _firebaseAuth.createUserWithEmailAndPassword(_deviceId + "@devices.example", "PASSWORD_PLACEHOLDER")
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            _firebaseAuth.signInAnonymously();
                        }
                    }
                });
    }

    /**
     * The card reader and both observers are started here and stopped in onStop, so card swipes
     * and API results reach this fragment only while it is started. The title update uses the
     * mode-dependent enum from getEnumProperty.
     */
    @Override
    public void onStart() {
        AbstractCardReader.getInstance().startReadCard();
        super.onStart();
        ApiObservable.getInstance().addObserver(this);
        HardwareObservable.getInstance().addObserver(this);
        GuiObservable.getInstance().stateChanged(getEnumProperty(), GuiEventEnum.UPDATE_ACTIVITY_TITLE);

        // A code left by a successful scan is searched on the next start, until its result
        // arrives or onActivityResult or onCreateView clears it.
        if (_scannedQr != null && !_scannedQr.isEmpty())
            _worker.invokeLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The scanned code stays set if this call throws, so it is searched again
                        // on the next start.
                        ApiServerEngine.getInstance().searchScannedCode(_scannedQr);
                    } catch (Exception ex) {
                        _parentFragment.handleException(ex);
                    }
                }
            });
    }

    /**
     * Mirrors onStart in reverse: it stops card reading and unregisters from both observables,
     * then announces that the keyboard is hidden.
     */
    @Override
    public void onStop() {
        this._searchMemberDetailTxt.clearFocus();
        AbstractCardReader.getInstance().stopCardRead();
        super.onStop();
        ApiObservable.getInstance().deleteObserver(this);
        HardwareObservable.getInstance().deleteObserver(this);
        GuiObservable.getInstance().stateChanged(null, GuiEventEnum.KEYBOARD_HIDDEN);
    }

    /**
     * Any result other than a successful scan with request code 1, such as a cancelled scan,
     * clears the pending code so onStart will not search stale data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK)
            _scannedQr = data.getStringExtra("scanData");
        else
            _scannedQr = "";
    }

    /**
     * The two enum values let the parent show a different activity title for member search and
     * agent search.
     */
    @Override
    public FragmentEnum getEnumProperty() {
        return _isSearchMember ? SettingMenuFragmentEnum.SEARCH_MEMBER_FRAGMENT : SettingMenuFragmentEnum.SEARCH_AGENT_FRAGMENT;
    }

    @Override
    public synchronized void update(final Observable observable, final Object o) {
        _view.post(new Runnable() {
            @Override
            public void run() {
                if (observable instanceof ApiObservable) {
                    ApiEvent event = (ApiEvent) o;
                    ApiEventEnum eventEnum = (ApiEventEnum) event.getEventEnum();
                    if (event.isSuccess() && !event.isStart()) {
                        if (eventEnum.equals(ApiEventEnum.SEARCH_MEMBER)) {
                            Member member = (Member) event.getSource();
                            // A member found by search opens the target screen. A non-member
                            // result is treated as a player, and only its id is carried into the
                            // player reload screen.
                            if (member.getIsMember()) { // is member
                                FragmentData fragmentData = new FragmentData();
                                fragmentData.setMember((Member) event.getSource());
                                _parentFragment.showFragment(_targetFragmentToNavigate, true, fragmentData);
                            } else { // is player
                                Player player = new Player(member.getId());
                                FragmentData fragmentData = new FragmentData();
                                fragmentData.setPlayer(player);
                                _parentFragment.showFragment(SettingMenuFragmentEnum.PLAYER_RELOAD_FRAGMENT, true, fragmentData);
                            }
                        } else if (eventEnum.equals(ApiEventEnum.SEARCH_SCANNED_CODE)) {
                            // Clearing the code first means a later onStart will not repeat this
                            // search, whatever the result type is.
                            _scannedQr = "";
                            if (event.getSource() instanceof Member) {
                                FragmentData fragmentData = new FragmentData();
                                fragmentData.setMember((Member) event.getSource());
                                _parentFragment.showFragment(_targetFragmentToNavigate, true, fragmentData);
                            } else if (event.getSource() instanceof MemberTransactionRequest) {
                                final MemberTransactionRequest request = (MemberTransactionRequest) event.getSource();
                                // only a request with status 0 can still be handled
                                if (request.getStatus() != 0) {
                                    _popupDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.ERROR_DIALOG);
                                    _popupDialog.setTitle(getString(R.string.res_transaction_request));
                                    _popupDialog.setContent(getString(R.string.res_transaction_has_been_scanned, request.getCode(), request.getMemberUsername(),
                                            request.getStatusString(), ApplicationUtil.convertDateToString(request.getUpdatedTime(), "dd/MM/yyyy HH:mm:ss")));
                                    _popupDialog.setConfirmButtonText(getString(R.string.res_close));
                                    _popupDialog.show();
                                } else {
                                    // Only a request with status 0 gets an actionable dialog.
                                    // Settling it there leads to the SETTLE_TRANSACTION_REQUEST
                                    // event handled below.
                                    _transactionDialog = new MemberTransactionRequestDialog(getContext(), _parentFragment, request);
                                    _transactionDialog.show();
                                }
                            }
                        } else if (eventEnum.equals(ApiEventEnum.SETTLE_TRANSACTION_REQUEST)) {
                            final MemberTransactionRequest request = (MemberTransactionRequest) event.getSource();
                            // status 4: the member still has to act on the request
                            if (request.getStatus() == 4) {
                                waitForMemberAction(request);
                            } else {
                                // status 1: approved, status 3: expired
                                if (request.getStatus() == 1) {
                                    // An approved request refreshes the shop limit. The amount's
                                    // sign picks the title, so an amount of 200 shows deposit
                                    // success, while -200 shows withdrawal success.
                                    _parentFragment.refreshShopLimit();
                                    _popupDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.SUCCESS_DIALOG);
                                    _popupDialog.setTitle(getContext().getResources().getString(request.getAmount() > 0 ? R.string.res_deposit_success_title : R.string.res_withdraw_success));
                                    _popupDialog.setCancelButtonVisibility(View.VISIBLE);
                                    _popupDialog.setCancelButtonText(getContext().getResources().getString(R.string.res_close));
                                    _popupDialog.setConfirmButtonText(getContext().getResources().getString(R.string.res_print_receipt));
                                    _popupDialog.setupOkEventHandler(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            _worker.invokeLater(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // With an empty player vendor, the receipt names the
                                                    // member and sets its final flag to true. Otherwise
                                                    // it names the player and the flag is false.
                                                    TransactionReceipt receipt = new TransactionReceipt(request.getPlayerVendor().isEmpty() ? request.getMemberUsername() : request.getPlayerUsername(),
                                                            request.getAmount(), "", getString(R.string.res_amount), "", "", "", "", request.getPlayerVendor().isEmpty());
                                                    try {
                                                        AbstractPrinter.getInstance().print(receipt, getContext());
                                                    } catch (Exception ex) {
                                                        _parentFragment.handleException(ex);
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    _popupDialog.setupShareEventHandler(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Shares a plain-text summary of the settled request
                                            // through the system chooser.
                                            Intent sendIntent = new Intent();
                                            sendIntent.setAction(Intent.ACTION_SEND);
                                            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.res_settle_transaction, request.getMemberUsername(), request.getPlayerVendor(),
                                                    request.getPlayerUsername(), String.valueOf(request.getAmount())));
                                            sendIntent.setType("text/plain");

                                            Intent shareIntent = Intent.createChooser(sendIntent, null);
                                            startActivity(shareIntent);
                                        }
                                    });
                                } else {
                                    // Any status other than 1 or 4 lands here. Status 3 shows an
                                    // expired title; every other status shows a rejection title
                                    // chosen by the amount's sign.
                                    _popupDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.ERROR_DIALOG);
                                    _popupDialog.setTitle(getContext().getResources().getString((request.getStatus() == 3) ?
                                            R.string.res_transaction_request_expired : (request.getAmount() > 0 ? R.string.res_deposit_rejected : R.string.res_withdrawal_rejected)));
                                    _popupDialog.setConfirmButtonText(getContext().getResources().getString(R.string.res_close));
                                }
                                // Both dialog kinds share this content. Player name and vendor
                                // show "-" when there is no player id, and the amount is shown
                                // without its sign to two decimals, so -120.5 becomes "120.50".
                                _popupDialog.setContent(getContext().getResources().getString(R.string.res_transaction_reply,
                                        request.getStatusString(),
                                        request.getMemberUsername(),
                                        (request.getPlayerId() != null) ? request.getPlayerUsername() : "-",
                                        (request.getPlayerId() != null) ? request.getPlayerVendor() : "-",
                                        String.format("%.2f", Math.abs(request.getAmount()))));
                                // The request dialog is closed before the result popup opens, so
                                // only the popup stays on screen.
                                _transactionDialog.dismiss();
                                _popupDialog.show();
                            }
                        } else if (eventEnum.equals(ApiEventEnum.SEARCH_AGENT)) {
                            FragmentData fragmentData = new FragmentData();
                            fragmentData.setAgent((Agent) event.getSource());
                            _parentFragment.showFragment(_targetFragmentToNavigate, true, fragmentData);
                        }
                    } else if (!event.isSuccess() && !event.isStart()) {
                        if (eventEnum.equals(ApiEventEnum.SETTLE_TRANSACTION_REQUEST)) {
                            // A failed settlement closes the request dialog.
                            _transactionDialog.dismiss();
                        }
                    }
                } else if (observable instanceof HardwareObservable) {
                    HardwareEvent event = (HardwareEvent) o;
                    HardwareEventEnum eventEnum = (HardwareEventEnum) event.getEventEnum();
                    // A swiped card fills the member field and triggers the same handler as a tap.
                    // The current mode still decides which field is actually searched.
                    if (eventEnum.equals(HardwareEventEnum.CARD_DETECTED)) {
                        if (!event.isStart()) {
                            final String cardNumber = event.getSource().toString();
                            _searchMemberDetailTxt.setText(cardNumber);
                            _searchMemberBtn.performClick();
                        }
                    } else if (eventEnum.equals(HardwareEventEnum.PERFORM_ENTER_FROM_KEYBOARD)) {
                        if (!event.isStart()) {
                            // A keyboard Enter triggers the same search as tapping the button.
                            _searchMemberBtn.performClick();
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the node path from the member id, so member 42 watches
     * "epayMessageDb/TransactionRequest-42" where the separator is "/". The stored code lets the
     * deletion callback fetch the request again, and the dialog receives the request's expiry
     * time.
     */
    private void waitForMemberAction(MemberTransactionRequest request) {
        _firebaseRef = _firebaseDb.getReference("epayMessageDb" + File.separator + String.format("TransactionRequest-%s", request.getMemberId()));
        _firebaseRef.addValueEventListener(_firebaseWithdrawRequestListener);
        _transactionCode = request.getCode();
        _pendingVerificationDialog = new CustomPendingVerificationDialog(getContext(), this, request.getExpiredTime());
        _pendingVerificationDialog.show();
    }

    /**
     * The fragment never blocks being opened.
     */
    public boolean isOpenAllowed() {
        return true;
    }

    /**
     * The fragment never blocks being closed, even while a request watch is active.
     */
    public boolean isReadyToClose() {
        return true;
    }

    /**
     * Requires _firebaseRef to be set by waitForMemberAction first. It detaches the watch, clears
     * the code and closes whichever dialogs exist. Both the deletion callback and other classes
     * can call it.
     */
    public void removeListener() {
        _firebaseRef.removeEventListener(_firebaseWithdrawRequestListener);
        _transactionCode = "";
        if (_pendingVerificationDialog != null)
            _pendingVerificationDialog.dismiss();
        if (_transactionDialog != null)
            _transactionDialog.dismiss();
    }
}
