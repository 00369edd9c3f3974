/*
 * Hosts the external-service menu screens inside one container fragment: a main category menu, a
 * sub-category menu and a checkout page, swapped through the child fragment manager. Each child
 * page is created once in the constructor and registered in a map by its enum id, so showFragment
 * only looks pages up and never builds them. The view also sets up a right-side navigation drawer
 * for going home or logging out. While started, the fragment listens to GuiObservable so that each
 * child's onStart title event updates the header text and back button.
 */
package com.vallanor.Gui.ExternalService;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vallanor.Gui.Common.FragmentEnum;
import com.vallanor.Gui.Common.GuiEvent;
import com.vallanor.Gui.Common.GuiEventEnum;
import com.vallanor.Gui.Common.GuiObservable;
import com.vallanor.Gui.Common.IFragment;
import com.vallanor.Gui.Common.IPanel;
import com.vallanor.Gui.MainAppGui.FragmentData;
import com.vallanor.Gui.MainAppGui.MainActivity;
import com.vallanor.Gui.MainAppGui.MainFragmentEnum;
import com.vallanor.R;
import com.google.android.material.navigation.NavigationView;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ExternalBaseSettingMenuFragment extends Fragment implements IPanel, IFragment, Observer
{
    private FragmentManager _fragmentManager;
    private ExternalMainSettingMenuFragment _menuFrag;
    private ServiceCategoryFragment _serviceSubCategoryFrag;
    private ServiceCheckoutFragment _checkoutFrag;
    private ImageButton _menuDrawerBtn;
    private RelativeLayout _pointLayout;
    private ImageButton _backButton;
    private TextView _shopNameTxt;
    private TextView _titleTxt;
    private MainActivity _mainActivity;
    /**
     * Maps each ExternalServiceMenuFragmentEnum id to its single page instance; showFragment
     * relies on every enum passed to it having an entry here.
     */
    private Map<Integer, IPanel> _indexToFragmentMap = new HashMap<>();

    /**
     * Leaves _mainActivity null; onCreateView then fills it from getActivity().
     */
    public ExternalBaseSettingMenuFragment()
    {
        this(null);
    }

    /**
     * The three children receive this container, so their clicks and worker errors go back through
     * showFragment and handleException.
     */
    public ExternalBaseSettingMenuFragment(MainActivity activity)
    {
        _mainActivity = activity;

        _menuFrag = new ExternalMainSettingMenuFragment(this);
        _serviceSubCategoryFrag = new ServiceCategoryFragment(this);
        _checkoutFrag = new ServiceCheckoutFragment(this);

        _indexToFragmentMap.put(ExternalServiceMenuFragmentEnum.MAIN_SETTING_MENU_FRAGMENT.getId(), _menuFrag);
        _indexToFragmentMap.put(ExternalServiceMenuFragmentEnum.SERVICE_SUBCATEGORY_MENU_FRAGMENT.getId(), _serviceSubCategoryFrag);
        _indexToFragmentMap.put(ExternalServiceMenuFragmentEnum.SERVICE_CHECKOUT_FRAGMENT.getId(), _checkoutFrag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.base_menu_fragment_layout, container, false);
        // Covers the no-argument constructor, where no activity was passed in.
        if (_mainActivity == null)
        {
            _mainActivity = (MainActivity) getActivity();
        }
        // Keeps the soft keyboard hidden while these menus are on screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        _menuDrawerBtn = (ImageButton) view.findViewById(R.id.menuDrawerBtn);
        _pointLayout = (RelativeLayout) view.findViewById(R.id.pointLayout);
        _backButton = (ImageButton) view.findViewById(R.id.menuBackBtn);
        _shopNameTxt = (TextView) view.findViewById(R.id.shopNameTxt);

        // The shared base layout has a shop name and a points area, which these menus hide.
        _shopNameTxt.setVisibility(View.GONE);
        _pointLayout.setVisibility(View.GONE);

        final DrawerLayout drawer = (DrawerLayout) view.findViewById(R.id.baseMenuMainFrame);

        _menuDrawerBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                drawer.openDrawer(Gravity.RIGHT);
            }
        });

        NavigationView navigationView = (NavigationView) view.findViewById(R.id.menuDrawerView);

        // The close button is in the drawer's first header view, not in its menu items.
        ImageButton closeDrawerBtn = (ImageButton) navigationView.getHeaderView(0).findViewById(R.id.closeDrawerBtn);
        closeDrawerBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                drawer.closeDrawer(Gravity.RIGHT);
            }
        });

        Menu navigationMenu = navigationView.getMenu();
        MenuItem feedbackItem = navigationMenu.findItem(R.id.feedbackNavigationItem);
        MenuItem printerItem = navigationMenu.findItem(R.id.printerNavigationItem);

        // hide printer and feedback menu
        feedbackItem.setVisible(false);
        printerItem.setVisible(false);

        _backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // pop back stack
                _mainActivity.onBackPressed();
            }
        });


        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener()
        {

            @Override
            public boolean onNavigationItemSelected(final MenuItem menuItem)
            {
                // Only the home and logout items act; any other item just closes the drawer and
                // still counts as handled.
                int menuItemId = menuItem.getItemId();

                //close menu
                drawer.closeDrawer(Gravity.RIGHT);

                if (menuItemId == R.id.homeNavigationItem)
                {
                    backToMainMenu();
                }
                else if (menuItemId == R.id.logoutNavigationItem)
                {
                    // Session cleanup runs before the login page is shown, and that page is opened
                    // through the activity's own fragment handling, not this child manager.
                    _mainActivity.performLogoutCleanup();
                    _mainActivity.showFragmentWithoutSavedState(MainFragmentEnum.LOGIN_PAGE);
                }

                return true;
            }
        });

        //define width of drawer menu based on different screen size
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        // The drawer takes 35% of the screen width, e.g. 1080 px wide gives (int)(1080 * 0.35) =
        // 378 px.
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) navigationView.getLayoutParams();
        params.width = (int) (width * 0.35);
        navigationView.setLayoutParams(params);

        // A null tint list makes the drawer icons keep their own colours.
        navigationView.setItemIconTintList(null);


        // The child manager has to be set before showFragment below opens the main menu page,
        // since showFragment reads it straight away.
        _fragmentManager = getChildFragmentManager();
        _titleTxt = (TextView) view.findViewById(R.id.baseMenuTitleTxt);

        // set default
        showFragment(ExternalServiceMenuFragmentEnum.MAIN_SETTING_MENU_FRAGMENT, false);

        return view;
    }

    /**
     * Shortcut that opens the page with no extra data and without popping.
     */
    public void showFragment(MainFragmentEnum fragmentEnum, boolean addToStack)
    {
        this.showFragment(fragmentEnum, addToStack, false, null);
    }

    /**
     * Shortcut that passes extra data through to the page's arguments, without popping.
     */
    public void showFragment(MainFragmentEnum fragmentEnum, boolean addToStack, FragmentData extraData)
    {
        this.showFragment(fragmentEnum, addToStack, false, extraData);
    }

    /**
     * Opens the requested child page, subject to the page's isOpenAllowed and the current page's
     * isReadyToClose.
     */
    public void showFragment(MainFragmentEnum fragmentEnum, boolean addToStack, boolean popImmediate, FragmentData extraData)
    {
        // fragmentEnum must be one of the three ids put in the map by the constructor;
        // isOpenAllowed is asked first so a refused page leaves the screen as it is.
        IPanel panel = _indexToFragmentMap.get(fragmentEnum.getId());
        if (panel.isOpenAllowed() == false)
        {
            // not allow to open this page
            return;
        }

        // With an empty back stack the page is shown without checking what is on screen, e.g. the
        // first page after onCreateView or after backToMainMenu.
        if (_fragmentManager.getBackStackEntryCount() != 0)
        {
            IPanel currentPage = (IPanel) _fragmentManager.findFragmentById(R.id.baseFragmentContentLayout);
            // Nothing happens when the requested page is already showing or the current page
            // refuses to close.
            if (((IFragment) currentPage).getEnumProperty().equals(fragmentEnum) == false && currentPage.isReadyToClose())
            {
                // When popImmediate is true, the requested page is only used for the checks above
                // and is never shown; the previous page comes back instead.
                if (popImmediate)
                {
                    // pop immediately instead of showing the new page
                    _fragmentManager.popBackStackImmediate();
                }
                else
                {
                    setupFragment((Fragment) panel, addToStack, extraData);
                }
            }
        }
        else
        {
            setupFragment((Fragment) panel, addToStack, extraData);
        }
    }

    /**
     * Clears the whole child back stack, then shows the main menu page without adding it to the
     * stack.
     */
    public void backToMainMenu()
    {
        _fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showFragment(ExternalServiceMenuFragmentEnum.MAIN_SETTING_MENU_FRAGMENT, false);
    }

    /**
     * Runs the fragment transaction for a page; dialog pages and normal pages take separate paths.
     */
    private void setupFragment(Fragment panel, boolean addToStack, FragmentData extraData)
    {
        IFragment iFrag = (IFragment) panel;

        // Dialog pages are shown through a transaction tagged with the page id; they get no
        // arguments bundle and no animations.
        if (panel instanceof DialogFragment)
        {
            DialogFragment frag = (DialogFragment) panel;
            FragmentTransaction transaction = _fragmentManager.beginTransaction();
            if (addToStack)
            {
                transaction.addToBackStack(Integer.toString(iFrag.getEnumProperty().getId()));
            }
            frag.show(transaction, Integer.toString(iFrag.getEnumProperty().getId()));
        }
        else
        {
            FragmentTransaction transaction = _fragmentManager.beginTransaction();

            // assign animation first
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);

            // replace with new fragment
            transaction.replace(R.id.baseFragmentContentLayout, panel);

            // Arguments are set on every show, even when extraData is null;
            // ServiceCategoryFragment reads them under the key "extraData".
            Bundle bundle = new Bundle();
            bundle.putSerializable("extraData", extraData);
            panel.setArguments(bundle);

            if (addToStack)
            {
                // The back stack entry is named with the page id as a decimal string, matching the
                // dialog path.
                transaction.addToBackStack(Integer.toString(iFrag.getEnumProperty().getId()));
            }

            transaction.commit();
        }
    }

    @Override
    public FragmentEnum getEnumProperty()
    {
        // Identifies this whole container as one page of the main activity.
        return MainFragmentEnum.EXTERNAL_SERVICE_MENU_PAGE;
    }

    @Override
    public boolean isReadyToClose()
    {
        return true;
    }

    /**
     * Child pages pass worker-thread errors here, and they are forwarded to the activity.
     */
    public void handleException(Exception ex)
    {
        _mainActivity.handleException(ex);
    }

    @Override
    public void onStop()
    {
        // Unregistering on stop means title events sent while stopped are not received.
        super.onStop();

        //unregister observer
        GuiObservable.getInstance().deleteObserver(this);
    }

    @Override
    public boolean isOpenAllowed()
    {
        return true;
    }

    @Override
    public void onStart()
    {
        // The activity's emergency button is hidden whenever this menu starts.
        _mainActivity.hideEmergencyBtn();

        super.onStart();

        //register observer
        GuiObservable.getInstance().addObserver(this);
    }

    @Override
    public synchronized void update(final Observable observable, final Object arg)
    {
        _mainActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (observable instanceof GuiObservable)
                {
                    GuiEvent guiEvent = (GuiEvent) arg;
                    GuiEventEnum enumEvent = (GuiEventEnum) guiEvent.getEventEnum();


                    if (enumEvent.equals(GuiEventEnum.UPDATE_ACTIVITY_TITLE))
                    {
                        // The event source has to be an ExternalServiceMenuFragmentEnum; each
                        // child sends its own getEnumProperty.
                        ExternalServiceMenuFragmentEnum fragmentEnum = (ExternalServiceMenuFragmentEnum) guiEvent.getSource();
                        _titleTxt.setText(getString(fragmentEnum.getResId()));

                        // INVISIBLE hides the back button on the main menu but keeps its space in
                        // the header, so the title does not shift.
                        _backButton.setVisibility(fragmentEnum.equals(ExternalServiceMenuFragmentEnum.MAIN_SETTING_MENU_FRAGMENT) ? View.INVISIBLE : View.VISIBLE);
                    }
                }
            }
        });
    }
}
