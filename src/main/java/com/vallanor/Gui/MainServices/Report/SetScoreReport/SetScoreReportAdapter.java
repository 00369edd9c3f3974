/*
 * Binds each set-score record to a row that shows the vendor on a coloured badge, the member,
 * phone and player ids, the signed score, the date and the status. Badge colours are handed out
 * the first time each vendor is bound, cycling through three drawables. They are remembered in
 * _vendorStyleMap, so a vendor keeps its colour when its rows are bound again. That map and the
 * counter are the only state shared between binds.
 */
package com.vallanor.Gui.MainServices.Report.SetScoreReport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.Backend.Logic.Report.SetScoreReportObject;
import com.vallanor.R;
import com.vallanor.Util.Common.ApplicationUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Set-score report list. The server sends one page only, so there is no loading row. The list is
 * copied at construction, so later changes to the caller's list do not show here.
 */
public class SetScoreReportAdapter extends RecyclerView.Adapter<SetScoreReportItemHolder> {

    private List<SetScoreReportObject> _dataSet;
    /**
     * Vendor name to an index into _vendorStyleList. Entries are only ever added, and a null
     * vendor name is also accepted as a key.
     */
    private Map<String, Integer> _vendorStyleMap = new LinkedHashMap<>();
    private List<Integer> _vendorStyleList = new ArrayList<>();
    /**
     * The next index to hand out, always kept between 0 and the list size minus 1.
     */
    private int _styleCount = 0;
    private Context _context;

    public SetScoreReportAdapter(Context context, List<SetScoreReportObject> myDataset) {
        _dataSet = new ArrayList<>(myDataset);
        _context = context;
        _vendorStyleList.add(R.drawable.green_rounded_solid_background);
        _vendorStyleList.add(R.drawable.blue_rounded_solid_background);
        _vendorStyleList.add(R.drawable.orange_rounded_solid_background);
    }

    @Override
    public SetScoreReportItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.set_score_report_item_layout, parent, false);

        return new SetScoreReportItemHolder(view);
    }

    @Override
    public void onBindViewHolder(SetScoreReportItemHolder holder, int position) {
        TextView gameServiceTxt = holder.getGameServiceTxt();
        TextView memberIdTxt = holder.getMemberIdTxt();
        TextView phoneNumberTxt = holder.getPhoneNumberTxt();
        TextView playerIdTxt = holder.getPlayerIdTxt();
        TextView scoreAmountTxt = holder.getScoreAmountTxt();
        TextView transactionDateTxt = holder.getTransactionDateTxt();
        TextView transactionStatusTxt = holder.getTransactionStatusTxt();
        SetScoreReportObject model = _dataSet.get(position);

        // Indexes go 0, 1, 2 and then wrap to 0, in the order vendors are first bound.
        if (!_vendorStyleMap.containsKey(model.getVendorName())) {
            // Colours follow the order in which rows are first bound, which depends on scrolling.
            // For example, vendors bound in the order A, B, C, D get green, blue, orange and then
            // green again, so A and D look alike.
            _vendorStyleMap.put(model.getVendorName(), _styleCount++);

            // The wrap happens right after the increment, so the stored counter never equals the
            // list size.
            if (_styleCount == _vendorStyleList.size()) {
                _styleCount = 0;
            }
        }

        // The decimal separator follows the device's default locale.
        DecimalFormat df = new DecimalFormat("0.00");
        gameServiceTxt.setText(model.getVendorName());
        // This lookup always finds a value, because the vendor was added above if it was new.
        gameServiceTxt.setBackground(_context.getResources().getDrawable(_vendorStyleList.get(_vendorStyleMap.get(model.getVendorName()))));
        memberIdTxt.setText(model.getMemberId());
        phoneNumberTxt.setText(model.getPhoneNumber());
        playerIdTxt.setText(model.getPlayerId());
        // Deposits (zero or more) get a "+"; for example, 5 shows as "+5.00" and -3 as "-3.00".
        scoreAmountTxt.setText((model.getScore() >= 0 ? "+" : "") + df.format(model.getScore()));
        // A score of zero counts with the deposits and is shown in green.
        scoreAmountTxt.setTextColor(_context.getResources().getColor(model.getScore() >= 0 ? R.color.colorGreen : R.color.colorAccent));
        // A null transaction date shows as an empty text.
        transactionDateTxt.setText(ApplicationUtil.convertDateToString(model.getTransactionDate(), "dd/MM/yyyy HH:mm:ss"));
        transactionStatusTxt.setText(model.getStatus());
        // Failed or pending statuses are shown in blue, not red.
        transactionStatusTxt.setTextColor(_context.getResources().getColor(model.isSuccess() ? R.color.colorGreen : R.color.colorBlue));
    }

    @Override
    public int getItemCount() {
        return _dataSet.size();
    }
}
