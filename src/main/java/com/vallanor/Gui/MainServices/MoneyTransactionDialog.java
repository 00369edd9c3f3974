/*
 * Shows a full-screen keypad dialog where a whole amount is entered and then deposited to or
 * withdrawn from a member, player or agent through the server. The entry is held as a digit string
 * in hundredths. The keypad listeners edit it, and updateEnterAmountInValue turns it into a
 * capped, formatted total. The action button picks an ApiServerEngine call by
 * MoneyTransactionEventEnum and runs it on a worker thread. Results come back through update while
 * the dialog is started and registered with ApiObservable. When the server answers a withdrawal
 * with a pending code, a PIN dialog opens, and a later VERIFY_PIN event settles or sends the
 * request.
 */
package com.vallanor.Gui.MainServices;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallanor.Backend.Api.ApiEvent;
import com.vallanor.Backend.Api.ApiEventEnum;
import com.vallanor.Backend.Api.ApiObservable;
import com.vallanor.Backend.Api.ApiServerEngine;
import com.vallanor.Backend.Logic.Agent;
import com.vallanor.Backend.Logic.Member;
import com.vallanor.Backend.Logic.Player.Player;
import com.vallanor.Backend.Logic.Player.PlayerSetScore;
import com.vallanor.R;
import com.vallanor.Util.Common.MathUtil;
import com.vallanor.Util.Common.WorkerThread;
import com.vallanor.Util.Gui.SingleClickListener;

import java.lang.reflect.Field;
import java.util.Observable;
import java.util.Observer;

/**
 * Observes ApiObservable events; the event kind chosen at construction fixes the labels, colours
 * and server call for the whole life of the dialog.
 */
public class MoneyTransactionDialog extends AlertDialog implements Observer {

    private BaseSettingMenuFragment _parentFrag;
    private MoneyTransactionEventEnum _eventEnum;
    /**
     * Pending transaction returned by the server for a claim or withdrawal; its code is needed
     * when the VERIFY_PIN event later settles the request.
     */
    private PlayerSetScore _playerSetScore;
    /**
     * Balance shown as available; it is only displayed and plays no part in the capping.
     */
    private double _currentAmount = 0;
    /**
     * Upper limit for the entry in whole units; the fraction is dropped when capping, and a
     * negative value turns capping off.
     */
    private double _maxAmount = 0;
    /**
     * Entered amount in hundredths as a digit string whose keypad edits keep "00" as the last two
     * characters, so pressing 5 then 3 gives "5300", read as 53.00.
     */
    private String _enterString = "00";
    /**
     * Single worker that runs each ApiServerEngine call off the UI thread.
     */
    private WorkerThread _worker = new WorkerThread("api worker");
    private Member _member;
    private Player _player;
    private Agent _agent;
    /**
     * The member PIN dialog is used when _member is set, otherwise the agent one; the player one
     * is opened only for player withdrawals without a member.
     */
    private VerifyPinDialog _verifyPinDialog;
    private VerifyAgentPinDialog _verifyAgentPinDialog;
    private VerifyPlayerPinDialog _verifyPlayerPinDialog;

    private TextView _availableAmountTxt, _totalAmountTxt;
    private TextView _backBtn;
    private TextView _titleTxt, _actionBtn, _availableAmountTitleTxt;
    private TextView _subTitleTxt, _userIdTxt;
    private LinearLayout _mainPanel;
    private ImageButton _closeBtn;
    private ImageView _titleIconImg;

    /**
     * prepareLayout reads _member for member kinds, _player for player kinds and _agent for agent
     * kinds, so the objects a kind does not read may be null.
     */
    public MoneyTransactionDialog(Context context, BaseSettingMenuFragment parentFrag, MoneyTransactionEventEnum eventEnum,
                                  Member member, Player player, Agent agent, double currentAmount, double maxAmount){
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        _parentFrag = parentFrag;
        _eventEnum = eventEnum;
        _currentAmount = currentAmount;
        _maxAmount = maxAmount;
        _member = member;
        _player = player;
        _agent = agent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.money_transaction_layout);

        // Copies the current window attributes so that only width and height change to fill the
        // screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(lp);

        _titleTxt = findViewById(R.id.moneyTransactionTitleTxt);
        _actionBtn = findViewById(R.id.moneyTransactionActionBtn);
        _subTitleTxt = findViewById(R.id.moneyTransactionSubTitleTxt);
        _userIdTxt = findViewById(R.id.userIdTxt);
        _mainPanel = findViewById(R.id.dialogMainPanel);
        _availableAmountTxt = findViewById(R.id.amountAvailableTxt);
        // String.valueOf shows the balance as it is, so 12.5 appears as 12.5 rather than 12.50.
        _availableAmountTxt.setText(String.valueOf(_currentAmount));
        _availableAmountTitleTxt = findViewById(R.id.amountTitle);
        _titleIconImg = findViewById(R.id.titleIconImg);

        _totalAmountTxt = findViewById(R.id.totalAmountTxt);
        _closeBtn = findViewById(R.id.closeBtn);
        _backBtn = findViewById(R.id.numBtnBack);
        _backBtn.setText("<");

        _backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the last whole digit by dropping the trailing "00" plus one digit, then
                // restoring "00": "5300" becomes "500" and "500" becomes "00". The button is
                // hidden while the amount is zero, so the string has at least three characters
                // when it can be pressed.
                _enterString = _enterString.substring(0, _enterString.length() - 3);
                _enterString += "00";
                updateEnterAmountInValue();
            }
        });

        // Finds numBtn0 to numBtn9 by name through reflection on R.id, so the layout must declare
        // all ten ids.
        for(int i = 0; i <= 9; i++){
            int id = getId("numBtn" + i, R.id.class);
            TextView button = findViewById(id);

            // Copied to a final local so the anonymous listener captures this loop value.
            final int valueToAppend = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!_enterString.isEmpty()){
                        // Drops the trailing "00", then appends the digit and a new "00". From
                        // "00", pressing 7 gives "700" (7.00), and then pressing 2 gives "7200"
                        // (72.00); a leading 0 leaves the amount at zero.
                        _enterString = _enterString.substring(0, _enterString.length() - 2);
                    }
                    _enterString += String.valueOf(valueToAppend) + "00";
                    updateEnterAmountInValue();

                }
            });
        }

        _closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        prepareLayout();
    }

    /**
     * Recomputes the total text, the action button state and the back button visibility from
     * _enterString. When capping, it also rewrites _enterString, so later getEnteredAmount calls
     * see the capped value.
     */
    private void updateEnterAmountInValue(){
        double amount = Double.valueOf(_enterString);

        // A zero entry disables the action. The check is repeated after capping below, since a
        // cap under 1 resets the entry to zero.
        _actionBtn.setEnabled(amount > 0);
        if(amount == 0){
            _totalAmountTxt.setText("0.00");
        }else{
            // Converts hundredths to units, so "4500" becomes 45.0.
            amount = MathUtil.roundToPlaces((amount / 100.0), 2);
            // Example with _maxAmount 25.75: entering 30 gives 30.00, which is over the limit, so
            // the string becomes "2500" and the amount becomes min(30.00, 25) = 25.00. The cents
            // of the limit cannot be reached.
            if(_maxAmount >= 0) {
                if (amount > _maxAmount) {
                    _enterString = String.valueOf((int) _maxAmount) + "00";
                }

                amount = Math.min(amount, (int) _maxAmount);
                _actionBtn.setEnabled(amount > 0);
            }
            // Always two decimals in the default locale, so 7 shows as 7.00.
            String text = String.format("%.02f",amount);
            _totalAmountTxt.setText(text);
        }

        // INVISIBLE keeps the button's space in the layout, so the keypad does not shift.
        _backBtn.setVisibility(amount > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Sets titles, labels and the shown account for the event kind, binds the action button and
     * picks red withdrawal or green deposit styling. It ends by running updateEnterAmountInValue,
     * which shows 0.00 and disables the action button for the initial "00".
     */
    private void prepareLayout(){
        // Member kinds show the phone number, player kinds the username, and agent kinds the
        // username with its region.
        if(_eventEnum.equals(MoneyTransactionEventEnum.MEMBER_CLAIM_REWARD)){
            // Withdraw
            _titleTxt.setText(getContext().getResources().getString(R.string.res_withdraw));
            _actionBtn.setText(getContext().getResources().getString(R.string.res_withdraw));
            _subTitleTxt.setText(getContext().getResources().getString(R.string.res_withdraw_from));
            _availableAmountTitleTxt.setText(getContext().getResources().getString(R.string.res_total_reward_point));
            _userIdTxt.setText(_member.getPhoneNumber());
        }else if(_eventEnum.equals(MoneyTransactionEventEnum.PLAYER_DEPOSIT)){
            // Deposit
            _titleTxt.setText(getContext().getResources().getString(R.string.res_deposit));
            _actionBtn.setText(getContext().getResources().getString(R.string.res_deposit));
            _subTitleTxt.setText(getContext().getResources().getString(R.string.res_deposit_to));
            _availableAmountTitleTxt.setText(getContext().getResources().getString(R.string.res_score));
            _userIdTxt.setText(_player.getUsername());
        }else if(_eventEnum.equals(MoneyTransactionEventEnum.PLAYER_WITHDRAWAL)){
            // Withdrawal
            _titleTxt.setText(getContext().getResources().getString(R.string.res_withdraw));
            _actionBtn.setText(getContext().getResources().getString(R.string.res_withdraw));
            _subTitleTxt.setText(getContext().getResources().getString(R.string.res_withdraw_from));
            _availableAmountTitleTxt.setText(getContext().getResources().getString(R.string.res_score));
            _userIdTxt.setText(_player.getUsername());
        }else if(_eventEnum.equals(MoneyTransactionEventEnum.MEMBER_DEPOSIT)){
            // Deposit
            _titleTxt.setText(getContext().getResources().getString(R.string.res_deposit));
            _actionBtn.setText(getContext().getResources().getString(R.string.res_deposit));
            _subTitleTxt.setText(getContext().getResources().getString(R.string.res_deposit_to));
            _availableAmountTitleTxt.setText(getContext().getResources().getString(R.string.res_total_e_credit));
            _userIdTxt.setText(_member.getPhoneNumber());
        }else if(_eventEnum.equals(MoneyTransactionEventEnum.MEMBER_WITHDRAWAL)){
            // Withdrawal
            _titleTxt.setText(getContext().getResources().getString(R.string.res_withdraw));
            _actionBtn.setText(getContext().getResources().getString(R.string.res_withdraw));
            _subTitleTxt.setText(getContext().getResources().getString(R.string.res_withdraw_from));
            _availableAmountTitleTxt.setText(getContext().getResources().getString(R.string.res_total_e_credit));
            _userIdTxt.setText(_member.getPhoneNumber());
        }else if(_eventEnum.equals(MoneyTransactionEventEnum.AGENT_DEPOSIT)){
            // Deposit
            _titleTxt.setText(getContext().getResources().getString(R.string.res_deposit));
            _actionBtn.setText(getContext().getResources().getString(R.string.res_deposit));
            _subTitleTxt.setText(getContext().getResources().getString(R.string.res_deposit_to));
            _availableAmountTitleTxt.setText(getContext().getResources().getString(R.string.res_credit));
            _userIdTxt.setText(_agent.getUsername() + " (" + _agent.getRegionName() + ")");
        }else if(_eventEnum.equals(MoneyTransactionEventEnum.AGENT_WITHDRAW)){
            // Withdrawal
            _titleTxt.setText(getContext().getResources().getString(R.string.res_withdraw));
            _actionBtn.setText(getContext().getResources().getString(R.string.res_withdraw));
            _subTitleTxt.setText(getContext().getResources().getString(R.string.res_withdraw_from));
            _availableAmountTitleTxt.setText(getContext().getResources().getString(R.string.res_credit));
            _userIdTxt.setText(_agent.getUsername() + " (" + _agent.getRegionName() + ")");
        }

        _actionBtn.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {

                try{
                    // Claim and member withdrawal disable the button before sending.
                    // showPinCodeDialog turns it back on after the server replies with a pending
                    // code, and so does the catch below if the dispatch itself throws.
                    if(_eventEnum.equals(MoneyTransactionEventEnum.MEMBER_CLAIM_REWARD)){

                        _actionBtn.setEnabled(false);
                        _worker.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    // getEnteredAmount runs on the worker, so it reads
                                    // _enterString when the task runs, not when the button was
                                    // pressed.
                                    ApiServerEngine.getInstance().claimReward(_member, getEnteredAmount());
                                }catch (Exception e){
                                    _parentFrag.handleException(e);
                                }
                            }
                        });
                    }else if(_eventEnum.equals(MoneyTransactionEventEnum.PLAYER_DEPOSIT)){

                        _worker.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    // Deposit sends the positive amount straight away; the reply
                                    // arrives as a PLAYER_SET_SCORE event.
                                    ApiServerEngine.getInstance().playerSetScore(_member, _player, getEnteredAmount());
                                }catch (Exception e){
                                    _parentFrag.handleException(e);
                                }
                            }
                        });
                    }else if(_eventEnum.equals(MoneyTransactionEventEnum.PLAYER_WITHDRAWAL)){

                        // Without a member, the player's own PIN is asked for first, with the
                        // negated amount. With a member, the negated amount is sent, and a pending
                        // code in the reply leads to the PIN step.
                        if(_member == null){

                            _verifyPlayerPinDialog = new VerifyPlayerPinDialog(getContext(), _parentFrag, _player, getEnteredAmount() * -1);
                            _verifyPlayerPinDialog.show();

                        }else{
                            _worker.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        ApiServerEngine.getInstance().playerSetScore(_member, _player, getEnteredAmount() * -1);
                                    }catch (Exception e){
                                        _parentFrag.handleException(e);
                                    }
                                }
                            });
                        }

                    }else if(_eventEnum.equals(MoneyTransactionEventEnum.MEMBER_DEPOSIT)){

                        _worker.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    // The sign of the amount is the only difference between the
                                    // member deposit and member withdrawal calls.
                                    ApiServerEngine.getInstance().memberSetCredit(_member, getEnteredAmount());
                                }catch (Exception e){
                                    _parentFrag.handleException(e);
                                }
                            }
                        });
                    }else if(_eventEnum.equals(MoneyTransactionEventEnum.MEMBER_WITHDRAWAL)){

                        _actionBtn.setEnabled(false);
                        _worker.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    ApiServerEngine.getInstance().memberSetCredit(_member, getEnteredAmount() * -1);
                                }catch (Exception e){
                                    _parentFrag.handleException(e);
                                }
                            }
                        });
                    }else if(_eventEnum.equals(MoneyTransactionEventEnum.AGENT_DEPOSIT)){

                        _worker.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    ApiServerEngine.getInstance().agentSetCredit(_agent, getEnteredAmount());
                                }catch (Exception e){
                                    _parentFrag.handleException(e);
                                }
                            }
                        });
                    }else if(_eventEnum.equals(MoneyTransactionEventEnum.AGENT_WITHDRAW)){

                        // Agent withdrawal sends nothing yet: it asks for the PIN first, and the
                        // VERIFY_PIN event sends the negated amount.
                        _parentFrag.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showPinCodeDialog(getContext().getResources().getString(R.string.res_withdraw),
                                        getContext().getResources().getString(R.string.res_agent_withdrawal_description,
                                                _agent.getUsername(), String.format("%.02f",getEnteredAmount())));
                            }
                        });
                    }
                }catch (Exception e){
                    // Re-enables the button that the claim or member withdrawal branch disabled
                    // when the dispatch throws on the UI thread.
                    _actionBtn.setEnabled(true);
                    _parentFrag.handleException(e);
                }
            }
        });

        // Claim counts as a withdrawal here and gets the red styling.
        if(_eventEnum.equals(MoneyTransactionEventEnum.MEMBER_CLAIM_REWARD) || _eventEnum.equals(MoneyTransactionEventEnum.PLAYER_WITHDRAWAL)
                || _eventEnum.equals(MoneyTransactionEventEnum.MEMBER_WITHDRAWAL) || _eventEnum.equals(MoneyTransactionEventEnum.AGENT_WITHDRAW)){

            _titleIconImg.setImageResource(R.mipmap.withdraw_wallet);
            _mainPanel.setBackground(getContext().getResources().getDrawable(R.drawable.red_gradient_background));
            _actionBtn.setTextColor(getContext().getResources().getColor(R.color.colorAccent));

        }else{
            _titleIconImg.setImageResource(R.mipmap.deposit_wallet);
            _mainPanel.setBackground(getContext().getResources().getDrawable(R.drawable.green_gradient_background));
            _actionBtn.setTextColor(getContext().getResources().getColor(R.color.colorGreen));
        }

        updateEnterAmountInValue();

    }

    /**
     * Parses the digit string, divides by 100 and rounds to two places, so "2500" gives 25.0.
     * Callers negate the result for withdrawals.
     */
    public double getEnteredAmount(){
        return MathUtil.roundToPlaces((Double.valueOf(_enterString) / 100.0), 2);
    }

    @Override
    public void onStart() {
        // Listens to ApiObservable only while the dialog is started, so events arriving after
        // onStop are not handled here.
        ApiObservable.getInstance().addObserver(this);
    }

    @Override
    public void onStop() {
        ApiObservable.getInstance().deleteObserver(this);
    }

    /**
     * Reads a static int field of the given class by name; getInt ignores its argument for a
     * static field. If the lookup fails, it reports to the parent fragment and returns 0.
     */
    private int getId(String resourceName, Class<?> resourceClass) {
        int id = 0;
        try {
            Field idField = resourceClass.getDeclaredField(resourceName);
            id = idField.getInt(idField);
        } catch (Exception e) {
            _parentFrag.handleException(e);
        }

        return id;
    }

    @Override
    public synchronized void update(final Observable o, final Object arg) {
        _parentFrag.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(o instanceof ApiObservable){
                    final ApiEvent apiEvent = (ApiEvent)arg;
                    final ApiEventEnum eventEnum = (ApiEventEnum) apiEvent.getEventEnum();

                    // Start notifications and failures are ignored; only finished, successful
                    // events move the flow forward.
                    if(!apiEvent.isStart()){

                        if(!apiEvent.isSuccess()){
                            return;
                        }

                        // VERIFY_PIN completes a PIN step. Claims and member or player withdrawals
                        // settle the stored pending code with the OTP carried by the event, player
                        // deposits are sent again, and agent withdrawals send the negated amount.
                        if(eventEnum.equals(ApiEventEnum.VERIFY_PIN)){

                            _worker.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        if(_eventEnum.equals(MoneyTransactionEventEnum.MEMBER_CLAIM_REWARD) || _eventEnum.equals(MoneyTransactionEventEnum.PLAYER_WITHDRAWAL)
                                                || _eventEnum.equals(MoneyTransactionEventEnum.MEMBER_WITHDRAWAL)) {
                                            String otp = (String)apiEvent.getSource();
                                            // _playerSetScore must already have been set by an
                                            // earlier MEMBER_CLAIM_REWARD, MEMBER_SET_CREDIT or
                                            // PLAYER_SET_SCORE event when this runs.
                                            ApiServerEngine.getInstance().settleTransactionRequest(_playerSetScore.getCode(), 1, otp);

                                        }else if(_eventEnum.equals(MoneyTransactionEventEnum.PLAYER_DEPOSIT)){

                                            ApiServerEngine.getInstance().playerSetScore(_member, _player, getEnteredAmount());

                                        }else if(_eventEnum.equals(MoneyTransactionEventEnum.AGENT_WITHDRAW)){

                                            ApiServerEngine.getInstance().agentSetCredit(_agent, getEnteredAmount() * -1);

                                        }
                                    }catch (Exception e){
                                        _parentFrag.handleException(e);
                                    }
                                }
                            });
                            // Runs on the UI thread right after the worker task is queued, so the
                            // PIN dialogs close without waiting for the server call.
                            dismissVerifyPinDialog();

                        }else if(eventEnum.equals(ApiEventEnum.MEMBER_CLAIM_REWARD) || eventEnum.equals(ApiEventEnum.MEMBER_SET_CREDIT)){

                            // An id of "0" with a non-empty code marks a pending transaction that
                            // needs the PIN; any other reply is only stored.
                            _playerSetScore = (PlayerSetScore)apiEvent.getSource();
                            if(_playerSetScore.getId().equals("0") && !_playerSetScore.getCode().isEmpty()){
                                showPinCodeDialog(getContext().getResources().getString(R.string.res_withdraw),
                                        getContext().getResources().getString(R.string.res_member_withdrawal_description,
                                                _member.getPhoneNumber(), String.format("%.02f",getEnteredAmount())));
                            }

                        }else if(eventEnum.equals(ApiEventEnum.PLAYER_SET_SCORE)){
                            _playerSetScore = (PlayerSetScore)apiEvent.getSource();
                            if(_playerSetScore.getId().equals("0") && !_playerSetScore.getCode().isEmpty()){

                                showPinCodeDialog(getContext().getResources().getString(R.string.res_withdraw),
                                        getContext().getResources().getString(R.string.res_player_withdrawal_description,
                                                _player.getUsername(), String.format("%.02f",getEnteredAmount())));

                            }else{
                                // A finished player transaction closes the player PIN dialog, if
                                // one was opened.
                                if(_verifyPlayerPinDialog != null) {
                                    _verifyPlayerPinDialog.dismissDialog();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a title and description layout and hands it to a PIN dialog. When a member is set,
     * that is VerifyPinDialog with the pending _playerSetScore; otherwise it is
     * VerifyAgentPinDialog with the agent and the amount.
     */
    private void showPinCodeDialog(final String title, final String description){
        LinearLayout layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setOrientation(LinearLayout.VERTICAL);

        // The title gets its look from the headerTextReverse style through the themed context,
        // while the description uses default styling.
        TextView titleView = new TextView(new ContextThemeWrapper(getContext(), R.style.headerTextReverse));
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(30, 30, 30, 30);
        titleView.setTypeface(Typeface.DEFAULT);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setLayoutParams(titleParams);
        titleView.setTextColor(getContext().getResources().getColor(R.color.colorWhite));
        titleView.setText(title);

        TextView descriptionView = new TextView(getContext());
        descriptionView.setTypeface(Typeface.DEFAULT);
        descriptionView.setGravity(Gravity.CENTER_HORIZONTAL);
        descriptionView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        descriptionView.setTextColor(getContext().getResources().getColor(R.color.colorWhite));
        descriptionView.setText(description);

        layout.addView(titleView);
        layout.addView(descriptionView);
        if(_member != null){
            _verifyPinDialog = new VerifyPinDialog(getContext(), _member, _parentFrag, layout, _playerSetScore);
            _verifyPinDialog.show();
        }else{
            _verifyAgentPinDialog = new VerifyAgentPinDialog(getContext(), _agent, _parentFrag, layout, getEnteredAmount());
            _verifyAgentPinDialog.show();
        }

        _parentFrag.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Re-enables the action button one second after the PIN dialog opens, on the main
                // looper.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        _actionBtn.setEnabled(true);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Closes the member or agent PIN dialog, whichever was created; both are checked because
     * either may exist. The player PIN dialog is closed separately in update.
     */
    public void dismissVerifyPinDialog(){
        if(_verifyPinDialog != null){
            _verifyPinDialog.dismissDialog();
        }

        if(_verifyAgentPinDialog != null){
            _verifyAgentPinDialog.dismissDialog();
        }
    }
}
