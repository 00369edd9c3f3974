/*
 * Shows the top level of the service menu as a two-column grid of service categories. When
 * started, it sends a title event to GuiObservable, subscribes to ApiObservable and asks
 * ServiceCategoryEngine on a worker thread to load the categories. When the matching API event
 * arrives, it builds a MenuAdapter from the engine's category list on the UI thread. Tapping a
 * tile opens the sub-category page through the parent container with the tile's category id.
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

public class ExternalMainSettingMenuFragment extends Fragment implements IPanel, IFragment, Observer
{
    private View _view;
    /**
     * Category loading runs on this thread, so onStart does not block the UI thread.
     */
    private WorkerThread _worker = new WorkerThread("worker");
    private ExternalBaseSettingMenuFragment _parentFragment;
    private RecyclerView _menuRecycleView;

    /**
     * Reads the category id that MenuAdapter stored as the tile's finalTargetFragment tag and
     * parses it from its string form; a tag that is not numeric makes Integer.valueOf throw.
     */
    private View.OnClickListener _settingNavigationBtnListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            FragmentData extraData = new FragmentData();
            extraData.setCategoryId(Integer.valueOf(view.getTag(R.id.finalTargetFragment).toString()));
            // true puts this step on the back stack, so back returns to the category grid.
            _parentFragment.showFragment(ExternalServiceMenuFragmentEnum.SERVICE_SUBCATEGORY_MENU_FRAGMENT, true, extraData);
        }
    };

    /**
     * Leaves _parentFragment null; onCreateView then takes it from the enclosing fragment.
     */
    public ExternalMainSettingMenuFragment()
    {
    }

    public ExternalMainSettingMenuFragment(ExternalBaseSettingMenuFragment parentFragment)
    {
        _parentFragment = parentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        _view = inflater.inflate(R.layout.external_service_menu_layout, container, false);
        // The fallback only applies when this fragment really sits inside an
        // ExternalBaseSettingMenuFragment; otherwise _parentFragment stays null.
        if (_parentFragment == null && getParentFragment() instanceof ExternalBaseSettingMenuFragment)
        {
            _parentFragment = (ExternalBaseSettingMenuFragment) getParentFragment();
        }
        _menuRecycleView = (RecyclerView) _view.findViewById(R.id.mainRecycleView);
        _menuRecycleView.setLayoutManager(new CustomGridLayout(getContext(), 2));
        _menuRecycleView.setItemAnimator(new DefaultItemAnimator());
        return _view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Fires the title event that makes the parent container show this page's title and hide
        // its back button.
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
                    ServiceCategoryEngine.getInstance().loadCategoryList();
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
        return ExternalServiceMenuFragmentEnum.MAIN_SETTING_MENU_FRAGMENT;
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

                    // react only to the successful end of category loading
                    if (apiEvent.isSuccess() && !apiEvent.isStart() && enumEvent.equals(ApiEventEnum.SERVICE_CATEGORY_RETRIEVING))
                    {

                        // The engine's list is copied as plain objects, which is the form
                        // MenuAdapter takes for both categories and sub-categories.
                        List<Object> itemList = new ArrayList<>(ServiceCategoryEngine.getInstance().getServiceCategoryList());

                        MenuAdapter adapter = new MenuAdapter(getContext(), itemList);
                        adapter.setClickListener(_settingNavigationBtnListener);

                        _menuRecycleView.setAdapter(adapter);
                    }
                }
            }
        });
    }
}
