/*
 * Lists StoreOnlineBean entries in item_magicgif rows and marks at most one position as selected.
 * Each row's root view is cast to MagicGifItem and given its data, whether its adapter position
 * equals selectedPosition, and its layout position. The remaining methods pass straight through to
 * the AdapterListeners base.
 */
package com.dravelor.recorder.video.magicGif;

import com.dravelor.recorder.R;
import com.dravelor.recorder.base.AdapterListeners;
import com.dravelor.recorder.base.BaseViewHolder;
import com.dravelor.recorder.store.module.StoreOnlineBean;

import java.util.List;

public class MagicGifAdapter extends AdapterListeners<StoreOnlineBean, BaseViewHolder> {

    /**
     * -1 is the starting value, before any position is selected.
     */
    private int selectedPosition = -1;

    public MagicGifAdapter() {
        super(R.layout.item_magicgif);
    }

    @Override
    protected void bindItem(BaseViewHolder holder, StoreOnlineBean data) {
        ((MagicGifItem) holder.itemView).bindData(data, holder.getAdapterPosition() == selectedPosition, holder.getLayoutPosition());
    }

    public void setSelectedPosition(int position) {
        // Rows are rebound only when the position changes; for example, selecting 2 and then 2
        // again refreshes once.
        if (selectedPosition != position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    /** The store items' taps go to this listener. */
    public void setOnStoreItemClickListener(OnItemClickListener2 listener) {
        setOnItemClickListener(listener);
    }

    public void addItems(List<StoreOnlineBean> items) {
        // New items are passed to the base adapter, which handles adding them and notifying the
        // list.
        addData(items);
    }

    public List<StoreOnlineBean> getItems() {
        return getData();
    }

    /** The item at this position, or null when out of range. */
    public StoreOnlineBean getItemAt(int position) {
        return getItem(position);
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}
