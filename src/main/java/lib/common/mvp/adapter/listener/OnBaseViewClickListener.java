package lib.common.mvp.adapter.listener;

/**
 * Click listener type that RcvBaseAdapter.setOnBaseViewClickListener takes; the adapter keeps no listener.
 */
public interface OnBaseViewClickListener {
}
