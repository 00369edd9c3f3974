/*
 * Keeps one inflated view across view recreations and fills it with set-score records fetched on a
 * background worker thread. onStart registers with ApiObservable and, when the view was just
 * inflated, starts a search. searchReport runs the API call on _worker, and the answer comes back
 * as a MEMBER_SET_SCORE_REPORT event to update(), which swaps in a new adapter on the view's
 * thread. _newLoaded carries the information "view freshly inflated" from onCreateView to onStart,
 * and onDestroy clears _view so the next onCreateView starts fresh.
 */
package com.vallanor.Gui.MainServices.Report.SetScoreReport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.vallanor.Backend.Logic.Report.SetScoreReportObject;
import com.vallanor.Gui.Common.FragmentEnum;
import com.vallanor.Gui.Common.GuiEventEnum;
import com.vallanor.Gui.Common.GuiObservable;
import com.vallanor.Gui.Common.IFragment;
import com.vallanor.Gui.Common.IPanel;
import com.vallanor.Gui.MainServices.BaseSettingMenuFragment;
import com.vallanor.Gui.MainServices.SettingMenuFragmentEnum;
import com.vallanor.R;
import com.vallanor.Util.Common.WorkerThread;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Shows the shop's set-score transactions of the last day, optionally for one player id. The
 * server returns a single page, so there is no paging. It listens to API events only between
 * onStart and onStop.
 */
public class SetScoreReportFragment extends Fragment implements IPanel, IFragment, Observer {
    /**
     * Used for hiding the keyboard and for error handling. It comes from the constructor, or from
     * getParentFragment when the no-argument constructor was used.
     */
    private BaseSettingMenuFragment _parentFragment;
    private SetScoreReportAdapter _adapter;
    private View _view;
    private EditText _playerIdSearchTxt;
    private ImageButton _setScoreReportFilterBtn;
    private TextView _noRecordFoundTxt;
    private WorkerThread _worker;
    private RecyclerView _reportRecycleView;
    /**
     * Set in every onCreateView call; true only when the view had to be inflated.
     */
    private boolean _newLoaded;

    public SetScoreReportFragment() {
        // Both constructors reach this line, the second one through this(), so every instance owns
        // a worker.
        _worker = new WorkerThread("worker");
    }

    /**
     * When Android recreates the fragment it uses the no-argument constructor, and onCreateView
     * then fills _parentFragment from the parent fragment.
     */
    public SetScoreReportFragment(BaseSettingMenuFragment fragment) {
        this();
        _parentFragment = fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _newLoaded = (_view == null);

        // A reused view keeps its list and its search text, for example when the fragment comes
        // back from the back stack.
        if (_view == null) {
            _view = inflater.inflate(R.layout.set_score_report_layout, container, false);
            if (_parentFragment == null && getParentFragment() instanceof BaseSettingMenuFragment) {
                _parentFragment = (BaseSettingMenuFragment) getParentFragment();
            }
            _reportRecycleView = (RecyclerView) _view.findViewById(R.id.reportBodyPanel);
            _reportRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
            _reportRecycleView.setItemAnimator(new DefaultItemAnimator());

            _playerIdSearchTxt = (EditText) _view.findViewById(R.id.playerIdSearchTxt);
            _setScoreReportFilterBtn = (ImageButton) _view.findViewById(R.id.setScoreReportFilterBtn);
            _noRecordFoundTxt = (TextView) _view.findViewById(R.id.noRecordTxt);
            _setScoreReportFilterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _parentFragment.hideKeyboard(v);
                    searchReport();
                }
            });
        }
        return _view;
    }

    @Override
    public FragmentEnum getEnumProperty() {
        return SettingMenuFragmentEnum.SET_SCORE_REPORT_FRAGMENT;
    }

    @Override
    public void onStart() {
        super.onStart();
        GuiObservable.getInstance().stateChanged(getEnumProperty(), GuiEventEnum.UPDATE_ACTIVITY_TITLE);
        // Registered before the search is queued, so the answer to that search cannot arrive while
        // no observer is listening.
        ApiObservable.getInstance().addObserver(this);

        // _newLoaded is not cleared here, so an onStart that follows onStop without a new
        // onCreateView searches again.
        if (_newLoaded) {
            searchReport();
        }
    }

    /**
     * Runs on the worker thread. An empty player id asks for every player of the shop. Results
     * arrive later through update().
     */
    private void searchReport() {
        // Read on the UI thread, so the worker sends the text shown when the search was asked for.
        final String playerId = _playerIdSearchTxt.getText().toString().trim();

        // The network call runs on the worker thread, away from the UI thread.
        _worker.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiServerEngine.getInstance().getSetScoreReport(playerId);
                } catch (Exception e) {
                    // Errors go to the parent fragment, and the list keeps its previous contents.
                    _parentFragment.handleException(e);
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Once stopped, answers are no longer delivered here, so a search still running at that
        // point leaves the list unchanged.
        ApiObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void onDestroy() {
        // Clearing the view makes the next onCreateView inflate a new one and set _newLoaded to
        // true.
        _view = null;
        super.onDestroy();
    }

    @Override
    public synchronized void update(final Observable observable, final Object o) {
        // Events may arrive on any thread, so handling is posted to the view's thread.
        _view.post(new Runnable() {
            @Override
            public void run() {
                if (!(observable instanceof ApiObservable)) {
                    return;
                }

                ApiEvent event = (ApiEvent) o;
                ApiEventEnum eventEnum = (ApiEventEnum) event.getEventEnum();
                // Start and failure events leave the current list as it is.
                if (event.isSuccess() == false || event.isStart() == true) {
                    return;
                }

                // ApiObservable is shared, so events meant for other screens arrive here too and
                // are skipped.
                if (eventEnum.equals(ApiEventEnum.MEMBER_SET_SCORE_REPORT)) {
                    // Unchecked cast: this event's source is expected to be the record list.
                    List<SetScoreReportObject> setScoreReportList = (List<SetScoreReportObject>) event.getSource();

                    // Each search replaces the whole list.
                    _adapter = new SetScoreReportAdapter(getContext(), setScoreReportList);
                    _reportRecycleView.setAdapter(_adapter);

                    // An empty answer hides the list and shows the no-record text instead; any
                    // rows show the list and hide the text.
                    _noRecordFoundTxt.setVisibility(_adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                    _reportRecycleView.setVisibility(_adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public boolean isOpenAllowed() {
        // The fragment never blocks opening or closing.
        return true;
    }

    @Override
    public boolean isReadyToClose() {
        return true;
    }
}
