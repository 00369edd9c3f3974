/*
 * Hosts the settings area: a header (title, shop limit, shop name, back and drawer buttons), a
 * right-side navigation drawer, and a content layout that shows one panel at a time. The
 * constructor builds every panel once and registers it in _indexToFragmentMap under its
 * SettingMenuFragmentEnum id. showFragment looks a panel up and, through setupFragment, swaps it
 * into the content layout using the child FragmentManager. Between onStart and onStop the fragment
 * observes GuiObservable and ApiObservable, and update applies title, full-screen, pending-credit
 * and API-result events on the UI thread. onCreateView must run before any showFragment call,
 * because it sets _fragmentManager.
 */
package com.vallanor.Gui.MainServices;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vallanor.Backend.Api.ApiEvent;
import com.vallanor.Backend.Api.ApiEventEnum;
import com.vallanor.Backend.Api.ApiObservable;
import com.vallanor.Backend.Api.ApiServerEngine;
import com.vallanor.Backend.Config.Config;
import com.vallanor.Backend.Config.ConfigEnum;
import com.vallanor.Backend.Logic.Report.CreditLimitObject;
import com.vallanor.Gui.Common.FragmentEnum;
import com.vallanor.Gui.Common.GuiEvent;
import com.vallanor.Gui.Common.GuiEventEnum;
import com.vallanor.Gui.Common.GuiObservable;
import com.vallanor.Gui.Common.IFragment;
import com.vallanor.Gui.Common.IPanel;
import com.vallanor.Gui.MainAppGui.FragmentData;
import com.vallanor.Gui.MainAppGui.MainActivity;
import com.vallanor.Gui.MainAppGui.MainFragmentEnum;
import com.vallanor.Gui.MainServices.Bonus.ClaimBonusFragment;
import com.vallanor.Gui.MainServices.MemberDetail.ChangeMemberDetailFragment;
import com.vallanor.Gui.MainServices.MemberDetail.ChangePasswordFragment;
import com.vallanor.Gui.MainServices.MemberDetail.CreateMember.CreateMemberWizardDialog;
import com.vallanor.Gui.MainServices.MemberDetail.MemberDetailFragment;
import com.vallanor.Gui.MainServices.Player.CreatePlayerFragment;
import com.vallanor.Gui.MainServices.Player.PlayerCreationHistoryFragment;
import com.vallanor.Gui.MainServices.Player.PlayerDetailFragment;
import com.vallanor.Gui.MainServices.Player.PlayerReloadFragment;
import com.vallanor.Gui.MainServices.Player.ReloadFragment;
import com.vallanor.Gui.MainServices.PrinterSetting.PrinterSettingFragment;
import com.vallanor.Gui.MainServices.Report.CommisionDetailReport.CommissionDetailReportFragment;
import com.vallanor.Gui.MainServices.Report.CommisionReport.CommissionReportFragment;
import com.vallanor.Gui.MainServices.Report.CreditLimit.CreditLimitFragment;
import com.vallanor.Gui.MainServices.Report.SetScoreReport.SetScoreReportFragment;
import com.vallanor.R;
import com.vallanor.Util.Common.Pair;
import com.vallanor.Util.Common.WorkerThread;
import com.vallanor.Util.Gui.CustomDialog.CustomDialogTypeEnum;
import com.vallanor.Util.Gui.CustomDialog.CustomPopupDialog;
import com.vallanor.Util.Gui.MovableFloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class BaseSettingMenuFragment extends Fragment implements IPanel,IFragment, Observer
{
    /**
     * Each panel is built once in the constructor, and the same instance is shown again every time
     * its enum is requested.
     */
    private MainSettingMenuFragment _mainSettingMenuFragment;
    private SearchMemberFragment _searchMemberFragment;
    private MemberDetailFragment _memberDetailFragment;
    private ChangePasswordFragment _changePasswordFragment;
    private ChangeMemberDetailFragment _changeMemberDetailFragment;
    private ClaimBonusFragment _claimBonusFragment;
    private ReloadFragment _reloadFragment;
    private PlayerDetailFragment _playerDetailFragment;
    private SetScoreReportFragment _scoreReportFragment;
    private CreateMemberWizardDialog _createMemberWizard;
    private CommissionReportFragment _commReportFragment;
    private CommissionDetailReportFragment _commDetailReportFragment;
    private CreditLimitFragment _creditLimitFragment;
    /**
     * A second SearchMemberFragment built with false instead of true, registered under
     * SEARCH_AGENT_FRAGMENT rather than SEARCH_MEMBER_FRAGMENT.
     */
    private SearchMemberFragment _searchAgentFragment;
    private AgentDetailFragment _agentDetailFragment;
    private PrinterSettingFragment _printerSettingFragment;
    private PlayerReloadFragment _playerReloadFragment;
    private CreatePlayerFragment _createPlayerFragment;
    private PlayerCreationHistoryFragment _playerCreationHistoryFragment;

    private ImageButton _backButton;
    private TextView _titleTxt;
    private TextView _shopLimitTxt;
    private TextView _shopNameTxt;
    private ImageButton _refreshShopLimitBtn;
    /**
     * Null until the feedback drawer item is first chosen; kept so that update can dismiss it when
     * a SHOP_SUBMIT_FEEDBACK success arrives.
     */
    private FeedbackDialog _feedbackDialog;

    /**
     * Comes from the constructor, or from getActivity in onCreateView when the no-argument
     * constructor passed null; used for back navigation, logout, exception handling and
     * runOnUiThread.
     */
    private MainActivity _mainActivity;

    /**
     * Keyed by the int from each enum's getId; showFragment relies on every enum it is given
     * having an entry here.
     */
    private Map<Integer, IPanel> _indexToFragmentMap;
    /**
     * Child manager of this fragment, assigned in onCreateView; its back stack holds only the
     * panels shown inside the content layout.
     */
    private FragmentManager _fragmentManager;

    private RelativeLayout _headerPanel;
    private ImageButton _menuDrawerBtn;
    /**
     * One worker per instance; refreshShopLimit and checkPendingCreditLimit pass it their server
     * requests.
     */
    private WorkerThread _worker;
    /**
     * Held in a field so that the OK handler created later can dismiss the same dialog it belongs
     * to.
     */
    private CustomPopupDialog _logoutDialog;
    /**
     * Shown or hidden through SHOW/HIDE_PENDING_CREDIT_BUTTON events; a click opens the credit
     * limit panel.
     */
    private MovableFloatingActionButton _pendingApproval;

    /**
     * Used when the system recreates this fragment: the panels are built as by the other
     * constructor, and _mainActivity is taken from the hosting activity in onCreateView.
     */
    public BaseSettingMenuFragment ()
    {
        this (null);
    }

    /**
     * Every panel receives this fragment. The ids registered below are also the back stack entry
     * names that setupFragment uses.
     */
    public BaseSettingMenuFragment (MainActivity mainActivity)
    {
        _indexToFragmentMap= new HashMap <> ();
        _worker= new WorkerThread ("worker");

        _mainActivity = mainActivity;
        _mainSettingMenuFragment= new MainSettingMenuFragment (this);
        _searchMemberFragment= new SearchMemberFragment (this, true);
        _memberDetailFragment= new MemberDetailFragment (this);
        _changePasswordFragment= new ChangePasswordFragment (this);
        _changeMemberDetailFragment= new ChangeMemberDetailFragment (this);
        _claimBonusFragment= new ClaimBonusFragment (this);
        _reloadFragment= new ReloadFragment (this);
        _playerDetailFragment= new PlayerDetailFragment (this);
        _scoreReportFragment= new SetScoreReportFragment (this);
        _createMemberWizard= new CreateMemberWizardDialog (this);
        _commReportFragment= new CommissionReportFragment (this);
        _commDetailReportFragment = new CommissionDetailReportFragment (this);
        _creditLimitFragment = new CreditLimitFragment (this);
        _searchAgentFragment= new SearchMemberFragment (this, false);
        _agentDetailFragment= new AgentDetailFragment (this);
        _printerSettingFragment = new PrinterSettingFragment (this);
        _playerReloadFragment = new PlayerReloadFragment (this);
        _createPlayerFragment= new CreatePlayerFragment (this);
        _playerCreationHistoryFragment= new PlayerCreationHistoryFragment (this);

        _indexToFragmentMap.put (SettingMenuFragmentEnum.MAIN_SETTING_MENU_FRAGMENT.getId (), _mainSettingMenuFragment);
        _indexToFragmentMap.put (SettingMenuFragmentEnum.SEARCH_MEMBER_FRAGMENT.getId (), _searchMemberFragment);
        _indexToFragmentMap.put (SettingMenuFragmentEnum.MEMBER_DETAIL_FRAGMENT.getId (), _memberDetailFragment);
        _indexToFragmentMap.put (SettingMenuFragmentEnum.CHANGE_PASSWORD_FRAGMENT.getId (), _changePasswordFragment);
        _indexToFragmentMap.put (SettingMenuFragmentEnum.CHANGE_MEMBER_DETAIL_FRAGMENT.getId (), _changeMemberDetailFragment);
        _indexToFragmentMap.put (SettingMenuFragmentEnum.MEMBER_CLAIM_BONUS_FRAGMENT.getId (), _claimBonusFragment);
        _indexToFragmentMap.put (SettingMenuFragmentEnum.MEMBER_RELOAD_FRAGMENT.getId (), _reloadFragment);
        _indexToFragmentMap.put (SettingMenuFragmentEnum.PLAYER_DETAIL_FRAGMENT.getId (), _playerDetailFragment);
        _indexToFragmentMap.put (SettingMenuFragmentEnum.SET_SCORE_REPORT_FRAGMENT.getId (), _scoreReportFragment);
        _indexToFragmentMap.put (SettingMenuFragmentEnum.CREATE_MEMBER_FRAGMENT.getId (), _createMemberWizard);
        _indexToFragmentMap.put (SettingMenuFragmentEnum.AGENT_COMMISSION_REPORT_FRAGMENT.getId (), _commReportFragment);
        _indexToFragmentMap.put (SettingMenuFragmentEnum.AGENT_COMMISSION_DETAIL_REPORT_FRAGMENT.getId (), _commDetailReportFragment);
        _indexToFragmentMap.put (SettingMenuFragmentEnum.CREDIT_LIMIT_FRAGMENT.getId (), _creditLimitFragment);
        _indexToFragmentMap.put (SettingMenuFragmentEnum.SEARCH_AGENT_FRAGMENT.getId (), _searchAgentFragment);
        _indexToFragmentMap.put (SettingMenuFragmentEnum.AGENT_DETAIL_FRAGMENT.getId (), _agentDetailFragment);
        _indexToFragmentMap.put (SettingMenuFragmentEnum.PRINTER_SETTING_FRAGMENT.getId (), _printerSettingFragment);
        _indexToFragmentMap.put (SettingMenuFragmentEnum.PLAYER_RELOAD_FRAGMENT.getId (), _playerReloadFragment);
        _indexToFragmentMap.put (SettingMenuFragmentEnum.CREATE_PLAYER_FRAGMENT.getId (), _createPlayerFragment);
        _indexToFragmentMap.put (SettingMenuFragmentEnum.PLAYER_CREATION_HISTORY_FRAGMENT.getId (), _playerCreationHistoryFragment);
    }

    @Nullable
    @Override
    public View onCreateView (@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate (R.layout.base_menu_fragment_layout, container, false);
        // Only the no-argument constructor leaves this null; the cast requires the host activity
        // to be a MainActivity.
        if (_mainActivity == null)
        {
            _mainActivity = (MainActivity) getActivity ();
        }

        // Keeps the soft keyboard hidden when this window gains focus; the feedback dialog clears
        // its own flags further down so it can still take text input.
        getActivity ().getWindow ().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        _menuDrawerBtn = (ImageButton) rootView.findViewById (R.id.menuDrawerBtn);
        _refreshShopLimitBtn = (ImageButton) rootView.findViewById (R.id.refreshPointBtn);
        _shopLimitTxt = (TextView) rootView.findViewById (R.id.epayPointTxt);
        _headerPanel = (RelativeLayout) rootView.findViewById (R.id.headerPanel);
        _backButton = (ImageButton) rootView.findViewById (R.id.menuBackBtn);
        _pendingApproval= (MovableFloatingActionButton) rootView.findViewById (R.id.pendingApproval);
        final DrawerLayout drawer = (DrawerLayout) rootView.findViewById (R.id.baseMenuMainFrame);
        _menuDrawerBtn.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View view)
            {
                drawer.openDrawer (Gravity.RIGHT);
            }
        });

        NavigationView navigationView = (NavigationView) rootView.findViewById (R.id.menuDrawerView);
        // Header view 0 of the drawer holds both the close button and the version label.
        ImageButton closeDrawerBtn = (ImageButton) navigationView.getHeaderView (0).findViewById (R.id.closeDrawerBtn);
        // Any failure while reading package info or finding the label is swallowed, and the label
        // keeps its layout text. On success it reads "( Ver : " + versionName + the
        // res_version_name string + " )".
        try
        {
            TextView appVersion= (TextView) navigationView.getHeaderView (0).findViewById (R.id.appVersionText);
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String versionName = pInfo.versionName;
            appVersion.setText ("( Ver : "+versionName+ getString (R.string.res_version_name)+" )");
        } catch (Exception e) {}

        closeDrawerBtn.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View view)
            {
                drawer.closeDrawer (Gravity.RIGHT);
            }
        });

        _refreshShopLimitBtn.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View view)
            {
                refreshShopLimit ();
            }
        });

        _backButton.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View view)
            {
                // The header back button goes through the activity's onBackPressed, so it behaves
                // the same as the system back key.
                _mainActivity.onBackPressed ();
            }
        });

        navigationView.setNavigationItemSelectedListener (new NavigationView.OnNavigationItemSelectedListener ()
        {
            @Override
            public boolean onNavigationItemSelected (MenuItem item)
            {
                int id = item.getItemId ();
                // The drawer closes before the chosen item is handled, for every item.
                drawer.closeDrawer (Gravity.RIGHT);

                switch (id)
                {
                    case R.id.homeNavigationItem:
                    {
                        backToMainMenu ();
                        break;
                    }
                    case R.id.feedbackNavigationItem:
                    {
                        // A new dialog is created on each selection and replaces the field, so
                        // update only ever dismisses the latest one.
                        _feedbackDialog= new FeedbackDialog (getContext (), _mainActivity);
                        _feedbackDialog.show ();
                        // Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM after show lets
                        // the dialog window take focus and bring up the input method.
                        _feedbackDialog.getWindow ().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

                        break;
                    }
                    case R.id.printerNavigationItem:
                    {
                        // Pushed onto the back stack, so back returns to the panel that was
                        // showing before.
                        showFragment (SettingMenuFragmentEnum.PRINTER_SETTING_FRAGMENT, true, null);
                        break;
                    }
                    case R.id.logoutNavigationItem:
                    {
                        _logoutDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.INFO_DIALOG);
                        _logoutDialog.setCancelButtonVisibility(View.VISIBLE);
                        _logoutDialog.setTitle(getString(R.string.res_logout));
                        _logoutDialog.setContent(getString(R.string.res_logout_confirmation));
                        _logoutDialog.setupOkEventHandler(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                _logoutDialog.dismiss();
                                // Cleanup runs before the login page replaces this screen.
                                _mainActivity.performLogoutCleanup();
                                _mainActivity.showFragmentWithoutSavedState(MainFragmentEnum.LOGIN_PAGE);
                            }
                        });
                        _logoutDialog.show();
                        break;
                    }
                }

                // Returning true marks every item as handled, including ids the switch does not
                // match.
                return true;
            }
        });

        /*Set Navigation Drawer open width to 35% of screen width*/
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity ().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams)navigationView.getLayoutParams();
        // The drawer is sized to 35% of the screen width: for example, a 1080-pixel-wide display
        // gives (int)(1080*0.35) = 378 pixels.
        params.width = (int)(displayMetrics.widthPixels*0.35);
        navigationView.setLayoutParams (params);
        // A null tint list keeps the menu icons in their own colours instead of the default tint.
        navigationView.setItemIconTintList (null);

        _fragmentManager= getChildFragmentManager ();

        _titleTxt= (TextView) rootView.findViewById (R.id.baseMenuTitleTxt);
        _shopNameTxt= (TextView) rootView.findViewById (R.id.shopNameTxt);

        // The main menu is added without a back stack entry, so a back stack count of 0 means the
        // main menu is the panel in view.
        showFragment (SettingMenuFragmentEnum.MAIN_SETTING_MENU_FRAGMENT, false);

        // Runs after the main menu is in place, so a pending redirect pushes the credit limit
        // panel on top of it and back returns to the menu.
        checkShouldNavigate();

        _pendingApproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(SettingMenuFragmentEnum.CREDIT_LIMIT_FRAGMENT, true);
            }
        });

        return rootView;
    }

    public void showPendingApprovalBtn() {
        _pendingApproval.setVisibility(View.VISIBLE);
    }

    public void hidePendingApprovalBtn() {
        _pendingApproval.setVisibility(View.GONE);
    }

    /**
     * The view must be attached to a window so that getWindowToken identifies the window whose
     * keyboard is hidden.
     */
    public void hideKeyboard (View view)
    {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Only the value "CREDIT_LIMIT" triggers navigation; any other non-empty value is left stored
     * unchanged.
     */
    private void checkShouldNavigate () {
        if (!Config.getInstance ().getStringValue (ConfigEnum.GO_TO_INTENT).isEmpty ()) {
            switch (Config.getInstance ().getStringValue (ConfigEnum.GO_TO_INTENT)) {
                case "CREDIT_LIMIT":
                    // The value is reset to its default before navigating, so the redirect happens
                    // once and is not repeated on the next onCreateView.
                    Config.getInstance ().setValue(ConfigEnum.GO_TO_INTENT, ConfigEnum.GO_TO_INTENT.getDefaultValue().toString());
                    showFragment(SettingMenuFragmentEnum.CREDIT_LIMIT_FRAGMENT, true);
                    break;
            }
        }
    }

    /**
     * Sets no view itself: it hands the shop-limit request (for the stored USER_GUID) and then the
     * shop-info request to _worker. The header text changes only when update receives the
     * READ_SHOP_LIMIT and READ_SHOP events. If either call throws, the error goes to the activity
     * and, when the first call throws, the second is skipped.
     */
    public void refreshShopLimit()
    {
        _worker.invokeLater (new Runnable ()
        {
            @Override
            public void run()
            {
                try
                {
                    ApiServerEngine.getInstance().getShopLimit(Config.getInstance().getStringValue(ConfigEnum.USER_GUID));
                    ApiServerEngine.getInstance().getShopInfo();
                }
                catch (Exception e)
                {
                    _mainActivity.handleException (e);
                }
            }
        });
    }

    /**
     * Requests the credit-limit request log with null filters and 0. update handles the
     * CREDIT_LIMIT_REQUEST_LOG result and may show the pending-approval button.
     */
    public void checkPendingCreditLimit () {
        _worker.invokeLater (new Runnable ()
        {
            @Override
            public void run()
            {
                try
                {
                    ApiServerEngine.getInstance().getCreditLimitRequestLog(null, null, null, 0);
                }
                catch (Exception e)
                {
                    _mainActivity.handleException (e);
                }
            }
        });
    }

    /**
     * Shorthand for the four-argument form with isPop false and no data.
     */
    public void showFragment (MainFragmentEnum fragmentId, boolean isPushToBackStack)
    {
        showFragment (fragmentId, isPushToBackStack, false,null);
    }

    public void showFragment (MainFragmentEnum fragmentId, boolean isPushToBackStack, FragmentData data)
    {
        showFragment (fragmentId, isPushToBackStack, false, data);
    }

    /**
     * A panel opens only if it allows it. With an empty back stack, the panel is always set up,
     * with no check against the current panel. Otherwise the panel in the content layout must be
     * both a different enum and ready to close, or the call does nothing. In that case isPop pops
     * the top entry, which restores the previous panel rather than the requested one. Example:
     * with PRINTER_SETTING on the stack, a request for the main menu with isPop true pops back to
     * the main menu.
     */
    public void showFragment (MainFragmentEnum fragment, boolean isPushToBackStack, boolean isPop, FragmentData data)
    {
        IPanel iPanel= _indexToFragmentMap.get  (fragment.getId ());

        if (iPanel.isOpenAllowed ())
        {
            if (_fragmentManager.getBackStackEntryCount () != 0)
            {
                // The cast assumes whatever occupies the content layout implements both IPanel and
                // IFragment.
                IPanel currentPanel= (IPanel) _fragmentManager.findFragmentById (R.id.baseFragmentContentLayout);

                if (!((IFragment) currentPanel).getEnumProperty ().equals (fragment) && currentPanel.isReadyToClose ())
                {
                    if (isPop)
                        _fragmentManager.popBackStackImmediate ();
                    else
                        setupFragment ((Fragment) iPanel, isPushToBackStack, data);
                }
            }
            else
                setupFragment ((Fragment) iPanel, isPushToBackStack, data);
        }
    }

    /**
     * Pops every entry, including the oldest, and then shows the main menu without a back stack
     * entry.
     */
    public void backToMainMenu ()
    {
        _fragmentManager.popBackStack (null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showFragment (SettingMenuFragmentEnum.MAIN_SETTING_MENU_FRAGMENT, false);
    }

    /**
     * The four animations are enter and exit for the forward step, then popEnter and popExit for
     * when this entry is popped.
     */
    private void setupFragment (Fragment fragment, boolean isPushToBackStack, FragmentData data)
    {
        IFragment iFragment = (IFragment) fragment;

        FragmentTransaction transaction = _fragmentManager.beginTransaction ();

        transaction.setCustomAnimations (R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        transaction.replace (R.id.baseFragmentContentLayout, fragment);

        // Fresh arguments are set each time the panel is shown, replacing earlier ones;
        // "extraData" may hold null when no data was passed.
        Bundle bundle = new Bundle ();
        bundle.putSerializable ("extraData", data);
        fragment.setArguments (bundle);

        // The entry is named by the enum id as text, for example id 5 gives the name "5".
        if (isPushToBackStack)
            transaction.addToBackStack ("" + iFragment.getEnumProperty ().getId ());

        // commit schedules the transaction, so the new panel is not yet in the content layout when
        // this method returns.
        transaction.commit ();
    }

    /**
     * This host never blocks being opened or closed.
     */
    @Override
    public boolean isOpenAllowed() { return true; }

    @Override
    public boolean isReadyToClose()
    {
        return true;
    }

    /**
     * Besides identifying this page, this value is the source passed when update raises
     * SHOW_PENDING_CREDIT_BUTTON.
     */
    @Override
    public FragmentEnum getEnumProperty()
    {
        return MainFragmentEnum.SETTING_MENU_PAGE;
    }

    /**
     * Lets holders of this fragment send errors to the activity's handler.
     */
    public void handleException (Exception e)
    {
        _mainActivity.handleException (e);
    }

    @Override
    public void onStop ()
    {
        // Unregisters from both observables so that update does not run while the fragment is
        // stopped; this pairs with the registration in onStart.
        super.onStop ();
        GuiObservable.getInstance ().deleteObserver (this);
        ApiObservable.getInstance ().deleteObserver (this);
    }

    @Override
    public void onStart ()
    {
        // The emergency button is shown before the base onStart runs.
        _mainActivity.showEmergencyBtn ();

        super.onStart ();
        // Observers are registered before the refresh and pending checks below, so the events
        // those requests produce can reach update.
        GuiObservable.getInstance ().addObserver (this);
        ApiObservable.getInstance ().addObserver (this);

        refreshShopLimit ();
        checkPendingCreditLimit();
    }

    /**
     * Can be called on whichever thread notifies the observable; the body is posted to the UI
     * thread because it changes views. synchronized only serialises the posting, not the posted
     * work.
     */
    @Override
    synchronized public void update (final Observable observable, final Object o)
    {
        _mainActivity.runOnUiThread (new Runnable ()
        {
            @Override
            public void run ()
            {
                if (observable instanceof GuiObservable)
                {
                    GuiEvent ev= (GuiEvent) o;
                    GuiEventEnum eventEnum = (GuiEventEnum) ev.getEventEnum ();

                    if (eventEnum.equals (GuiEventEnum.UPDATE_ACTIVITY_TITLE))
                    {
                        // For title events the source is a SettingMenuFragmentEnum; the back
                        // button is hidden only on the main settings menu.
                        SettingMenuFragmentEnum fragmentEnum= (SettingMenuFragmentEnum) ev.getSource ();
                        _titleTxt.setText (getString (fragmentEnum.getResId ()));
                        _backButton.setVisibility (fragmentEnum.equals (SettingMenuFragmentEnum.MAIN_SETTING_MENU_FRAGMENT) ? View.INVISIBLE : View.VISIBLE);
                    }
                    else if (eventEnum.equals (GuiEventEnum.COLLAPSE_FULL_SCREEN))
                    {
                        // Full-screen mode is toggled by showing or hiding the whole header panel.
                        _headerPanel.setVisibility (View.VISIBLE);
                    }
                    else if (eventEnum.equals (GuiEventEnum.EXTEND_FULL_SCREEN))
                    {
                        _headerPanel.setVisibility (View.GONE);
                    } else if (eventEnum.equals(GuiEventEnum.SHOW_PENDING_CREDIT_BUTTON)) {
                        showPendingApprovalBtn();
                    } else if (eventEnum.equals(GuiEventEnum.HIDE_PENDING_CREDIT_BUTTON)) {
                        hidePendingApprovalBtn();
                    }
                }
                else if (observable instanceof ApiObservable)
                {
                    ApiEvent ev= (ApiEvent) o;
                    ApiEventEnum apiEventEnum = (ApiEventEnum) ev.getEventEnum ();

                    // Only successful events that are not start notifications are acted on;
                    // failures and start events are ignored here.
                    if (ev.isSuccess () && !ev.isStart ())
                    {
                        if (apiEventEnum.equals (ApiEventEnum.READ_SHOP_LIMIT))
                        {
                            _shopLimitTxt.setText (ev.getSource ().toString ());
                        }
                        else if (apiEventEnum.equals (ApiEventEnum.PLAYER_SET_SCORE))
                        {
                            // A successful set-score event triggers a fresh shop limit request,
                            // which updates the header through a later READ_SHOP_LIMIT event.
                            refreshShopLimit ();
                        }
                        else if (apiEventEnum.equals (ApiEventEnum.READ_SHOP))
                        {
                            _shopNameTxt.setVisibility (View.VISIBLE);
                            _shopNameTxt.setText (ev.getSource ().toString ());
                        }
                        else if (apiEventEnum.equals (ApiEventEnum.SHOP_SUBMIT_FEEDBACK))
                        {
                            CustomPopupDialog dialog = new CustomPopupDialog (getContext (), CustomDialogTypeEnum.SUCCESS_DIALOG);
                            dialog.setTitle (getString (R.string.res_feedback_submit_success));
                            dialog.setContent (getString (R.string.res_thank_you_feedback));
                            // The success popup still shows when the feedback dialog was never
                            // opened from this drawer.
                            if (_feedbackDialog != null)
                                _feedbackDialog.dismiss ();
                            dialog.show ();
                        } else if (apiEventEnum.equals(ApiEventEnum.CREDIT_LIMIT_REQUEST_LOG)) {
                            // The source is a Pair whose second element is the log list. The
                            // button is shown only when the first entry's status equals 0. An
                            // empty list or any other status leaves the button as it was, because
                            // nothing hides it here.
                            Pair<String, List<CreditLimitObject>> pair= (Pair<String, List<CreditLimitObject>>) ev.getSource ();
                            List<CreditLimitObject> list= pair.getSecond ();
                            if (!list.isEmpty() && list.get(0).getStatus() == 0)
                                GuiObservable.getInstance ().stateChanged (getEnumProperty (), GuiEventEnum.SHOW_PENDING_CREDIT_BUTTON);
                        }
                    }
                }
            }
        });
    }
}
