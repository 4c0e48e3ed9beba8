/*
 * Shows a fixed row of six localized mood labels for online music and highlights one of them. The
 * label list is built once from string resources when the adapter is created. A row is highlighted
 * when its layout position equals selectedPosition. setSelectedPosition changes the choice and
 * redraws every row.
 */
package com.dravelor.recorder.adapter2;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.base.AdapterListeners;
import com.dravelor.recorder.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MusicLabelAdapter extends AdapterListeners<String, BaseViewHolder> {

    /**
     * Starts at Java's default of 0, so the first label is highlighted until a caller chooses
     * another.
     */
    private int selectedPosition;

    public MusicLabelAdapter() {
        // The labels are read through the app context when the adapter is constructed, so the text
        // is fixed at that point.
        super(R.layout.view_online_music_label_select_status, getLabels());
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // The selection is compared against the layout position, and position i corresponds to the
        // i-th label.
        int position = helper.getLayoutPosition();
        TextView tvlabel = helper.getView(R.id.tv_label_name);
        RelativeLayout rootView = helper.getView(R.id.rl_music_label_root);
        TypefaceHelper.applyBold(tvlabel);
        tvlabel.setText(item);
        if(position == selectedPosition){
            rootView.setBackgroundResource(R.drawable.online_music_label_select_bg);
            tvlabel.setTextColor(AppContext.getAppContext().getResources().getColor(R.color.white));
        }else{
            rootView.setBackgroundResource(R.drawable.online_music_label_unselect_bg);
            tvlabel.setTextColor(AppContext.getAppContext().getResources().getColor(R.color.color_ff1c1c1c));
        }
    }

    /**
     * Returns a new list on each call, always in the same order with six entries.
     */
    public static List<String> getLabels(){
        List<String> lists = new ArrayList<String>();
        lists.add(AppContext.getAppContext().getString(R.string.online_music_all));
        lists.add(AppContext.getAppContext().getString(R.string.online_music_happy));
        lists.add(AppContext.getAppContext().getString(R.string.online_music_sad));
        lists.add(AppContext.getAppContext().getString(R.string.online_music_dramatic));
        lists.add(AppContext.getAppContext().getString(R.string.online_music_romantic));
        lists.add(AppContext.getAppContext().getString(R.string.online_music_bright));
        return lists;
    }

    /**
     * Makes no range check. The full notify rebinds both the old and the new selection, so exactly
     * one row looks selected while the position is within range.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }

}
