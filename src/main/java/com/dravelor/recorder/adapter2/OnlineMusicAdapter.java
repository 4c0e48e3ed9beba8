/*
 * Lists online music tracks, each with a name, a size, a play or stop icon and a
 * MusicThreeControllerView for download state. playingPath picks the row that shows the stop icon.
 * downloadingNames is a queue: only its head shows the shared downloadProgress, and other queued
 * rows show 0. Rows outside the queue show downloaded or not according to
 * FileUtils.onlineMusicExists. Every state setter ends with a full notifyDataSetChanged.
 */
package com.dravelor.recorder.adapter2;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.dravelor.recorder.R;
import com.dravelor.recorder.bean.OnlineMusicDataBean;
import com.dravelor.recorder.utils.FileUtils;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.widget.MusicThreeControllerView;
import com.dravelor.recorder.base.BaseAdapter2;
import com.dravelor.recorder.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.LinkedList;

public class OnlineMusicAdapter extends BaseAdapter2<MultiItemEntity, BaseViewHolder> {
    private LinkedList<Integer> downloadIds = new LinkedList<>();
    private LinkedList<String> downloadingNames= new LinkedList<>();
    /**
     * A static value shared by every instance, used as the only registered view type.
     */
    public static  int itemType = 0;

    public OnlineMusicAdapter(FragmentActivity context) {
        super(new ArrayList<MultiItemEntity>());
        this.context = context;
        addItemType(itemType, R.layout.item_online_music);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        OnlineMusicDataBean bean = (OnlineMusicDataBean) item;
        TextView musicName = helper.getView(R.id.tv_music_name);
        TextView musicSize = helper.getView(R.id.tv_music_size);
        MusicThreeControllerView mtcView = helper.getView(R.id.mtc_view);
        // Registers the controller view for child clicks, so a tap on it goes to the adapter's
        // child-click callback rather than the row click.
        helper.addOnClickListener(R.id.mtc_view);
        TypefaceHelper.applyTypeface(musicName, musicSize);
        String name = bean.getName();
        musicName.setText(name);
        musicSize.setText( bean.getSize());

        // While playingPath is null no path equals it, and every row shows the play icon.
        if(bean.getPath().equals(playingPath)){
            helper.setImageResource(R.id.iv_online_music_state,R.drawable.icon_music_stop);
        }else{
            helper.setImageResource(R.id.iv_online_music_state,R.drawable.icon_music_play);
        }

        boolean exists = FileUtils.onlineMusicExists(bean.getName());
        int position = helper.getLayoutPosition();
        // For example, with the queue [A, B] and progress 40, row A shows 40 and row B shows 0. A
        // track C outside the queue shows downloaded only if its file exists.
        if(downloadingNames.contains(name)){
            if(downloadingNames.getFirst().equalsIgnoreCase(name)){
                mtcView.setProgress(downloadProgress);
            }else{
                mtcView.setProgress(0.0F);
            }
        }else{
            if(exists){
                mtcView.setHasDownload(true);
            }else{
                mtcView.setHasDownload(false);
            }
        }
    }

    /**
     * A single value shared by all rows, and applied only to the head of the queue.
     */
    private float downloadProgress;
    //内部列表playPath
    private String playingPath;

    public void setPlayingPath(String playingPath,int pos) {
        this.playingPath = playingPath;
        notifyDataSetChanged();
    }

    /**
     * Queues the name if it is absent, then removes the head once the progress reaches exactly
     * 100, whichever name that head holds. For example, with the queue [A], an update (A, 100)
     * empties it, and row A falls back to the file-existence check.
     */
    public void updateDownloadProgress(String name, long progress) {
        downloadProgress = progress;
        if(downloadingNames.size() == 0 || !downloadingNames.contains(name)){
            downloadingNames.add(name);
        }
        if(progress == 100 && downloadingNames.size() > 0){
            downloadingNames.removeFirst();
        }
        notifyDataSetChanged();
    }

    /**
     * Appends without checking for duplicates, so the same name can be queued twice.
     */
    public void addDownloading(String name) {
        downloadingNames.add(name);
        notifyDataSetChanged();
    }

    public void removeDownloading(String name) {
        if(downloadingNames.contains(name)){
            // Removes only the first occurrence of the name.
            downloadingNames.remove(name);
        }
        notifyDataSetChanged();
    }
}
