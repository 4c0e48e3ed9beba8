/*
 * Fills each row of the local music list with the track name and a play or stop icon, and
 * registers the add button for child clicks. The icon depends on selectedPath, which the fragment
 * sets before a full refresh.
 */
package com.dravelor.recorder.video.music;

import com.dravelor.recorder.R;
import com.dravelor.recorder.base.AdapterListeners;
import com.dravelor.recorder.base.BaseViewHolder;

public class MusicAdapter extends AdapterListeners<MusicBean, BaseViewHolder> {

    private String selectedPath;

    public MusicAdapter() {
        super(R.layout.item_local_music);

    }

    public void setSelectedPath(String path) {
        // Compared by string equality against each item's path, so null matches no row.
        selectedPath = path;
    }


    @Override
    protected void convert(BaseViewHolder helper, MusicBean item) {
        helper.setText(R.id.name, item.getName());
        // Clicks on btn_add reach the adapter's child-click listener instead of the row click.
        helper.addOnClickListener(R.id.btn_add);
        if (item.getPath().equals(selectedPath)) {
            helper.setImageResource(R.id.icon, R.drawable.icon_music_stop);
        } else {
            helper.setImageResource(R.id.icon, R.drawable.icon_music_play);
        }
        if (data.size() == helper.getLayoutPosition()) {
            helper.setVisible(R.id.divide_line, false);
        } else {
            helper.setVisible(R.id.divide_line, true);
        }
    }



}
