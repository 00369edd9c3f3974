/*
 * Caches the four text views of a commission detail row, looking them up by id once in the
 * constructor so that CommissionDetailReportAdapter can reuse them through the getters on every
 * bind.
 */
package com.vallanor.Gui.MainServices.Report.CommisionDetailReport;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.R;

public class CommissionDetailReportItemHolder extends RecyclerView.ViewHolder{
    private TextView playerIdTxt;
    private TextView _formulaTxt;
    private TextView _amountTxt;
    private TextView _transactionDateTxt;

    /**
     * If the given view lacks one of these ids, findViewById returns null and the matching getter
     * then returns null.
     */
    public CommissionDetailReportItemHolder(View v) {
        super(v);
        playerIdTxt = (TextView) v.findViewById(R.id.playerIdTxt);
        _formulaTxt = (TextView) v.findViewById(R.id.formulaText);
        _amountTxt = (TextView)v.findViewById(R.id.amountTxt);
        _transactionDateTxt = (TextView)v.findViewById(R.id.transactionDateTxt);
    }

    public TextView getPlayerIdTxt() {
        return playerIdTxt;
    }

    public TextView getFormulaTxt() {
        return _formulaTxt;
    }

    public TextView getAmountTxt(){
        return _amountTxt;
    }

    public TextView getTransactionDateTxt(){
        return _transactionDateTxt;
    }
}
