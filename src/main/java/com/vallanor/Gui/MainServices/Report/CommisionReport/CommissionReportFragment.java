/*
 * Shows an agent's commission report as a date-filtered list that loads more pages as the user
 * scrolls. A search starts on the first start after the view is built or when the filter button is
 * pressed. searchReport asks the server on a worker thread, and the answer comes back as an
 * ApiObservable event in update(), which runs on the UI thread. The first non-empty page creates
 * the adapter, and later pages are appended to it. Observers are added in onStart and removed in
 * onStop, so results only arrive while the fragment is started.
 */
package com.vallanor.Gui.MainServices.Report.CommisionReport;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.Backend.Api.ApiEvent;
import com.vallanor.Backend.Api.ApiEventEnum;
import com.vallanor.Backend.Api.ApiObservable;
import com.vallanor.Backend.Api.ApiServerEngine;
import com.vallanor.Backend.Config.Config;
import com.vallanor.Gui.Common.FragmentEnum;
import com.vallanor.Gui.Common.GuiEvent;
import com.vallanor.Gui.Common.GuiEventEnum;
import com.vallanor.Gui.Common.GuiObservable;
import com.vallanor.Gui.Common.IFragment;
import com.vallanor.Gui.Common.IPanel;
import com.vallanor.Gui.MainAppGui.FragmentData;
import com.vallanor.Gui.MainServices.BaseSettingMenuFragment;
import com.vallanor.Gui.MainServices.SettingMenuFragmentEnum;
import com.vallanor.R;
import com.vallanor.Util.Common.Pair;
import com.vallanor.Util.Common.WorkerThread;
import com.vallanor.Util.Gui.CustomDialog.CustomDialogTypeEnum;
import com.vallanor.Util.Gui.CustomDialog.CustomPopupDialog;
import com.vallanor.Util.Gui.DatePickerText;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class CommissionReportFragment extends Fragment implements IPanel, IFragment, Observer {
    private BaseSettingMenuFragment _parentFragment;
    private CommissionReportAdapter _adapter;
    private View _view;
    private ImageButton _commReportFilterBtn;
    private TextView _noRecordFoundTxt;
    private WorkerThread _worker;
    private RecyclerView _reportRecycleView;
    private DatePickerText _startDatePicker;
    private DatePickerText _endDatePicker;
    /**
     * True from the moment the loading row is added until a page result or failure arrives, so
     * scrolling sends only one request at a time.
     */
    private boolean _isLoading;
    /**
     * Total record count the server last reported; used to decide whether another page exists.
     */
    private int _totalAvailableRecord;
    /**
     * True only for the onCreateView call that inflated a new view, so onStart searches once
     * rather than each time the fragment comes back.
     */
    private boolean _newLoaded;

    /**
     * Without a parent passed in, _parentFragment is filled in onCreateView from getParentFragment
     * when that is a BaseSettingMenuFragment.
     */
    public CommissionReportFragment() {
        _worker = new WorkerThread("worker");
        _isLoading = false;
        _totalAvailableRecord = 0;
    }

    public CommissionReportFragment(BaseSettingMenuFragment fragment) {
        this();
        _parentFragment = fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A kept _view means the earlier list and scroll listener are reused as they are, with no
        // new search.
        _newLoaded = (_view == null);

        if (_view == null) {
            _view = inflater.inflate(R.layout.agent_comm_report_layout, container, false);
            if (_parentFragment == null && getParentFragment() instanceof BaseSettingMenuFragment) {
                _parentFragment = (BaseSettingMenuFragment) getParentFragment();
            }
            _reportRecycleView = (RecyclerView) _view.findViewById(R.id.reportBodyPanel);
            _reportRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
            _reportRecycleView.setItemAnimator(new DefaultItemAnimator());
            // Must come after setLayoutManager, because the listener casts the layout manager to
            // LinearLayoutManager.
            initScrollListener();

            _startDatePicker = (DatePickerText) _view.findViewById(R.id.startDateTxt);
            _endDatePicker = (DatePickerText) _view.findViewById(R.id.endDateTxt);

            _commReportFilterBtn = (ImageButton) _view.findViewById(R.id.commReportFilterBtn);
            _noRecordFoundTxt = (TextView) _view.findViewById(R.id.noRecordTxt);
            _commReportFilterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restarts from page 1 using the dates currently in the pickers.
                    searchReport(false);
                }
            });
        }
        return _view;
    }

    @Override
    public FragmentEnum getEnumProperty() {
        return SettingMenuFragmentEnum.AGENT_COMMISSION_REPORT_FRAGMENT;
    }

    @Override
    public void onStart() {
        super.onStart();
        GuiObservable.getInstance().stateChanged(getEnumProperty(), GuiEventEnum.UPDATE_ACTIVITY_TITLE);
        ApiObservable.getInstance().addObserver(this);
        GuiObservable.getInstance().addObserver(this);

        // Runs after the observers are added above, so the reply cannot arrive before this
        // fragment listens.
        if (_newLoaded) {
            searchReport(false);
        }
    }

    /**
     * Sends the request on the worker thread. A false searchMore starts a new search from page 1, and true
     * fetches the next page. Results arrive later through update().
     */
    private void searchReport(boolean searchMore) {
        int page = 0;
        // With 21 items (20 records plus the loading row added just before), 21 / 10 = 2, so page
        // 3 is requested.
        if (_adapter != null && _adapter.getItemCount() > 0 && searchMore) {
            // pages hold 10 records each
            page = _adapter.getItemCount() / 10;
        }

        if (searchMore == false) {
            // The next report result then builds a new adapter from its page instead of appending
            // to the old one.
            _adapter = null;
        }

        final int requestPage = page + 1;
        _worker.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // The dates are read when the worker runs, not when searchReport is called.
                    ApiServerEngine.getInstance().getAgentCommissionReport(_startDatePicker.getDate(),
                            _endDatePicker.getDate(),
                            requestPage);
                } catch (Exception e) {
                    // Any failure of the request is passed to the parent fragment to handle.
                    _parentFragment.handleException(e);
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        ApiObservable.getInstance().deleteObserver(this);
        GuiObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void onDestroy() {
        // Dropping the view makes the next onCreateView inflate a new layout and search again.
        _view = null;
        super.onDestroy();
    }

    @Override
    public synchronized void update(Observable observable, final Object o) {
        // Events may come from the worker thread, so all handling is posted to the view's UI
        // thread.
        _view.post(new Runnable() {
            @Override
            public void run() {
                if (observable instanceof ApiObservable) {
                    ApiEvent event = (ApiEvent) o;
                    ApiEventEnum eventEnum = (ApiEventEnum) event.getEventEnum();
                    // Start events are ignored; a failure only changes the list when it is for
                    // this report and an adapter exists.
                    if (event.isSuccess() == false || event.isStart() == true) {
                        // A failed page drops the loading row, so scrolling can ask for it again.
                        if (event.isStart() == false && eventEnum.equals(ApiEventEnum.AGENT_COMMISSION_REPORT) && _adapter != null) {
                            _adapter.addData(new ArrayList<>());
                            _adapter.notifyDataSetChanged();
                            _isLoading = false;
                        }
                        return;
                    }

                    if (eventEnum.equals(ApiEventEnum.AGENT_COMMISSION_REPORT)) {
                        // The first value of the pair is the total record count and the second is
                        // this page's records.
                        Pair responseValue = (Pair) event.getSource();
                        List commReportList = (List) responseValue.getSecond();

                        _totalAvailableRecord = (Integer) responseValue.getFirst();

                        // An empty page adds no rows; addData still drops the loading row.
                        // With no adapter yet, the "no record" text is shown.
                        if (_adapter != null) {
                            _adapter.addData(commReportList);
                            _adapter.notifyDataSetChanged();
                        } else if (commReportList.isEmpty() == false) {
                            // An empty first page creates no adapter, so _adapter stays null and
                            // the "no record" text is shown.
                            _adapter = new CommissionReportAdapter(getContext(), commReportList);
                            _reportRecycleView.setAdapter(_adapter);
                        }
                        _isLoading = false;
                        // The list and the "no record" text are always shown one at a time, based
                        // on whether any item is loaded.
                        _noRecordFoundTxt.setVisibility((_adapter != null && _adapter.getItemCount() > 0) ? View.GONE : View.VISIBLE);
                        _reportRecycleView.setVisibility((_adapter != null && _adapter.getItemCount() > 0) ? View.VISIBLE : View.GONE);
                    }
                } else if (observable instanceof GuiObservable) {
                    GuiEvent event = (GuiEvent) o;
                    GuiEventEnum eventEnum = (GuiEventEnum) event.getEventEnum();
                    if (eventEnum.equals(GuiEventEnum.COMMISSION_DETAIL_REPORT_VIEW)) {
                        FragmentData fragmentData = new FragmentData();
                        fragmentData.setCommissionModelId(event.getSource().toString());
                        // The event's source, turned into a string, becomes the commission model
                        // id for the detail screen.
                        _parentFragment.showFragment(SettingMenuFragmentEnum.AGENT_COMMISSION_DETAIL_REPORT_FRAGMENT, true, fragmentData);
                    }
                }
            }
        });
    }

    @Override
    public boolean isOpenAllowed() {
        // Non-agents get an error dialog and a false result, so the report does not open.
        boolean isAgent = Config.getInstance().IsRegionAgent();
        if (isAgent == false) {
            Context context = _parentFragment.getContext();
            CustomPopupDialog dialog = new CustomPopupDialog(context, CustomDialogTypeEnum.ERROR_DIALOG);
            dialog.setContent(context.getResources().getString(R.string.res_only_agent_area_are_allowed));
            dialog.show();
        }
        return isAgent;
    }

    private void initScrollListener() {
        _reportRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Fires only when the last item is fully visible, so small scrolls above the end
                // send no request.
                if (linearLayoutManager != null && _adapter != null
                        && linearLayoutManager.findLastCompletelyVisibleItemPosition() == _adapter.getItemCount() - 1) {
                    // With 35 records in total and 30 loaded, the next page is fetched; once 35
                    // are loaded, nothing more is fetched.
                    if (_isLoading == false && (_totalAvailableRecord > _adapter.getItemCount())) {
                        // bottom of list!
                        _adapter.addDummyData();
                        _adapter.notifyItemInserted(_adapter.getItemCount() - 1);
                        // Set before the request goes out, so more scroll events at the bottom
                        // cannot start a second request.
                        _isLoading = true;
                        searchReport(true);
                    }
                }
            }
        });
    }

    @Override
    public boolean isReadyToClose() {
        return true;
    }
}
