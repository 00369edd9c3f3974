/*
 * Shows one member's phone, id, credit and reward points, with buttons that open a
 * MoneyTransactionDialog to claim rewards, deposit or withdraw, and lists the member's players
 * grouped by vendor below them. onStart subscribes to ApiObservable and asks ApiServerEngine for
 * the players on a worker thread. Each later API reply reaches update, which on the UI thread
 * builds the vendor sections, inserts a newly created player, or reacts to a settled transaction
 * request or credit change. After each success, _member and the on-screen balances are adjusted
 * locally. onStop unsubscribes and removes the vendor sections, so every onStart rebuilds them
 * from a fresh fetch.
 */
package com.vallanor.Gui.MainServices.Player;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.vallanor.Backend.Logic.Vendor;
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
import com.vallanor.Util.Common.Pair;
import com.vallanor.Util.Common.WorkerThread;
import com.vallanor.Util.Gui.CustomDialog.CustomDialogTypeEnum;
import com.vallanor.Util.Gui.CustomDialog.CustomPopupDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * As an Observer it receives ApiObservable events only between onStart and onStop; the interface
 * methods at the end report its enum and allow opening and closing at any time.
 */
public class ReloadFragment extends Fragment implements IPanel, IFragment, Observer {

    //global variable
    private Button _depositCreditBtn;
    /**
     * Shown only while the member's credit is above zero; onMemberSetCreditSuccess checks this
     * again after every credit change.
     */
    private Button _withdrawCreditBtn;
    /**
     * Shown only when the member allows claiming a reward, decided once in onCreateView.
     */
    private Button _claimRewardBtn;

    /**
     * Root view inflated in onCreateView; update queues all its event handling through this view,
     * so it must exist before the first event arrives.
     */
    private View _view;
    private TextView _memberIdTxt;
    private TextView _memberPhoneTxt;
    /**
     * Rewritten from _member after each successful credit change, not re-read from the server.
     */
    private TextView _memberCreditTxt;
    /**
     * Rewritten from _member after each successful reward claim.
     */
    private TextView _totalRewardPointTxt;
    /**
     * Holds the inflated children first, then one vertical section per vendor appended by
     * renderPlayers.
     */
    private LinearLayout _reloadContentLayout;
    /**
     * Runs the player fetch, player creation and receipt printing jobs handed to invokeLater, so
     * none of them block the button handlers.
     */
    private WorkerThread _worker = new WorkerThread("change password worker");

    /**
     * Receives exceptions, opens the player detail fragment and refreshes the shop limit; null
     * until onCreateView when the no-argument constructor was used.
     */
    private BaseSettingMenuFragment _parentFragment;
    private MoneyTransactionDialog _transactionDialog; //if not null mean in transaction process
    private Member _member;
    /**
     * Holds the most recent result popup; every success or error replaces the reference with a new
     * dialog.
     */
    private CustomPopupDialog _popupDialog;

    /**
     * Header styles cycled across vendor sections; _styleCount is the next index and is not reset
     * in onStop, so after a refetch the colours continue from the last position used.
     */
    private List<Integer> _vendorStyleList = new ArrayList<>();
    private int _styleCount = 0;

    /**
     * Maps a vendor id to the same player list handed to that vendor's adapter, plus its
     * RecyclerView. Only vendors that received a RecyclerView are present, and LinkedHashMap keeps
     * them in render order.
     */
    private Map<String, Pair<List<Player>, RecyclerView>> _vendorIdToLayoutMap = new LinkedHashMap<>();

    /**
     * Number of children _reloadContentLayout has from the inflated layout, before any vendor
     * section is added.
     */
    private int _baseContentChildCount = 0;

    /**
     * Used when the system recreates the fragment: the header styles are set as by the other
     * constructor, and onCreateView takes _parentFragment from the hosting fragment.
     */
    public ReloadFragment() { this(null); }

    /**
     * The order of the three styles sets the rotation: the first vendor section gets green, the
     * second blue, the third orange, and the fourth green again.
     */
    public ReloadFragment(BaseSettingMenuFragment parentFragment) {
        _parentFragment = parentFragment;
        _vendorStyleList.add(R.style.greenSolidRoundedView);
        _vendorStyleList.add(R.style.blueSolidRoundedView);
        _vendorStyleList.add(R.style.orangeSolidRoundedView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate layout
        _view = inflater.inflate(R.layout.reload_layout, container, false);
        // A fragment recreated through the no-argument constructor has no parent yet, so it is
        // taken from the hosting fragment when that is a BaseSettingMenuFragment.
        if (_parentFragment == null && getParentFragment() instanceof BaseSettingMenuFragment) {
            _parentFragment = (BaseSettingMenuFragment) getParentFragment();
        }

        //get the params from activity
        Bundle bundle = getArguments();
        // The arguments must carry a FragmentData under "extraData" with a member; every field set
        // below and every later handler reads _member.
        FragmentData fragmentData = (FragmentData)bundle.getSerializable("extraData");
        _member = fragmentData.getMember();

        // layout init
        _reloadContentLayout = (LinearLayout) _view.findViewById(R.id.reloadContentLayout);
        // Counted before any vendor section exists, so onStop can remove only those sections. For
        // example, 2 inflated children plus 3 vendor sections give 5 children, and onStop removes
        // 3 starting at index 2.
        _baseContentChildCount = _reloadContentLayout.getChildCount();

        // member info
        _memberPhoneTxt = (TextView) _view.findViewById(R.id.phoneNumberTxt);
        _memberPhoneTxt.setText(_member.getPhoneNumber());
        _memberIdTxt = (TextView) _view.findViewById(R.id.memberIdTxt);
        _memberIdTxt.setText(_member.getMemberId());
        _memberCreditTxt = (TextView) _view.findViewById(R.id.memberCreditTxt);
        _memberCreditTxt.setText(String.valueOf(_member.getMemberCredit()));
        _totalRewardPointTxt = (TextView) _view.findViewById(R.id.totalRewardPointTxt);
        _totalRewardPointTxt.setText(String.valueOf(_member.getRewardedPoint()));

        // claim reward
        _claimRewardBtn = (Button) _view.findViewById(R.id.claimRewardBtn);
        _claimRewardBtn.setVisibility(_member.isAllowedToClaimReward() ?
                View.VISIBLE : View.GONE);
        _claimRewardBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // The reward points are passed as both trailing amounts. The dialog is kept in
                // _transactionDialog so that update can close it when the request settles.
                _transactionDialog = new MoneyTransactionDialog(getContext(),
                        _parentFragment,
                        MoneyTransactionEventEnum.MEMBER_CLAIM_REWARD,
                        _member,
                        null,
                        null,
                        _member.getRewardedPoint(),
                        _member.getRewardedPoint());
                _transactionDialog.show();
            }
        });

        // deposit topUp
        _depositCreditBtn = (Button) _view.findViewById(R.id.depositCreditBtn);
        // Whether deposits are offered comes from the CAN_RELOAD config flag, not from the member.
        _depositCreditBtn.setVisibility(Config.getInstance().getBooleanValue(ConfigEnum.CAN_RELOAD) ?
                View.VISIBLE : View.GONE);
        _depositCreditBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // Passes the current credit and -1 as the trailing values, while the other two
                // buttons repeat the same balance in both places.
                _transactionDialog = new MoneyTransactionDialog(getContext(),
                        _parentFragment,
                        MoneyTransactionEventEnum.MEMBER_DEPOSIT,
                        _member,
                        null,
                        null,
                        _member.getMemberCredit(),
                        -1);
                _transactionDialog.show();
            }
        });

        // withdraw topUp
        _withdrawCreditBtn = (Button) _view.findViewById(R.id.withdrawCreditBtn);
        // A credit of exactly 0.0 hides withdrawal, so only a positive balance can be withdrawn
        // from this screen.
        _withdrawCreditBtn.setVisibility(_member.getMemberCredit() > 0.0 ? View.VISIBLE : View.GONE);
        _withdrawCreditBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // Passes the current credit as both trailing amounts, as the claim button does
                // with reward points.
                _transactionDialog = new MoneyTransactionDialog(getContext(),
                        _parentFragment,
                        MoneyTransactionEventEnum.MEMBER_WITHDRAWAL,
                        _member,
                        null,
                        null,
                        _member.getMemberCredit(),
                        _member.getMemberCredit());
                _transactionDialog.show();
            }
        });

        return _view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // call start methods
        ApiObservable.getInstance().addObserver(this);
        // Publishes this fragment's enum so the hosting screen can update its title.
        GuiObservable.getInstance().stateChanged(getEnumProperty(), GuiEventEnum.UPDATE_ACTIVITY_TITLE);

        // The result does not come back from this call; it arrives as a READ_PLAYER_LIST event in
        // update. A failure goes to the parent's exception handler.
        _worker.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiServerEngine.getInstance().getPlayersV2(_member.getId());
                } catch (Exception e) {
                    _parentFragment.handleException(e);
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();

        // call stop methods
        ApiObservable.getInstance().deleteObserver(this);
        // The next onStart fetches players again, and renderPlayers refills the map and sections.
        _vendorIdToLayoutMap.clear();
        // Removes every child from _baseContentChildCount to the end, which are exactly the vendor
        // sections; with no sections the count is zero and nothing is removed.
        _reloadContentLayout.removeViews(_baseContentChildCount,
                _reloadContentLayout.getChildCount() - _baseContentChildCount);
    }

    @Override
    public FragmentEnum getEnumProperty() {
        // Sent with UPDATE_ACTIVITY_TITLE in onStart.
        return SettingMenuFragmentEnum.MEMBER_RELOAD_FRAGMENT;
    }

    @Override
    public synchronized void update(Observable observable, Object o) {
        _view.post(new Runnable() {
            @Override
            public void run() {
                _view.post(new Runnable() {
                    @Override
                    public void run() {
                        // Events from any other Observable are dropped; for ApiObservable, the
                        // argument must be an ApiEvent.
                        if(!(observable instanceof ApiObservable))
                            return;

                        ApiEvent apiEvent = (ApiEvent)o;
                        ApiEventEnum apiEventEnum = (ApiEventEnum) apiEvent.getEventEnum();

                        // Failed events and start notifications are ignored; only completed
                        // successful replies change the screen.
                        if(apiEvent.isSuccess() && !apiEvent.isStart()) {
                            if (apiEventEnum.equals(ApiEventEnum.READ_PLAYER_LIST)) {
                                // The source is a list of vendor and player-list pairs in the
                                // order renderPlayers will lay them out.
                                List<Pair<Vendor, List<Player>>> newPlayersList = (List<Pair<Vendor, List<Player>>>) apiEvent.getSource();
                                renderPlayers(newPlayersList);
                            } else if (apiEventEnum.equals(ApiEventEnum.CREATE_PLAYER)) {
                                Player newPlayer = (Player) apiEvent.getSource();
                                renderNewAddPlayer(newPlayer);
                            }else if (apiEventEnum.equals(ApiEventEnum.SETTLE_TRANSACTION_REQUEST)) {
                                MemberTransactionRequest request = (MemberTransactionRequest) apiEvent.getSource();
                                // Replies are ignored when no dialog opened here is pending.
                                // Status 4 also returns here, before the dialog is closed, so that
                                // dialog stays open.
                                if(_transactionDialog == null || request.getStatus() == 4)
                                    return;

                                // Approved requests of transaction type 5 take the credit path
                                // with their signed amount; approved requests of any other type
                                // take the reward-claim path.
                                if(request.getStatus() == 1){ // approved
                                    if(request.getTransactionTypeId() == 5){
                                        onMemberSetCreditSuccess(request.getAmount());
                                    }else{
                                        onClaimRewardSuccess(request.getAmount());
                                    }
                                }else if(request.getStatus() == 3 || request.getStatus() == 2){ // expired or rejected
                                    // Error popup for expired or rejected requests; any other
                                    // status skips it but still reaches the cleanup below.
                                    _popupDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.ERROR_DIALOG);
                                    // Status 3 always picks the expired title. Otherwise a
                                    // positive amount picks deposit rejected, and zero or negative
                                    // picks withdrawal rejected; for example, status 2 with amount
                                    // -30 gives withdrawal rejected.
                                    _popupDialog.setTitle(getContext().getResources().getString(
                                            request.getStatus() == 3 ?
                                                    R.string.res_transaction_request_expired :
                                                    request.getAmount() > 0 ? R.string.res_deposit_rejected :
                                                            R.string.res_withdrawal_rejected));
                                    _popupDialog.setConfirmButtonText(getContext().getResources().getString(R.string.res_close));
                                    // Player name and vendor become "-" when the request has no
                                    // player id; the amount is shown unsigned with two decimals,
                                    // so -30 appears as "30.00".
                                    _popupDialog.setContent(getContext().getResources().getString(R.string.res_transaction_reply,
                                                    request.getStatusString(),
                                                    request.getMemberUsername(),
                                                    request.getPlayerId() != null ? request.getPlayerUsername() : "-",
                                                    request.getPlayerId() != null ? request.getPlayerVendor() : "-",
                                                    String.format("%.2f", Math.abs(request.getAmount())))
                                    );
                                    _popupDialog.show();
                                }

                                // For every status other than 4, the PIN dialog and the
                                // transaction dialog are closed and the field cleared, so later
                                // replies are ignored until a button opens a new dialog.
                                _transactionDialog.dismissVerifyPinDialog();
                                _transactionDialog.dismiss();
                                _transactionDialog = null;
                            }else if (apiEventEnum.equals(ApiEventEnum.MEMBER_SET_CREDIT)) {
                                PlayerSetScore playerSetCredit = (PlayerSetScore) apiEvent.getSource();
                                // A result whose id is "0" changes nothing: no popup and no
                                // balance update.
                                if(playerSetCredit.getId().equals("0"))
                                    return;

                                onMemberSetCreditSuccess(playerSetCredit.getScore());
                            }
                        }
                    }
                });
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void onMemberSetCreditSuccess(final double amount){
        // The sign picks the wording, and zero counts as a deposit.
        boolean isAdd = amount >= 0;
        _popupDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.SUCCESS_DIALOG);
        _popupDialog.setTitle(getString(isAdd ? R.string.res_deposit_success_title :  R.string.res_withdraw_success));
        // The third placeholder is always "-", and the amount keeps its sign with two decimals, so
        // -20 appears as "-20.00".
        _popupDialog.setContent(getString(isAdd ? R.string.res_player_deposit_success_description :
                        R.string.res_player_withdraw_success_description,
                _member.getPhoneNumber(), _member.getMemberId(),
                "-", String.format("%.02f",amount))
        );
        _popupDialog.setCancelButtonVisibility(View.VISIBLE);
        _popupDialog.setCancelButtonText(getString(R.string.res_close));
        _popupDialog.setConfirmButtonText(getString(R.string.res_print_receipt));
        // The print receipt button queues printing on the worker; the receipt carries the phone
        // number, the signed amount and the amount label, and printer errors go to the parent.
        _popupDialog.setupOkEventHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _worker.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        TransactionReceipt transactionReceipt = new TransactionReceipt(
                                _member.getPhoneNumber(), amount, "",
                                getString(R.string.res_amount),
                                "", "",
                                "", "", true);

                        try {
                            AbstractPrinter.getInstance().print(transactionReceipt, getContext());
                        } catch (Exception e) {
                            _parentFragment.handleException(e);
                        }
                    }
                });
            }
        });
        // The share text uses String.valueOf(amount), so 12.5 is shared as "12.5" while the popup
        // shows "12.50".
        _popupDialog.setupShareEventHandler(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.res_member_transaction,
                                _member.getPhoneNumber(),
                                String.valueOf(amount)));
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, null);
                startActivity(shareIntent);
            }
        });
        // Switched to the shareable type after both handlers are attached and before showing.
        _popupDialog.changeDialogType(CustomDialogTypeEnum.SHAREABLE_DIALOG);
        _popupDialog.show();

        // Dereferences _transactionDialog, so this expects a transaction dialog to be set when it
        // runs.
        _transactionDialog.dismiss();
        _parentFragment.refreshShopLimit();
        // The signed amount is added locally: a credit of 50.0 with -20 becomes 30.0 and
        // withdrawal stays visible; a further -30 reaches 0.0 and hides it.
        _member.setMemberCredit(_member.getMemberCredit() + amount);
        _memberCreditTxt.setText(String.valueOf(_member.getMemberCredit()));
        _withdrawCreditBtn.setVisibility(_member.getMemberCredit() > 0.0 ? View.VISIBLE : View.GONE);
    }

    private void renderNewAddPlayer(final Player player){
        // prompt server data to user
        _popupDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.SHAREABLE_DIALOG);
        _popupDialog.setTitle(getString(R.string.res_create_player_successfully_title));
        _popupDialog.setContent(getString(R.string.res_create_player_successfully_description,
                player.getVendor().getVendorName(),
                player.getUsername(),
                player.getPassword())
        );
        _popupDialog.setCancelButtonVisibility(View.VISIBLE);
        _popupDialog.setCancelButtonText(getString(R.string.res_close));
        _popupDialog.setConfirmButtonText(getString(R.string.res_print_receipt));
        // Printing runs on the worker; the receipt holds the username, a zero amount, the vendor
        // short name in parentheses, the password and both app links, and errors go to the parent.
        _popupDialog.setupOkEventHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _worker.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        _worker.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                //print receipt
                                TransactionReceipt transactionReceipt = new TransactionReceipt(
                                        player.getUsername(),0,
                                        "( " + player.getVendor().getVendorShortName() + " )",
                                        "","",
                                        player.getPassword(),player.getAndroidUrl(),
                                        player.getIosUrl(),false);

                                try {
                                    AbstractPrinter.getInstance().print(transactionReceipt, getContext());
                                } catch (Exception e) {
                                    _parentFragment.handleException(e);
                                }
                            }
                        });
                    }
                });
            }
        });
        // The shared text is the creation template, followed by an Android line and an iOS link
        // only when each URL is non-empty.
        _popupDialog.setupShareEventHandler(new View.OnClickListener() {
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.res_player_creation,
                                "( " + player.getVendor().getVendorShortName() + " )",
                                player.getUsername(),
                                player.getCreatedDateTime())
                        + (player.getAndroidUrl().isEmpty() ? "" :
                                "Android: " + player.getAndroidUrl() + "\n")
                        + (player.getIosUrl().isEmpty() ? "" : "iOS: " + player.getIosUrl()));
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, null);
                startActivity(shareIntent);
            }
        });
        _popupDialog.show();

        // The player's vendor must be in the map, meaning renderPlayers gave it a RecyclerView.
        // The player is inserted at index 0 of the list shared with the adapter, so it appears
        // first after the refresh.
        Pair<List<Player>,RecyclerView> pair = _vendorIdToLayoutMap.get(player.getVendor().getId());
        pair.getFirst().add(0, player);
        ((PlayerListAdapter)pair.getSecond().getAdapter())
                .updateData(pair.getFirst());
        pair.getSecond().getAdapter().notifyDataSetChanged();
    }

    private void renderPlayers(List<Pair<Vendor, List<Player>>> newPlayerList){
        // Adds one section per pair, in the received order, after any children already in the
        // layout.
        for (int i = 0 ; i < newPlayerList.size(); i++) {
            Pair<Vendor, List<Player>> pair = newPlayerList.get(i);

            // Wraps the style index before use, so it stays between 0 and 2 however many vendors
            // arrive.
            if(_styleCount == 3)
                _styleCount = 0;

            TypedValue outValue = new TypedValue();
            getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            Vendor vendor = pair.getFirst();
            List<Player> playerList = pair.getSecond();

            //parent_layout
            LinearLayout parent_layout = new LinearLayout(getContext());
            LinearLayout.LayoutParams parent_layout_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            parent_layout.setLayoutParams(parent_layout_params);
            // The margins are set on the params object already attached to the layout, so the
            // 10-pixel bottom gap still takes effect.
            parent_layout_params.setMargins(0, 0, 0, 10);
            parent_layout.setOrientation(LinearLayout.VERTICAL);

            //vendor_name
            TextView vendor_name = new TextView(new ContextThemeWrapper(getContext(), _vendorStyleList.get(_styleCount++)));
            vendor_name.setLayoutParams(new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            vendor_name.setTypeface(Typeface.DEFAULT);
            vendor_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);

            String suffix = "";
            // The not-available suffix appears only when the vendor has no players and player
            // creation is disabled in config.
            if(playerList.isEmpty() &&
                    !Config.getInstance().getBooleanValue(ConfigEnum.CAN_CREATE_PLAYER))
                suffix = " (" + getString(R.string.res_not_available) + ")";

            vendor_name.setText(vendor.getVendorName() + suffix);
            parent_layout.addView(vendor_name);

            // A list is built when the vendor has players or creation is allowed; otherwise the
            // section is a header only and the vendor stays out of the map.
            if (!playerList.isEmpty() ||
                    Config.getInstance().getBooleanValue(ConfigEnum.CAN_CREATE_PLAYER)) {
                //Adapter
                RecyclerView recyclerView = new RecyclerView(getContext());
                LinearLayout.LayoutParams listSetting = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                listSetting.setMargins(5, 15, 5, 5);
                recyclerView.setLayoutParams(listSetting);
                // 3 column
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                // Attached adapter
                PlayerListAdapter recyclerViewAdapter = new PlayerListAdapter(getContext(), playerList, vendor);
                recyclerViewAdapter.setClickListener(_playerAdapterClickListener);
                recyclerView.setAdapter(recyclerViewAdapter);
                parent_layout.addView(recyclerView);

                // A repeated vendor id replaces the earlier entry, leaving only the newest
                // RecyclerView reachable from renderNewAddPlayer.
                _vendorIdToLayoutMap.put(vendor.getId(), new Pair<>(playerList, recyclerView));
            }

            _reloadContentLayout.addView(parent_layout);
        }
    }

    @SuppressLint("SetTextI18n")
    private void onClaimRewardSuccess(final double amount){
        // Success popup for an approved reward claim; unlike the credit path, the content shows no
        // player placeholder.
        _popupDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.SUCCESS_DIALOG);
        _popupDialog.setTitle(getString(R.string.res_withdraw));
        _popupDialog.setContent(getString(R.string.res_member_withdraw_success_description,
                _member.getPhoneNumber(), _member.getMemberId(),
                String.format("%.02f", amount))
        );
        _popupDialog.setCancelButtonVisibility(View.VISIBLE);
        _popupDialog.setCancelButtonText(getString(R.string.res_close));
        _popupDialog.setConfirmButtonText(getString(R.string.res_print_receipt));
        _popupDialog.setupOkEventHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _worker.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The receipt uses the claim reward label in place of the amount label
                        // used for credit changes.
                        TransactionReceipt transactionReceipt = new TransactionReceipt(
                                _member.getPhoneNumber(),
                                amount,"",
                                getString(R.string.res_claim_reward),"","","","",true);

                        try {
                            AbstractPrinter.getInstance().print(transactionReceipt, getContext());
                        } catch (Exception e) {
                            _parentFragment.handleException(e);
                        }
                    }
                });
            }
        });
        _popupDialog.setupShareEventHandler(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // As with credit changes, the share text uses the unformatted amount.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.res_reward_creation,
                                _member.getPhoneNumber(),
                                (String.valueOf(amount)))
                );
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, null);
                startActivity(shareIntent);
            }
        });
        _popupDialog.changeDialogType(CustomDialogTypeEnum.SHAREABLE_DIALOG);
        _popupDialog.show();

        // Dismisses the pending dialog, refreshes the shop limit, then adds the amount as received
        // to the points; for example, 100 points plus 25 gives 125.
        _transactionDialog.dismiss();
        _parentFragment.refreshShopLimit();
        _member.setRewardedPoint(_member.getRewardedPoint() + amount);
        _totalRewardPointTxt.setText(String.valueOf(_member.getRewardedPoint()));
    }

    /**
     * Each item view from PlayerListAdapter must carry a boolean addPlayer tag. True means the add
     * tile: a vendor tag is read and a player is created. False means an existing player: a player
     * tag is read and its detail screen opens.
     */
    private View.OnClickListener _playerAdapterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean addPlayerFlag = (boolean) view.getTag(R.id.addPlayer);

            if(addPlayerFlag){
                final Vendor vendor = (Vendor) view.getTag(R.id.vendor);
                _worker.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The created player comes back as a CREATE_PLAYER event in update,
                            // which calls renderNewAddPlayer.
                            ApiServerEngine.getInstance().createPlayer(_member.getId(), vendor);
                        } catch (Exception e) {
                            _parentFragment.handleException(e);
                        }
                    }
                });
            }else{
                Player player = (Player) view.getTag(R.id.player);

                // The detail screen receives both the chosen player and the current member through
                // a new FragmentData.
                FragmentData fragmentData = new FragmentData();
                fragmentData.setPlayer(player);
                fragmentData.setMember(_member);
                _parentFragment.showFragment(SettingMenuFragmentEnum.PLAYER_DETAIL_FRAGMENT, true, fragmentData);
            }
        }
    };

    @Override
    public boolean isOpenAllowed() {
        // Opening is never refused.
        return true;
    }

    @Override
    public boolean isReadyToClose() {
        // Closing is never blocked, even while a transaction dialog is pending.
        return true;
    }
}
