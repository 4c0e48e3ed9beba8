/*
 * Binds MagicGifInfo entries from the base adapter's dataList to rows inflated from vh_gif_list,
 * loading each entry's file name into the row image with Glide. Each holder sets its click handler
 * when it is created. On a tap, the handler looks up the entry at the holder's current adapter
 * position and passes the view, the entry and the position to the listener from
 * setOnItemClickListener. With no listener set, taps are ignored.
 */
package com.dravelor.recorder.video.magicGif;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.dravelor.recorder.R;
import com.dravelor.recorder.base.BaseRecyclerAdapter;

public class GifListAdapter extends BaseRecyclerAdapter<MagicGifInfo>{

    private Context context;
    private OnItemClickListener clickListener;

    class LViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.iv_gif)
        ImageView mGifImage;
        public LViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null){
                        // The position is read at tap time, so the entry matches the current data
                        // rather than the row's position at creation.
                        clickListener.onItemClick(v, dataList.get(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }
    }

    public GifListAdapter(Context context){
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.clickListener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the row its layout params, and the
        // RecyclerView adds it later.
        return new LViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_gif_list, parent, false)
        );
    }

    @Override
    protected void onBindItemHolder(RecyclerView.ViewHolder holder, int position) throws PackageManager.NameNotFoundException {
        LViewHolder lViewHolder = (LViewHolder) holder;
        MagicGifInfo info = dataList.get(position);
        // Glide loads the path asynchronously against the adapter's context and puts the result
        // into the row's image.
        Glide.with(context)
                .load(info.getFileName())
                .into(lViewHolder.mGifImage);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so ids do not tell rows apart.
        return 0;
    }

    public interface OnItemClickListener{
        void onItemClick(View view, MagicGifInfo info, int position);
    }
}
