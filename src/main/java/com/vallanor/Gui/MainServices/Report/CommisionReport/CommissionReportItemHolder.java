/*
 * Holds the views of one commission report row, found by id once in the constructor. The adapter
 * then fills them through the getters each time the row is bound. This saves a findViewById call
 * for every field on every bind.
 */
package com.vallanor.Gui.MainServices.Report.CommisionReport;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.R;

public class CommissionReportItemHolder extends RecyclerView.ViewHolder {
    private TextView _scoreAmountTxt;
    private TextView _memberIdTxt;
    private TextView _phoneNumberTxt;
    private TextView _playerIdTxt;
    private TextView _transactionDateTxt;
    private TextView _transactionStatusTxt;
    private TextView _gameServiceTxt;
    private TextView _depositAmountTxt;
    private CardView _commCardView;

    /**
     * Every id must exist in the row layout given here; if one is missing, findViewById returns
     * null and its getter returns null.
     */
    public CommissionReportItemHolder(View v) {
        super(v);

        _gameServiceTxt = v.findViewById(R.id.gameServiceTxt);
        _playerIdTxt = v.findViewById(R.id.playerIdTxt);
        _scoreAmountTxt = v.findViewById(R.id.scoreAmountTxt);
        _depositAmountTxt = v.findViewById(R.id.depositAmountTxt);
        _memberIdTxt = v.findViewById(R.id.memberIdTxt);
        _phoneNumberTxt = v.findViewById(R.id.phoneNumberTxt);
        _transactionDateTxt = v.findViewById(R.id.transactionDateTxt);
        _transactionStatusTxt = v.findViewById(R.id.transactionStatusTxt);
        _commCardView = v.findViewById(R.id.commCardView);
    }

    public TextView getScoreAmountTxt() {
        return _scoreAmountTxt;
    }

    public TextView getMemberIdTxt() {
        return _memberIdTxt;
    }

    public TextView getPhoneNumberTxt() {
        return _phoneNumberTxt;
    }

    public TextView getPlayerIdTxt() {
        return _playerIdTxt;
    }

    public TextView getTransactionDateTxt() {
        return _transactionDateTxt;
    }

    public TextView getTransactionStatusTxt() {
        return _transactionStatusTxt;
    }

    public TextView getGameServiceTxt() {
        return _gameServiceTxt;
    }

    public TextView getDepositAmountTxt() {
        return _depositAmountTxt;
    }

    /**
     * Gives the row's card container, so the whole row can be styled or made clickable, not only
     * its text fields.
     */
    public CardView getCardView() {
        return _commCardView;
    }
}
