/*
 * Keeps a RecyclerView and a separate empty view mutually exclusive: checkIfEmpty shows exactly
 * one of them. It runs whenever the adapter, the empty view or the extra flag changes. It also
 * runs on the adapter's change, insert and remove notifications, through the registered observer.
 * Until setEmptyView is called, nothing is toggled.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView that swaps itself for an empty view when its adapter has no items. A third
 * condition set by the host (e.g. "no storage permission") shows the empty view as well.
 */
public class EmptyRecyclerView extends RecyclerView {
    private View emptyView;
    private boolean thirdCondition;

    /**
     * Only whole-set changes, inserts and removes re-check; range changes and moves keep the item
     * count as it was.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer moves from the old adapter to the new one, so a replaced adapter no longer
        // toggles these views.
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    public void setThirdCondition(boolean thirdCondition) {
        this.thirdCondition = thirdCondition;
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        if (emptyView == null) {
            return;
        }
        Adapter adapter = getAdapter();
        // A null adapter counts as empty, and thirdCondition shows the empty view even when items
        // exist.
        boolean empty = thirdCondition || adapter == null || adapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        // The list's own visibility is driven here too, so any visibility set elsewhere is
        // overwritten on the next check.
        setVisibility(empty ? GONE : VISIBLE);
    }
}
