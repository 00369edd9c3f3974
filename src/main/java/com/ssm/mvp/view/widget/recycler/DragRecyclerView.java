/*
 * Every constructor runs _init, which attaches one ItemTouchHelper. Its callback asks
 * _innerCallBack on each event, so the callback may be set or changed at any time, and while it is
 * null nothing can be dragged. A drag runs getMovementFlags, then canDropOver for each candidate
 * target, then onMove, which swaps the data through onSwap and tells the adapter. Swiping is off,
 * since the swipe flags are always 0.
 */
package com.ssm.mvp.view.widget.recycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView whose items can be reordered by long-press dragging. The InnerCallBack decides
 * which items may be dragged and swapped, and swaps its data; the view then moves the item.
 */
public class DragRecyclerView extends RecyclerView {

    public interface InnerCallBack {
        /** Whether the item at position may be picked up. */
        boolean canDrag(int position);

        /** Whether the dragged item may take the place of the item at toPosition. */
        boolean canSwap(int fromPosition, int toPosition);

        /** Swaps the two items in the data; called before the view moves them. */
        void onSwap(int fromPosition, int toPosition);
    }

    private InnerCallBack _innerCallBack;

    public DragRecyclerView(Context context) {
        super(context);
        _init();
    }

    public DragRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public DragRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _init();
    }

    public void setInnerCallBack(InnerCallBack callBack) {
        _innerCallBack = callBack;
    }

    private void _init() {
        new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull ViewHolder holder) {
                int position = holder.getAdapterPosition();
                // NO_POSITION means the holder is not bound to a position in the adapter, for
                // example while it is being removed; flags of 0,0 make the item inert.
                if (_innerCallBack == null || position == NO_POSITION || !_innerCallBack.canDrag(position)) {
                    return makeMovementFlags(0, 0);
                }
                // Grid items can move toward neighbours on any side; any other layout manager
                // allows only up and down.
                int dragFlags = recyclerView.getLayoutManager() instanceof GridLayoutManager
                        ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                        : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull ViewHolder current, @NonNull ViewHolder target) {
                int from = current.getAdapterPosition();
                int to = target.getAdapterPosition();
                // Refused targets are dropped from the candidates before onMove is reached, so the
                // drag goes on past them.
                return _innerCallBack != null && from != NO_POSITION && to != NO_POSITION && _innerCallBack.canSwap(from, to);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull ViewHolder holder, @NonNull ViewHolder target) {
                int from = holder.getAdapterPosition();
                int to = target.getAdapterPosition();
                if (_innerCallBack == null || from == NO_POSITION || to == NO_POSITION || !_innerCallBack.canSwap(from, to)) {
                    return false;
                }
                // The data is swapped first and notifyItemMoved comes after, so the adapter
                // already holds the new order when the view moves the item. Returning true lets
                // the helper continue from the new position.
                _innerCallBack.onSwap(from, to);
                Adapter<?> adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyItemMoved(from, to);
                }
                return true;
            }

            @Override
            public void onSwiped(@NonNull ViewHolder holder, int direction) {
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // A long press on any item starts the drag, so no separate drag handle is needed.
                return true;
            }
        }).attachToRecyclerView(this);
    }
}
