/*
 * Shows one player's details and lets the user deposit, withdraw, delete the player, reset the
 * password or toggle blocking. Button and panel handlers open dialogs, and confirmed actions run
 * as ApiServerEngine calls on one background WorkerThread. Their outcomes come back as
 * ApiObservable events, which update moves to the UI thread and routes by event type to the
 * matching success handler. The fragment observes ApiObservable only between onStart and onStop,
 * and onStart also asks for fresh player details. _player is the shared current player: it starts
 * from the fragment arguments and is replaced when a READ_PLAYER or block event carries a newer
 * one.
 */
package com.vallanor.Gui.MainServices.Player;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.vallanor.Backend.Api.ApiEvent;
import com.vallanor.Backend.Api.ApiEventEnum;
import com.vallanor.Backend.Api.ApiObservable;
import com.vallanor.Backend.Api.ApiServerEngine;
import com.vallanor.Backend.Config.Config;
import com.vallanor.Backend.Config.ConfigEnum;
import com.vallanor.Backend.Hardware.AbstractPrinter;
import com.vallanor.Backend.Hardware.TransactionReceipt;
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
import com.vallanor.R;
import com.vallanor.Util.Common.WorkerThread;
import com.vallanor.Util.Gui.CustomDialog.CustomDialogTypeEnum;
import com.vallanor.Util.Gui.CustomDialog.CustomPopupDialog;

import java.util.Observable;
import java.util.Observer;

public class PlayerReloadFragment extends Fragment implements IPanel, IFragment, Observer {
    /**
     * The current player is read by every handler and replaced by event data, so handlers act on
     * the latest copy received.
     */
    private Player _player;

    private TextView _playerIdTxt;
    private TextView _vendorNameTxt;
    private TextView _totalScoreTxt;
    private TextView _blockControlTxt;
    private TextView _statusTxt;

    private Button _withdrawalBtn, _depositBtn;
    private LinearLayout _deletePlayerPanel, _blockPlayerPanel, _resetPasswordPanel;

    private View _view;
    private BaseSettingMenuFragment _parentFragment;
    private FragmentData _data;

    /**
     * One dialog slot is shared by confirmations and success messages. Each new dialog overwrites
     * it, and onBlockOrUnblockPlayerSuccess reuses whatever it holds.
     */
    private CustomPopupDialog _popupDialog;
    /**
     * Kept so that a set-score success can dismiss the transaction dialog that started it.
     */
    private MoneyTransactionDialog _transactionDialog;

    /**
     * Runs API calls and printing off the UI thread; work is queued with invokeLater.
     */
    private WorkerThread _worker = new WorkerThread("worker");

    public PlayerReloadFragment(BaseSettingMenuFragment parentFragment){
        _parentFragment = parentFragment;
    }

    /**
     * The framework needs a public no-argument constructor to recreate a fragment. An instance
     * built this way takes _parentFragment from its parent fragment in onCreateView.
     */
    public PlayerReloadFragment(){ }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.player_detail_layout, container, false);

        // Fills in the parent when the no-argument constructor was used.
        if (_parentFragment == null && getParentFragment() instanceof BaseSettingMenuFragment) {
            _parentFragment = (BaseSettingMenuFragment) getParentFragment();
        }

        // The arguments must hold a FragmentData under "extraData". Without one, this line or the
        // next throws before any view is wired.
        _data = (FragmentData) getArguments().getSerializable("extraData");

        _player = _data.getPlayer();

        _playerIdTxt = _view.findViewById(R.id.playerIdTxt);
        _vendorNameTxt = _view.findViewById(R.id.vendorNameTxt);
        _statusTxt = _view.findViewById(R.id.statusTxt);
        _totalScoreTxt = _view.findViewById(R.id.totalScoreTxt);
        _blockControlTxt = _view.findViewById(R.id.blockControlTxt);

        _deletePlayerPanel = _view.findViewById(R.id.deletePlayerPanel);
        _blockPlayerPanel = _view.findViewById(R.id.blockPlayerPanel);
        _resetPasswordPanel = _view.findViewById(R.id.resetPasswordPanel);

        _withdrawalBtn = _view.findViewById(R.id.withdrawalBtn);
        _depositBtn = _view.findViewById(R.id.depositBtn);

        // Withdrawal is offered only for a non-zero score; updatePlayerDetail applies the same
        // rule again after each refresh.
        _withdrawalBtn.setVisibility(_player.getScore() != 0 ? View.VISIBLE : View.GONE);
        // Deposit depends only on the CAN_RELOAD setting, not on the score.
        _depositBtn.setVisibility(Config.getInstance().getBooleanValue(ConfigEnum.CAN_RELOAD) ? View.VISIBLE : View.GONE);

        _withdrawalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the parent fragment rather than this one, together with the
                // score read at click time.
                _transactionDialog = new MoneyTransactionDialog(getContext(), _parentFragment, MoneyTransactionEventEnum.PLAYER_WITHDRAWAL, null, _player,null, _player.getScore(),_player.getScore());
                _transactionDialog.show();
            }
        });

        _depositBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _transactionDialog = new MoneyTransactionDialog(getContext(), _parentFragment, MoneyTransactionEventEnum.PLAYER_DEPOSIT, null, _player,null, _player.getScore(),-1.0);
                _transactionDialog.show();
            }
        });

        _deletePlayerPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _popupDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.INFO_DIALOG);
                _popupDialog.setCancelButtonVisibility(View.VISIBLE);
                _popupDialog.setTitle(getString(R.string.res_delete_player));
                _popupDialog.setContent(getString(R.string.res_delete_player_confirmation, _player.getUsername()));
                _popupDialog.setupOkEventHandler(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete call is queued and the dialog closes at once. A success is
                        // handled in update when a DELETE_PLAYER event arrives, and failures go to
                        // the parent's handleException.
                        _worker.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ApiServerEngine.getInstance().deletePlayer(_player);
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

        _resetPasswordPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _popupDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.INFO_DIALOG);
                _popupDialog.setCancelButtonVisibility(View.VISIBLE);
                _popupDialog.setTitle(getString(R.string.res_reset_password));
                _popupDialog.setContent(getString(R.string.res_reset_password_detail) + "\n" + getString(R.string.res_player_id) + " : " + _player.getUsername());
                _popupDialog.setupOkEventHandler(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // As with delete, the result shows up only when a RESET_PLAYER_PASSWORD
                        // event reaches update.
                        _worker.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ApiServerEngine.getInstance().resetPlayerPassword("", _player);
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

        _blockPlayerPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _popupDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.INFO_DIALOG);
                _popupDialog.setCancelButtonVisibility(View.VISIBLE);
                // The wording follows the current state: an active player is offered blocking, an
                // inactive one unblocking.
                _popupDialog.setTitle(getString(_player.isActive() ? R.string.res_block_player : R.string.res_unblock_player));
                _popupDialog.setContent(getString(_player.isActive() ? R.string.res_block_player_confirmation_description : R.string.res_unblock_player_confirmation_description, _player.getUsername()));
                _popupDialog.setupOkEventHandler(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _worker.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ApiServerEngine.getInstance().blockOrUnblockPlayer(_player);
                                } catch (Exception e) {
                                    _parentFragment.handleException(e);
                                }
                            }
                        });
                        // The dismissed dialog stays in _popupDialog, and the block success
                        // handler fills it with new text and shows it again.
                        _popupDialog.dismiss();
                    }
                });
                _popupDialog.show();
            }
        });

        return _view;
    }

    /**
     * The label comes from isActive, while the status text and colour come from getStatus. ACTIVE
     * gives green; any other status gives the accent colour with the blocked text.
     */
    private void updateUserStatus(){
        _blockControlTxt.setText(getString(_player.isActive() ? R.string.res_block_player : R.string.res_unblock_player));
        _statusTxt.setText(getResources().getString(_player.getStatus().equals(PlayerStatusEnum.ACTIVE) ? R.string.res_status_active : R.string.res_status_blocked));
        _statusTxt.setTextColor(getResources().getColor(_player.getStatus().equals(PlayerStatusEnum.ACTIVE) ? R.color.colorGreen : R.color.colorAccent));
    }

    /**
     * Redraws every detail field from the given player, then the status line.
     */
    private void updatePlayerDetail(Player player){
        _playerIdTxt.setText(player.getUsername());
        _vendorNameTxt.setText(player.getVendor().getVendorName());
        _totalScoreTxt.setText(String.valueOf(player.getScore()));
        _withdrawalBtn.setVisibility(player.getScore() != 0 ? View.VISIBLE : View.GONE);

        updateUserStatus();
    }

    /**
     * A set score of zero or more counts as a deposit and a negative one as a withdrawal. For
     * -25.5 the withdraw title shows and the text reads 25.50, because Math.abs drops the sign and
     * %.02f gives two decimals. The share text below keeps the raw -25.5.
     */
    private void onPlayerSetScoreSuccess(double setScore){
        boolean isDepositSuccess = setScore >= 0;

        _popupDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.SUCCESS_DIALOG);
        _popupDialog.setTitle(getString(isDepositSuccess ? R.string.res_deposit_success_title : R.string.res_withdraw_success));
        _popupDialog.setContent(getString(isDepositSuccess ? R.string.res_player_reload_deposit_success_description : R.string.res_player_reload_withdraw_success_description, _player.getUsername(), String.format("%.02f", Math.abs(setScore))));
        _popupDialog.setCancelButtonVisibility(View.VISIBLE);
        _popupDialog.setCancelButtonText(getString(R.string.res_close));
        _popupDialog.setConfirmButtonText(getString(R.string.res_print_receipt));
        _popupDialog.setupOkEventHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Printing runs on the worker, and a printer failure is passed to the parent's
                // handleException.
                _worker.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The receipt carries the signed amount exactly as received.
                        TransactionReceipt transactionReceipt = new TransactionReceipt(_player.getUsername(),
                                setScore,
                                "( " + _player.getVendor().getVendorShortName() + " )",
                                getString(R.string.res_amount),
                                "", "", "", "", false
                        );

                        try {
                            AbstractPrinter.getInstance().print(
                                    transactionReceipt,
                                    getContext()
                            );
                        } catch (Exception e) {
                            _parentFragment.handleException(e);
                        }
                    }
                });
            }
        });
        _popupDialog.setupShareEventHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.res_player_transaction, "( " + _player.getVendor().getVendorShortName() + " )", _player.getUsername(), String.valueOf(setScore))
                );
                intent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(intent, null);
                startActivity(shareIntent);
            }
        });

        _popupDialog.changeDialogType(CustomDialogTypeEnum.SHAREABLE_DIALOG);
        _popupDialog.show();

        // The field is only set by the deposit and withdrawal buttons, so it may be null here.
        if (_transactionDialog != null) {
            _transactionDialog.dismiss();
        }

        // update player data
        _worker.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // Failures of this refresh are only printed and are not shown to the user
                    // through handleException.
                    ApiServerEngine.getInstance().getPlayer(_player);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reuses the confirmation dialog left in _popupDialog instead of building a new one. The
     * event's player already has its new state, so isActive being true means the player was just
     * unblocked.
     */
    private void onBlockOrUnblockPlayerSuccess(Player player){
        _popupDialog.setTitle(getString(player.isActive() ? R.string.res_unblocked_successfully : R.string.res_blocked_successfully));
        _popupDialog.setContent(getString(player.isActive() ? R.string.res_unblocked_successfully_description : R.string.res_blocked_successfully_description, player.getUsername()));
        _popupDialog.setCancelButtonVisibility(View.GONE);
        _popupDialog.setupOkEventHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _popupDialog.dismiss();
            }
        });
        _popupDialog.changeDialogType(CustomDialogTypeEnum.SUCCESS_DIALOG);
        _popupDialog.show();

        // The status line is redrawn from the player carried by the event.
        _player = player;
        updateUserStatus();
    }

    /**
     * Shows the new password of the event's player, with print and share options. This handler
     * uses only the given player and leaves _player untouched.
     */
    private void onPlayerPasswordResetSuccess(final Player player){
        _popupDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.SUCCESS_DIALOG);
        _popupDialog.setTitle(getString(R.string.res_password_reset_successfully));
        _popupDialog.setContent(
                getString(R.string.res_player_password_reset_successfully, player.getUsername(), player.getPassword())
        );
        _popupDialog.setCancelButtonVisibility(View.GONE);
        _popupDialog.setCancelButtonVisibility(View.VISIBLE);
        _popupDialog.setCancelButtonText(getString(R.string.res_close));
        _popupDialog.setConfirmButtonText(getString(R.string.res_print_receipt));
        _popupDialog.setupOkEventHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _worker.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The amount is 0 here; the receipt carries the password and both app
                        // links instead.
                        TransactionReceipt transactionReceipt = new TransactionReceipt(
                                player.getUsername(),
                                0,
                                "( " + player.getVendor().getVendorShortName() + " )",
                                "",
                                "",
                                player.getPassword(),
                                player.getAndroidUrl(),
                                player.getIosUrl(),
                                false
                        );

                        try {
                            AbstractPrinter.getInstance().print(
                                    transactionReceipt,
                                    getContext()
                            );
                        } catch (Exception e) {
                            _parentFragment.handleException(e);
                        }
                    }
                });
            }
        });
        _popupDialog.setupShareEventHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // Each app link is appended only when it is non-empty. The Android line ends with
                // a newline, so an iOS line starts on its own line.
                intent.putExtra(Intent.EXTRA_TEXT,
                        getString(
                                R.string.res_player_creation,
                                "( " + player.getVendor().getVendorShortName() + " )",
                                player.getUsername(),
                                player.getPassword())
                                + (player.getAndroidUrl().isEmpty() ? "" : "Android: " + player.getAndroidUrl() + "\n")
                                + (player.getIosUrl().isEmpty() ? "" : "iOS: " + player.getIosUrl())
                );
                intent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(intent, null);
                startActivity(shareIntent);
            }
        });
        _popupDialog.changeDialogType(CustomDialogTypeEnum.SHAREABLE_DIALOG);
        _popupDialog.show();
    }

    /**
     * The player's name still comes from _player after deletion, and OK leaves the screen through
     * the activity's back handling.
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

    @Override
    public void onStart() {
        super.onStart();

        // Asks the GUI layer to retitle the activity for this fragment's enum.
        GuiObservable.getInstance().stateChanged(getEnumProperty(), GuiEventEnum.UPDATE_ACTIVITY_TITLE);
        // The observer is added here and removed in onStop, so API events reach this fragment only
        // while it is started.
        ApiObservable.getInstance().addObserver(this);

        _worker.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // Asks for fresh details on every start. The detail fields are filled only
                    // when a READ_PLAYER success event reaches update, and failures here are only
                    // printed.
                    ApiServerEngine.getInstance().getPlayerDetailsById(_player.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        ApiObservable.getInstance().deleteObserver(this);
    }

    /**
     * Both checks always allow opening and closing.
     */
    @Override
    public boolean isOpenAllowed() {
        return true;
    }

    @Override
    public boolean isReadyToClose() {
        return true;
    }

    @Override
    public FragmentEnum getEnumProperty() {
        return SettingMenuFragmentEnum.PLAYER_RELOAD_FRAGMENT;
    }

    @Override
    public void update(final Observable o, final Object arg) {
        // Observable notifies on whichever thread fired the event, which may be the worker, so
        // handling is posted to the UI thread before any view is touched.
        _view.post(new Runnable() {
            @Override
            public void run() {
                if(o instanceof ApiObservable){
                    // Every ApiObservable argument is taken to be an ApiEvent carrying an
                    // ApiEventEnum; any other type fails the cast.
                    ApiEvent event = (ApiEvent) arg;
                    ApiEventEnum apiEventEnum = (ApiEventEnum) event.getEventEnum();

                    // Only finished, successful events are handled here; start notices and
                    // failures are ignored.
                    if(!event.isStart() && event.isSuccess()){
                        if(apiEventEnum.equals(ApiEventEnum.READ_PLAYER)){
                            Player player = (Player) event.getSource();
                            // Replacing _player makes later handlers work on the refreshed data.
                            _player = player;
                            updatePlayerDetail(player);
                        }
                        else if(apiEventEnum.equals(ApiEventEnum.PLAYER_SET_SCORE)){
                            PlayerSetScore setScore = (PlayerSetScore) event.getSource();
                            onPlayerSetScoreSuccess(setScore.getScore());
                        }
                        else if(apiEventEnum.equals(ApiEventEnum.BLOCK_OR_UNLOCK_PLAYER)){
                            onBlockOrUnblockPlayerSuccess((Player) event.getSource());
                        }
                        else if(apiEventEnum.equals(ApiEventEnum.RESET_PLAYER_PASSWORD)){
                            final Player player = (Player) event.getSource();
                            onPlayerPasswordResetSuccess(player);
                        }
                        else if(apiEventEnum.equals(ApiEventEnum.DELETE_PLAYER)){
                            onPlayerDeleteSuccess();
                        }
                    }
                }
            }
        });
    }
}
