/*
 * Adapter over a plain list. Creating and binding each pass through a two-step chain
 * (onCreateItemViewHolder to onCreateItemHolder, onBindItemViewHolder to onBindItemHolder), so a
 * subclass may override either level. Binding first attaches the shared ItemClickHelper to the
 * row's root view, then runs the bind hook. dataList is replaced whole by setData, which redraws
 * every row.
 */
package com.dravelor.recorder.base;

import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * Plain list adapter: subclasses create and bind the item holders. When an ItemClickHelper is
 * set, taps on items go to it.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read directly by subclasses; null counts as an empty list in getItemCount.
     */
    protected List<T> dataList;
    private ItemClickHelper itemClickHelper;

    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemHolder(parent, viewType);
    }

    /** The same, under the name the GIF list adapter gives it. */
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        // The base returns no holder, so a subclass must override one of the two create hooks.
        return null;
    }

    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) throws PackageManager.NameNotFoundException {
        onBindItemHolder(holder, position);
    }

    /** The same, under the name the GIF list adapter gives it. */
    protected void onBindItemHolder(RecyclerView.ViewHolder holder, int position) throws PackageManager.NameNotFoundException {
    }

    public void setData(List<T> data) {
        // Keeps the caller's list itself, so later changes to it show only after a notify call.
        dataList = data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return dataList;
    }

    /** The same as setItemClickHelper. */
    public void setOnItemClickListener(ItemClickHelper itemClickHelper) {
        setItemClickHelper(itemClickHelper);
    }

    public void setItemClickHelper(ItemClickHelper itemClickHelper) {
        this.itemClickHelper = itemClickHelper;
        // Rebinds the visible rows so they pick up the new helper too.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (itemClickHelper != null) {
            // One helper instance serves every row, because it works out the row from the tapped
            // view.
            holder.itemView.setOnClickListener(itemClickHelper);
        }
        try {
            onBindItemViewHolder(holder, position);
        } catch (PackageManager.NameNotFoundException e) {
            // The bind hook stops at the exception, which is only printed; the rest of that row's
            // binding is skipped.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }
}
