/*
 * Binds commission detail records to RecyclerView rows held by CommissionDetailReportItemHolder.
 * Each row shows the transaction time, the player id, a formula made of the amount, a
 * multiplication sign and the percentage, and the profit. The formula and the profit are green
 * when the amount is zero or above, and in the accent colour when it is below zero. The list is
 * copied at construction, so later changes to the caller's list do not reach the rows.
 */
package com.vallanor.Gui.MainServices.Report.CommisionDetailReport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.Backend.Logic.Report.CommissionDetailReportObject;
import com.vallanor.R;
import com.vallanor.Util.Common.ApplicationUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CommissionDetailReportAdapter extends RecyclerView.Adapter<CommissionDetailReportItemHolder> {

    private List<CommissionDetailReportObject> _dataSet;
    private Context _context;

    public CommissionDetailReportAdapter(Context context, List<CommissionDetailReportObject> myDataset) {
        // Takes a copy, so getItemCount and the binds depend only on the list as it stood at
        // construction.
        _dataSet = new ArrayList<>(myDataset);
        _context = context;
    }

    @Override
    public CommissionDetailReportItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.agent_comm_detail_report_item_layout, parent, false);

        CommissionDetailReportItemHolder holder = new CommissionDetailReportItemHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(CommissionDetailReportItemHolder holder, int position) {
        TextView amountTxt = holder.getAmountTxt();
        TextView playerIdTxt = holder.getPlayerIdTxt();
        TextView formulaTxt = holder.getFormulaTxt();
        TextView transactionDateTxt = holder.getTransactionDateTxt();
        CommissionDetailReportObject model = _dataSet.get(position);
        // The "0.00" pattern always prints two decimals, for example 5 becomes "5.00" and 12.345
        // rounds to two places.
        DecimalFormat df = new DecimalFormat("0.00");
        // Zero counts as positive here and is shown in green.
        int colorId = model.getAmount() >= 0 ? R.color.colorGreen : R.color.colorAccent;

        transactionDateTxt.setText(ApplicationUtil.convertDateToString(model.getTransactionDate(), "dd/MM/yyyy HH:mm:ss"));
        playerIdTxt.setText(model.getPlayerId());
        // The amount is concatenated as is, without df, and only the percentage is formatted; an
        // amount of 200 with 5 percent gives "200 × 5.00%".
        formulaTxt.setText(model.getAmount() + " " + "\u00D7" + " " + df.format(model.getPercentage()) +"%");
        formulaTxt.setTextColor(_context.getResources().getColor(colorId));
        // The minus sign comes from the amount, not the profit, so an amount of -200 with a profit
        // of 10 shows " - 10.00".
        amountTxt.setText((model.getAmount() < 0 ? " - " : "")+df.format(model.getProfit()));
        amountTxt.setTextColor(_context.getResources().getColor(colorId));
    }

    @Override
    public int getItemCount() {
        return _dataSet.size();
    }
}
