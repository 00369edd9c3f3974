/*
 * Holds one set-score report row. The constructor looks up seven text views in the row view once,
 * and the getters hand back those same views for filling in each time the row is bound.
 */
package com.vallanor.Gui.MainServices.Report.SetScoreReport;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.R;

/**
 * Caches the text views of one set-score row so binding does not repeat view lookups.
 */
public class SetScoreReportItemHolder extends RecyclerView.ViewHolder {
    private TextView _scoreAmountTxt;
    private TextView _memberIdTxt;
    private TextView _phoneNumberTxt;
    private TextView _playerIdTxt;
    private TextView _transactionDateTxt;
    private TextView _transactionStatusTxt;
    private TextView _gameServiceTxt;

    /**
     * Every ID must exist in the inflated row layout. A missing one leaves its getter returning
     * null.
     */
    public SetScoreReportItemHolder(View v) {
        // The base class keeps v as this holder's item view, and the lookups below search only v's
        // own view tree.
        super(v);

        _gameServiceTxt = v.findViewById(R.id.gameServiceTxt);
        _playerIdTxt = v.findViewById(R.id.playerIdTxt);
        _scoreAmountTxt = v.findViewById(R.id.scoreAmountTxt);
        _memberIdTxt = v.findViewById(R.id.memberIdTxt);
        _phoneNumberTxt = v.findViewById(R.id.phoneNumberTxt);
        _transactionDateTxt = v.findViewById(R.id.transactionDateTxt);
        _transactionStatusTxt = v.findViewById(R.id.transactionStatusTxt);
    }

    /**
     * Each getter returns the view found at construction. Rows are reused for other positions, so
     * text from an earlier bind stays until it is overwritten.
     */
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
}
