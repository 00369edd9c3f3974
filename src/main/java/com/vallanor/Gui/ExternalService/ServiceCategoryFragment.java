/*
 * Shows the sub-categories of one chosen category as a grid. The category id comes from the
 * "extraData" FragmentData argument that the parent container sets from the main menu's click.
 * When started, the page sends its title event, subscribes to ApiObservable and loads the
 * sub-categories for that id on a worker thread. When the matching API event arrives, it shows the
 * engine's current sub-categories. Tapping a tile opens the checkout page with the chosen
 * ServiceSubCategory.
 */
package com.vallanor.Gui.ExternalService;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.Backend.Api.ApiEvent;
import com.vallanor.Backend.Api.ApiEventEnum;
import com.vallanor.Backend.Api.ApiObservable;
import com.vallanor.Backend.Logic.Service.ServiceCategoryEngine;
import com.vallanor.Backend.Logic.Service.ServiceSubCategory;
import com.vallanor.Gui.Common.FragmentEnum;
import com.vallanor.Gui.Common.GuiEventEnum;
import com.vallanor.Gui.Common.GuiObservable;
import com.vallanor.Gui.Common.IFragment;
import com.vallanor.Gui.Common.IPanel;
import com.vallanor.Gui.MainAppGui.FragmentData;
import com.vallanor.R;
import com.vallanor.Util.Common.WorkerThread;
import com.vallanor.Util.Gui.CustomGridLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ServiceCategoryFragment extends Fragment implements IPanel, IFragment, Observer
{
    private View _view;
    private WorkerThread _worker = new WorkerThread("worker");
    private ExternalBaseSettingMenuFragment _parentFragment;
    private RecyclerView _menuRecycleView;
    /**
     * Taken from the arguments in onCreateView and used by each onStart to load the
     * sub-categories.
     */
    private int _currentCategoryId;

    /**
     * The tag must hold a ServiceSubCategory, as MenuAdapter stores for sub-category items; the
     * checkout page receives it in FragmentData.
     */
    private View.OnClickListener _settingNavigationBtnListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            FragmentData extraData = new FragmentData();
            extraData.setSubCategory((ServiceSubCategory) view.getTag(R.id.finalTargetFragment));
            _parentFragment.showFragment(ExternalServiceMenuFragmentEnum.SERVICE_CHECKOUT_FRAGMENT, true, extraData);
        }
    };

    /**
     * Leaves _parentFragment null; onCreateView then takes it from the enclosing fragment.
     */
    public ServiceCategoryFragment()
    {
    }

    public ServiceCategoryFragment(ExternalBaseSettingMenuFragment parentFragment)
    {
        _parentFragment = parentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        _view = inflater.inflate(R.layout.external_service_menu_layout, container, false);

        if (_parentFragment == null && getParentFragment() instanceof ExternalBaseSettingMenuFragment)
        {
            _parentFragment = (ExternalBaseSettingMenuFragment) getParentFragment();
        }

        // Requires arguments with a FragmentData under "extraData"; setupFragment in the parent
        // always puts this bundle on normal pages.
        FragmentData extraData = (FragmentData) getArguments().getSerializable("extraData");
        _currentCategoryId = extraData.getCategoryId();

        _menuRecycleView = (RecyclerView) _view.findViewById(R.id.mainRecycleView);
        // Uses the three-argument CustomGridLayout constructor, unlike the two-column layout of
        // the main menu.
        _menuRecycleView.setLayoutManager(new CustomGridLayout(getContext(), 4, 5));
        _menuRecycleView.setItemAnimator(new DefaultItemAnimator());
        return _view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Fires the title event; since this is not the main menu page, the parent shows its back
        // button.
        GuiObservable.getInstance().stateChanged(getEnumProperty(), GuiEventEnum.UPDATE_ACTIVITY_TITLE);

        // register observer
        ApiObservable.getInstance().addObserver(this);

        _worker.invokeLater(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    // Loads only the sub-categories of the category id from the arguments.
                    ServiceCategoryEngine.getInstance().loadSubCategoryList(_currentCategoryId);
                }
                catch (final Exception e)
                {
                    // Errors from loading are passed to the parent, which forwards them to the
                    // activity.
                    _parentFragment.handleException(e);
                }
            }
        });
    }


    @Override
    public FragmentEnum getEnumProperty()
    {
        return ExternalServiceMenuFragmentEnum.SERVICE_SUBCATEGORY_MENU_FRAGMENT;
    }

    @Override
    public boolean isReadyToClose()
    {
        return true;
    }

    @Override
    public boolean isOpenAllowed()
    {
        return true;
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // After onStop no more API events reach this page, so a load that finishes later does not
        // rebuild the grid.
        ApiObservable.getInstance().deleteObserver(this);
    }

    @Override
    public synchronized void update(final Observable o, final Object arg)
    {
        // Events may come from the worker thread, so the adapter is swapped on the UI thread
        // through the parent's activity.
        _parentFragment.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (o instanceof ApiObservable)
                {
                    ApiEvent apiEvent = (ApiEvent) arg;
                    ApiEventEnum enumEvent = (ApiEventEnum) apiEvent.getEventEnum();

                    // react only to the successful end of sub category loading
                    if (apiEvent.isSuccess() && !apiEvent.isStart() && enumEvent.equals(ApiEventEnum.CATEGORY_RETRIEVING))
                    {

                        // Reads the engine's current list of sub-categories being viewed instead
                        // of anything carried in the event, and copies it as plain objects for
                        // MenuAdapter.
                        List<Object> itemList = new ArrayList<>(ServiceCategoryEngine.getInstance().getViewingSubCategories());

                        MenuAdapter adapter = new MenuAdapter(getContext(), itemList);
                        adapter.setClickListener(_settingNavigationBtnListener);

                        _menuRecycleView.setAdapter(adapter);
                    }
                }
            }
        });
    }

}
