/*
 * Shows a member's bonuses and lets staff claim unclaimed ones after the member's PIN is checked.
 * onCreateView reads the member from the fragment arguments, and onStart asks the server for the
 * bonus list on a worker thread. The update method then reacts to ApiObservable events.
 * GET_BONUS_LIST builds one row per bonus. A successful VERIFY_PIN starts the claim for the bonus
 * whose button was last pressed. MEMBER_CLAIM_BONUS removes that row and opens a success popup
 * offering receipt printing or sharing. The observer is registered only between onStart and
 * onStop, so events arriving outside that window are ignored.
 */
package com.vallanor.Gui.MainServices.Bonus;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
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
import com.vallanor.Backend.Hardware.AbstractPrinter;
import com.vallanor.Backend.Hardware.TransactionReceipt;
import com.vallanor.Backend.Logic.Bonus;
import com.vallanor.Backend.Logic.Member;
import com.vallanor.Gui.Common.FragmentEnum;
import com.vallanor.Gui.Common.GuiEventEnum;
import com.vallanor.Gui.Common.GuiObservable;
import com.vallanor.Gui.Common.IFragment;
import com.vallanor.Gui.Common.IPanel;
import com.vallanor.Gui.MainAppGui.FragmentData;
import com.vallanor.Gui.MainServices.BaseSettingMenuFragment;
import com.vallanor.Gui.MainServices.SettingMenuFragmentEnum;
import com.vallanor.Gui.MainServices.VerifyPinDialog;
import com.vallanor.R;
import com.vallanor.Util.Common.WorkerThread;
import com.vallanor.Util.Gui.CustomDialog.CustomDialogTypeEnum;
import com.vallanor.Util.Gui.CustomDialog.CustomPopupDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ClaimBonusFragment extends Fragment implements IPanel,
                                                            IFragment,
                                                            Observer {
    private View _view;
    private Member _member;
    /**
     * Runs server calls and receipt printing off the UI thread; every task here is handed to it
     * with invokeLater.
     */
    private WorkerThread _worker = new WorkerThread("worker");
    //// component
    private TextView _memberIdTxt;
    private LinearLayout _bonusListLayout;
    private TextView _memberPhoneTxt;
    /**
     * A new dialog is created on each claim click, so this holds only the most recent one.
     */
    private VerifyPinDialog _verifyPinDialog;

    /**
     * Maps bonus id to its row so a MEMBER_CLAIM_BONUS event can remove exactly that row; it is
     * cleared and refilled on each setupBonusList.
     */
    private Map<Integer, LinearLayout> _bonusToLayoutMap = new HashMap<>();

    //// Variable
    private CustomPopupDialog _popupDialog;
    /**
     * Receives exceptions through handleException; it stays null if the framework recreated the
     * fragment under a parent that is not a BaseSettingMenuFragment, which is why onStart checks
     * it before use.
     */
    private BaseSettingMenuFragment _parentFragment;
    /**
     * Written by the claim button and read later when a VERIFY_PIN event arrives, so the claim
     * sent is for the last bonus whose button was pressed.
     */
    private Bonus _selectedBonus;

    /**
     * Used when the framework recreates the fragment; onCreateView then takes _parentFragment from
     * the hosting fragment.
     */
    public ClaimBonusFragment(){

    }

    /**
     * Normal entry point; the parent is kept for exception handling and passed on to
     * VerifyPinDialog.
     */
    public ClaimBonusFragment(BaseSettingMenuFragment parentFragment) {
        _parentFragment = parentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.claim_bonus_list_layout, container, false);
        // Covers the no-argument constructor path, where the parent must be recovered from the
        // fragment hierarchy.
        if (_parentFragment == null && getParentFragment() instanceof BaseSettingMenuFragment) {
            _parentFragment = (BaseSettingMenuFragment) getParentFragment();
        }
        _view = view;

        // Precondition: the arguments must carry a FragmentData under "extraData"; its member
        // supplies the phone and id shown here and the id used in every server call.
        FragmentData fragmentData = (FragmentData) getArguments().getSerializable("extraData");
        _member = fragmentData.getMember();

        _bonusListLayout = view.findViewById(R.id.bonusListLayout);

        _memberPhoneTxt = view.findViewById(R.id.phoneNumberTxt);
        _memberPhoneTxt.setText(_member.getPhoneNumber());

        _memberIdTxt = view.findViewById(R.id.memberIdTxt);
        _memberIdTxt.setText(_member.getMemberId());

        return view;
    }

    /**
     * Clearing the map and views first makes a repeated GET_BONUS_LIST replace the rows rather
     * than append to them; an empty list leaves the layout empty. Each row is built as credit box
     * | (name | action), with the action chosen by the claimed flag.
     */
    private void setupBonusList(List<Bonus> bonuses) {
        _bonusToLayoutMap.clear();
        _bonusListLayout.removeAllViews();

        for(int i = 0; i < bonuses.size(); i++) {
            final Bonus bonus = bonuses.get(i);

            LinearLayout resultLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams resultLayoutParam = new LinearLayout
                    .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                    .LayoutParams.WRAP_CONTENT);

            // Margins are raw pixels, not dp.
            resultLayoutParam.setMargins(10, 10, 10, 10);
            resultLayout.setLayoutParams(resultLayoutParam);
            resultLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Weight sum 4 with the credit box at weight 1 and the content at weight 3 gives the
            // credit box a quarter of the row width.
            resultLayout.setWeightSum(4f);

            LinearLayout creditLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams creditLayoutParam = new LinearLayout
                    .LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            creditLayout.setLayoutParams(creditLayoutParam);
            creditLayout.setBackground(getResources().getDrawable(R.drawable.square_solid_background));
            creditLayout.setPadding(5, 5, 5, 5);
            creditLayout.setGravity(Gravity.CENTER);
            creditLayout.setOrientation(LinearLayout.VERTICAL);

            TextView creditAmountTxt = new TextView(new ContextThemeWrapper(getContext(), R.style.headerTextReverse));
            creditAmountTxt.setTypeface(Typeface.DEFAULT);
            LinearLayout.LayoutParams creditAmountTxtParam = new LinearLayout
                    .LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
                    .LayoutParams.WRAP_CONTENT);
            creditAmountTxt.setLayoutParams(creditAmountTxtParam);
            // Shows the amount with two decimals, e.g. 12.5 becomes "12.50".
            creditAmountTxt.setText(String.format("%.02f", bonus.getAmount()));

            TextView creditStandardTxt = new TextView(getContext());
            LinearLayout.LayoutParams creditStandardParam = new LinearLayout
                    .LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
                    .LayoutParams.WRAP_CONTENT);
            creditStandardTxt.setLayoutParams(creditStandardParam);
            creditStandardTxt.setTypeface(Typeface.DEFAULT);
            creditStandardTxt.setText(getString(R.string.res_credit));
            creditStandardTxt.setTextColor(getResources().getColor(R.color.colorWhite));

            creditLayout.addView(creditAmountTxt);
            creditLayout.addView(creditStandardTxt);

            LinearLayout contentLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams contentLayoutParam = new LinearLayout
                    .LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3f);
            contentLayout.setLayoutParams(contentLayoutParam);
            contentLayout.setBackground(getResources().getDrawable(R.drawable.white_solid_background));
            contentLayout.setPadding(5, 0, 5, 0);
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Within the content area, name takes weight 2 and action weight 1; of the full row
            // that is half for the name and a quarter for the action.
            contentLayout.setWeightSum(3);

            LinearLayout nameLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams nameLayoutParam = new LinearLayout
                    .LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2f);
            nameLayout.setLayoutParams(nameLayoutParam);
            nameLayout.setPadding(5, 5, 5, 5);
            nameLayout.setGravity(Gravity.CENTER_VERTICAL);
            nameLayout.setOrientation(LinearLayout.VERTICAL);

            TextView nameTxt = new TextView(new ContextThemeWrapper(getContext(), R.style.highlightedText));
            LinearLayout.LayoutParams nameTxtParam = new LinearLayout
                    .LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
                    .LayoutParams.WRAP_CONTENT);
            nameTxt.setLayoutParams(nameTxtParam);
            nameTxt.setTypeface(Typeface.DEFAULT);
            nameTxt.setText(bonus.getName());

            nameLayout.addView(nameTxt);
            contentLayout.addView(nameLayout);

            LinearLayout actionLayout = new LinearLayout(getContext());

            // Unclaimed bonuses get an active claim button; claimed ones get a disabled button
            // that shows the claim date instead.
            if(!bonus.isClaimed()) {
                LinearLayout.LayoutParams actionLayoutParam = new LinearLayout
                        .LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
                actionLayout.setLayoutParams(actionLayoutParam);
                actionLayout.setGravity(Gravity.CENTER);

                Button claimBtn = new Button(new ContextThemeWrapper(getContext(), R.style.solidRoundedView), null, R.style.solidRoundedView);
                LinearLayout.LayoutParams claimBtnParam = new LinearLayout
                        .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                        .LayoutParams.WRAP_CONTENT);
                claimBtn.setPadding(0, 15, 0, 15);
                claimBtn.setLayoutParams(claimBtnParam);
                claimBtn.setText(getString(R.string.res_claim));
                claimBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                claimBtn.setAllCaps(true);
                claimBtn.setGravity(Gravity.CENTER);

                actionLayout.addView(claimBtn);

                // The click does not claim anything itself; it only opens the PIN dialog, and the
                // claim is sent from update once a successful VERIFY_PIN event arrives.
                claimBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Must be stored before the dialog opens so that the VERIFY_PIN
                            // handler in update knows which bonus to claim.
                            _selectedBonus = bonus;

                            LinearLayout verifyPinDescLayout = new LinearLayout(getContext());
                            LinearLayout.LayoutParams verifyPinDescLayoutParam = new LinearLayout
                                    .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                                    .LayoutParams.WRAP_CONTENT);
                            verifyPinDescLayout.setLayoutParams(verifyPinDescLayoutParam);
                            verifyPinDescLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                            verifyPinDescLayout.setOrientation(LinearLayout.VERTICAL);

                            TextView verifyPinTitleTxt = new TextView(new ContextThemeWrapper(getContext(), R.style.headerTextReverse));
                            verifyPinTitleTxt.setTypeface(Typeface.DEFAULT);
                            LinearLayout.LayoutParams verifyPinTitleTxtParam = new LinearLayout
                                    .LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
                                    .LayoutParams.WRAP_CONTENT);
                            verifyPinTitleTxtParam.setMargins(30, 30, 30, 30);
                            verifyPinTitleTxt.setGravity(Gravity.CENTER_HORIZONTAL);
                            verifyPinTitleTxt.setText(getString(R.string.res_claim_bonus));
                            verifyPinTitleTxt.setLayoutParams(verifyPinTitleTxtParam);
                            verifyPinTitleTxt.setTextColor(getResources().getColor(R.color.colorWhite));

                            TextView verifyPinDescTxt = new TextView(getContext());
                            verifyPinDescTxt.setTypeface(Typeface.DEFAULT);
                            verifyPinDescTxt.setGravity(Gravity.CENTER_HORIZONTAL);
                            // The description is filled with the member's phone, the bonus name
                            // and the two-decimal amount, matching the row's figure.
                            verifyPinDescTxt.setText(getString(R.string.res_verify_pin_for_claim_bonus_description,
                                                               _member.getPhoneNumber(),
                                                               bonus.getName(),
                                                               String.format("%.02f", bonus.getAmount())));
                            LinearLayout.LayoutParams verifyPinDescTxtParam = new LinearLayout
                                    .LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
                                    .LayoutParams.WRAP_CONTENT);
                            verifyPinDescTxt.setLayoutParams(verifyPinDescTxtParam);
                            verifyPinDescTxt.setTextColor(getResources().getColor(R.color.colorWhite));

                            verifyPinDescLayout.addView(verifyPinTitleTxt);
                            verifyPinDescLayout.addView(verifyPinDescTxt);

                            _verifyPinDialog = new VerifyPinDialog(getContext(),
                                                                   _member,
                                                                   _parentFragment,
                                                                   verifyPinDescLayout,
                                                                   null);
                            _verifyPinDialog.show();
                        } catch (Exception ex){
                            // Any failure while building or showing the dialog goes to the
                            // parent's handler instead of crashing the click.
                            _parentFragment.handleException(ex);
                        }
                    }
                });
            } else {
                LinearLayout.LayoutParams actionLayoutParam = new LinearLayout
                        .LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
                actionLayout.setLayoutParams(actionLayoutParam);
                actionLayout.setGravity(Gravity.CENTER);

                Button claimedBtn = new Button(getContext());
                claimedBtn.setBackground(getResources().getDrawable(R.drawable.white_solid_background));
                LinearLayout.LayoutParams claimedBtnParam = new LinearLayout
                        .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                        .LayoutParams.WRAP_CONTENT);
                claimedBtn.setPadding(0, 15, 0, 15);
                claimedBtn.setLayoutParams(claimedBtnParam);
                // The claim date from the bonus is substituted into the description resource.
                claimedBtn.setText(getString(R.string.res_claimed_description, bonus.getClaimDate()));
                claimedBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                // Disabled so a claimed bonus offers no action from its row.
                claimedBtn.setEnabled(false);
                claimedBtn.setGravity(Gravity.CENTER);

                actionLayout.addView(claimedBtn);
            }

            contentLayout.addView(actionLayout);

            resultLayout.addView(creditLayout);
            resultLayout.addView(contentLayout);
            _bonusListLayout.addView(resultLayout);

            // Keyed by bonus id; if two bonuses share an id, the later row overwrites the earlier
            // one in the map.
            _bonusToLayoutMap.put(bonus.getId(), resultLayout);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with deleteObserver in onStop, so update runs only while the fragment is started.
        ApiObservable.getInstance().addObserver(this);
        GuiObservable.getInstance().stateChanged(getEnumProperty(), GuiEventEnum.UPDATE_ACTIVITY_TITLE);

        // The list request runs on the worker; the rows are built only when update later receives
        // a successful GET_BONUS_LIST event.
        _worker.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiServerEngine.getInstance().getMemberBonusList(_member.getId());
                } catch (Exception ex){
                    // Falls back to printing the stack trace when no parent was found.
                    if (_parentFragment != null) {
                        _parentFragment.handleException(ex);
                    } else {
                        ex.printStackTrace();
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
    public boolean isOpenAllowed() {
        return true;
    }

    @Override
    public boolean isReadyToClose(){
        return true;
    }

    @Override
    public FragmentEnum getEnumProperty() {
        return SettingMenuFragmentEnum.MEMBER_CLAIM_BONUS_FRAGMENT;
    }

    /**
     * java.util.Observable notifies on the caller's thread, so all handling is posted to _view to
     * touch views on the UI thread; synchronized covers only the posting.
     */
    @Override
    public synchronized void update(Observable observable, Object data) {
        _view.post(new Runnable() {
            @Override
            public void run() {
                if (observable instanceof ApiObservable) {
                    ApiEvent event = (ApiEvent)data;
                    ApiEventEnum eventId = (ApiEventEnum) event.getEventEnum();

                    // Start notifications and failed events are ignored here; only finished,
                    // successful events act.
                    if(event.isSuccess() && !event.isStart()) {
                        if(eventId.equals(ApiEventEnum.GET_BONUS_LIST)) {
                            // The event source is cast unchecked to a list of bonuses.
                            List<Bonus> bonuses = (List<Bonus>)event.getSource();
                            setupBonusList(bonuses);
                        } else if(eventId.equals(ApiEventEnum.MEMBER_CLAIM_BONUS)) {
                            Bonus bonus = (Bonus) event.getSource();
                            // Row removal uses the id map filled by setupBonusList; the map entry
                            // is dropped with it so the map keeps matching the shown rows.
                            LinearLayout layout = _bonusToLayoutMap.get(bonus.getId());

                            _bonusListLayout.removeView(layout);
                            _bonusToLayoutMap.remove(bonus.getId());
                            onClaimBonusSuccess(bonus);
                        } else if(eventId.equals(ApiEventEnum.VERIFY_PIN)) {
                            // A successful PIN check triggers the claim on the worker thread,
                            // using the bonus saved by the last claim click.
                            _worker.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ApiServerEngine.getInstance().claimBonus(_member.getId(), _selectedBonus);
                                    } catch (Exception ex) {
                                        _parentFragment.handleException(ex);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the success popup with a close button, a print-receipt confirm button and a share
     * action, all for the just-claimed bonus.
     */
    private void onClaimBonusSuccess(Bonus bonus) {
        _popupDialog  = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.SUCCESS_DIALOG);
        _popupDialog.setTitle(getString(R.string.res_claim_bonus_success));
        _popupDialog.setContent(getString(R.string.res_claim_bonus_success_description,
                                         _member.getPhoneNumber(),
                                         _member.getMemberId(),
                                         bonus.getName(),
                                         String.format("%.02f", bonus.getAmount())));
        _popupDialog.setCancelButtonVisibility(View.VISIBLE);
        _popupDialog.setCancelButtonText(getString(R.string.res_close));
        _popupDialog.setConfirmButtonText(getString(R.string.res_print_receipt));
        _popupDialog.setupOkEventHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Printing runs on the worker thread; failures go to the parent's handler.
                _worker.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The receipt carries the member's phone, the bonus amount, the claim
                        // label and the bonus name, with the remaining text fields left blank.
                        TransactionReceipt receipt = new TransactionReceipt(_member.getPhoneNumber(),
                                                                            bonus.getAmount(),
                                                                            "",
                                                                            getString(R.string.res_claim_bonus),
                                                                            bonus.getName(),
                                                                            "",
                                                                            "",
                                                                            "",
                                                                            true);

                        try {
                            AbstractPrinter.getInstance().print(receipt, getContext());
                        } catch (Exception ex) {
                            _parentFragment.handleException(ex);
                        }
                    }
                });
            }
        });
        _popupDialog.setupShareEventHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Unlike the popup, the shared text uses String.valueOf for the amount, so 12.5
                // appears as "12.5" rather than "12.50".
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.res_bonus_transaction, _member.getPhoneNumber(),
                        String.valueOf(bonus.getAmount()), bonus.getName()));
                sendIntent.setType("text/plain");

                // The chooser lets the user pick any app that accepts plain text.
                Intent shareIntent = Intent.createChooser(sendIntent, null);
                startActivity(shareIntent);
            }
        });

        // The type is switched after the handlers are set and before the dialog is shown.
        _popupDialog.changeDialogType(CustomDialogTypeEnum.SHAREABLE_DIALOG);
        _popupDialog.show();
    }
}
