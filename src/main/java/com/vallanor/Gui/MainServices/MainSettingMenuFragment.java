/*
 * Shows the main service menu and turns each tile tap into a request to the parent
 * BaseSettingMenuFragment, naming a first screen and, inside FragmentData, a target screen. While
 * the fragment is started it listens to the hardware and API observables. A card swipe triggers a
 * member search, and a QR code returned by the scanner activity is looked up on the next onStart;
 * the result opens the member reload screen, a transaction request dialog or an error popup.
 * Settling a request shows a result popup or, when the member must still confirm, watches a
 * Firebase Realtime Database node until it holds no value and then asks the API for the request
 * again. Creating the view also signs in to Firebase Authentication with an account built from the
 * device id.
 */
package com.vallanor.Gui.MainServices;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.vallanor.Backend.Api.ApiEvent;
import com.vallanor.Backend.Api.ApiEventEnum;
import com.vallanor.Backend.Api.ApiObservable;
import com.vallanor.Backend.Api.ApiServerEngine;
import com.vallanor.Backend.Config.Config;
import com.vallanor.Backend.Config.ConfigEnum;
import com.vallanor.Backend.Hardware.AbstractCardReader;
import com.vallanor.Backend.Hardware.AbstractPrinter;
import com.vallanor.Backend.Hardware.HardwareEvent;
import com.vallanor.Backend.Hardware.HardwareEventEnum;
import com.vallanor.Backend.Hardware.HardwareObservable;
import com.vallanor.Backend.Hardware.TransactionReceipt;
import com.vallanor.Backend.Logic.Member;
import com.vallanor.Backend.Logic.MemberTransactionRequest;
import com.vallanor.Gui.Common.FragmentEnum;
import com.vallanor.Gui.Common.GuiEventEnum;
import com.vallanor.Gui.Common.GuiObservable;
import com.vallanor.Gui.Common.IFragment;
import com.vallanor.Gui.Common.IPanel;
import com.vallanor.Gui.Common.NewQrScanner.NewCameraActivity;
import com.vallanor.Gui.Common.QrScanner.QrScanningActivity;
import com.vallanor.Gui.MainAppGui.FragmentData;
import com.vallanor.R;
import com.vallanor.Util.Common.ApplicationUtil;
import com.vallanor.Util.Common.Pair;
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
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import static android.app.Activity.RESULT_OK;
import static com.vallanor.Backend.Api.ApiEventEnum.SEARCH_SCANNED_CODE;
import static com.vallanor.Backend.Hardware.HardwareEventEnum.CARD_DETECTED;
import static com.vallanor.Gui.MainServices.SettingMenuFragmentEnum.*;
import static com.vallanor.Util.Gui.CustomDialog.CustomDialogTypeEnum.SHAREABLE_DIALOG;

/**
 * Implements Observer so that update receives events from both HardwareObservable and
 * ApiObservable. The observers are added in onStart and removed in onStop.
 */
public class MainSettingMenuFragment extends Fragment implements IPanel, IFragment, Observer {

    /**
     * Host that performs navigation, error handling and the shop limit refresh. update and the
     * worker jobs use it without a null check, so it must be set before onStart registers the
     * observers.
     */
    private BaseSettingMenuFragment _parentFragment;
    /**
     * Keeps API and printer calls off the UI thread; every job is queued with invokeLater.
     */
    private WorkerThread _worker = new WorkerThread("worker");
    private CustomPopupDialog _popupDialog;
    /**
     * Kept in fields because their visibility changes after inflation: credit limit is only wired
     * here, agent reload is toggled on READ_SHOP.
     */
    private ConstraintLayout _creditLimitLayout, _agentReloadLayout;
    /**
     * Shown only when the config marks this device as a region agent; checked again on every
     * onStart.
     */
    private ConstraintLayout _agentCommReportSection;
    /**
     * Created for a scanned request with status 0. It is dismissed after any settle result, after
     * a failed settle, and in removeListener.
     */
    private MemberTransactionRequestDialog _transactionDialog;
    /**
     * Key is the tapped view id. First is the screen the parent shows; second is passed on as the
     * target in FragmentData. For example, reloadSection maps to the search member screen with
     * member reload as the target.
     */
    private Map<Integer, Pair<SettingMenuFragmentEnum,SettingMenuFragmentEnum>> _indexToFragmentMap = new HashMap<>();
    private View _view;
    private ImageButton _qrScanBtn;
    /**
     * Code returned by the scanner activity; null or empty means nothing to look up. Cleared in
     * onCreateView, on a cancelled or failed scan, and when a SEARCH_SCANNED_CODE success arrives.
     */
    private String _scannedQr;

    /**
     * Fills the navigation map. The parent is set by the other constructor, or taken from the
     * hosting fragment in onCreate when the system recreates this fragment.
     */
    public MainSettingMenuFragment() {
        // Three tiles share SEARCH_MEMBER_FRAGMENT as the first screen and differ only in the
        // target. Tiles that open their screen directly repeat the same enum in both slots.
        _indexToFragmentMap.put(R.id.searchMemberSection, new Pair<> (SEARCH_MEMBER_FRAGMENT,MEMBER_DETAIL_FRAGMENT));
        _indexToFragmentMap.put(R.id.reloadSection, new Pair<> (SEARCH_MEMBER_FRAGMENT,MEMBER_RELOAD_FRAGMENT));
        _indexToFragmentMap.put(R.id.createMemberSection, new Pair<> (CREATE_MEMBER_FRAGMENT,CREATE_MEMBER_FRAGMENT));
        _indexToFragmentMap.put(R.id.claimBonusSection, new Pair<> (SEARCH_MEMBER_FRAGMENT,MEMBER_CLAIM_BONUS_FRAGMENT));
        _indexToFragmentMap.put(R.id.reportSection, new Pair<> (SET_SCORE_REPORT_FRAGMENT, SET_SCORE_REPORT_FRAGMENT));
        _indexToFragmentMap.put(R.id.commReportSection, new Pair<> (AGENT_COMMISSION_REPORT_FRAGMENT,AGENT_COMMISSION_REPORT_FRAGMENT));
        _indexToFragmentMap.put(R.id.creditLimitSection, new Pair<> (CREDIT_LIMIT_FRAGMENT,CREDIT_LIMIT_FRAGMENT));
        _indexToFragmentMap.put(R.id.agentReloadSection, new Pair<> (SEARCH_AGENT_FRAGMENT,AGENT_DETAIL_FRAGMENT));
        _indexToFragmentMap.put(R.id.createPlayerSection, new Pair<> (CREATE_PLAYER_FRAGMENT,CREATE_PLAYER_FRAGMENT));
    }

    /**
     * Used when the host builds this fragment itself; delegates to the no-argument constructor so
     * the navigation map is filled in both cases.
     */
    public MainSettingMenuFragment (BaseSettingMenuFragment parentFragment) {
        this();
        _parentFragment = parentFragment;
    }

    /**
     * Shown while the member has not yet confirmed a settled request; closed by removeListener.
     */
    private CustomPendingVerificationDialog _pendingVerificationDialog;

    /**
     * Code of the request being waited on through Firebase. Empty means none, and the Firebase
     * callback then skips the API refetch.
     */
    private String _transactionCode = "";
    /**
     * Settings.Secure.ANDROID_ID of this device, used to build the Firebase account email.
     */
    private String _deviceId = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the host is not a BaseSettingMenuFragment, the parent stays null.
        if (_parentFragment == null && getParentFragment() instanceof BaseSettingMenuFragment) {
            _parentFragment = (BaseSettingMenuFragment) getParentFragment();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each newly created view starts with no pending scanned code.
        _scannedQr = "";
        _view = inflater.inflate(R.layout.epay_menu_layout, container, false);
        ((ConstraintLayout) _view.findViewById(R.id.searchMemberSection)).setOnClickListener(_settingNavigationBtnListener);
        ((ConstraintLayout) _view.findViewById(R.id.reloadSection)).setOnClickListener(_settingNavigationBtnListener);
        ((ConstraintLayout) _view.findViewById(R.id.createMemberSection)).setOnClickListener(_settingNavigationBtnListener);
        ((ConstraintLayout) _view.findViewById(R.id.claimBonusSection)).setOnClickListener(_settingNavigationBtnListener);
        ((ConstraintLayout) _view.findViewById(R.id.reportSection)).setOnClickListener(_settingNavigationBtnListener);
        ((ConstraintLayout) _view.findViewById(R.id.createPlayerSection)).setOnClickListener(_settingNavigationBtnListener);
        // Visibility is set in onStart from the region agent flag.
        _agentCommReportSection = ((ConstraintLayout) _view.findViewById(R.id.commReportSection));
        _agentCommReportSection.setOnClickListener(_settingNavigationBtnListener);
        _creditLimitLayout = ((ConstraintLayout) _view.findViewById(R.id.creditLimitSection));
        _creditLimitLayout.setOnClickListener(_settingNavigationBtnListener);

        // Visibility is set when a READ_SHOP event succeeds.
        _agentReloadLayout = ((ConstraintLayout) _view.findViewById(R.id.agentReloadSection));
        _agentReloadLayout.setOnClickListener(_settingNavigationBtnListener);

        _qrScanBtn = (ImageButton) _view.findViewById(R.id.qrScanBtn);
        _qrScanBtn.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Picks the scanner activity by camera API support; both return their result under
                // request code 1, which onActivityResult checks.
                Intent intent = new Intent(getActivity(), ApplicationUtil.isSupportNewCameraApi() ? NewCameraActivity.class : QrScanningActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        // Device id used below as the local part of the Firebase account email.
        _deviceId = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        _firebaseDb = FirebaseDatabase.getInstance();
        _firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = _firebaseAuth.getCurrentUser();
        // Signs in only when there is no user or the user is anonymous; an existing non-anonymous
        // user is kept.
        if (currentUser == null || (currentUser != null && currentUser.isAnonymous())) {
            _firebaseAuth.signInWithEmailAndPassword(_deviceId + "@wallet.example", "FIREBASE_USER_PASSWORD")
                    .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            // A successful sign-in needs nothing further. A missing account is
                            // created; any other failure falls back to anonymous sign-in.
                            if (!task.isSuccessful()) {
                                if (task.getException() instanceof FirebaseAuthException
                                        && "ERROR_USER_NOT_FOUND".equals(((FirebaseAuthException) task.getException()).getErrorCode())) {
                                    registerFirebaseDatabase();
                                } else {
                                    _firebaseAuth.signInAnonymously();
                                }
                            }

                        }
                    });
        }

        return _view;
    }

    /**
     * Creates the device-based Firebase Authentication account and falls back to anonymous sign-in
     * if creation fails. It is called only after sign-in reports ERROR_USER_NOT_FOUND.
     */
    private void registerFirebaseDatabase() {
        _firebaseAuth.createUserWithEmailAndPassword(_deviceId + "@wallet.example", "FIREBASE_USER_PASSWORD")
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
     * Stores the scanner result for onStart, which runs after the scanner activity closes. Any
     * other request code, or a cancelled scan, clears the pending code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // getStringExtra returns null when the extra is missing; onStart checks for null
            // before searching.
            _scannedQr = data.getStringExtra("scanData");
        } else {
            _scannedQr = "";
        }
    }

    @Override
    public void onStart() {
        // The card reader runs only while the fragment is started; onStop stops it.
        AbstractCardReader.getInstance().startReadCard();
        super.onStart();
        // Updates the activity title from getEnumProperty.
        GuiObservable.getInstance().stateChanged(getEnumProperty(),GuiEventEnum.UPDATE_ACTIVITY_TITLE);
        // Registers for hardware and API events. Observable.addObserver ignores an observer that
        // is already present.
        initObserver();
        _agentCommReportSection.setVisibility(Config.getInstance().IsRegionAgent()?View.VISIBLE:View.GONE);

        // The lookup result comes back through update. If it fails, the code stays set and is
        // searched again on the next onStart, unless a new scan replaces it.
        if (_scannedQr != null && !_scannedQr.isEmpty()) {
            _worker.invokeLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        ApiServerEngine.getInstance().searchScannedCode(_scannedQr);
                    } catch (Exception e) {
                        _parentFragment.handleException(e);
                    }
                }
            });
        }
    }

    @Override
    public void onStop() {
        // Events raised after this point are not received, because the observers are removed
        // below.
        AbstractCardReader.getInstance().stopCardRead();
        super.onStop();
        destroyObserver();
    }

    private void initObserver() {
        HardwareObservable.getInstance().addObserver(this);
        ApiObservable.getInstance().addObserver(this);
    }

    private void destroyObserver() {
        HardwareObservable.getInstance().deleteObserver(this);
        ApiObservable.getInstance().deleteObserver(this);
    }

    @Override
    public FragmentEnum getEnumProperty() {
        // Enum sent with the title update in onStart.
        return MAIN_SETTING_MENU_FRAGMENT;
    }

    @Override
    public boolean isReadyToClose() {
        // The menu never blocks closing.
        return true;
    }

    @Override
    public boolean isOpenAllowed() {
        // The menu can always be opened.
        return true;
    }

    /**
     * Called on the notifying thread. All handling is posted to the UI thread of the parent's
     * activity, because it touches views and dialogs.
     */
    @Override
    public synchronized void update(Observable observable, Object o) {
        _parentFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (observable instanceof HardwareObservable) {
                    HardwareEvent objAsEvent = (com.vallanor.Backend.Hardware.HardwareEvent) o;
                    HardwareEventEnum eventOfObj = (HardwareEventEnum) objAsEvent.getEventEnum();

                    // Acts only on the end of a card detection (isStart false). The card source's
                    // toString is used as the member id to search.
                    if(eventOfObj.equals(CARD_DETECTED) && !objAsEvent.isStart())
                    {
                        final String id = objAsEvent.getSource().toString();

                        _worker.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ApiServerEngine.getInstance().searchMember(id);
                                }catch (Exception e){
                                    _parentFragment.handleException(e);
                                }
                            }
                        });
                    }
                } else if(observable instanceof ApiObservable){
                    ApiEvent objAsEvent = (ApiEvent) o;
                    ApiEventEnum eventOfObj = (ApiEventEnum) objAsEvent.getEventEnum();
                    // Start notifications are ignored. Failures are ignored too, except a failed
                    // settle, which the final branch handles.
                    if(objAsEvent.isSuccess() && !objAsEvent.isStart()) {
                        // The source of a scanned code is either a MemberTransactionRequest or a
                        // Member.
                        if(eventOfObj.equals(SEARCH_SCANNED_CODE)) {
                            _scannedQr = "";
                            // Clearing first stops onStart from searching the same code again.
                            if (objAsEvent.getSource() instanceof MemberTransactionRequest) {
                                final MemberTransactionRequest memberTransactionRequest = (MemberTransactionRequest) objAsEvent.getSource();
                                // A nonzero status means the request was already handled. The
                                // popup shows its code, member, status text and last update time.
                                // Status 0 opens the dialog that lets the user act on it.
                                if (memberTransactionRequest.getStatus() != 0) {
                                    _popupDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.ERROR_DIALOG);
                                    _popupDialog.setTitle(getString(R.string.res_transaction_request));
                                    _popupDialog.setContent(getString(
                                            R.string.res_transaction_has_been_scanned,
                                            memberTransactionRequest.getCode(),
                                            memberTransactionRequest.getMemberUsername(),
                                            memberTransactionRequest.getStatusString(),
                                            ApplicationUtil.convertDateToString(
                                            memberTransactionRequest.getUpdatedTime(), "dd/MM/yyyy HH:mm:ss")));
                                    _popupDialog.setConfirmButtonText(getString(R.string.res_close));
                                    _popupDialog.show();
                                }
                                else {
                                    _transactionDialog = new MemberTransactionRequestDialog(getContext(), _parentFragment, memberTransactionRequest);
                                    _transactionDialog.show();
                                }
                            } else if (objAsEvent.getSource() instanceof Member) {
                                FragmentData data = new FragmentData();
                                data.setMember(((Member) objAsEvent.getSource()));
                                _parentFragment.showFragment(MEMBER_RELOAD_FRAGMENT, true, data);
                            }
                        } else if (eventOfObj.equals(ApiEventEnum.SETTLE_TRANSACTION_REQUEST)) {
                            // The source of a settle response is the updated request; its status
                            // decides the branch below.
                            final MemberTransactionRequest request = (MemberTransactionRequest) objAsEvent.getSource();
                            // status 4: waiting for the member to confirm
                            if (request.getStatus() == 4) {
                                waitForMemberAction(request);
                            } else {
                                // status 1: accepted
                                if (request.getStatus() == 1) {
                                    // Refreshes the shop limit only after an accepted settle.
                                    _parentFragment.refreshShopLimit();
                                    _popupDialog = new CustomPopupDialog(getContext(), SHAREABLE_DIALOG);
                                    // The sign of the amount picks the wording. Example: an amount
                                    // of -50 gives the withdraw success title, and the content
                                    // below shows 50.00.
                                    _popupDialog.setTitle(getContext().getResources().getString(
                                            request.getAmount() > 0 ?
                                                    R.string.res_deposit_success_title :
                                                    R.string.res_withdraw_success));
                                    _popupDialog.setCancelButtonVisibility(View.VISIBLE);
                                    _popupDialog.setCancelButtonText(getContext().getResources().getString(R.string.res_close));
                                    _popupDialog.setConfirmButtonText(getContext().getResources().getString(R.string.res_print_receipt));
                                    // Confirm prints a receipt on the worker thread; printer
                                    // errors go to the parent's handler.
                                    _popupDialog.setupOkEventHandler(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            _worker.invokeLater(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Without a player vendor the receipt names the
                                                    // member and the last flag is true; otherwise it
                                                    // names the player username and the flag is false.
                                                    final TransactionReceipt receipt = new TransactionReceipt(
                                                            request.getPlayerVendor().isEmpty() ? request.getMemberUsername() : request.getPlayerUsername(),
                                                            request.getAmount(),
                                                            "",
                                                            getString(R.string.res_amount),
                                                            "",
                                                            "",
                                                            "",
                                                            "",
                                                            request.getPlayerVendor().isEmpty());
                                                    try {
                                                        AbstractPrinter.getInstance().print(receipt, getContext());
                                                    }catch (Exception e){
                                                        _parentFragment.handleException(e);
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    // Share sends a plain text summary through the system chooser.
                                    _popupDialog.setupShareEventHandler(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent sendIntent = new Intent();
                                            sendIntent.setAction(Intent.ACTION_SEND);
                                            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(
                                                    R.string.res_settle_transaction,
                                                    request.getMemberUsername(),
                                                    request.getPlayerVendor(),
                                                    request.getPlayerUsername(),
                                                    String.valueOf(request.getAmount())));
                                            sendIntent.setType("text/plain");

                                            Intent shareIntent = Intent.createChooser(sendIntent, null);
                                            startActivity(shareIntent);
                                        }
                                    });
                                } else {
                                    // Reached for any status other than 1 and 4. Status 3 gets the
                                    // expired title; otherwise a positive amount gives the deposit
                                    // rejected title and any other amount gives withdrawal
                                    // rejected.
                                    _popupDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.ERROR_DIALOG);
                                    // status 3: expired
                                    _popupDialog.setTitle(getContext().getResources().getString(
                                            request.getStatus() == 3 ?
                                                    R.string.res_transaction_request_expired :
                                                    request.getAmount() > 0 ?
                                                            R.string.res_deposit_rejected :
                                                            R.string.res_withdrawal_rejected
                                    ));
                                    _popupDialog.setConfirmButtonText(getContext().getResources().getString(R.string.res_close));
                                }
                                // Content used by both popups. Player fields show "-" when there
                                // is no player id, and the amount is shown unsigned with two
                                // decimals, in the default locale.
                                _popupDialog.setContent(getContext().getResources().getString(
                                        R.string.res_transaction_reply,
                                        request.getStatusString(), request.getMemberUsername(),
                                        request.getPlayerId()!= null? request.getPlayerUsername(): "-",
                                        request.getPlayerId()!= null? request.getPlayerVendor(): "-",
                                        String.format("%.2f",Math.abs(request.getAmount()))));

                                // Closes the request dialog before the result popup appears.
                                _transactionDialog.dismiss();
                                _popupDialog.show();
                            }
                        }
                        // A swiped member card opens that member, as the search-member screen does.
                        else if(eventOfObj.equals(ApiEventEnum.SEARCH_MEMBER) && ((Member) objAsEvent.getSource()).getIsMember()){
                            FragmentData data = new FragmentData();
                            data.setMember((Member) objAsEvent.getSource());
                            _parentFragment.showFragment(MEMBER_DETAIL_FRAGMENT, true, data);
                        }
                        // Show the agent reload menu icon depending on the shop config
                        else if(eventOfObj.equals(ApiEventEnum.READ_SHOP)){
                            // Reads the config after READ_SHOP succeeds; the tile is hidden when
                            // AGENT_RELOAD is false.
                            _agentReloadLayout.setVisibility(!Config.getInstance().getBooleanValue(ConfigEnum.AGENT_RELOAD)?View.GONE:View.VISIBLE);
                        }
                    } else if (!objAsEvent.isSuccess() && !objAsEvent.isStart() && eventOfObj.equals(ApiEventEnum.SETTLE_TRANSACTION_REQUEST)) {
                        // A finished, failed settle only closes the request dialog; no popup is
                        // shown here.
                        _transactionDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Attached in waitForMemberAction. Firebase calls onDataChange once with the current value and
     * again on each change, so a node that is already empty triggers the refetch at once.
     */
    ValueEventListener _firebaseWithdrawRequestListener =  new ValueEventListener() {
        @Override
        public void onDataChange(final DataSnapshot dataSnapshot) {

            try {
                // Reacts only when the snapshot belongs to the watched node and has no value. Any
                // other snapshot keeps the listener waiting.
                if (dataSnapshot.getKey().equals(_firebaseRef.getKey()) && dataSnapshot.getValue() == null) {
                    _worker.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // An empty code means removeListener already ran, so there is
                                // nothing to refetch.
                                if (!_transactionCode.isEmpty()) {
                                    ApiServerEngine.getInstance().getTransactionRequest(_transactionCode);
                                }
                                // Detaches the listener and closes the dialogs whether or not the
                                // refetch succeeded.
                                removeListener();
                            } catch (Exception e) {
                                removeListener();
                                _parentFragment.handleException(e);
                            }
                        }
                    });
                }
            }catch(Exception e){
                _parentFragment.handleException(e);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };
    /**
     * Database and auth handles are set in onCreateView; the reference is set in
     * waitForMemberAction, which must run before removeListener.
     */
    private FirebaseDatabase _firebaseDb;
    private DatabaseReference _firebaseRef;
    private FirebaseAuth _firebaseAuth;


    /**
     * Watches this member's node. For example, member id 42 gives the path
     * epayMessageDb/TransactionRequest-42, since File.separator is "/" on Android. It stores the
     * request code for the refetch and shows a countdown dialog built from the request's expiry
     * time and this fragment.
     */
    private void waitForMemberAction(MemberTransactionRequest request) {
        String firebaseRefName = "epayMessageDb" + File.separator +
                String.format("TransactionRequest-%s", request.getMemberId());

        _firebaseRef = _firebaseDb.getReference(firebaseRefName);
        _firebaseRef.addValueEventListener(_firebaseWithdrawRequestListener);

        _transactionCode = request.getCode();
        _pendingVerificationDialog = new CustomPendingVerificationDialog(getContext(), this, request.getExpiredTime());
        _pendingVerificationDialog.show();
    }
    /**
     * Needs _firebaseRef from an earlier waitForMemberAction. It detaches the listener, clears the
     * code so a late callback skips the refetch, and dismisses any open pending or request dialog.
     */
    public void removeListener (){
        _firebaseRef.removeEventListener(_firebaseWithdrawRequestListener);
        _transactionCode = "";
        if (_pendingVerificationDialog != null ) {
            _pendingVerificationDialog.dismiss();
        }
        if (_transactionDialog != null) {
            _transactionDialog.dismiss();
        }
    }
    /**
     * Shared click handler for every menu tile. A view id that is not in the map is ignored. For
     * example, createMemberSection shows CREATE_MEMBER_FRAGMENT with the same enum as the target.
     */
    private View.OnClickListener _settingNavigationBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Pair<SettingMenuFragmentEnum,SettingMenuFragmentEnum> targetFragment = _indexToFragmentMap.get(v.getId());
            if (targetFragment == null) {
                return;
            }

            FragmentData fragmentData = new FragmentData();
            fragmentData.setTargetFragment(targetFragment.getSecond());
            _parentFragment.showFragment(targetFragment.getFirst(), true, fragmentData);
        }
    };

}
