/*
 * A horizontal RecyclerView strip of image tiles with a blank spacer at each end. The adapter
 * reports the SnippetSource count plus two items. Positions 0 and the last position are spacers
 * colored emptyColor and half the view's measured width wide; the positions between are ImageViews
 * sized from the view's measured height. Sizes are read from the view only when holders are
 * created, so they depend on the view having been measured first. Images are filled in by the
 * SnippetSource.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravelor.recorder.R;

public class SnippetBgView extends RecyclerView {
    /**
     * Supplies the image count and binds each image; while it is null the strip holds only the two
     * spacers.
     */
    private SnippetSource decoration;
    private SnippetAdapter adapter;
    private int            emptyColor;
    private int            itemWidth;

    public static interface SnippetSource {
        int  getCount();
        /**
         * position is the adapter position, which counts the leading spacer, so the first image
         * arrives as position 1.
         */
        void bindImage(ImageViewHolder holder, int position);
    }

    public SnippetBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyColor = 0;
        itemWidth  = 0;
        initAdapter();
    }

    public SnippetBgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        emptyColor = 0;
        itemWidth  = 0;
        initAdapter();
    }

    private void initAdapter() {
        adapter = new SnippetAdapter(this);
        this.setAdapter(adapter);
        this.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        this.setAnimation(null);
    }

    public void setDecoration(SnippetSource decoration) {
        this.decoration = decoration;
    }

    public void setEmptyViewColor(int color) {
        emptyColor = color;
    }

    public void setItemWidth(int width) {
        // Width is applied only in onCreateViewHolder, so the new value reaches image holders
        // created after this call.
        this.itemWidth = width;
        adapter.notifyDataSetChanged();
    }

    public static class SpacerViewHolder extends ViewHolder {
        public SpacerViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ImageViewHolder extends ViewHolder {
        public ImageView imageView;
        /**
         * Starts at -1; the adapter never writes it, so any update is left to the SnippetSource's
         * bindImage.
         */
        public int       position = -1;

        public ImageViewHolder(View itemView) {
            super(itemView);
        }
    }

    class SnippetAdapter extends Adapter<ViewHolder> {
        SnippetBgView view;

        SnippetAdapter(SnippetBgView v) {
            view = v;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder;

            if (viewType == 1) {
                View spacer = new View(parent.getContext());
                spacer.setBackgroundColor(view.emptyColor);

                // Example: measured width 1080 gives 540 px spacers, so the first and last images
                // can scroll to the middle of the strip.
                int width = view.getMeasuredWidth()/2;
                spacer.setLayoutParams(new RecyclerView.LayoutParams(
                        width, view.getMeasuredHeight()));
                holder = new SpacerViewHolder(spacer);

            } else /* type 2 */ {
                View piece = new ImageView(parent.getContext());
                ((ImageView) piece).setImageResource(R.drawable.default_image);
                ((ImageView) piece).setScaleType(ImageView.ScaleType.CENTER_CROP);

                int iH = view.getMeasuredHeight();
                // Example: height 180 gives a 16:9 width of 320, unless a nonzero itemWidth
                // overrides it.
                int iW = iH * 16 / 9;
                if (view.itemWidth != 0) iW = view.itemWidth;

                piece.setLayoutParams(new RecyclerView.LayoutParams(iW, iH));
                holder = new ImageViewHolder(piece);
                ((ImageViewHolder) holder).imageView = (ImageView) piece;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int type = getItemViewType(position);
            // Spacers need no binding; only image positions reach the source.
            if (type == 2) {
                ImageViewHolder bt = (ImageViewHolder)holder;
                if (view.decoration != null)
                    view.decoration.bindImage(bt, position);
            }
        }

        @Override
        public int getItemCount() {
            // The two spacers are always counted; a source with 5 images gives 7 items, with
            // images at positions 1 to 5.
            int items = 2;
            if (view.decoration != null)
                items += view.decoration.getCount();
            return items;
        }

        @Override
        public int getItemViewType(int position) {
            // first and last positions are empty spacers, the rest are images
            boolean skip = false;
            // With no source the count is 2, so both positions are spacers.
            if (position == 0 || position == getItemCount() - 1)
                skip = true;
            return (skip ? 1 : 2);
        }
    }
}
