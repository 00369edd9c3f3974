package com.vallanor.Gui.MainServices.Player;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.R;

/**
 * Item view holder class to display upon being inflated in Recycler View in player creation history fragment.
 */
public class PlayerCreationHistoryItemHolder extends RecyclerView.ViewHolder {

    /** Player id text component. */
    private TextView _playerIdTxt;
    /** Transaction date text component. */
    private TextView _transactionDateTxt;
    /** Game service name text component. */
    private TextView _gameServiceTxt;

    /**
     * Item view holder to work with the item in a list.
     * @param itemView The view that holds the item components.
     */
    public PlayerCreationHistoryItemHolder(View itemView) {
        // The views are looked up once per holder, so binding a recycled row does not search the
        // view tree again.
        super(itemView);

        // All three ids must exist in the inflated item layout. Otherwise the getter returns null
        // and the adapter's setText call fails.
        this._gameServiceTxt = itemView.findViewById(R.id.gameServiceTxt);
        this._playerIdTxt = itemView.findViewById(R.id.playerIdTxt);
        this._transactionDateTxt = itemView.findViewById(R.id.transactionDateTxt);
    }

    /**
     * To get player id text
     * @return player id text component.
     */
    public TextView getPlayerIdTxt() {
        return this._playerIdTxt;
    }

    /**
     * To get transaction date text
     * @return transaction date text component.
     */
    public TextView getTransactionDateTxt() {
        return this._transactionDateTxt;
    }

    /**
     * To get game service text
     * @return game service text component.
     */
    public TextView getGameServiceTxt() {
        return this._gameServiceTxt;
    }
}
