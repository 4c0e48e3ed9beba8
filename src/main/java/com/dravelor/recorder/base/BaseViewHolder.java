/*
 * Holder for the quick adapters. getView finds a child view by id once and caches it, and the
 * setters build on it and return this, so a binder can chain calls. addOnClickListener forwards
 * child-view clicks to the adapter field. Each click turns the holder's adapter position into a
 * data position by subtracting the adapter's header count, then calls the adapter's
 * ItemChildClickListener.
 */
package com.dravelor.recorder.base;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder of the quick adapters: caches the item's child views by id and offers the small setters
 * the item binders use. Child views registered with addOnClickListener report their clicks to the
 * adapter's ItemChildClickListener.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Cache keyed by view id. It stays valid for the holder's life because itemView never changes.
     */
    private final SparseArray<View> views = new SparseArray<>();
    /** The item's root view. */
    public View contentView;
    /**
     * Raw type, and not set in this class; while it is null, clicks registered through
     * addOnClickListener are dropped.
     */
    AdapterListeners adapter;

    public BaseViewHolder(View view) {
        super(view);
        contentView = view;
    }

    /** The item's position in the list, as getLayoutPosition. */
    public int getItemPosition() {
        // The position at the last layout, which can lag behind the adapter while updates are
        // pending.
        return getLayoutPosition();
    }

    /** The same as getItemViewType. */
    public int getViewType() {
        return getItemViewType();
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // A missing id yields null, and a cached null is looked up again on every call.
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong view type fails with ClassCastException where the
        // caller assigns the result.
        return (V) view;
    }

    public BaseViewHolder setText(int viewId, CharSequence text) {
        // The id must exist in this item, or the setters throw NullPointerException.
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public BaseViewHolder setImage(int viewId, Bitmap bitmap) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    /** Shows the view, or hides it while keeping its space. */
    public BaseViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /** Shows the view, or removes it from the layout. */
    public BaseViewHolder setViewVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** Clicks on these child views go to the adapter's ItemChildClickListener. */
    public BaseViewHolder addOnClickListener(int... viewIds) {
        for (int viewId : viewIds) {
            View view = getView(viewId);
            // Unlike the setters, this skips ids the item lacks.
            if (view == null) {
                continue;
            }
            if (!view.isClickable()) {
                view.setClickable(true);
            }
            // A new listener replaces any earlier one on that view, so calling this on every bind
            // doesn't stack listeners.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter == null || adapter.getOnItemChildClickListener() == null) {
                        return;
                    }
                    // Reads the live adapter position at click time, so a click after inserts or
                    // removals reports the current slot; NO_POSITION during a pending update ends
                    // the click.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // For example, with one header, a tap on adapter position 3 reports data
                    // position 2.
                    position -= adapter.getHeaderLayoutCount();
                    adapter.getOnItemChildClickListener().onItemChildClick(adapter, v, position);
                }
            });
        }
        return this;
    }
}
