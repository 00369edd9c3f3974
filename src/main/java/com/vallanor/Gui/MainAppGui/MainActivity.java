/*
 * Hosts the app's top-level pages (login, settings menu and external service menu) in one
 * container, choosing the start page from stored configuration and switching pages with animated
 * fragment transactions. While started, it listens to the API, hardware and GUI observables. It
 * turns their events into two reusable loading dialogs, error dialogs, orientation changes, and a
 * vertical shift of the main layout that keeps a focused field above the custom keyboard.
 * Observers are added in onStart and removed in onStop. The shift is kept in _translatedAmount so
 * that each new position calculation can undo the previous one.
 */
package com.vallanor.Gui.MainAppGui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vallanor.Backend.Api.ApiEvent;
import com.vallanor.Backend.Api.ApiEventEnum;
import com.vallanor.Backend.Api.ApiObservable;
import com.vallanor.Backend.Api.ApiServerEngine;
import com.vallanor.Backend.Config.Config;
import com.vallanor.Backend.Config.ConfigEnum;
import com.vallanor.Backend.Hardware.AbstractPosDriver;
import com.vallanor.Backend.Hardware.HardwareEvent;
import com.vallanor.Backend.Hardware.HardwareEventEnum;
import com.vallanor.Backend.Hardware.HardwareObservable;
import com.vallanor.Gui.Common.GuiEvent;
import com.vallanor.Gui.Common.GuiEventEnum;
import com.vallanor.Gui.Common.GuiObservable;
import com.vallanor.Gui.Common.IFragment;
import com.vallanor.Gui.Common.IPanel;
import com.vallanor.Gui.ExternalService.ExternalBaseSettingMenuFragment;
import com.vallanor.Gui.MainServices.BaseSettingMenuFragment;
import com.vallanor.R;
import com.vallanor.Util.Common.ApplicationUtil;
import com.vallanor.Util.Common.EPayAppException;
import com.vallanor.Util.Gui.CustomDialog.CustomDialogTypeEnum;
import com.vallanor.Util.Gui.CustomDialog.CustomPopupDialog;
import com.vallanor.Util.Gui.MovableFloatingActionButton;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class MainActivity extends AppCompatActivity implements Observer {
    private MovableFloatingActionButton _emergencyBtn;
    private EpayKeyboard _epayKeyboard;
    private CustomPopupDialog _apiProgressDialog;
    private CustomPopupDialog _hardwareProgressDialog;
    private LinearLayout _mainViewLayout;
    /**
     * Gap added below the focused field's bottom edge, in the same pixel units as
     * getLocationOnScreen, so the field stops this far above the keyboard.
     */
    private final int PADDING_BETWEEN_KEYBOARD_AND_VIEW = 30;
    /**
     * Current vertical offset of the main layout. Only updateTranslate sets it, always to zero or
     * a negative value (an upward shift).
     */
    private float _translatedAmount;
    private FragmentManager _fragmentManager;
    /**
     * Filled once in onCreate with page id to panel instance, and read by showFragment; the same
     * panel objects are reused on every switch.
     */
    private Map<Integer, IPanel> _indexToFragmentMap = new HashMap<>();
    private IPanel _loginPanel, _settingPanel, _externalServicePanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_gui_layout);
        
        _emergencyBtn = findViewById(R.id.emergencyBtn);
        _epayKeyboard = findViewById(R.id.epayKeyboard);
        // Passes the keyboard view to EpayEditText through a static setter.
        EpayEditText.setStandardKeyboard(_epayKeyboard);

        _fragmentManager = this.getSupportFragmentManager();
        _mainViewLayout = findViewById(R.id.mainViewLayout);

        // Both dialogs must exist before any event arrives, because update() and onStop use them
        // without null checks.
        initApiProgressDialog();
        initHardwareProgressDialog();

        // Bind pages
        _loginPanel = new LoginFragment(this);
        _settingPanel = new BaseSettingMenuFragment(this);
        _externalServicePanel = new ExternalBaseSettingMenuFragment(this);
        _indexToFragmentMap.put(MainFragmentEnum.LOGIN_PAGE.getId(), _loginPanel);
        _indexToFragmentMap.put(MainFragmentEnum.SETTING_MENU_PAGE.getId(), _settingPanel);
        _indexToFragmentMap.put(MainFragmentEnum.EXTERNAL_SERVICE_MENU_PAGE.getId(), _externalServicePanel);

        // No stored user data opens the login page. Otherwise the persisted USER_IN_EXTERNAL_MODE
        // flag picks the external menu or the settings menu. The first page is not added to the
        // back stack.
        if(Config.getInstance().isUserDataExist()) {
            if (Config.getInstance().getBooleanValue(ConfigEnum.USER_IN_EXTERNAL_MODE)) {
                showFragment(MainFragmentEnum.EXTERNAL_SERVICE_MENU_PAGE, false);
            } else {
                showFragment(MainFragmentEnum.SETTING_MENU_PAGE, false);
            }
        }
        else {
            showFragment(MainFragmentEnum.LOGIN_PAGE, false);
        }

        _emergencyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Passing false keeps the login data. The flag is persisted so the next launch
                    // opens the external menu (see the startup page choice above).
                    performLogoutCleanup(false);
                    Config.getInstance().setValue(ConfigEnum.USER_IN_EXTERNAL_MODE, String.valueOf(true));
                    Config.getInstance().writeSettings();
                    // Runs only if cleanup and saving the flag did not throw.
                    ApiServerEngine.getInstance().triggerEmergencyNotification();
                } catch (Exception ex) {
                    handleException(ex);
                } finally {
                    // The finally block switches to the external menu even when a step above
                    // failed and an error dialog was raised. The switch still goes through
                    // showFragment's open and close checks.
                    showFragment(MainFragmentEnum.EXTERNAL_SERVICE_MENU_PAGE, false);
                }
            }
        });
    }

    public void showEmergencyBtn() { _emergencyBtn.setVisibility(View.VISIBLE); }
    public void hideEmergencyBtn() { _emergencyBtn.setVisibility(View.GONE); }

    /**
     * The public variant records the switch on the back stack.
     */
    public void showFragment(MainFragmentEnum fragment) {
        showFragment(fragment, true);
    }
    public void showFragmentWithoutSavedState(MainFragmentEnum fragment) {
        showFragment(fragment, false);
    }

    /**
     * A full logout, which also erases the stored login data.
     */
    public void performLogoutCleanup() {
        performLogoutCleanup(true);
    }

    /**
     * Requires a page in mainViewLayout, because its child fragment manager is dereferenced. Both
     * the page's inner stack and the activity stack are popped asynchronously. The user guid is
     * then reset to its configured default. A failure to clear login data becomes an error dialog
     * instead of being thrown.
     */
    public void performLogoutCleanup(boolean removeLoginData) {
        // Remove stacks
        _fragmentManager.findFragmentById(R.id.mainViewLayout).getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        _fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Config.getInstance().setValue(ConfigEnum.USER_GUID, ConfigEnum.USER_GUID.getDefaultValue().toString());
        if(removeLoginData) {
            try {
                Config.getInstance().clearLoginData();
            } catch (IOException ex) {
                handleException(ex);
            }
        }
    }

    /**
     * Does nothing if the target panel refuses to open. When the back stack is empty, the new page
     * replaces the container directly. Pages shown without back stack leave the count at zero, so
     * the same-page check and isReadyToClose are skipped in that case. Otherwise the switch is
     * skipped if the target is already showing or if the current page won't close.
     */
    private void showFragment(com.vallanor.Util.Common.Enum fragment, boolean isBackStackAllowed) {
        IPanel newFragment = _indexToFragmentMap.get(fragment.getId());
        if(newFragment.isOpenAllowed()) {
            if(_fragmentManager.getBackStackEntryCount() != 0) {
                IPanel currentFragment = (IPanel) _fragmentManager.findFragmentById(R.id.mainViewLayout);
                if(!((IFragment) currentFragment).getEnumProperty().equals(fragment)) {
                    if(currentFragment.isReadyToClose()) {
                        // Going to login first empties the activity back stack, so Back cannot
                        // return to a page that needs a logged-in user.
                        if(fragment.equals(MainFragmentEnum.LOGIN_PAGE)) {
                            // The count is read once because each immediate pop lowers it. For
                            // example, 2 entries lead to exactly 2 pops.
                            int backStackCount = _fragmentManager.getBackStackEntryCount();
                            for(int i = 0; i < backStackCount; i++) {
                                _fragmentManager.popBackStackImmediate();
                            }
                        }
                        setupFragment((Fragment) newFragment, isBackStackAllowed);
                    }
                }
            }
            else {
                setupFragment((Fragment) newFragment, isBackStackAllowed);
            }
        }
    }

    /**
     * Replaces the container's content with the given fragment. The commit is asynchronous, so the
     * swap happens after this returns.
     */
    private void setupFragment(Fragment fragment, boolean addToBackStack) {
        IFragment iFragment = (IFragment) fragment;
        FragmentTransaction transaction = _fragmentManager.beginTransaction();
        // The first pair animates a forward switch; the second pair animates popping it back.
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        transaction.replace(R.id.mainViewLayout, fragment);
        if(addToBackStack) {
            // The back-stack entry is named by the page id as text.
            transaction.addToBackStack(iFragment.getEnumProperty().getId() + "");
        }
        transaction.commit();
    }

    /**
     * Back first closes the custom keyboard. Otherwise it pops the current page's inner stack, and
     * only when that is empty falls through to the default Back handling.
     */
    public void onBackPressed () {
        if(_epayKeyboard.getVisibility() == View.VISIBLE) {
            hideCustomKeyboard();
        }
        else {
            FragmentManager fragmentManager = _fragmentManager.findFragmentById(R.id.mainViewLayout).getChildFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * May be called from any thread because the dialog is built on the UI thread. EPayAppException
     * shows only its message. Any other exception shows its full stack trace and has it written
     * through ApplicationUtil. The error light stays on until OK is pressed; the dialog is not
     * cancelable, so OK is the only way to close it, and OK restores the standby light.
     */
    public void handleException(final Exception ex) {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final CustomPopupDialog alertDialog = new CustomPopupDialog(MainActivity.this, CustomDialogTypeEnum.ERROR_DIALOG);
                alertDialog.setTitle(getResources().getString(R.string.res_error));
                alertDialog.setCancelable(false);
                if(ex instanceof EPayAppException) {
                    alertDialog.setContent(ex.getMessage());
                }
                else {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw, true);
                    ex.printStackTrace(pw);
                    String exceptionFullMessage = sw.getBuffer().toString();
                    alertDialog.setContent(exceptionFullMessage);
                    ApplicationUtil.writeException(exceptionFullMessage);
                }
                alertDialog.setConfirmButtonText(getResources().getString(R.string.res_ok));
                alertDialog.setupOkEventHandler(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AbstractPosDriver.getInstance().setStandbyLight();
                        alertDialog.dismiss();
                    }
                });
                AbstractPosDriver.getInstance().setErrorLight();
                alertDialog.show();
            }
        });
    }

    @Override
    public synchronized void update(final Observable observable, final Object arg) {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(observable instanceof HardwareObservable) {
                    HardwareEvent event = (HardwareEvent) arg;
                    HardwareEventEnum eventEnum = (HardwareEventEnum) event.getEventEnum();
                    if(event.isStart()) {
                        // A dialog that is not currently showing is replaced by a new instance
                        // before use, while one already showing is reused so its content simply
                        // changes.
                        if(!_hardwareProgressDialog.isShowing()) {
                            initHardwareProgressDialog();
                        }
                        _hardwareProgressDialog.setContent(getResources().getString(eventEnum.getResId()));
                        _hardwareProgressDialog.show();
                    }
                    else if(!event.isStart()) {
                        // The last event closes the dialog. Earlier end events replace its text
                        // with the event's last resource id.
                        if(event.isLast()) {
                            _hardwareProgressDialog.dismiss();
                        }
                        else {
                            _hardwareProgressDialog.setContent(getResources().getString(event.getLastResId()));
                            _hardwareProgressDialog.updateDialog();
                        }

                        // An attached exception is reported after the dialog has been updated or
                        // closed.
                        if(event.getException() != null) {
                            handleException(event.getException());
                        }
                    }
                }
                else if(observable instanceof ApiObservable) {
                    ApiEvent event = (ApiEvent) arg;
                    ApiEventEnum eventEnum = (ApiEventEnum) event.getEventEnum();
                    if(event.isStart()) {
                        // The dialog is shown without new content, so a dialog that was already
                        // showing keeps its previous text until a later event changes it.
                        if(!_apiProgressDialog.isShowing()) {
                            initApiProgressDialog();
                        }
                        _apiProgressDialog.show();
                    }
                    else if(!event.isStart()) {
                        if(eventEnum.equals(ApiEventEnum.RETRYING)) {
                            // A retry adds the event source to the title. Other events clear the
                            // title and set the message.
                            _apiProgressDialog.setTitle(getString(eventEnum.getMessageId()) + " (" + event.getSource() + ")");
                        }
                        else {
                            _apiProgressDialog.setTitle("");
                            _apiProgressDialog.setContent(getString(eventEnum.getMessageId()));
                        }
                        if(event.isLast()) {
                            _apiProgressDialog.dismiss();
                            // Losing the server connection ends the session with a full logout,
                            // which clears login data, and then opens the login page.
                            if(eventEnum.equals(ApiEventEnum.FAILED_TO_CONNECT_TO_SERVER)) {
                                performLogoutCleanup();
                                showFragment(MainFragmentEnum.LOGIN_PAGE, false);
                            }
                        }
                        else {
                            _apiProgressDialog.setContent(getResources().getString(eventEnum.getMessageId()));
                            _apiProgressDialog.updateDialog();
                        }
                        if(!event.isSuccess()) {
                            // A fatal failure runs the emergency button's click path (keep login
                            // data, switch to external mode, notify). Other failures show an error
                            // dialog.
                            if(event.isFatalError()) {
                                _emergencyBtn.performClick();
                            }
                            else {
                                handleException(event.getException());
                            }
                        }
                    }
                }
                else if(observable instanceof GuiObservable) {
                    GuiEventEnum eventEnum = (GuiEventEnum) ((GuiEvent) arg).getEventEnum();
                    if(eventEnum.equals(GuiEventEnum.ROTATE_SCREEN_REVERSE)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    }
                    else if(eventEnum.equals(GuiEventEnum.ROTATE_SCREEN_NORMAL)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    else if(eventEnum.equals(GuiEventEnum.KEYBOARD_HIDDEN)) {
                        hideCustomKeyboard();
                    }
                    else if(eventEnum.equals(GuiEventEnum.TRANSLATE_ON_KEYBOARD_CHANGE)) {
                        View currentFocusView = MainActivity.this.getWindow().getCurrentFocus();
                        if(currentFocusView instanceof EditText) {
                            EditText editText = (EditText) currentFocusView;
                            int itemBottom = 0, keyboardTop = 0;
                            int[] itemLocation = new int[2];
                            int[] keyboardLocation = new int[2] ;
                            editText.getLocationOnScreen(itemLocation);
                            _epayKeyboard.getLocationOnScreen(keyboardLocation);
                            itemBottom = itemLocation[1] + editText.getHeight() + PADDING_BETWEEN_KEYBOARD_AND_VIEW + (int) _translatedAmount * -1;
                            keyboardTop = keyboardLocation[1];
                            if(keyboardTop <= itemBottom) {
                                updateTranslate(Float.valueOf((itemBottom - keyboardTop) * -1));
                            }
                            else {
                                // Reset when the keyboard top is below the field's padded bottom,
                                // or when the focused view is not an EditText.
                                updateTranslate(0.0f);
                            }
                        }
                        else {
                            updateTranslate(0.0f);
                        }

                        // While the custom keyboard is visible, the system soft keyboard is hidden
                        // so that both are not shown together.
                        if (_epayKeyboard.isShown() && currentFocusView != null) {
                            ((InputMethodManager) MainActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
                        }
                    }
                }
            }
        });
    }

    /**
     * Hiding the keyboard always clears the layout shift along with it.
     */
    private void hideCustomKeyboard() {
        _epayKeyboard.setVisibility(View.GONE);
        updateTranslate(0.0f);
    }

    /**
     * Stores the applied offset so the next position calculation can remove it.
     */
    private void updateTranslate(float amount) {
        _mainViewLayout.setTranslationY(amount);
        this._translatedAmount = amount;
    }

    /**
     * Events raised while stopped are not handled, and open loading dialogs are closed so they
     * don't stay on screen.
     */
    public void onStop() {
        super.onStop();
        ApiObservable.getInstance().deleteObserver(this);
        GuiObservable.getInstance().deleteObserver(this);
        HardwareObservable.getInstance().deleteObserver(this);
        _apiProgressDialog.dismiss();
        _hardwareProgressDialog.dismiss();
    }

    /**
     * Pairs with onStop, so the activity receives events only while started.
     */
    public void onStart() {
        super.onStart();
        ApiObservable.getInstance().addObserver(this);
        GuiObservable.getInstance().addObserver(this);
        HardwareObservable.getInstance().addObserver(this);
    }

    /**
     * Replaces the field with a new non-cancelable loading dialog; the previous instance is no
     * longer referenced here.
     */
    private void initApiProgressDialog() {
        _apiProgressDialog = new CustomPopupDialog(this, CustomDialogTypeEnum.LOADING_DIALOG);
        _apiProgressDialog.setCancelable(false);
    }

    private void initHardwareProgressDialog() {
        _hardwareProgressDialog = new CustomPopupDialog(this, CustomDialogTypeEnum.LOADING_DIALOG);
        _hardwareProgressDialog.setCancelable(false);
    }
}
