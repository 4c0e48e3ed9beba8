/*
 * Maps each item's type to a layout so one list can mix row layouts. Subclasses call addItemType
 * before any holder is created; RecyclerView then asks getDefItemViewType for a position's type,
 * and onCreateDefViewHolder looks that type up to build the holder through createBaseViewHolder.
 * The other public methods are thin renames of inherited data and notify calls.
 */
package com.dravelor.recorder.base;

import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.Collection;
import java.util.List;

/**
 * Quick adapter for lists of several item types: each item's getItemType picks the layout
 * registered for it with addItemType.
 */
public abstract class BaseAdapter2<T extends MultiItemEntity, K extends BaseViewHolder> extends AdapterListeners<T, K> {

    /** Layout used for a type that was never registered. */
    private static final int TYPE_NOT_FOUND = -404;

    /**
     * Created by the first addItemType call and null until then, so at least one type must be
     * registered before the first holder is built.
     */
    private SparseIntArray layouts;

    public BaseAdapter2(List<T> data) {
        super(data);
    }

    /** Redraws every row. */
    public void refreshAll() {
        notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /** setNewData and addData under the names the screens use. */
    public void setData(List<? extends T> data) {
        setNewData(data);
    }

    public void addAll(Collection<? extends T> data) {
        addData(data);
    }

    /** The number of items, without the empty view or load-more row. */
    public int getCount() {
        return getData().size();
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    /**
     * Registering a type again replaces its layout.
     */
    protected void addItemType(int type, int layoutResId) {
        if (layouts == null) {
            layouts = new SparseIntArray();
        }
        layouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        T item = data.get(position);
        // A null item gets type -255, which resolves to TYPE_NOT_FOUND unless -255 itself was
        // registered.
        return item != null ? item.getItemType() : -255;
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // For example, with only types 0 and 1 registered, type 3 gets -404.
        return createBaseViewHolder(parent, layouts.get(viewType, TYPE_NOT_FOUND));
    }
}
