package com.vallanor.Gui.MainServices.Player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.Backend.Logic.Player.Player;
import com.vallanor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to show the created players in a list format by the use of Recycler View.
 */
public class PlayerCreationHistoryAdapter extends RecyclerView.Adapter<PlayerCreationHistoryItemHolder> {

    /** The data set to be used to display. */
    private List<Player> _dataSet;
    /** The context from the fragment. */
    private Context _context;

    /**
     * Constructor to generate the adapter based on the dataset and fragment context.
     * @param context Context from the fragment.
     * @param dataSet The data set to be used to display.
     */
    public PlayerCreationHistoryAdapter(Context context, List<Player> dataSet) {
        // The list is copied so the row count changes only when a new adapter is set. Later edits
        // to the caller's list do not reach the displayed rows.
        this._dataSet = new ArrayList<Player>(dataSet);
        this._context = context;
    }

    /**
     * Create item view holder from inflated xml file.
     * @param parent Parent view group.
     * @param viewType View type of the item.
     * @return An item holder.
     */
    @Override
    public PlayerCreationHistoryItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View createPlayerItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.player_creation_history_item_layout, parent, false);
        PlayerCreationHistoryItemHolder playerCreationHistoryItemHolder = new PlayerCreationHistoryItemHolder(createPlayerItem);

        return playerCreationHistoryItemHolder;
    }

    /**
     * Allow editing to the item view.
     * @param holder An item holder from inflated xml file.
     * @param position The position of the list in recycler view item.
     */
    @Override
    public void onBindViewHolder(PlayerCreationHistoryItemHolder holder, int position) {
        TextView gameServiceTxt = holder.getGameServiceTxt(), playerIdTxt = holder.getPlayerIdTxt(),
                transactionDateTxt = holder.getTransactionDateTxt();
        Player player = this._dataSet.get(position);

        // Every player must carry a vendor. The label uses the same name-and-short-name format as
        // the creation screen's spinner.
        gameServiceTxt.setText(player.getVendor().getVendorName() + " (" + player.getVendor().getVendorShortName() + ")");
        playerIdTxt.setText(player.getUsername());
        transactionDateTxt.setText(player.getCreatedDateTime());
    }

    /**
     * Get number of items in the list
     * @return number of items in the list
     */
    @Override
    public int getItemCount() {
        return this._dataSet.size();
    }
}
