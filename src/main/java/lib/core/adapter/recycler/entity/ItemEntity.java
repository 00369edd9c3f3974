package lib.core.adapter.recycler.entity;

/**
 * Base of list entries that carry their own view type (the adapter's getItemViewType).
 */
public class ItemEntity {

    public int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
