/*
 * Shows one agent's username, region and credit, and opens a money transaction dialog to deposit
 * to or withdraw from that agent. The agent comes from the FragmentData stored under "extraData"
 * in the fragment arguments, which onCreateView reads. While the fragment is started it observes
 * ApiObservable. A successful, finished AGENT_SET_CREDIT event closes the open transaction dialog
 * and shows a shareable success popup with print and share actions. It also adds the signed amount
 * to the agent's credit and refreshes the credit text and the withdraw button. Receipt printing is
 * handed to a WorkerThread instead of running in the click handler.
 */
package com.vallanor.Gui.MainServices;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vallanor.Backend.Api.ApiEvent;
import com.vallanor.Backend.Api.ApiEventEnum;
import com.vallanor.Backend.Api.ApiObservable;
import com.vallanor.Backend.Config.Config;
import com.vallanor.Backend.Config.ConfigEnum;
import com.vallanor.Backend.Hardware.AbstractPrinter;
import com.vallanor.Backend.Hardware.TransactionReceipt;
import com.vallanor.Backend.Logic.Agent;
import com.vallanor.Gui.Common.FragmentEnum;
import com.vallanor.Gui.Common.GuiEventEnum;
import com.vallanor.Gui.Common.GuiObservable;
import com.vallanor.Gui.Common.IFragment;
import com.vallanor.Gui.Common.IPanel;
import com.vallanor.Gui.MainAppGui.FragmentData;
import com.vallanor.R;
import com.vallanor.Util.Common.WorkerThread;
import com.vallanor.Util.Gui.CustomDialog.CustomDialogTypeEnum;
import com.vallanor.Util.Gui.CustomDialog.CustomPopupDialog;

import java.util.Observable;
import java.util.Observer;

/**
 * Open and close are always allowed, and as an Observer it receives API events only between
 * onStart and onStop.
 */
public class AgentDetailFragment extends Fragment implements IPanel, IFragment, Observer {
    /**
     * Holds the most recently opened deposit or withdraw dialog so that update() can dismiss it
     * after a successful credit change, then set it back to null.
     */
    private MoneyTransactionDialog _transactionDialog;
    private CustomPopupDialog _popupDialog;
    private BaseSettingMenuFragment _parentFragment;
    private Agent _agent;
    private FragmentData _data;
    private View _view;
    private LinearLayout _agentReloadField;
    private Button _agentDepositBtn, _agentWithdrawBtn;
    private TextView _agentUsernameTxt, _agentRegionTxt, _agentCreditTxt;
    /**
     * Runs the receipt printing task queued from the success popup's confirm button.
     */
    private WorkerThread _worker = new WorkerThread("worker");

    /**
     * Keeps the parent, which is passed to each transaction dialog and used for receipt errors and
     * the shop limit refresh.
     */
    public AgentDetailFragment(BaseSettingMenuFragment parentFragment) {
        _parentFragment = parentFragment;
    }

    /**
     * The framework uses this constructor when it recreates the fragment, and then onCreateView
     * takes _parentFragment from the hosting fragment.
     */
    public AgentDetailFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        _view = inflater.inflate(R.layout.agent_detail_layout, container, false);
        // Used after the no-argument constructor; the parent is taken only if it is a
        // BaseSettingMenuFragment, otherwise _parentFragment stays null.
        if (_parentFragment == null && getParentFragment() instanceof BaseSettingMenuFragment) {
            _parentFragment = (BaseSettingMenuFragment) getParentFragment();
        }

        // The arguments must hold a FragmentData with an agent under "extraData"; a missing bundle
        // or key ends in a NullPointerException here or on the next line.
        _data = (FragmentData) getArguments().getSerializable("extraData");
        _agent = _data.getAgent();

        _agentUsernameTxt = (TextView) _view.findViewById(R.id.agentUsernameTxt);
        _agentUsernameTxt.setText(_agent.getUsername());

        _agentRegionTxt = (TextView) _view.findViewById(R.id.agentRegionTxt);
        _agentRegionTxt.setText(_agent.getRegionName());

        _agentCreditTxt = (TextView) _view.findViewById(R.id.agentCreditTxt);
        _agentCreditTxt.setText(String.valueOf(_agent.getCredit()));

        _agentDepositBtn = (Button) _view.findViewById(R.id.agentDepositBtn);
        _agentWithdrawBtn = (Button) _view.findViewById(R.id.agentWithdrawBtn);

        _agentReloadField = (LinearLayout) _view.findViewById(R.id.agentReloadField);
        // The reload field is shown only when the AGENT_RELOAD flag is true; GONE removes it from
        // the layout entirely.
        _agentReloadField.setVisibility((Config.getInstance().getBooleanValue(ConfigEnum.AGENT_RELOAD)) ? View.VISIBLE : View.GONE);

        // Withdrawal is offered only while the credit is above zero. update() keeps the same rule
        // after each change.
        if (_agent.getCredit() <= 0d)
            _agentWithdrawBtn.setVisibility(View.GONE);

        _agentDepositBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deposit dialog receives the current credit and -1d as its final amount
                // argument, where the withdraw dialog passes the credit itself.
                _transactionDialog = new MoneyTransactionDialog(getContext(), _parentFragment, MoneyTransactionEventEnum.AGENT_DEPOSIT, null, null, _agent, _agent.getCredit(), -1d);
                _transactionDialog.show();
            }
        });

        _agentWithdrawBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both amount arguments equal the balance at click time, e.g. 250.0 and 250.0 for
                // a credit of 250.0.
                _transactionDialog = new MoneyTransactionDialog(getContext(), _parentFragment, MoneyTransactionEventEnum.AGENT_WITHDRAW, null, null, _agent, _agent.getCredit(), _agent.getCredit());
                _transactionDialog.show();
            }
        });

        return _view;
    }

    @Override
    public FragmentEnum getEnumProperty() {
        return SettingMenuFragmentEnum.AGENT_DETAIL_FRAGMENT;
    }

    @Override
    public boolean isOpenAllowed() {
        return true;
    }

    @Override
    public boolean isReadyToClose() {
        return true;
    }

    /**
     * Registering here and removing in onStop means credit results arrive only while the fragment
     * is started; the activity title is refreshed on every start.
     */
    @Override
    public void onStart() {
        super.onStart();
        ApiObservable.getInstance().addObserver(this);
        GuiObservable.getInstance().stateChanged(getEnumProperty(), GuiEventEnum.UPDATE_ACTIVITY_TITLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        ApiObservable.getInstance().deleteObserver(this);
    }

    /**
     * update may run on any thread, so the work is posted to the view's queue and from there
     * posted again, running on the main thread behind the tasks queued before the second post.
     */
    @Override
    public void update(final Observable observable, final Object obj) {
        _view.post(new Runnable() {
            @Override
            public void run() {
                _view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (observable instanceof ApiObservable) {
                            ApiEvent event = (ApiEvent) obj;
                            ApiEventEnum apiEventEnum = (ApiEventEnum) event.getEventEnum();
                            // Failed events and start notifications are ignored; only a successful
                            // completion changes the screen.
                            if (event.isSuccess() && !event.isStart()) {

                                if (apiEventEnum.equals(ApiEventEnum.AGENT_SET_CREDIT)) {
                                    // The event source is the signed amount of the credit change,
                                    // and its sign chooses the texts below.
                                    final Double creditAmount = (Double) event.getSource();

                                    // a non-negative amount is a deposit, a negative one a withdrawal
                                    final boolean isDeposit = (creditAmount >= 0d) ? true : false;

                                    // For an amount of -50.0, isDeposit is false, so the withdraw
                                    // title and description are used, with the amount formatted as
                                    // "-50.00".
                                    _popupDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.SUCCESS_DIALOG);
                                    _popupDialog.setTitle(getString((isDeposit ? R.string.res_deposit_success_title : R.string.res_withdraw_success)));
                                    _popupDialog.setContent((getString(isDeposit ? R.string.res_agent_deposit_success_description : R.string.res_agent_withdraw_success_description, _agent.getUsername(), _agent.getRegionName(), String.format("%.02f", creditAmount))));
                                    _popupDialog.setCancelButtonVisibility(View.VISIBLE);

                                    _popupDialog.setCancelButtonText(getString(R.string.res_close));
                                    _popupDialog.setConfirmButtonText(getString(R.string.res_print_receipt));
                                    // The confirm button, labelled as print receipt, queues
                                    // printing on _worker; any exception from the printer goes to
                                    // the parent's handleException.
                                    _popupDialog.setupOkEventHandler(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            _worker.invokeLater(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The receipt carries the username and the signed
                                                    // amount, with the other text fields left empty.
                                                    TransactionReceipt receipt = new TransactionReceipt(_agent.getUsername(), creditAmount, "",
                                                            getString(R.string.res_amount), "", "", "", "", true);
                                                    try {
                                                        AbstractPrinter.getInstance().print(receipt, getContext());
                                                    } catch (Exception e) {
                                                        _parentFragment.handleException(e);
                                                    }
                                                }
                                            });
                                        }
                                    });

                                    // Sharing sends plain text through the system chooser; the
                                    // amount there comes from String.valueOf, e.g. "-50.0", not
                                    // the two-decimal form in the popup.
                                    _popupDialog.setupShareEventHandler(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent sendIntent = new Intent();
                                            sendIntent.setAction(Intent.ACTION_SEND);
                                            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.res_member_transaction, _agent.getUsername(), String.valueOf(creditAmount)));
                                            sendIntent.setType("text/plain");

                                            Intent shareIntent = Intent.createChooser(sendIntent, null);
                                            startActivity(shareIntent);
                                        }
                                    });

                                    // The transaction dialog that started the request, if still
                                    // open, is closed and cleared.
                                    if (_transactionDialog != null) {
                                        _transactionDialog.dismiss();
                                        _transactionDialog.dismissVerifyPinDialog();
                                        _transactionDialog = null;
                                    }
                                    // The type is switched to the shareable form after both
                                    // handlers are set and just before the popup is shown.
                                    _popupDialog.changeDialogType(CustomDialogTypeEnum.SHAREABLE_DIALOG);
                                    _popupDialog.show();

                                    // The shop limit is refreshed only when a parent was found.
                                    if (_parentFragment != null)
                                        _parentFragment.refreshShopLimit();

                                    // Credit is updated locally by adding the signed amount
                                    // instead of being reloaded: 100.0 plus -40.0 gives 60.0,
                                    // shown as "60.0".
                                    double newCredit = _agent.getCredit() + creditAmount;
                                    _agent.setCredit(newCredit);
                                    _agentCreditTxt.setText(String.valueOf(newCredit));

                                    // Same rule as at creation: a new credit of 60.0 keeps the
                                    // withdraw button visible, and 0.0 or less hides it.
                                    _agentWithdrawBtn.setVisibility((_agent.getCredit() > 0d) ? View.VISIBLE : View.GONE);
                                }
                            }
                        }
                    }
                });
            }
        });
    }
}
