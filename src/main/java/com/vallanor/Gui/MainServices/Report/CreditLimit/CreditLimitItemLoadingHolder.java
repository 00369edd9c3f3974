package com.vallanor.Gui.MainServices.Report.CreditLimit;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.R;

/**
 * Credit Limit Item Holder class, to handle if user scroll below and needs to reload more record to the bottom.
 */
public class CreditLimitItemLoadingHolder extends RecyclerView.ViewHolder {

    /**
     * Progress bar on the bottom
     */
    ProgressBar progressBar;

    /**
     * The loading row only shows this progress bar; the adapter binds nothing to it.
     */
    public CreditLimitItemLoadingHolder(@NonNull View itemView) {
        super(itemView);
        progressBar =  itemView.findViewById(R.id.loadingRecordProgressBar);
    }
}
