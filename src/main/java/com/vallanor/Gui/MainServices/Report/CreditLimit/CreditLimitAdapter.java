/*
 * Feeds a RecyclerView with credit limit request records, where a null entry in the list stands
 * for a loading row at the bottom. getItemViewType picks the row kind from whether the entry is
 * null, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills record rows
 * only. The owner appends a null row with addDummyData while a next page is fetched, and addData
 * drops that trailing null before appending records; callers send the notify calls themselves.
 */
package com.vallanor.Gui.MainServices.Report.CreditLimit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.Backend.Logic.Report.CreditLimitObject;
import com.vallanor.Gui.Common.GuiEventEnum;
import com.vallanor.Gui.Common.GuiObservable;
import com.vallanor.R;
import com.vallanor.Util.Common.ApplicationUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the credit limit request records, a null entry is shown as a loading row.
 */
public class CreditLimitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds returned by getItemViewType; onCreateViewHolder gives any type other than
     * VIEW_TYPE_ITEM the loading layout.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private Context _context;
    private List<CreditLimitObject> _dataSet;

    public CreditLimitAdapter(Context context, List<CreditLimitObject> dataSet) {
        // The list is copied, so addData and addDummyData change this adapter's own list and not
        // the caller's.
        _dataSet = new ArrayList<>(dataSet);
        _context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.credit_limit_item_layout, parent, false);
            return new CreditLimitItemHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_loading, parent, false);
            return new CreditLimitItemLoadingHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Loading rows have nothing to bind.
        if (holder instanceof CreditLimitItemHolder) {
            final CreditLimitItemHolder creditLimitItemHolder = (CreditLimitItemHolder) holder;
            final TextView managerNameTxt = creditLimitItemHolder.getManagerNameTxt();
            final TextView creditLimitTxt = creditLimitItemHolder.getCreditLimitTxt();
            final TextView updatedTimeTxt = creditLimitItemHolder.getUpdatedTimeTxt();
            final TextView statusTxt = creditLimitItemHolder.getStatusTxt();
            final CardView creditLimitCardView = creditLimitItemHolder.getCreditLimitCardView();

            DecimalFormat decimalFormat = new DecimalFormat("0.00");

            final CreditLimitObject creditLimit = _dataSet.get(position);
            managerNameTxt.setText(creditLimit.getManagerName());
            // Non-negative amounts get an explicit plus sign and DecimalFormat supplies the minus,
            // so 12.5 shows as +12.50 in green and -3 as -3.00 in the accent colour.
            creditLimitTxt.setText((creditLimit.getShopLimit() >= 0 ? "+" : "") + decimalFormat.format(creditLimit.getShopLimit()));
            creditLimitTxt.setTextColor(creditLimit.getShopLimit() >= 0 ? _context.getResources().getColor(R.color.colorGreen) : _context.getResources().getColor(R.color.colorAccent));
            updatedTimeTxt.setText(ApplicationUtil.convertDateToString(creditLimit.getDate(), "dd/MM/yyyy HH:mm:ss"));
            statusTxt.setText(creditLimit.getStatusName().replace("_", " "));

            // Holders are recycled, so an earlier listener is cleared first; otherwise a card
            // reused for a decided record would still open the approval dialog.
            creditLimitCardView.setOnClickListener(null);
            // Only status 0 rows are clickable, publishing the record as
            // CREDIT_LIMIT_APPROVAL_DIALOG; status 1 is green and any other status uses the accent
            // colour.
            if (creditLimit.getStatus() == 0) {
                statusTxt.setTextColor(_context.getResources().getColor(R.color.colorLightOrange));
                creditLimitCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GuiObservable.getInstance().stateChanged(creditLimit, GuiEventEnum.CREDIT_LIMIT_APPROVAL_DIALOG);
                    }
                });
            } else if (creditLimit.getStatus() == 1) {
                statusTxt.setTextColor(_context.getResources().getColor(R.color.colorGreen));
            } else {
                statusTxt.setTextColor(_context.getResources().getColor(R.color.colorAccent));
            }
        }
    }

    @Override
    public int getItemCount() {
        return _dataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        return (_dataSet.get(position) == null) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    public void addData(List<CreditLimitObject> newData) {
        // A trailing null is the loading row; it is removed so new records follow the last real
        // one, and with an empty list this is all the method does.
        if (!_dataSet.isEmpty() && _dataSet.get(_dataSet.size() - 1) == null) {
            _dataSet.remove(_dataSet.size() - 1);
        }

        for (int i = 0; i < newData.size(); i++) {
            // Records already present by equals are skipped, so a page fetched twice adds nothing.
            if (!_dataSet.contains(newData.get(i))) {
                _dataSet.add(newData.get(i));
            }
        }
    }

    /**
     * The caller must notify this insert and later remove the row through addData.
     */
    public void addDummyData() {
        _dataSet.add(null);
    }
}
