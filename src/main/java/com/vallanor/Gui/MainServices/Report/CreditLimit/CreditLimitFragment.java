/*
 * Shows a paged list of credit limit requests filtered by date range and request type, and lets a
 * pending request be approved or rejected. searchReport queues an ApiServerEngine call on a worker
 * thread; the result comes back through ApiObservable into update, which builds or extends the
 * CreditLimitAdapter on the UI thread. Scrolling to the last row appends a loading row and asks
 * for the next page, while _isLoading blocks another page request until a response or failure
 * arrives. Tapping a pending row raises a GuiObservable event that update turns into approve and
 * reject dialogs, and a recorded decision reloads the list from the first page.
 */
package com.vallanor.Gui.MainServices.Report.CreditLimit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.Backend.Api.ApiEvent;
import com.vallanor.Backend.Api.ApiEventEnum;
import com.vallanor.Backend.Api.ApiObservable;
import com.vallanor.Backend.Api.ApiServerEngine;
import com.vallanor.Backend.Logic.Report.CreditLimitObject;
import com.vallanor.Gui.Common.FragmentEnum;
import com.vallanor.Gui.Common.GuiEvent;
import com.vallanor.Gui.Common.GuiEventEnum;
import com.vallanor.Gui.Common.GuiObservable;
import com.vallanor.Gui.Common.IFragment;
import com.vallanor.Gui.Common.IPanel;
import com.vallanor.Gui.MainServices.BaseSettingMenuFragment;
import com.vallanor.Gui.MainServices.SettingMenuFragmentEnum;
import com.vallanor.R;
import com.vallanor.Util.Common.Pair;
import com.vallanor.Util.Common.WorkerThread;
import com.vallanor.Util.Gui.CustomDialog.CustomDialogTypeEnum;
import com.vallanor.Util.Gui.CustomDialog.CustomPopupDialog;
import com.vallanor.Util.Gui.DatePickerText;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Report page listing credit limit requests, with approval dialogs for pending ones.
 */
public class CreditLimitFragment extends Fragment implements IPanel, IFragment, Observer {

    /**
     * Root view, kept after the first inflation so later onCreateView calls reuse it with its
     * loaded list; onDestroy clears it so the next creation builds it again.
     */
    private View _view;

    /**
     * Recycler view that displays the list of credit limit requests.
     */
    private RecyclerView _reportRecycleView;

    /**
     * Adapter class, act as controller of the credit limit request records in recycler view.
     */
    private CreditLimitAdapter _adapter;

    /**
     * Start date picker of the report filter.
     */
    private DatePickerText _startDatePicker;

    /**
     * End date picker of the report filter.
     */
    private DatePickerText _endDatePicker;

    /**
     * Filter button that starts a new search.
     */
    private ImageButton _creditLimitFilterBtn;

    /**
     * Report type dropdown box.
     */
    private Spinner _reportTypeSpinner;

    /**
     * Report type adapter link to display dropdown box.
     */
    private ArrayAdapter<CharSequence> _reportTypeAdapter;

    /**
     * No record found message
     */
    private TextView _noRecordFoundTxt;

    /**
     * Setting Menu Fragment.
     */
    private BaseSettingMenuFragment _parentFragment;

    /**
     * Approval Dialog.
     */
    private CustomPopupDialog _approvalDialog;
    /**
     * Second, confirming dialog opened by the approval dialog's approve button; only its confirm
     * button sends the approval.
     */
    private CustomPopupDialog _finalApprovalDialog;

    /**
     * Indicate status of Recycle View is loading.
     */
    private boolean _isLoading = false;

    /**
     * Total available record from the API.
     */
    private int _totalAvailableRecord = 0;

    /**
     * To determine if show page is new loaded or not.
     */
    private boolean _newLoaded = false;

    /**
     * Define worker thread
     */
    private final WorkerThread _worker = new WorkerThread("worker");

    /*-------------------------------------------------
     *  Public Constructor
     *-------------------------------------------------
     */
    public CreditLimitFragment() {

    }

    /**
     * Takes the owning settings fragment directly; with the no-argument constructor, onCreateView
     * falls back to getParentFragment when that is a BaseSettingMenuFragment.
     */
    public CreditLimitFragment(BaseSettingMenuFragment parentFragment) {
        _parentFragment = parentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*-------------------------------------------------
         *  Inflate the layout for this fragment.
         *-------------------------------------------------
         */
        _newLoaded = (_view == null);
        // Views, listeners and the first search are set up only for a new view, so returning to a
        // retained view keeps the list as it was.
        if (_view == null) {
            _view = inflater.inflate(R.layout.credit_limit_layout, container, false);
            // _parentFragment handles exceptions and refreshes the shop limit, so it is resolved
            // here when no constructor supplied it.
            if (_parentFragment == null && getParentFragment() instanceof BaseSettingMenuFragment) {
                _parentFragment = (BaseSettingMenuFragment) getParentFragment();
            }

            /*-------------------------------------------------
             *  Attach GUI elements.
             *-------------------------------------------------
             */
            _reportRecycleView = _view.findViewById(R.id.reportBodyPanel);
            _reportRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
            _reportRecycleView.setItemAnimator(new DefaultItemAnimator());

            // The paging listener is registered once, on the freshly created recycler view.
            initScrollListener();

            _startDatePicker = _view.findViewById(R.id.startDateTxt);
            _endDatePicker = _view.findViewById(R.id.endDateTxt);
            _creditLimitFilterBtn = _view.findViewById(R.id.creditLimitFilterBtn);

            _reportTypeSpinner = _view.findViewById(R.id.reportTypeSpinner);
            // searchReport maps spinner position 0 to all request types and any other position n
            // to type n-1.
            _reportTypeAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.report_type_array, android.R.layout.simple_spinner_item);
            _reportTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            _reportTypeSpinner.setAdapter(_reportTypeAdapter);

            _noRecordFoundTxt = _view.findViewById(R.id.noRecordTxt);

            /*-------------------------------------------------
             *  Setup GUI elements.
             *-------------------------------------------------
             */
            _creditLimitFilterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchReport(false);
                }
            });

            // First page for the default filter; the adapter is only created when the response
            // reaches update.
            searchReport(false);
        }

        return _view;
    }

    /**
     * Observers are added here and removed in onStop, so results arriving while the page is
     * stopped are not handled.
     */
    @Override
    public void onStart() {
        super.onStart();
        GuiObservable.getInstance().stateChanged(this.getEnumProperty(), GuiEventEnum.UPDATE_ACTIVITY_TITLE);
        ApiObservable.getInstance().addObserver(this);
        GuiObservable.getInstance().addObserver(this);

        // In the cycle that inflated the view, a fresh first-page search is queued again now that
        // this fragment observes the API.
        if (_newLoaded) {
            searchReport(false);
        }
    }

    /**
     * Search report from start date and end date; with searchMore the next page is requested.
     */
    private void searchReport(final boolean searchMore) {
        // The page offset is the adapter size divided by 10; while paging the count includes the
        // loading row, so 10 records plus that row give 11 / 10 = 1 and page 2 is requested, and
        // 20 plus one give page 3.
        int pageOffset = 0;
        if (_adapter != null && _adapter.getItemCount() > 0 && searchMore) {
            pageOffset = _adapter.getItemCount() / 10;
        }

        // A new search drops the adapter so update builds a fresh one instead of merging, and
        // resets the loading flag; the recycler keeps showing the old adapter until the response
        // arrives.
        if (!searchMore) {
            _adapter = null;
            _isLoading = false;
        }
        final int offset = pageOffset;

        // The result is not returned here but delivered later through ApiObservable to update.
        _worker.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // Spinner position 0 requests types 0, 1 and 2 together; any other position n
                    // requests type n-1, so position 2 sends 1.
                    String logType = _reportTypeSpinner.getSelectedItemPosition() - 1 == -1 ? "0,1,2" : String.valueOf(_reportTypeSpinner.getSelectedItemPosition() - 1);
                    // The zero-based offset is sent as a one-based page number.
                    ApiServerEngine.getInstance().getCreditLimitRequestLog(_startDatePicker.getDate(), _endDatePicker.getDate(), logType, offset + 1);
                } catch (Exception ex) {
                    // Failures are handed to the parent settings fragment.
                    _parentFragment.handleException(ex);
                }
            }
        });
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
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Fires when the last row is completely visible; between a new search and its
                // response _adapter is null, so no paging happens then.
                if (layoutManager != null && _adapter != null && layoutManager.findLastCompletelyVisibleItemPosition() == _adapter.getItemCount() - 1) {
                    // More is fetched only when no page is pending and the server total exceeds
                    // the rows shown; with a total of 25, 20 rows load another page and 25 rows
                    // stop.
                    if (!_isLoading && _totalAvailableRecord > _adapter.getItemCount()) {
                        // The loading row is appended before searchReport(true) so the page
                        // arithmetic counts it.
                        _adapter.addDummyData();
                        _adapter.notifyItemInserted(_adapter.getItemCount() - 1);

                        _isLoading = true;
                        searchReport(true);
                    }
                }
            }
        });

    }

    /**
     * Ends a page request that brought no records: addData with an empty list only removes the
     * trailing loading row. The flag is reset even when no adapter exists.
     */
    private void clearLoadingRow() {
        if (_isLoading && _adapter != null) {
            _adapter.addData(new ArrayList<CreditLimitObject>());
            _adapter.notifyDataSetChanged();
        }
        _isLoading = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        ApiObservable.getInstance().deleteObserver(this);
        GuiObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void onDestroy() {
        // Clearing the cached view makes the next onCreateView inflate and search again.
        _view = null;
        super.onDestroy();
    }

    @Override
    public FragmentEnum getEnumProperty() {
        return SettingMenuFragmentEnum.CREDIT_LIMIT_FRAGMENT;
    }

    @Override
    public boolean isOpenAllowed() {
        return true;
    }

    @Override
    public boolean isReadyToClose() {
        return true;
    }

    @Override
    public void update(final Observable observable, final Object arg) {
        // Handling is posted to the view so it runs on the UI thread, where the adapter and
        // widgets may be changed.
        _view.post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                if (observable instanceof ApiObservable) {
                    ApiEvent apiEvent = (ApiEvent) arg;
                    ApiEventEnum eventEnum = (ApiEventEnum) apiEvent.getEventEnum();

                    // Start notifications are ignored; a failed page request only ends loading,
                    // and finished successful calls update the page.
                    if (apiEvent.isSuccess() && !apiEvent.isStart()) {
                        if (eventEnum.equals(ApiEventEnum.CREDIT_LIMIT_REQUEST_LOG)) {
                            // The source pairs the server's total record count with the page just
                            // returned; the total drives the paging check in the scroll listener.
                            Pair<Integer, List<CreditLimitObject>> creditLimitPair = (Pair<Integer, List<CreditLimitObject>>) apiEvent.getSource();
                            List<CreditLimitObject> creditLimitLogs = creditLimitPair.getSecond();
                            _totalAvailableRecord = creditLimitPair.getFirst();

                            // An empty page adds no records and only ends loading.
                            if (!creditLimitLogs.isEmpty()) {
                                // A null adapter means a new search, so the page becomes a new
                                // adapter; otherwise it is merged and addData removes the trailing
                                // loading row.
                                if (_adapter == null) {
                                    _adapter = new CreditLimitAdapter(getContext(), creditLimitLogs);
                                    _reportRecycleView.setAdapter(_adapter);
                                } else {
                                    _adapter.addData(creditLimitLogs);
                                    _adapter.notifyDataSetChanged();
                                    // Paging is allowed again once the page has been merged.
                                    _isLoading = false;
                                }
                            } else {
                                clearLoadingRow();
                            }

                            // With no adapter or no rows the no-record message replaces the list,
                            // which also hides a stale adapter left in the recycler after a new
                            // search came back empty.
                            _noRecordFoundTxt.setVisibility(_adapter == null || _adapter.getItemCount() <= 0 ? View.VISIBLE : View.GONE);
                            _reportRecycleView.setVisibility(_adapter == null || _adapter.getItemCount() <= 0 ? View.GONE : View.VISIBLE);
                        } else if (eventEnum.equals(ApiEventEnum.CREDIT_LIMIT_APPROVAL)) {
                            // A decision was recorded, so the pending-credit button is hidden, the
                            // parent refreshes the shop limit and the list reloads from the first
                            // page to show the new status.
                            GuiObservable.getInstance().stateChanged(getEnumProperty(), GuiEventEnum.HIDE_PENDING_CREDIT_BUTTON);
                            _parentFragment.refreshShopLimit();
                            searchReport(false);
                        }
                    } else if (!apiEvent.isStart() && eventEnum.equals(ApiEventEnum.CREDIT_LIMIT_REQUEST_LOG)) {
                        // A finished, failed page request removes the loading row and lets paging
                        // resume.
                        clearLoadingRow();
                    }
                } else if (observable instanceof GuiObservable) {
                    GuiEvent event = (GuiEvent) arg;
                    // Raised by a click on a pending row in CreditLimitAdapter, with that row's
                    // record as the source.
                    if (((GuiEventEnum) event.getEventEnum()).equals(GuiEventEnum.CREDIT_LIMIT_APPROVAL_DIALOG)) {
                        final CreditLimitObject data = (CreditLimitObject) event.getSource();

                        // The confirm button, labelled approve, leads to a second confirmation,
                        // while the cancel button, labelled reject, sends the rejection at once.
                        _approvalDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.INFO_DIALOG);
                        _approvalDialog.setCancelable(true);
                        _approvalDialog.setCancelButtonVisibility(View.VISIBLE);
                        _approvalDialog.setTitle(getString(R.string.res_credit_limit_approval));
                        _approvalDialog.setContent(getString(R.string.res_credit_limit_approval_message, String.valueOf(data.getShopLimit()), data.getManagerName()));
                        _approvalDialog.setConfirmButtonText(getString(R.string.res_approve));
                        _approvalDialog.setCancelButtonText(getString(R.string.res_reject));
                        _approvalDialog.setupOkEventHandler(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                _approvalDialog.dismiss();

                                _finalApprovalDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.INFO_DIALOG);
                                _finalApprovalDialog.setCancelButtonVisibility(View.VISIBLE);
                                _finalApprovalDialog.setTitle(getString(R.string.res_credit_limit_approval_confirmation));
                                // Positive amounts read as given out and all others as received,
                                // with the sign dropped, so -50.0 gives received 50.0 and 0 reads
                                // as received.
                                _finalApprovalDialog.setContent(getString(R.string.res_credit_limit_approval_confirmation_message, (data.getShopLimit() > 0 ? "given out " : "received ") + Math.abs(data.getShopLimit())));
                                _finalApprovalDialog.setConfirmButtonText(getString(R.string.res_yes_i_confirm));
                                _finalApprovalDialog.setCancelButtonText(getString(R.string.res_cancel));
                                _finalApprovalDialog.setupOkEventHandler(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        _finalApprovalDialog.dismiss();
                                        _worker.invokeLater(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Decision code 1 is sent only from the
                                                    // confirmation; the result returns to update as a
                                                    // CREDIT_LIMIT_APPROVAL event.
                                                    ApiServerEngine.getInstance().approveOrRejectCreditLimitRequest(1, data.getId());
                                                } catch (Exception ex) {
                                                    _parentFragment.handleException(ex);
                                                }
                                            }
                                        });
                                    }
                                });
                                _finalApprovalDialog.show();
                            }
                        });
                        _approvalDialog.setupCancelEventHandler(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                _approvalDialog.dismiss();
                                _worker.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Decision code 2 is sent on the worker thread without
                                            // a further confirmation.
                                            ApiServerEngine.getInstance().approveOrRejectCreditLimitRequest(2, data.getId());
                                        } catch (Exception ex) {
                                            _parentFragment.handleException(ex);
                                        }
                                    }
                                });
                            }
                        });
                        _approvalDialog.show();
                    }
                }
            }
        });
    }
}
