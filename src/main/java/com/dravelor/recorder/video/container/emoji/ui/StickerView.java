/*
 * Builds a six-column RecyclerView grid from the packs of a StickerManager. Each cell's image is a
 * pack icon resource. setStickerManager or init must run before the grid has items. A tap marks
 * the tapped position in the adapter's selected set, greys the cell, sends the listener a new
 * EmojiBean and then calls the manager's dispatchStickerAction. show and hide only switch
 * visibility and tell the listener. clearSelection and init are the only calls that empty the
 * selection.
 */
package com.dravelor.recorder.video.container.emoji.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.video.container.emoji.BuiltInEmojiPack;
import com.dravelor.recorder.video.container.emoji.StickerManager;
import com.dravelor.recorder.video.container.module.EmojiBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The sticker panel: a grid of the stickers of StickerManager's packs. A tap hands a new
 * EmojiBean for that sticker to the listener (onStickerAdd) and marks the cell selected until
 * deselectAll.
 */
public class StickerView extends FrameLayout {

    /**
     * Screens name the four events either way: onStickerViewShow or onShow, onStickerViewHide or
     * onHide, onStickerAdd or onEmojiSelected, onStickerViewDismiss or onDismiss. The panel calls
     * the first name, which passes on to the second.
     */
    public interface StickerViewListener {
        /**
         * A screen that overrides only onShow is still notified. If it overrides onStickerViewShow
         * without calling the default, onShow is no longer reached.
         */
        default void onStickerViewShow() {
            onShow();
        }

        default void onStickerViewHide() {
            onHide();
        }

        default void onStickerAdd(EmojiBean emojiBean) {
            onEmojiSelected(emojiBean);
        }

        default void onStickerViewDismiss() {
            onDismiss();
        }

        default void onShow() {
        }

        default void onHide() {
        }

        default void onEmojiSelected(EmojiBean emojiBean) {
        }

        default void onDismiss() {
        }
    }

    private static final int COLUMNS = 6;

    private final RecyclerView grid;
    private final GridAdapter adapter = new GridAdapter();
    /**
     * May be null; init then leaves the grid empty, and taps dispatch no action.
     */
    private StickerManager stickerManager;
    private StickerViewListener listener;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        grid = new RecyclerView(context);
        grid.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        grid.setAdapter(adapter);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setStickerManager(StickerManager manager) {
        stickerManager = manager;
        // Setting the manager rebuilds the grid at once.
        init();
    }

    /**
     * Fills the grid from the sticker manager's packs, with no cell selected. The panel's
     * visibility is left as it is.
     */
    public void init() {
        adapter.items.clear();
        adapter.selected.clear();
        if (stickerManager != null) {
            for (BuiltInEmojiPack pack : stickerManager.getPacks()) {
                String[] names = pack.getStickerNames();
                int[] ids = pack.getIconIds();
                // Stops at the shorter of the two arrays; for example, 10 names and 8 ids give at
                // most 8 cells. An id of 0 names no resource, so that sticker is skipped and later
                // cells move up.
                for (int i = 0; i < names.length && i < ids.length; i++) {
                    if (ids[i] != 0) {
                        adapter.items.add(new Item(names[i], ids[i]));
                    }
                }
            }
        }
        // The whole list was replaced, so every cell is rebound.
        adapter.notifyDataSetChanged();
    }

    public void setStickerViewListener(StickerViewListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Notifies the listener but keeps the current selection.
        show(true, false);
    }

    /**
     * Shows the panel. notify tells the listener (onStickerViewShow); clear drops the selection
     * first, so every sticker can be picked again.
     */
    public void show(boolean notify, boolean clear) {
        if (clear) {
            clearSelection();
        }
        setVisibility(VISIBLE);
        if (notify && listener != null) {
            listener.onStickerViewShow();
        }
    }

    /**
     * Hides the panel. notify tells the listener (onStickerViewHide); dismiss also reports the
     * panel as closed (onStickerViewDismiss).
     */
    public void hide(boolean notify, boolean dismiss) {
        // The panel is hidden even when no listener is set.
        setVisibility(GONE);
        if (listener != null) {
            if (notify) {
                listener.onStickerViewHide();
            }
            if (dismiss) {
                listener.onStickerViewDismiss();
            }
        }
    }

    public void deselectAll() {
        clearSelection();
    }

    public void clearSelection() {
        adapter.selected.clear();
        adapter.notifyDataSetChanged();
    }

    public void refresh() {
        // Rebinds every cell without changing the items or the selection.
        adapter.notifyDataSetChanged();
    }

    private static class Item {
        final String name;
        final int resId;

        Item(String name, int resId) {
            this.name = name;
            this.resId = resId;
        }
    }

    private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<Item> items = new ArrayList<>();
        /**
         * Holds adapter positions, not resource ids. These positions stay valid because init
         * clears the set whenever it rebuilds the items.
         */
        final Set<Integer> selected = new HashSet<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(parent.getContext());
            // Each cell is 48dp tall with 6dp padding on every side; its width comes from the grid
            // column.
            int size = DensityUtil.dpToPx(48);
            int pad = DensityUtil.dpToPx(6);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            view.setPadding(pad, pad, pad, pad);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final Item item = items.get(position);
            ImageView view = (ImageView) holder.itemView;
            view.setImageResource(item.resId);
            // Selected cells are drawn at half opacity.
            view.setAlpha(selected.contains(position) ? 0.5f : 1f);
            // The listener is set again on every bind, so it always refers to the item now bound.
            // The position is read from the holder at tap time.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    // NO_POSITION means the holder no longer stands for an item, for example while
                    // data changes are pending; such a tap is ignored.
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The position is marked first, so the rebind triggered by notifyItemChanged
                    // shows it greyed. Tapping an already selected cell still sends another
                    // EmojiBean; the set just keeps one entry.
                    selected.add(pos);
                    notifyItemChanged(pos);
                    if (listener != null) {
                        listener.onStickerAdd(new EmojiBean(getResources(), item.name,
                                getContext().getPackageName(), 0, 0, 0, false, item.name));
                    }
                    if (stickerManager != null) {
                        // The manager is told only after the listener has received the new
                        // sticker.
                        stickerManager.dispatchStickerAction();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
