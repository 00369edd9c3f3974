/*
 * Login screen that checks credentials against the back end and, when the server asks for
 * approval, waits for it through Firebase Realtime Database. On creation it signs into Firebase
 * Auth with an account built from the device's ANDROID_ID, creating the account or falling back to
 * anonymous sign-in, and stores the FCM token in Config. The button runs ApiServerEngine.login on
 * a worker thread. ApiObservable results are observed only between onStart and onStop and are
 * handled on the UI thread in update. A pending-approval result starts waitApproval, whose
 * listener on the request's status node either repeats the login with the request ID or shows why
 * the wait ended.
 */
package com.vallanor.Gui.MainAppGui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.vallanor.Backend.Api.ApiEvent;
import com.vallanor.Backend.Api.ApiEventEnum;
import com.vallanor.Backend.Api.ApiLoginResponseEnum;
import com.vallanor.Backend.Api.ApiObservable;
import com.vallanor.Backend.Api.ApiServerEngine;
import com.vallanor.Backend.Config.Config;
import com.vallanor.Backend.Config.ConfigEnum;
import com.vallanor.Backend.Logic.LoginUserRequest;
import com.vallanor.Gui.Common.FragmentEnum;
import com.vallanor.Gui.Common.IFragment;
import com.vallanor.Gui.Common.IPanel;
import com.vallanor.R;
import com.vallanor.Util.Common.Pair;
import com.vallanor.Util.Common.WorkerThread;
import com.vallanor.Util.Gui.CustomDialog.CustomDialogTypeEnum;
import com.vallanor.Util.Gui.CustomDialog.CustomPopupDialog;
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
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class LoginFragment extends Fragment implements IPanel, Observer, IFragment {

    private MainActivity _mainActivity;
    private Button _loginBtn;
    private EditText _usernameTxt, _passwordTxt;
    private TextView _tvAppVersion;
    private View _view;
    /**
     * Set to Settings.Secure.ANDROID_ID in onCreateView; it forms the local part of the Firebase
     * Auth email.
     */
    private String _deviceId = "";

    private CustomPopupDialog _pendingApprovalDialog;

    /**
     * Kept from a LOGIN_PENDING_APPROVAL response; its user ID selects the database node, and its
     * request ID is used to cancel and for the approved retry.
     */
    private LoginUserRequest _userRequest;

    /**
     * One instance shared by every invokeLater here, so network calls stay off the UI thread.
     */
    private WorkerThread _worker = new WorkerThread("worker");
    private CustomPopupDialog _popupDialog;

    private FirebaseDatabase _firebaseDb;
    private DatabaseReference _firebaseRef;
    private FirebaseAuth _firebaseAuth;

    /**
     * No-argument form for framework recreation; in that case onStart takes _mainActivity from
     * getActivity.
     */
    public LoginFragment() {
    }

    public LoginFragment(MainActivity mainActivity) {
        _mainActivity = mainActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        _view = inflater.inflate(R.layout.login_layout, container, false);
        // Setup handles to view objects
        _loginBtn = _view.findViewById(R.id.loginBtn);
        _usernameTxt = _view.findViewById(R.id.usernameTxt);
        _passwordTxt = _view.findViewById(R.id.passwordTxt);
        _tvAppVersion = _view.findViewById(R.id.tvAppVersion);

        _deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        _firebaseDb = FirebaseDatabase.getInstance();
        _firebaseAuth = FirebaseAuth.getInstance();

        // FirebaseAuth keeps its session across restarts, so sign-in is attempted only when no
        // user is cached or the cached one is anonymous.
        FirebaseUser currentUser = _firebaseAuth.getCurrentUser();

        if (currentUser == null || (currentUser != null && currentUser.isAnonymous()) ) {
            // Sign in with a per-device account; register it if it does not exist yet
            _firebaseAuth.signInWithEmailAndPassword(_deviceId + "@device-login.example", "FIREBASE_PASSWORD_PLACEHOLDER").addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    // An unknown account is created; any other failure falls back to an anonymous
                    // session. Only a FirebaseAuthException carries an error code.
                    if (!task.isSuccessful()) {
                        String result = task.getException() instanceof FirebaseAuthException ? ((FirebaseAuthException)task.getException()).getErrorCode() : null;
                        // ERROR_USER_NOT_FOUND is the only code that leads to registration;
                        // calling equals on the literal keeps a null code from throwing.
                        if ("ERROR_USER_NOT_FOUND".equals(result)) {
                            registerFirebaseDatabase();
                        } else {
                            _firebaseAuth.signInAnonymously();
                        }
                    }
                }
            });
        }

        // Get FCM registration token
        getFirebaseToken();

        // Associate the listerner event to the _loginBtn object
        _loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // hide a virtual keyboard programatically
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                // Launch button click to login
                _worker.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // This call's return is unused; update handles LOGIN events from
                            // ApiObservable, and any thrown error goes to handleException.
                            ApiServerEngine.getInstance().login(_usernameTxt.getText().toString(), _passwordTxt.getText().toString());
                        } catch (Exception e) {
                            _mainActivity.handleException(e);
                        }
                    }
                });
            }
        });

        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // The label is "v ", then versionName, then the res_version_name suffix, for example
            // "v 2.3" followed by that suffix.
            _tvAppVersion.setText("v " +pInfo.versionName + getString(R.string.res_version_name));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the label keeps its layout text.
            e.printStackTrace();
        }
        return _view;
    }

    private void registerFirebaseDatabase() {
        // Uses the same email and password as the sign-in attempt; a successful creation leaves
        // the new user signed in, and a failed one falls back to anonymous.
        _firebaseAuth.createUserWithEmailAndPassword(_deviceId + "@device-login.example", "FIREBASE_PASSWORD_PLACEHOLDER").addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (!task.isSuccessful()) {
                    // sign in anonymous
                    _firebaseAuth.signInAnonymously();
                }
            }
        });
    }

    private void getFirebaseToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    // The toast is skipped when the fragment is detached, since the callback can
                    // finish after it leaves.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), task.getException().toString(), Toast.LENGTH_LONG).show();
                    }
                    return;
                }

                // Stores the FCM token under ConfigEnum.FCM_KEY after each successful fetch.
                Config.getInstance().setValue(ConfigEnum.FCM_KEY, task.getResult());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Covers the no-argument constructor case.
        if (_mainActivity == null) {
            _mainActivity = (MainActivity) getActivity();
        }
        _mainActivity.hideEmergencyBtn();
        // Paired with deleteObserver in onStop, so login results are handled only while the
        // fragment is started.
        ApiObservable.getInstance().addObserver(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ApiObservable.getInstance().deleteObserver(this);
        // Null until waitApproval has run; detaching here stops status updates once the screen is
        // stopped.
        if (_firebaseRef != null) {
            _firebaseRef.removeEventListener(_firebaseLoginRequestListener);
        }
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // hide a virtual keyboard programatically
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public synchronized void update(Observable o, Object arg) {
        _view.post(new Runnable() {
            @Override
            public void run() {
                if (o instanceof ApiObservable) {
                    ApiEvent event = (ApiEvent) arg;
                    // Only the completion of a LOGIN call matters; start events and other API
                    // events are ignored.
                    if (event.getEventEnum().equals(ApiEventEnum.LOGIN) && !event.isStart()) {
                        if (event.isSuccess()) {
                            Pair<ApiLoginResponseEnum, LoginUserRequest> loginResp = (Pair<ApiLoginResponseEnum, LoginUserRequest>) event.getSource();

                            // Response values not listed here fall through every branch and leave
                            // the screen unchanged.
                            if (loginResp.getFirst().equals(ApiLoginResponseEnum.LOGIN_FAILED)) {
                                _mainActivity.showFragment(MainFragmentEnum.EXTERNAL_SERVICE_MENU_PAGE);
                            } else if (loginResp.getFirst().equals(ApiLoginResponseEnum.LOGIN_SUCCESS)) {
                                _mainActivity.showFragment(MainFragmentEnum.SETTING_MENU_PAGE);
                            } else if (loginResp.getFirst().equals(ApiLoginResponseEnum.LOGIN_PENDING_APPROVAL)) {
                                _userRequest = loginResp.getSecond();
                                waitApproval();
                            } else if (loginResp.getFirst().equals(ApiLoginResponseEnum.LOGIN_FAILED_WITH_REQUEST_LOCKED)){
                                showLoginFailedError(getString(R.string.res_login_locked_by_other_attemp_error));
                            }
                        } else {
                            // A failed call shows its exception's localized message in the error
                            // dialog.
                            showLoginFailedError(event.getException().getLocalizedMessage());
                        }
                    }
                }
            }
        });
    }

    private void waitApproval() {
        // File.separator is "/" on Android, so user ID 42 watches "epayMessageDb/42".
        _firebaseRef = _firebaseDb.getReference("epayMessageDb" + File.separator + _userRequest.getUserId());

        _pendingApprovalDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.INFO_DIALOG);
        _pendingApprovalDialog.setTitle(getString(R.string.res_login_request_on_going));
        _pendingApprovalDialog.setConfirmButtonText(getString(R.string.res_cancel));
        // The one button is labelled as cancel; it detaches the listener, cancels the request on
        // the worker and, in finally, dismisses the dialog even if cancelling throws.
        _pendingApprovalDialog.setupOkEventHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _worker.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // disc from listener
                            _firebaseRef.removeEventListener(_firebaseLoginRequestListener);
                            ApiServerEngine.getInstance().cancelLoginRequest(_userRequest.getRequestId());
                        } catch (Exception e) {
                            _mainActivity.handleException(e);
                        } finally {
                            _pendingApprovalDialog.dismiss();
                        }
                    }
                });
            }
        });
        _pendingApprovalDialog.show();
        // Attached after the dialog is shown; a Firebase value listener also fires once with the
        // current data, so a status that is already set is handled at once.
        _firebaseRef.addValueEventListener(_firebaseLoginRequestListener);
    }

    private void showLoginFailedError(String resString) {
        // Each call builds a new dialog and replaces the previous reference.
        _popupDialog = new CustomPopupDialog(this.getContext(), CustomDialogTypeEnum.INFO_DIALOG);
        _popupDialog.setTitle(getString(R.string.res_withdraw));
        _popupDialog.setContent(resString);
        _popupDialog.show();
    }

    @Override
    public boolean isOpenAllowed() {
        // The login screen never blocks being opened or closed.
        return true;
    }

    @Override
    public boolean isReadyToClose() {
        return true;
    }

    @Override
    public FragmentEnum getEnumProperty() {
        return MainFragmentEnum.LOGIN_PAGE;
    }

    ValueEventListener _firebaseLoginRequestListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // Set once the status is final; only then is the listener removed and the dialog
            // closed.
            boolean completed = false;
            try {
                for (DataSnapshot data : snapshot.getChildren()) {
                    // Only the child keyed "status", in any letter case, is read; other children
                    // are skipped.
                    if (data.getKey().equalsIgnoreCase("status")) {
                        // "0" pending, "1" approved, "2" rejected, "3" timed out
                        String status = data.getValue().toString();
                        if (status.equalsIgnoreCase("1")) {
                            completed = true;
                            _worker.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // approved, immediately call the login API
                                        ApiServerEngine.getInstance().login(_usernameTxt.getText().toString(), _passwordTxt.getText().toString(), _userRequest.getRequestId());
                                    } catch (Exception e) {
                                        _mainActivity.handleException(e);
                                    }
                                }
                            });
                        } else if (status.equalsIgnoreCase("2")) {
                            completed = true;
                            showLoginFailedError(getString(R.string.res_login_rejected));
                        } else if (status.equalsIgnoreCase("3")) {
                            completed = true;
                            showLoginFailedError(getString(R.string.res_login_request_timeout));
                        } else if (!status.equalsIgnoreCase("0")) {
                            completed = true;
                            showLoginFailedError(getString(R.string.res_login_request_abnormal));
                        }
                        if (completed) {
                            _firebaseRef.removeEventListener(_firebaseLoginRequestListener);
                            _pendingApprovalDialog.dismiss();
                            // Returning stops the scan of the remaining children once a final
                            // status is handled.
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while reading or acting on the snapshot goes to handleException;
                // one thrown before removal leaves the listener attached.
                _mainActivity.handleException(e);
            }

        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
        }
    };
}
