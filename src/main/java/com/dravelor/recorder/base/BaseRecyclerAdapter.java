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

    protected List<T> dataList;
    private ItemClickHelper itemClickHelper;

    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) throws PackageManager.NameNotFoundException;

    public void setData(List<T> data) {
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
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (itemClickHelper != null) {
            holder.itemView.setOnClickListener(itemClickHelper);
        }
        try {
            onBindItemViewHolder(holder, position);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }
}
