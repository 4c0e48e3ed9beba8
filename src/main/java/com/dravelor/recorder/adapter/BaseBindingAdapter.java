/*
 * Routes RecyclerView's create and bind callbacks to abstract versions that take an extra sub-view
 * type, always passed as 0 here, so subclasses implement createViewHolder and bindViewHolder
 * instead.
 */
package com.dravelor.recorder.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class BaseBindingAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T>{
    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent, viewType,0);
    }

    public abstract T createViewHolder(ViewGroup parent, int viewType, int subViewType);

    @Override
    public void onBindViewHolder(T holder, int position) {
        bindViewHolder(holder, position,0);
    }

    public abstract void bindViewHolder(T holder, int position, int subViewType);
}
