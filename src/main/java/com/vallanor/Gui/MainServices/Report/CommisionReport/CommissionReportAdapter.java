/*
 * Renders commission report rows in a RecyclerView, with an optional trailing loading row for
 * paging. A null entry in the list marks the loading row: getItemViewType maps it to the loading
 * type, onCreateViewHolder inflates the spinner layout, and onBindViewHolder binds only real
 * items. addDummyData appends the null marker; addData drops a trailing marker and then appends
 * new records that are not already present. Each vendor name gets one of three background
 * drawables in turn, by order of first bind. Tapping a card publishes the record's model id on
 * GuiObservable as a COMMISSION_DETAIL_REPORT_VIEW event.
 */
package com.vallanor.Gui.MainServices.Report.CommisionReport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.Backend.Logic.Report.CommissionReportObject;
import com.vallanor.Gui.Common.GuiEventEnum;
import com.vallanor.Gui.Common.GuiObservable;
import com.vallanor.R;
import com.vallanor.Util.Common.ApplicationUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommissionReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CommissionReportObject> _dataSet;
    /**
     * Maps each vendor name to an index in _vendorStyleList, assigned the first time that vendor
     * is bound.
     */
    private Map<String, Integer> _vendorStyleMap = new LinkedHashMap<>();
    private List<Integer> _vendorStyleList = new ArrayList<>();
    /**
     * The next style index to hand out; it wraps to 0 after the last drawable.
     */
    private int _styleCount = 0;
    private Context _context;

    /**
     * The values returned by getItemViewType, which tell onCreateViewHolder which layout to
     * inflate.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    public CommissionReportAdapter(Context context, List<CommissionReportObject> myDataset) {
        // Copies the list, so the caller's list is not changed by addData or addDummyData.
        _dataSet = new ArrayList<>(myDataset);
        _context = context;
        _vendorStyleList.add(R.drawable.green_rounded_solid_background);
        _vendorStyleList.add(R.drawable.blue_rounded_solid_background);
        _vendorStyleList.add(R.drawable.orange_rounded_solid_background);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if(viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.agent_comm_report_item_layout, parent, false);

            holder = new CommissionReportItemHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycleview_loading, parent, false);

            holder = new CommissionReportItemLoadingHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The loading holder has nothing to bind.
        if(viewHolder instanceof CommissionReportItemHolder) {
            CommissionReportItemHolder holder = (CommissionReportItemHolder) viewHolder;
            TextView gameServiceTxt = holder.getGameServiceTxt();
            TextView memberIdTxt = holder.getMemberIdTxt();
            TextView phoneNumberTxt = holder.getPhoneNumberTxt();
            TextView playerIdTxt = holder.getPlayerIdTxt();
            TextView scoreAmountTxt = holder.getScoreAmountTxt();
            TextView dpAmountTxt = holder.getDepositAmountTxt();
            TextView transactionDateTxt = holder.getTransactionDateTxt();
            TextView transactionStatusTxt = holder.getTransactionStatusTxt();
            CardView cardView = holder.getCardView();
            CommissionReportObject model = _dataSet.get(position);

            // Indices are given out at bind time, so the order follows which rows are bound first
            // rather than list order; vendors A, B, C and D seen in that order get 0, 1, 2 and 0,
            // so D shares A's green.
            if (!_vendorStyleMap.containsKey(model.getVendorName())) {
                _vendorStyleMap.put(model.getVendorName(), _styleCount++);

                // The reset runs after the increment: the third vendor takes index 2, _styleCount
                // becomes 3, which equals the size, so it goes back to 0.
                if (_styleCount == _vendorStyleList.size()) {
                    _styleCount = 0;
                }
            }

            DecimalFormat df = new DecimalFormat("0.00");
            gameServiceTxt.setText(model.getVendorName());
            gameServiceTxt.setBackground(_context.getResources().getDrawable(_vendorStyleList.get(_vendorStyleMap.get(model.getVendorName()))));
            memberIdTxt.setText(model.getMemberId());
            // Zero and positive scores get a "+"; negatives get their "-" from df, so 5 shows
            // "+5.00" and -3.2 shows "-3.20".
            scoreAmountTxt.setText((model.getScore() >= 0? "+" : "") +df.format(model.getScore()));
            scoreAmountTxt.setTextColor(_context.getResources().getColor(model.getScore() >= 0?R.color.colorGreen:R.color.colorAccent));
            dpAmountTxt.setText(df.format(model.getDepositAmount()));
            phoneNumberTxt.setText(model.getPhoneNumber());
            playerIdTxt.setText(model.getPlayerId());
            transactionDateTxt.setText(ApplicationUtil.convertDateToString(model.getTransactionDate(), "dd/MM/yyyy HH:mm:ss"));
            transactionStatusTxt.setText(model.getStatus());
            transactionStatusTxt.setTextColor(_context.getResources().getColor(model.isSuccess() ? R.color.colorGreen : R.color.colorBlue));

            // The listener is replaced on each bind and captures this row's record, so a reused
            // card opens the record it currently shows.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GuiObservable.getInstance().stateChanged(model.getModelId(), GuiEventEnum.COMMISSION_DETAIL_REPORT_VIEW);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return _dataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        return  _dataSet.get(position) == null?VIEW_TYPE_LOADING: VIEW_TYPE_ITEM;
    }

    public void addData(List<CommissionReportObject> summaryList) {
        // Removes only a trailing null placeholder, the one addDummyData appends, before the new
        // page is added.
        if (!_dataSet.isEmpty() && _dataSet.get(_dataSet.size() - 1) == null) {
            _dataSet.remove(_dataSet.size() - 1);
        }

        for (int i = 0; i < summaryList.size(); i++) {
            // contains relies on the equals of CommissionReportObject to skip duplicates, scanning
            // the whole list for each incoming record; neither this method nor addDummyData
            // notifies the RecyclerView of the change.
            if (!_dataSet.contains(summaryList.get(i))) {
                _dataSet.add(summaryList.get(i));
            }
        }
    }

    public void addDummyData() {
        // The null entry is rendered as the loading row by getItemViewType.
        _dataSet.add(null);
    }
}
