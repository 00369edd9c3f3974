/*
 * Base adapter for a RecyclerView that always shows at least one row: when its list is null or
 * empty, a single placeholder row of type TYPE_EMPTY takes its place. Subclasses supply item
 * layouts and binding; setData, addData and refreshData swap or extend the list and pick the
 * matching change notification. The list passed in is kept by reference, so appends and removals
 * change the caller's list too.
 */
package com.ssm.mvp.adapter.recview;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ssm.mvp.R;

import lib.common.mvp.adapter.listener.OnBaseViewClickListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class RcvBaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * View type of the placeholder row; subclasses that add their own view types must not use this
     * value.
     */
    protected final static int TYPE_EMPTY = 1000;
    public List<T> data;
    public Context context;

    public RcvBaseAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * 重设数据源并刷新指定范围
     */
    public void updateRange(List<T> data, int position, int length) {
        this.data = data;
        notifyItemRangeChanged(position, length);
    }

    public void setData(List<T> data) {
        if (data == null) return;
        this.data = data;
        // Null keeps the current list. The row count may change, e.g. from the placeholder to several rows.
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        if (position < 0 || position >= data.size()) return;
        data.remove(position);
        if (data.isEmpty()) { // the placeholder row takes the place of the last item
            // The row count stays at 1, so a change at position 0, not a removal, rebinds that row
            // as the placeholder.
            notifyItemChanged(0);
            return;
        }
        notifyItemRemoved(position);
        if (position != data.size()) { // 如果移除的是最后一个，忽略
            // Rows after the removed one shift up and are rebound so bindItem gets their new
            // positions: removing index 1 of 5 rebinds positions 1 to 3.
            notifyItemRangeChanged(position, data.size() - position);
        }
    }

    @Override
    public int getItemCount() {
        return (data != null && !data.isEmpty()) ? data.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Every real item gets type 0 unless a subclass overrides this.
        return (data != null && !data.isEmpty()) ? 0 : TYPE_EMPTY;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return BaseViewHolder.create(context, parent, getViewLayoutId(viewType));
    }

    public void addData(List<T> data) {
        if (data == null) return;
        // Nothing happens while the current list is null.
        if (this.data != null) {
            // A page of the same size whose every hash already appears in the current list counts
            // as a repeat, e.g. current [a, b] and incoming [b, a].
            boolean noNewData = this.data != null && this.data.size() == data.size();
            if (noNewData) {
                Set<Integer> oldDataHashes = new HashSet<>();
                for (T t : this.data) {
                    oldDataHashes.add(t.hashCode());
                }
                for (T t : data) {
                    if (!oldDataHashes.contains((t.hashCode()))) {
                        noNewData = false;
                        break;
                    }
                }
            }
            if (!noNewData) {
                int insertStart = this.data.size();
                this.data.addAll(data);
                if (insertStart == 0) { // the items replace the placeholder row
                    notifyDataSetChanged();
                } else {
                    // Only the appended range is announced: 3 items added after 5 insert positions
                    // 5 to 7.
                    notifyItemRangeInserted(insertStart, data.size());
                }
            } else {
                // In that case the incoming list is swapped in instead of appended, and every row is redrawn.
                updateRange(data, 0, data.size());
            }
        }
    }

    public void updateItem(List<T> data, int position) {
        if (data == null) return;
        this.data = data;
        notifyItemChanged(position);
    }

    public List<T> getData() {
        return data;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, final int position) {
        // Placeholder rows go to bindEmpty, which does nothing unless overridden; other rows get
        // the item at their position.
        if (getItemViewType(position) == TYPE_EMPTY) {
            bindEmpty(holder, position);
        } else {
            final T item = data != null && data.size() > 0 ? data.get(position) : null;
            bindItem(holder, item, position);
        }
    }

    public int getViewLayoutId(int viewType) {
        if (viewType == TYPE_EMPTY) {
            return getEmptyLayoutId();
        } else {
            return getLayoutRes(viewType);
        }
    }

    public void refreshData(List<T> responseData, int page) {
        // Pages above 1 append; page 1 or lower replaces the list.
        if (page > 1) {
            addData(responseData);
        } else {
            setData(responseData);
        }
    }

    public void bindEmpty(BaseViewHolder holder, int position) {
    }

    public int getEmptyLayoutId() {
        return R.layout.item_base_empty_layout;
    }

    public void setOnBaseViewClickListener(OnBaseViewClickListener listener) {
    }

    public abstract void bindItem(BaseViewHolder holder, T item, int position);

    public abstract int getLayoutRes(int viewType);

    public boolean isEmpty(String str) {
        return str == null || TextUtils.isEmpty(str);
    }
}
