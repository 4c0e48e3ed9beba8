/*
 * One instance is shared as the click listener of every item view. On a tap it asks the
 * RecyclerView for the tapped view's adapter position and passes it, with adapter.getItemId, to
 * the listener set through setOnItemClickListener.
 */
package com.dravelor.recorder.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Reports taps on the items of a list (set on them by BaseRecyclerAdapter.setItemClickHelper) to
 * an ItemClickListener, with the item's adapter position and the adapter's item id.
 */
public class ItemClickHelper implements View.OnClickListener {

    private final RecyclerView recyclerView;
    private final RecyclerView.Adapter adapter;
    private ItemClickListener listener;

    public ItemClickHelper(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View itemView) {
        // Taps are ignored until a listener is set, so the helper can be attached early.
        if (listener == null) {
            return;
        }
        int position = recyclerView.getChildAdapterPosition(itemView);
        // NO_POSITION means the view is no longer bound to an item, so the tap is dropped.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // getItemId returns RecyclerView.NO_ID unless the adapter overrides it.
        listener.onItemClick(recyclerView, itemView, position, adapter.getItemId(position));
    }

    public interface ItemClickListener {
        void onItemClick(RecyclerView parent, View itemView, int position, long id);
    }
}
