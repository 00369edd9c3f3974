package com.vallanor.Gui.MainServices.Player;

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
import com.vallanor.Backend.Logic.Player.Player;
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
 * The fragment to show the history of created players.
 */
public class PlayerCreationHistoryFragment extends Fragment implements Observer, IPanel, IFragment {

    /** Fragment root View component. */
    private View _view;

    /** Worker thread to be used in this fragment. */
    private WorkerThread _worker = new WorkerThread("worker");

    /** Reference to setting menu fragment. */
    private BaseSettingMenuFragment _parentFragment;

    /** Recycler view that allows user to scroll upward and downward to display the created players. */
    private RecyclerView _reportRecycleView;

    /** No record text component. */
    private TextView _noRecordFoundTxt;

    public PlayerCreationHistoryFragment() {
        super();
    }

    /**
     * The parent receives exceptions from the history query. This constructor must be used
     * whenever that query can fail.
     */
    public PlayerCreationHistoryFragment(BaseSettingMenuFragment parentFragment) {
        this._parentFragment = parentFragment;
    }

    /**
     * Create view for player creation history layout.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the container attaches the returned view.
        this._view = inflater.inflate(R.layout.player_creation_history_layout, container, false);

        this._reportRecycleView = (RecyclerView) this._view.findViewById(R.id.reportBodyPanel);
        // A LinearLayoutManager is required before the RecyclerView lays out any rows; this one
        // gives a vertical list.
        this._reportRecycleView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this._reportRecycleView.setItemAnimator(new DefaultItemAnimator());

        this._noRecordFoundTxt = (TextView) this._view.findViewById(R.id.noRecordTxt);

        return (this._view);
    }

    //  ========================================================================
    //  Fragment methods
    //  ========================================================================

    @Override
    public void onStart() {
        super.onStart();

        // The activity title is updated on every start, including when navigating here from the
        // creation screen.
        GuiObservable.getInstance().stateChanged(this.getEnumProperty(), GuiEventEnum.UPDATE_ACTIVITY_TITLE);
        if (_parentFragment == null && getParentFragment() instanceof BaseSettingMenuFragment) {
            _parentFragment = (BaseSettingMenuFragment) getParentFragment();
        }
        // The observer is registered before the query is queued, so the PLAYER_CREATION_HISTORY
        // result cannot be missed. The query is repeated on every start, so the list refreshes on
        // each return.
        ApiObservable.getInstance().addObserver(this);

        // query player creation history
        _worker.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiServerEngine.getInstance().getPlayerCreationHistory();
                }
                catch (Exception e){
                    // As with the vendor query on the creation screen, a failure here is reported
                    // through the parent.
                    BaseSettingMenuFragment parent = _parentFragment;
                    if (parent != null) {
                        parent.handleException(e);
                    } else {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();

        ApiObservable.getInstance().deleteObserver(this);
    }

    @Override
    public FragmentEnum getEnumProperty() {
        return (SettingMenuFragmentEnum.PLAYER_CREATION_HISTORY_FRAGMENT);
    }

    //  ========================================================================
    //  Observer methods
    //  ========================================================================

    /** To update necessary view component when notification(s) from Observable(s) observed. */
    @Override
    public void update(final Observable observable, final Object arg) {
        // Notifications can arrive off the UI thread, so view updates are posted. _view exists
        // because onCreateView runs before onStart.
        this._view.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (observable instanceof ApiObservable) {
                            ApiEvent apiEvent = (ApiEvent) arg;
                            ApiEventEnum eventEnum = (ApiEventEnum) apiEvent.getEventEnum();

                            // Only finished, successful events are handled. Start notifications
                            // and failures are ignored.
                            if (apiEvent.isSuccess() && !apiEvent.isStart()) {
                                if (eventEnum.equals(ApiEventEnum.PLAYER_CREATION_HISTORY)) {
                                    List<Player> playerList = (List<Player>) apiEvent.getSource();

                                    // when item exist in the list, show up, otherwise show no record label
                                    _noRecordFoundTxt.setVisibility(playerList.isEmpty() ? View.VISIBLE : View.GONE);
                                    _reportRecycleView.setVisibility(playerList.isEmpty() ? View.GONE : View.VISIBLE);

                                    // On an empty result the previous adapter is left in place,
                                    // just hidden. Otherwise a new adapter replaces all rows at
                                    // once.
                                    if (!playerList.isEmpty()) {
                                        PlayerCreationHistoryAdapter playerCreationHistoryAdapter =
                                                new PlayerCreationHistoryAdapter(getContext(), playerList);
                                        _reportRecycleView.setAdapter(playerCreationHistoryAdapter);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    //  ========================================================================
    //  IFragment methods
    //  ========================================================================

    /** Indicate whether this fragment allow to be opened or not. */
    @Override
    public boolean isOpenAllowed() {
        return (true);
    }

    /** Indicate whether it is allowed to leave this fragment or not. */
    @Override
    public boolean isReadyToClose() {
        return (true);
    }
}
