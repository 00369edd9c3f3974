/*
 * Shows one player's details and lets the operator withdraw, deposit, delete, block or unblock the
 * player, or reset the player's password. onCreateView reads the player and the parent member from
 * the "extraData" argument, fills the labels, and wires each button or panel to a dialog. The
 * reset, block and delete calls are queued on the worker with invokeLater. While the fragment is
 * started it observes ApiObservable, and update() posts each finished event to the view, where it
 * shows a result popup or refreshes the labels. The _requestDeletePlayer flag and the shared
 * _popupDialog and _transactionDialog fields carry state from a click to the later event that
 * answers it.
 */
package com.vallanor.Gui.MainServices.Player;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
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
import com.vallanor.Backend.Api.ApiServerEngine;
import com.vallanor.Backend.Config.Config;
import com.vallanor.Backend.Config.ConfigEnum;
import com.vallanor.Backend.Hardware.AbstractPrinter;
import com.vallanor.Backend.Hardware.TransactionReceipt;
import com.vallanor.Backend.Logic.Member;
import com.vallanor.Backend.Logic.MemberTransactionRequest;
import com.vallanor.Backend.Logic.Player.Player;
import com.vallanor.Backend.Logic.Player.PlayerSetScore;
import com.vallanor.Backend.Logic.Player.PlayerStatusEnum;
import com.vallanor.Gui.Common.FragmentEnum;
import com.vallanor.Gui.Common.GuiEventEnum;
import com.vallanor.Gui.Common.GuiObservable;
import com.vallanor.Gui.Common.IFragment;
import com.vallanor.Gui.Common.IPanel;
import com.vallanor.Gui.MainAppGui.FragmentData;
import com.vallanor.Gui.MainServices.BaseSettingMenuFragment;
import com.vallanor.Gui.MainServices.MoneyTransactionDialog;
import com.vallanor.Gui.MainServices.MoneyTransactionEventEnum;
import com.vallanor.Gui.MainServices.SettingMenuFragmentEnum;
import com.vallanor.Gui.MainServices.VerifyPinDialog;
import com.vallanor.R;
import com.vallanor.Util.Common.WorkerThread;
import com.vallanor.Util.Gui.CustomDialog.CustomDialogTypeEnum;
import com.vallanor.Util.Gui.CustomDialog.CustomPopupDialog;

import java.util.Observable;
import java.util.Observer;

/**
 * Acts as a settings panel, and as an Observer whose events arrive through update() rather than as
 * return values of the API calls.
 */
public class PlayerDetailFragment extends Fragment implements IPanel, IFragment, Observer {
    private LinearLayout _deletePlayerPanel;
    private LinearLayout _resetPasswordPanel;
    private LinearLayout _blockPlayerPanel;
    private Button _withdrawalBtn;
    private Button _depositBtn;
    private TextView _playerIdTxt;
    private TextView _vendorNameTxt;
    private TextView _statusTxt;
    private TextView _totalScoreTxt;
    private TextView _blockControlTxt;

    private View _view;
    private Player _player;
    private Member _parentMember;
    private FragmentData _data;
    private BaseSettingMenuFragment _parentFragment;
    private VerifyPinDialog _verifyPinDialog;
    private CustomPopupDialog _popupDialog;
    private MoneyTransactionDialog _transactionDialog;
    /**
     * Every API call and receipt print in this fragment goes through this one worker via
     * invokeLater; no click handler calls them directly.
     */
    private WorkerThread _worker = new WorkerThread("worker");

    /**
     * True only between a click on the delete panel and the answer to its PIN check. Every other
     * action resets it, so a VERIFY_PIN success from another dialog, such as the transaction
     * dialog's PIN step, does not delete the player.
     */
    private boolean _requestDeletePlayer = false;

    /**
     * Framework recreation path; _parentFragment stays null here until onCreateView looks it up.
     */
    public PlayerDetailFragment() {
    }

    /**
     * The parent is used for exception reporting, for building dialogs and for refreshShopLimit
     * after a settled transaction.
     */
    public PlayerDetailFragment(BaseSettingMenuFragment parentFragment) {
        _parentFragment = parentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.player_detail_layout, container, false);

        // After recreation through the no-argument constructor, take the hosting parent fragment.
        if (_parentFragment == null && getParentFragment() instanceof BaseSettingMenuFragment) {
            _parentFragment = (BaseSettingMenuFragment) getParentFragment();
        }

        // Precondition: the arguments must hold a FragmentData under "extraData" with a player and
        // a member; otherwise these lines throw.
        _data = (FragmentData) this.getArguments().getSerializable("extraData");
        _player = _data.getPlayer();
        _parentMember = _data.getMember();

        _playerIdTxt = _view.findViewById(R.id.playerIdTxt);
        _playerIdTxt.setText(_player.getUsername());
        _vendorNameTxt = _view.findViewById(R.id.vendorNameTxt);
        _vendorNameTxt.setText(_player.getVendor().getVendorName());
        _statusTxt = _view.findViewById(R.id.statusTxt);
        _totalScoreTxt = _view.findViewById(R.id.totalScoreTxt);
        _totalScoreTxt.setText(String.valueOf(_player.getScore()));

        _blockControlTxt = _view.findViewById(R.id.blockControlTxt);
        _deletePlayerPanel = _view.findViewById(R.id.deletePlayerPanel);
        _blockPlayerPanel = _view.findViewById(R.id.blockPlayerPanel);
        _resetPasswordPanel = _view.findViewById(R.id.resetPasswordPanel);
        _withdrawalBtn = _view.findViewById(R.id.withdrawalBtn);
        _depositBtn = _view.findViewById(R.id.depositBtn);

        // The button is hidden only when the score is exactly 0; a score of 12.5 or -3 still shows
        // it.
        _withdrawalBtn.setVisibility(_player.getScore() != 0 ? View.VISIBLE : View.GONE);
        // Deposit is offered only when the CAN_RELOAD config value is true.
        _depositBtn.setVisibility(Config.getInstance().getBooleanValue(ConfigEnum.CAN_RELOAD) ? View.VISIBLE : View.GONE);

        updateUserStatus();

        // Builds the header and description shown inside the PIN dialog, which guards player
        // deletion.
        LinearLayout view = new LinearLayout(getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setOrientation(LinearLayout.VERTICAL);

        TextView headerTxt = new TextView(new ContextThemeWrapper(getContext(), R.style.headerTextReverse));
        LinearLayout.LayoutParams headerTextLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerTextLayout.setMargins(30,30,30,30);
        headerTxt.setTypeface(Typeface.DEFAULT);
        headerTxt.setGravity(Gravity.CENTER_HORIZONTAL);
        headerTxt.setText(getString(R.string.res_delete_player));
        headerTxt.setLayoutParams(headerTextLayout);
        headerTxt.setTextColor(getResources().getColor(R.color.colorWhite));

        TextView descriptionTxt = new TextView(getContext());
        descriptionTxt.setTypeface(Typeface.DEFAULT);
        descriptionTxt.setGravity(Gravity.CENTER_HORIZONTAL);
        descriptionTxt.setText(getString(R.string.res_verify_pin_for_player_delete_description, _player.getUsername()));
        descriptionTxt.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        descriptionTxt.setTextColor(getResources().getColor(R.color.colorWhite));

        view.addView(headerTxt);
        view.addView(descriptionTxt);

        // Created once and reused for every delete click; its success comes back as a VERIFY_PIN
        // event, not as a callback.
        _verifyPinDialog = new VerifyPinDialog(getContext(), _parentMember,_parentFragment,view, null);

        _withdrawalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _requestDeletePlayer = false;
                // Withdrawal passes the current score as both of the last two amounts; deposit
                // passes -1 as the last one.
                _transactionDialog = new MoneyTransactionDialog(getContext(), _parentFragment,
                        MoneyTransactionEventEnum.PLAYER_WITHDRAWAL, _parentMember, _player, null, _player.getScore(), _player.getScore());
                _transactionDialog.show();
            }
        });

        _depositBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _requestDeletePlayer = false;
                _transactionDialog = new MoneyTransactionDialog(getContext(), _parentFragment,
                        MoneyTransactionEventEnum.PLAYER_DEPOSIT, _parentMember, _player, null, _player.getScore(),-1);
                _transactionDialog.show();
            }
        });

        _deletePlayerPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before the dialog opens so that the VERIFY_PIN success handled in
                // update() leads to deletePlayer.
                _requestDeletePlayer = true;
                _verifyPinDialog.show();
            }
        });

        _resetPasswordPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _requestDeletePlayer = false;
                // Kept in _popupDialog so onPlayerPasswordResetSuccess can reuse this same dialog
                // and turn it into a success popup.
                _popupDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.INFO_DIALOG);
                _popupDialog.setCancelButtonVisibility(View.VISIBLE);
                _popupDialog.setTitle(getString(R.string.res_reset_password));
                _popupDialog.setContent(getString(R.string.res_reset_password_detail) + "\n" + getString(R.string.res_player_id) + " : " + _player.getUsername());
                _popupDialog.setupOkEventHandler(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The outcome arrives later as a RESET_PLAYER_PASSWORD event; a thrown
                        // exception goes to the parent's handleException instead.
                        _worker.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ApiServerEngine.getInstance().resetPlayerPassword(_parentMember.getId(),_player);
                                } catch (Exception e) {
                                    _parentFragment.handleException(e);
                                }
                            }
                        });

                        // Closes at once without waiting for the server; the same dialog object is
                        // shown again on success.
                        _popupDialog.dismiss();
                    }
                });
                _popupDialog.show();
            }
        });

        _blockPlayerPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _requestDeletePlayer = false;
                _popupDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.INFO_DIALOG);
                _popupDialog.setCancelButtonVisibility(View.VISIBLE);
                // Wording follows the current isActive value: an active player gets the block
                // texts, an inactive one the unblock texts.
                _popupDialog.setTitle(getString(_player.isActive()? R.string.res_block_player : R.string.res_unblock_player));
                _popupDialog.setContent(getString(_player.isActive() ? R.string.res_block_player_confirmation_description :
                                R.string.res_unblock_player_confirmation_description, _player.getUsername()));
                _popupDialog.setupOkEventHandler(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _worker.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The result returns as a BLOCK_OR_UNLOCK_PLAYER event whose
                                    // source is the updated Player.
                                    ApiServerEngine.getInstance().blockOrUnblockPlayer(_player);
                                } catch (Exception e) {
                                    _parentFragment.handleException(e);
                                }
                            }
                        });

                        _popupDialog.dismiss();
                    }
                });
                _popupDialog.show();
            }
        });

        return _view;
    }

    @Override
    public FragmentEnum getEnumProperty() {
        // Also passed to GuiObservable in onStart to update the activity title.
        return SettingMenuFragmentEnum.PLAYER_DETAIL_FRAGMENT;
    }

    @Override
    public boolean isOpenAllowed() {
        // Opening is never refused.
        return true;
    }

    @Override
    public boolean isReadyToClose() {
        // No pending input holds the fragment open.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        GuiObservable.getInstance().stateChanged(getEnumProperty(), GuiEventEnum.UPDATE_ACTIVITY_TITLE);
        // Registers before queuing the read, so the READ_PLAYER reply cannot arrive before the
        // fragment is listening.
        ApiObservable.getInstance().addObserver(this);
        _worker.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failure here is only printed; the labels keep the values from the
                    // arguments.
                    ApiServerEngine.getInstance().getPlayer(_player);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Events raised while the fragment is stopped are dropped; the read queued in the next
        // onStart brings the player data up to date again.
        ApiObservable.getInstance().deleteObserver(this);
    }

    @Override
    public synchronized void update(Observable o, Object arg) {
        _view.post(new Runnable() {
            @Override
            public void run() {
                if (o instanceof ApiObservable) {
                    ApiEvent event = (ApiEvent) arg;
                    ApiEventEnum eventEnum = (ApiEventEnum) event.getEventEnum();
                    // Start events are ignored; only finished events are handled.
                    if (event.isStart()) {

                    } else {
                        if (event.isSuccess()) {
                            if (eventEnum.equals(ApiEventEnum.VERIFY_PIN)) {
                                // A VERIFY_PIN success with the flag cleared belongs to another
                                // dialog and is ignored here.
                                if (_requestDeletePlayer){
                                    _worker.invokeLater(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                ApiServerEngine.getInstance().deletePlayer(_player);
                                            } catch (Exception ex) {
                                                _parentFragment.handleException(ex);
                                            }
                                        }
                                    });

                                }
                            }
                            else if(eventEnum.equals(ApiEventEnum.BLOCK_OR_UNLOCK_PLAYER)){
                                onBlockOrUnblockPlayerSuccess((Player) event.getSource());
                            }
                            else if(eventEnum.equals(ApiEventEnum.RESET_PLAYER_PASSWORD)){
                                onPlayerPasswordResetSuccess();
                            }
                            else if(eventEnum.equals(ApiEventEnum.DELETE_PLAYER)){
                                onPlayerDeleteSuccess();
                            }
                            else if(eventEnum.equals(ApiEventEnum.PLAYER_SET_SCORE)){
                                PlayerSetScore setScore = (PlayerSetScore)event.getSource();
                                // The success popup is shown only when the set's id is not the
                                // string "0".
                                if(!setScore.getId().equals("0")){
                                    onPlayerSetScoreSuccess(setScore.getScore());
                                }
                            }
                            else if(eventEnum.equals(ApiEventEnum.READ_PLAYER)){
                                // Refreshes the labels and the withdrawal button from the player
                                // the server returned.
                                updatePlayerDetail((Player) event.getSource());
                            }
                            else if(eventEnum.equals(ApiEventEnum.SETTLE_TRANSACTION_REQUEST)){
                                MemberTransactionRequest request = (MemberTransactionRequest)event.getSource();
                                // Status 1 completes the transaction, 2 and 3 end it with an error; 4 is ignored here
                                if (_transactionDialog != null && request.getStatus() != 4) {
                                    // Nothing happens unless a transaction dialog from this
                                    // fragment is still open, so settlements for requests not
                                    // opened here are skipped.
                                    if(request.getStatus() == 1) {

                                        // Status 1: refresh the parent's shop limit, then show the
                                        // success popup; the sign of the amount selects the
                                        // deposit or withdrawal wording.
                                        _parentFragment.refreshShopLimit();

                                        onPlayerSetScoreSuccess(request.getAmount());
                                    }
                                    else if(request.getStatus() == 3 || request.getStatus() == 2){
                                        // Status 3 gives the expired title. Otherwise a positive
                                        // amount gives deposit rejected and any other amount gives
                                        // withdrawal rejected; for example, status 2 with -50
                                        // reads withdrawal rejected and the content shows 50.00.
                                        _popupDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.ERROR_DIALOG);
                                        _popupDialog.setTitle(getContext().getResources().getString(request.getStatus()==3?R.string.res_transaction_request_expired:
                                                (request.getAmount()>0? R.string.res_deposit_rejected : R.string.res_withdrawal_rejected)));
                                        _popupDialog.setConfirmButtonText(getContext().getResources().getString(R.string.res_close));
                                        _popupDialog.setContent(getContext().getResources().getString(R.string.res_transaction_reply,
                                                request.getStatusString(),
                                                request.getMemberUsername(),
                                                request.getPlayerId() != null ? request.getPlayerUsername() : "-",
                                                request.getPlayerId() != null ? request.getPlayerVendor() : "-",
                                                String.format("%.2f", Math.abs(request.getAmount()))));
                                        _popupDialog.show();
                                    }
                                    // After statuses 1 to 3, both dialogs close and the field is
                                    // cleared, so a second settlement for the same request finds
                                    // no dialog and is ignored.
                                    _transactionDialog.dismissVerifyPinDialog();
                                    _transactionDialog.dismiss();
                                    _transactionDialog = null;
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The labels use the given player, while updateUserStatus reads the _player field.
     */
    private void updatePlayerDetail(Player player){
        _playerIdTxt.setText(player.getUsername());
        _vendorNameTxt.setText(player.getVendor().getVendorName());
        _totalScoreTxt.setText(String.valueOf(player.getScore()));

        _withdrawalBtn.setVisibility(player.getScore() != 0 ? View.VISIBLE : View.GONE);

        updateUserStatus();
    }

    /**
     * Reuses the popup opened by the block click and switches it to a success dialog. A player who
     * is active afterwards gets the unblocked texts, otherwise the blocked texts.
     */
    private void onBlockOrUnblockPlayerSuccess(Player player){
        _popupDialog.setTitle(getString(player.isActive()? R.string.res_unblocked_successfully: R.string.res_blocked_successfully));
        _popupDialog.setContent(getString(player.isActive()? R.string.res_unblocked_successfully_description: R.string.res_blocked_successfully_description, player.getUsername()));
        _popupDialog.setCancelButtonVisibility(View.GONE);
        _popupDialog.setupOkEventHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _popupDialog.dismiss();
            }
        });
        _popupDialog.changeDialogType(CustomDialogTypeEnum.SUCCESS_DIALOG);
        _popupDialog.show();

        updateUserStatus();
    }

    /**
     * Reuses the reset confirmation popup rather than building a new one, and swaps its texts and
     * type.
     */
    private void onPlayerPasswordResetSuccess(){
        _popupDialog.setTitle(getString(R.string.res_password_reset_successfully));
        _popupDialog.setContent(getString(R.string.res_temporary_pin_generated_description));
        _popupDialog.setCancelButtonVisibility(View.GONE);
        _popupDialog.setupOkEventHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _popupDialog.dismiss();
            }
        });
        _popupDialog.changeDialogType(CustomDialogTypeEnum.SUCCESS_DIALOG);
        _popupDialog.show();
    }

    /**
     * A new dialog is built because delete confirmation went through the PIN dialog, not
     * _popupDialog. OK closes it and calls onBackPressed.
     */
    private void onPlayerDeleteSuccess(){
        _popupDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.SUCCESS_DIALOG);
        _popupDialog.setTitle(getString(R.string.res_delete_player_success));
        _popupDialog.setContent(getString(R.string.res_delete_player_successfully_description, _player.getUsername()));
        _popupDialog.setCancelButtonVisibility(View.GONE);
        _popupDialog.setupOkEventHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _popupDialog.dismiss();
                getActivity().onBackPressed();
            }
        });
        _popupDialog.show();
    }

    private void onPlayerSetScoreSuccess(final double setScore){
        // Zero counts as a deposit. For example, -25.5 gives the withdrawal texts with "25.50",
        // and 40 gives the deposit texts with "40.00".
        boolean isDeposit = setScore >= 0;

        _popupDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.SUCCESS_DIALOG);
        _popupDialog.setTitle(getString(isDeposit? R.string.res_deposit_success_title: R.string.res_withdraw_success));
        _popupDialog.setContent(getString(isDeposit? R.string.res_player_deposit_success_description: R.string.res_player_withdraw_success_description,
                _parentMember.getPhoneNumber(), _parentMember.getMemberId(), _player.getUsername(),String.format("%.02f",Math.abs(setScore))));
        // Cancel closes the popup and confirm prints a receipt.
        _popupDialog.setCancelButtonVisibility(View.VISIBLE);
        _popupDialog.setCancelButtonText(getString(R.string.res_close));
        _popupDialog.setConfirmButtonText(getString(R.string.res_print_receipt));
        _popupDialog.setupOkEventHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _worker.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The receipt keeps the signed amount and wraps the vendor short name in
                        // parentheses, the same as the shared text.
                        TransactionReceipt receipt = new TransactionReceipt(_player.getUsername(), setScore,
                                "( " + _player.getVendor().getVendorShortName() + " )",
                                getString(R.string.res_amount),"","","","",false);
                        try {
                            AbstractPrinter.getInstance().print(receipt,getContext());
                        } catch (Exception e)  {
                            _parentFragment.handleException(e);
                        }
                    }
                });
            }
        });
        _popupDialog.setupShareEventHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares plain text through the system chooser. The amount comes from
                // String.valueOf, so -25.5 appears as "-25.5", unlike the popup's "25.50".
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.res_player_transaction, "( " + _player.getVendor().getVendorShortName() + " )",
                                                                _player.getUsername(), String.valueOf(setScore)));
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, null);
                startActivity(shareIntent);
            }
        });
        // Switched to the shareable type after both handlers are set and before show.
        _popupDialog.changeDialogType(CustomDialogTypeEnum.SHAREABLE_DIALOG);
        _popupDialog.show();
        // Only dismissed here. In the settlement path, update() clears the field afterwards.
        if (_transactionDialog != null)
            _transactionDialog.dismiss();

        // Re-reads the player so that the new score and the withdrawal button arrive through the
        // READ_PLAYER event.
        _worker.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiServerEngine.getInstance().getPlayer(_player);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void updateUserStatus(){
        // The block label follows isActive, while the status text and colour below compare
        // getStatus with ACTIVE.
        _blockControlTxt.setText(getString(_player.isActive()? R.string.res_block_player : R.string.res_unblock_player));

        _statusTxt.setText(getResources().getString(_player.getStatus().equals(PlayerStatusEnum.ACTIVE)? R.string.res_status_active: R.string.res_status_blocked));
        // Active shows in green; any other status shows the blocked text in the accent colour.
        _statusTxt.setTextColor(getResources().getColor(_player.getStatus().equals(PlayerStatusEnum.ACTIVE)? R.color.colorGreen : R.color.colorAccent));
    }
}
