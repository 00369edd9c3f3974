/*
 * Feeds a RecyclerView with one row per player, optionally preceded by an "add player" row.
 * Whether that extra row exists is worked out again from Config on every getItemCount and
 * onBindViewHolder call: the player count must be below MAX_PLAYER_COUNT and CAN_CREATE_PLAYER
 * must be true. Bound rows carry their player, or the vendor for the add row, as view tags. One
 * click listener, set beforehand, is attached to every row the adapter creates.
 */
package com.vallanor.Gui.MainServices.Player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.Backend.Config.Config;
import com.vallanor.Backend.Config.ConfigEnum;
import com.vallanor.Backend.Logic.Player.Player;
import com.vallanor.Backend.Logic.Vendor;
import com.vallanor.R;

import java.util.ArrayList;
import java.util.List;

public class PlayerListAdapter extends RecyclerView.Adapter<PlayerItemHolder> {
    /**
     * The adapter's own list of players; row positions index into it, shifted by one when the add
     * row is present.
     */
    private List<Player> _playerList;
    private View.OnClickListener _clickListener;
    private Vendor _vendor;
    private Context _context;

    public PlayerListAdapter(Context context, List<Player> playerList, Vendor vendor){
        // Copying the list means later changes to the caller's list do not reach the adapter.
        _playerList = new ArrayList<>(playerList);
        _vendor = vendor;
        _context = context;
    }

    public void updateData(List<Player> playerList){
        // Only swaps in a new copy and does not notify the RecyclerView, so bound rows change only
        // after a notify call on this adapter.
        _playerList = new ArrayList<>(playerList);
    }

    @Override
    public PlayerItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.player_item_layout, viewGroup, false);
        PlayerItemHolder playerItemHolder = new PlayerItemHolder(view);

        // The listener is read when the row is created, so setClickListener must run before rows
        // are created; holders made earlier keep the old value, which may be null.
        view.setOnClickListener(_clickListener);

        return playerItemHolder;
    }

    @Override
    public void onBindViewHolder(PlayerItemHolder playerItemHolder, int position) {
        TextView usernameTxt = playerItemHolder.getUsernameTxt();
        LinearLayout addPlayerLayout = playerItemHolder.getAddPlayerLayout();
        LinearLayout playerDetailLayout = playerItemHolder.getPlayerDetailLayout();
        LinearLayout playerItemLayout = playerItemHolder.getPlayerItemLayout();
        Player player;

        int playerCnt = _playerList.size();
        int maxPlayerCnt = Config.getInstance().getIntegerValue(ConfigEnum.MAX_PLAYER_COUNT);
        // This test must give the same answer as the one in getItemCount, or row positions and
        // list indexes fall out of step.
        if(playerCnt < maxPlayerCnt && Config.getInstance().getBooleanValue(ConfigEnum.CAN_CREATE_PLAYER)){
            if (position == 0){
                addPlayerLayout.setVisibility(View.VISIBLE);
                playerDetailLayout.setVisibility(View.GONE);

                // Tags on the item layout tell a click handler which kind of row was hit; the add
                // row carries the vendor instead of a player.
                playerItemLayout.setTag(R.id.addPlayer, true);
                playerItemLayout.setTag(R.id.vendor, _vendor);
            }else{
                addPlayerLayout.setVisibility(View.GONE);
                playerDetailLayout.setVisibility(View.VISIBLE);

                // Position 0 is the add row, so players start at position 1. With a maximum of 5
                // and 3 players there are 4 rows, and position 2 shows list index 1.
                player = _playerList.get(position - 1);
                setupPlayerDetail(usernameTxt, player);

                playerItemLayout.setTag(R.id.player, player);
                playerItemLayout.setTag(R.id.addPlayer, false);
            }
        }else{
            addPlayerLayout.setVisibility(View.GONE);
            playerDetailLayout.setVisibility(View.VISIBLE);

            // With no add row, the position is the list index directly.
            player = _playerList.get(position);
            setupPlayerDetail(usernameTxt, player);

            playerItemLayout.setTag(R.id.player, player);
            playerItemLayout.setTag(R.id.addPlayer, false);
        }
    }

    private void setupPlayerDetail(TextView usernameTxt, Player player){
        usernameTxt.setText(player.getUsername());
    }

    @Override
    public int getItemCount() {
        int playerCnt = _playerList.size();
        int maxPlayerCnt = Config.getInstance().getIntegerValue(ConfigEnum.MAX_PLAYER_COUNT);
        // The add row is hidden when the count is at or above the maximum or creation is
        // disabled.
        if(playerCnt < maxPlayerCnt && Config.getInstance().getBooleanValue(ConfigEnum.CAN_CREATE_PLAYER)){
            return _playerList.size() + 1;
        }else{
            return _playerList.size();
        }
    }

    public void setClickListener(View.OnClickListener clickListener){
        _clickListener = clickListener;
    }
}
