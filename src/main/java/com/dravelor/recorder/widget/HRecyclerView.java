/*
 * A RecyclerView that lays items out in a single line, horizontal by default and switchable to
 * vertical, with optional gaps between items and two ways to scroll to a position. It passes an
 * item click listener on to its adapter, which it treats as a BaseRecyclerAdapter. A listener set
 * before any adapter is attached is kept in a field until setAdapter runs.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import com.dravelor.recorder.base.BaseRecyclerAdapter;
import com.dravelor.recorder.base.ItemClickHelper;

public class HRecyclerView extends RecyclerView {
    /**
     * Listener parked while no adapter is attached; setAdapter hands it over once and then clears
     * it.
     */
    private ItemClickHelper pendingItemClickListener;

    public HRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public HRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HRecyclerView(Context context) {
        super(context);
        init(context);
    }


    private void init(Context context) {
        // All three constructors end here, so a new view scrolls horizontally until
        // setOrientation(true) is called.
        setOrientation(false);
    }

    public void setOrientation(boolean isVertical) {
        // Each call builds a fresh LinearLayoutManager and replaces the current one.
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(isVertical ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
        setLayoutManager(llm);
    }

    public void setSpacing(int spacing) {
        // Each call adds another decoration rather than replacing earlier ones, so repeated calls
        // stack their gaps.
        addItemDecoration(new ItemDecoration() {
            // Only the right edge gets space: with 5 items and spacing 8, positions 0 to 3 get 8
            // and position 4 gets 0.
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                // no trailing space after the last item
                outRect.set(0, 0, parent.getChildAdapterPosition(view) == getAdapter().getItemCount() - 1 ? 0 : spacing, 0);
            }
        });
    }

    public void setSelection(int pos){
        smoothScrollToPosition(pos);
    }

    public void setSelectionNoAni(int pos){
        scrollToPosition(pos);
    }

    public void setOnItemClickListener(ItemClickHelper listener) {
        BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) getAdapter();
        if (adapter == null) {
            pendingItemClickListener = listener;
        } else {
            adapter.setOnItemClickListener(listener);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Nulling the field afterwards keeps a later adapter swap from receiving the same listener
        // again.
        if(pendingItemClickListener!=null){
            ((BaseRecyclerAdapter) adapter).setOnItemClickListener(pendingItemClickListener);
            pendingItemClickListener = null;
        }
    }
}
