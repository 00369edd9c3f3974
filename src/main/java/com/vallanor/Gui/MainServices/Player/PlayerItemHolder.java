/*
 * Holds the views of one row in a player list: a username label and three layouts. They are looked
 * up once in the constructor, so an adapter can fill or hide them through the getters without
 * searching the row again.
 */
package com.vallanor.Gui.MainServices.Player;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.R;

public class PlayerItemHolder extends RecyclerView.ViewHolder {
    private TextView _usernameTxt;
    private LinearLayout _playerItemLayout;
    private LinearLayout _playerDetailLayout;
    private LinearLayout _addPlayerLayout;


    /**
     * Each id is looked up in the given row view; an id missing from that row's layout leaves its
     * field null.
     */
    public PlayerItemHolder(View itemView) {
        super(itemView);

        _usernameTxt = itemView.findViewById(R.id.playerUsernameTxt);
        _playerDetailLayout = itemView.findViewById(R.id.playerDetailLayout);
        _addPlayerLayout = itemView.findViewById(R.id.addPlayerLayout);
        _playerItemLayout = itemView.findViewById(R.id.playerItemLayout);
    }

    public TextView getUsernameTxt() {
        return _usernameTxt;
    }

    public LinearLayout getPlayerDetailLayout() {
        return _playerDetailLayout;
    }

    public LinearLayout getAddPlayerLayout() {
        return _addPlayerLayout;
    }

    public LinearLayout getPlayerItemLayout() {
        return _playerItemLayout;
    }
}
