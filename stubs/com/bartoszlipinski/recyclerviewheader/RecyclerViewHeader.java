/*
 * Stand-in for RecyclerViewHeader 1.x (com.bartoszlipinski.recyclerviewheader, not served; the
 * served recyclerviewheader2 has another package and no fromXml): a header view laid over the top
 * of a vertical RecyclerView. attachTo wraps the RecyclerView in a FrameLayout holding the header,
 * leaves room above the first row with an ItemDecoration, moves the header with the list's scroll,
 * and passes touches on the header's empty parts to the list.
 */
package com.bartoszlipinski.recyclerviewheader;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class RecyclerViewHeader extends RelativeLayout {
    private RecyclerView recycler;
    private int headerHeight;

    public RecyclerViewHeader(Context context) {
        super(context);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A header holding the given layout. */
    public static RecyclerViewHeader fromXml(Context context, int layoutRes) {
        RecyclerViewHeader header = new RecyclerViewHeader(context);
        LayoutInflater.from(context).inflate(layoutRes, header, true);
        return header;
    }

    /**
     * The layout manager is never checked in this stub, so any one is accepted and a non-grid
     * manager gets one item per row; the 1.x library throws when the RecyclerView has no layout
     * manager, or one that is neither LinearLayoutManager nor GridLayoutManager.
     */
    public void attachTo(RecyclerView recyclerView) {
        if (recyclerView.getParent() == null) {
            throw new IllegalStateException("RecyclerView must have a parent");
        }
        recycler = recyclerView;
        ViewGroup parent = (ViewGroup) recyclerView.getParent();
        int index = parent.indexOfChild(recyclerView);
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        parent.removeViewAt(index);
        FrameLayout container = new FrameLayout(getContext());
        container.addView(recyclerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        parent.addView(container, index, params);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView rv, RecyclerView.State state) {
                int position = rv.getChildAdapterPosition(view);
                int firstRow = 1;
                RecyclerView.LayoutManager lm = rv.getLayoutManager();
                if (lm instanceof GridLayoutManager) {
                    firstRow = ((GridLayoutManager) lm).getSpanCount();
                }
                outRect.set(0, position >= 0 && position < firstRow ? headerHeight : 0, 0, 0);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                setTranslationY(-rv.computeVerticalScrollOffset());
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int height = getHeight();
        if (recycler != null && height != headerHeight) {
            headerHeight = height;
            final RecyclerView rv = recycler;
            rv.post(new Runnable() {
                @Override
                public void run() {
                    rv.invalidateItemDecorations();
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recycler == null) {
            return super.onTouchEvent(event);
        }
        MotionEvent forwarded = MotionEvent.obtain(event);
        forwarded.offsetLocation(0, getTranslationY() + getTop() - recycler.getTop());
        boolean handled = recycler.onTouchEvent(forwarded);
        forwarded.recycle();
        return handled;
    }
}
