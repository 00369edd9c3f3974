package com.vallanor.Gui.MainServices.Report.CreditLimit;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.R;

/**
 * Credit Limit Item Holder class, holds the views of a single record.
 */
public class CreditLimitItemHolder extends RecyclerView.ViewHolder {

    /**
     * Manager name that request the credit limit online.
     */
    private TextView _managerNameTxt;

    /**
     * Credit limit amount that request the credit limit online.
     */
    private TextView _creditLimitTxt;

    /**
     * Credit limit updated time of a transaction.
     */
    private TextView _updatedTimeTxt;

    /**
     * Status of the credit limit approval.
     */
    private TextView _statusTxt;

    /**
     * Card view wrapping a single record.
     */
    private CardView _creditLimitCardView;

    /**
     * Child views are looked up once per holder, so binding a recycled row does not repeat
     * findViewById. If any of these ids is missing from the item layout, its getter returns null.
     */
    public CreditLimitItemHolder(@NonNull View itemView) {
        super(itemView);
        _managerNameTxt = itemView.findViewById(R.id.maangerNameTxt);
        _creditLimitTxt = itemView.findViewById(R.id.creditLimitTxt);
        _updatedTimeTxt = itemView.findViewById(R.id.updatedTimeTxt);
        _statusTxt = itemView.findViewById(R.id.statusTxt);
        _creditLimitCardView = itemView.findViewById(R.id.creditLimitCardView);
    }

    public TextView getManagerNameTxt() {
        return _managerNameTxt;
    }

    public TextView getCreditLimitTxt() {
        return _creditLimitTxt;
    }

    public TextView getUpdatedTimeTxt() {
        return _updatedTimeTxt;
    }

    public TextView getStatusTxt() {
        return _statusTxt;
    }

    public CardView getCreditLimitCardView() {
        return _creditLimitCardView;
    }
}
