/*
 * Shows a list of image paths in a RecyclerView, each row a GameViewHolder inflated from
 * view_review_add_img that reports its clicks back to this adapter. The adapter forwards them to
 * an optional Listener and ignores them when none is set. An editable flag goes into every bind,
 * so changing it rebinds all rows. The paths list is held by reference, and getItemCount reads its
 * current size.
 */
package com.dravelor.recorder.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dravelor.recorder.R;
import com.dravelor.recorder.game.GameViewHolder;

import java.util.List;

public class ReviewImageAdapter extends BaseBindingAdapter<GameViewHolder> implements GameViewHolder.GameItemListener {

    @Override
    public GameViewHolder createViewHolder(ViewGroup parent, int viewType, int subViewType) {
        return inflateItem(parent, viewType, subViewType);
    }

    @Override
    public void bindViewHolder(GameViewHolder holder, int position, int subViewType) {
        bindItem(holder, position, subViewType);
    }

    private Context context;
    private Listener listener;
    private boolean editable;
    private List<String> paths;

    public ReviewImageAdapter(List<String> paths, Context context) {
        this.paths = paths;
        this.context = context;
    }

    public GameViewHolder inflateItem(ViewGroup parent, int viewType, int subViewType) {
        // Inflated with no parent, so the XML root's layout parameters are not resolved against
        // the RecyclerView.
        View view = View.inflate(context, R.layout.view_review_add_img, null);
        GameViewHolder holder = new GameViewHolder(view, context).setItemListener(this);
        return holder;
    }

    public void bindItem(GameViewHolder holder, final int position, int subViewType) {
        // The row index is handed to the holder, which later returns it with the path in
        // onDeleteClick.
        holder.bindData(paths.get(position), position, editable);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public void onItemClick(GameViewHolder holder) {
        if (listener != null)
            listener.onItemClick(holder);
    }

    @Override
    public void onLongClick(GameViewHolder holder) {
        // A long press is treated the same as a normal tap.
        onItemClick(holder);
    }

    @Override
    public void onDeleteClick(String path, int position) {
        // Delete taps reach the listener as onPathClick, carrying the path and position the holder
        // was bound with.
        if (listener != null)
            listener.onPathClick(path, position);
    }

    @Override
    public void onAddClick() {
        if (listener != null) listener.onAddClick();
    }

    //region 逻辑操作方法
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // Every row shows the editable state, so the whole list is rebound.
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editable) {
        setEditable(editable);
    }
    //endregion

    // region 外部接口
    public interface Listener {
        void onItemClick(GameViewHolder holder);
        void onPathClick(String path, int position);
        void onAddClick();
    }
    // endregion
}
