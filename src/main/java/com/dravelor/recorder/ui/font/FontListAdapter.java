/*
 * Binds store items to FontListItem rows and tracks one selected position. onBindItemViewHolder
 * marks the row at selectedPosition as selected and remembers its view weakly. When scaleSelected
 * is on, it also enlarges that row to 1.1 and resets the other rows to 1.0. selectItem moves the
 * selection either by rebinding everything or, when given the tapped view, by switching the
 * highlight directly on the new view and the remembered one.
 */
package com.dravelor.recorder.ui.font;

import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dravelor.recorder.base.BaseRecyclerAdapter;
import com.dravelor.recorder.store.module.StoreOnlineBean;

import java.lang.ref.WeakReference;

public class FontListAdapter extends BaseRecyclerAdapter<StoreOnlineBean> {
    /**
     * Starts at 0, so the first item shows as selected before selectItem is ever called.
     */
    private int selectedPosition = 0;
    private boolean scaleSelected;
    /**
     * Weak, so a detached row view is not held. It may be null or cleared, which selectItem checks
     * before using it.
     */
    private WeakReference<View> selectedViewRef;


    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new FontViewHolder(new FontListItem(parent.getContext()));
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) throws PackageManager.NameNotFoundException {
        final FontViewHolder viewHolder = (FontViewHolder) holder;


        StoreOnlineBean bean = getData().get(position);
        ((FontListItem) viewHolder.itemView).bind(bean, position == selectedPosition);
        if(position == selectedPosition) {
            selectedViewRef = new WeakReference<>(viewHolder.itemView);
            if(scaleSelected) {
                viewHolder.itemView.setScaleX(1.1f);
                viewHolder.itemView.setScaleY(1.1f);
            }
        } else {
            if(scaleSelected) {
                viewHolder.itemView.setScaleX(1.0f);
                viewHolder.itemView.setScaleY(1.0f);
            }
        }

    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever the list shifts.
        return position;
    }

    public void selectItem(int position, View view) {
        // Selecting the current position again does nothing.
        if (position != this.selectedPosition) {
            this.selectedPosition = position;

            // With no view, a full rebind lets onBindItemViewHolder move both the highlight and
            // the scale.
            if(view == null) {
                notifyDataSetChanged();
            } else {
                ((FontListItem) view).setSel(true);
                if(selectedViewRef != null && selectedViewRef.get() != null) {
                    ((FontListItem) selectedViewRef.get()).setSel(false);
                    // The old view is reset to 1.0 whatever scaleSelected is, while the new view
                    // is not enlarged here; its 1.1 scale appears only on its next bind.
                    selectedViewRef.get().setScaleX(1.0f);
                    selectedViewRef.get().setScaleY(1.0f);
                }
                selectedViewRef = new WeakReference<>(view);
            }
        }
    }

    /**
     * Takes effect on the next bind; rows already on screen keep their current scale.
     */
    public void setScaleSelected(boolean scaleSelected) {
        this.scaleSelected = scaleSelected;
    }

    private class FontViewHolder extends RecyclerView.ViewHolder {

        public FontViewHolder(View itemView) {
            super(itemView);
        }
    }


}
