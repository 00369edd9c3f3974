/*
 * Holds the progress-bar row shown at the end of the list while the next page loads. Its field is
 * package-private, so code in this package can reach it.
 */
package com.vallanor.Gui.MainServices.Report.CommisionReport;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.R;

public class CommissionReportItemLoadingHolder extends RecyclerView.ViewHolder {
    ProgressBar progressBar;

    public CommissionReportItemLoadingHolder(@NonNull View view) {
        super(view);
        progressBar = (ProgressBar) view.findViewById(R.id.loadingRecordProgressBar);
    }
}
