/*
 * Shows the agent commission detail report for one commission model, whose id comes from the
 * FragmentData argument. onCreateView inflates the layout, finds the parent settings fragment if
 * the constructor did not supply it, and reads the arguments. onStart registers the fragment with
 * ApiObservable and queues the report request on a background worker; onStop unregisters it. The
 * report comes back through update, which moves to the UI thread and acts only on successful,
 * finished AGENT_COMMISSION_DETAIL_REPORT events. It then either shows the list or a no-record
 * message. isOpenAllowed lets only region agents open the screen and shows an error dialog to
 * anyone else.
 */
package com.vallanor.Gui.MainServices.Report.CommisionDetailReport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.Backend.Api.ApiEvent;
import com.vallanor.Backend.Api.ApiEventEnum;
import com.vallanor.Backend.Api.ApiObservable;
import com.vallanor.Backend.Api.ApiServerEngine;
import com.vallanor.Backend.Config.Config;
import com.vallanor.Backend.Logic.Report.CommissionDetailReportObject;
import com.vallanor.Gui.Common.FragmentEnum;
import com.vallanor.Gui.Common.GuiEventEnum;
import com.vallanor.Gui.Common.GuiObservable;
import com.vallanor.Gui.Common.IFragment;
import com.vallanor.Gui.Common.IPanel;
import com.vallanor.Gui.MainAppGui.FragmentData;
import com.vallanor.Gui.MainServices.BaseSettingMenuFragment;
import com.vallanor.Gui.MainServices.SettingMenuFragmentEnum;
import com.vallanor.R;
import com.vallanor.Util.Common.WorkerThread;
import com.vallanor.Util.Gui.CustomDialog.CustomDialogTypeEnum;
import com.vallanor.Util.Gui.CustomDialog.CustomPopupDialog;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class CommissionDetailReportFragment extends Fragment implements IPanel, IFragment, Observer {
    /**
     * Receives exceptions from the background request and supplies the context for the
     * access-denied dialog.
     */
    private BaseSettingMenuFragment _parentFragment;
    private View _view;
    private TextView _noRecordFoundTxt;
    private RecyclerView _reportRecycleView;
    private FragmentData _data;
    /**
     * A single worker, so the API call runs off the UI thread.
     */
    private WorkerThread _worker = new WorkerThread("worker");

    /**
     * Used when the framework recreates the fragment; the parent is then resolved in onCreateView.
     */
    public CommissionDetailReportFragment() {
    }

    @SuppressLint("ValidFragment")
    public CommissionDetailReportFragment(BaseSettingMenuFragment parent) {
        _parentFragment = parent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.agent_comm_detail_report_layout, container, false);
        // Fills the parent only when the constructor did not, and only when the real parent is a
        // BaseSettingMenuFragment.
        if (_parentFragment == null && getParentFragment() instanceof BaseSettingMenuFragment) {
            _parentFragment = (BaseSettingMenuFragment) getParentFragment();
        }
        // Requires an argument bundle whose "extraData" key holds FragmentData; its commission
        // model id is what searchReport requests.
        _data = (FragmentData) getArguments().getSerializable("extraData");
        _reportRecycleView = (RecyclerView) _view.findViewById(R.id.reportBodyPanel);
        _reportRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        _reportRecycleView.setItemAnimator(new DefaultItemAnimator());
        _noRecordFoundTxt = (TextView) _view.findViewById(R.id.noRecordTxt);
        return _view;
    }

    @Override
    public FragmentEnum getEnumProperty() {
        return SettingMenuFragmentEnum.AGENT_COMMISSION_DETAIL_REPORT_FRAGMENT;
    }

    @Override
    public void onStart() {
        super.onStart();
        GuiObservable.getInstance().stateChanged(getEnumProperty(), GuiEventEnum.UPDATE_ACTIVITY_TITLE);
        // Registration happens before the request is queued, so the result event already has a
        // listener.
        ApiObservable.getInstance().addObserver(this);
        // Runs on every onStart, so coming back to the screen reloads the report.
        searchReport();
    }

    private void searchReport(){
        _worker.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // The return value is not used; the fragment takes the report list from the
                    // AGENT_COMMISSION_DETAIL_REPORT event handled in update.
                    ApiServerEngine.getInstance().getAgentCommissionDetailReport(_data.getCommissionModelId());
                }catch (Exception ex){
                    // Failures are passed to the parent only if there is one; otherwise they are
                    // dropped.
                    if (_parentFragment != null) {
                        _parentFragment.handleException(ex);
                    }
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with addObserver in onStart, so the fragment stops receiving events once it is
        // stopped.
        ApiObservable.getInstance().deleteObserver(this);
    }

    @Override
    public synchronized void update(final Observable observable, final Object data) {
        // The observable may notify from any thread, so all view work is posted onto the UI
        // thread.
        _view.post(new Runnable() {
            @Override
            public void run() {
                if(observable instanceof ApiObservable) {
                    ApiEvent result = (ApiEvent)data;
                    ApiEventEnum eventEnum = (ApiEventEnum)result.getEventEnum();

                    if(result.isSuccess()){
                        // Start-of-call events are skipped; only the completed event carries the
                        // list.
                        if(!result.isStart()){
                            if(eventEnum.equals(ApiEventEnum.AGENT_COMMISSION_DETAIL_REPORT)){
                                List<CommissionDetailReportObject> responseList = (List<CommissionDetailReportObject>)result.getSource();
                                // An empty list shows the no-record text and hides the list; a
                                // list with rows does the reverse.
                                _noRecordFoundTxt.setVisibility(responseList.isEmpty()? View.VISIBLE : View.GONE);
                                _reportRecycleView.setVisibility(responseList.isEmpty()? View.GONE : View.VISIBLE);
                                if(!responseList.isEmpty()){
                                    // A new adapter is built for each response, replacing any
                                    // earlier rows.
                                    CommissionDetailReportAdapter adapter = new CommissionDetailReportAdapter(getContext(), responseList);
                                    _reportRecycleView.setAdapter(adapter);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean isOpenAllowed() {
        // For a non-agent, this shows an error dialog using the parent's context and returns
        // false.
        boolean isAgent = Config.getInstance().IsRegionAgent();

        if (!isAgent) {
            Context context = _parentFragment.getContext();
            CustomPopupDialog customPopupDialog = new CustomPopupDialog(context, CustomDialogTypeEnum.ERROR_DIALOG);
            customPopupDialog.setContent(context.getResources().getString(R.string.res_only_agent_area_are_allowed));
            customPopupDialog.show();
        }

        return isAgent;
    }

    @Override
    public boolean isReadyToClose() {
        return true;
    }
}
