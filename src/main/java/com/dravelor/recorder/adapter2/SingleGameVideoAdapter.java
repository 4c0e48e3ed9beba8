/*
 * Binds a single game's page: a header (0) with banner, avatar, name and follower count, and video
 * cards (1) that use the same layout and fields as the feed cards, with the image loaded by Glide.
 * The avatar URL does not come from the header bean. It is set separately with setAvatarUrl and is
 * read whenever the header binds.
 */
package com.dravelor.recorder.adapter2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.dravelor.recorder.R;
import com.dravelor.recorder.bean.GameVideoBean;
import com.dravelor.recorder.bean.SingleVideoHeaderBean;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.base.BaseAdapter2;
import com.dravelor.recorder.base.BaseViewHolder;

import java.util.ArrayList;

public class SingleGameVideoAdapter extends BaseAdapter2<MultiItemEntity, BaseViewHolder> {

    /**
     * Read when the header row binds; while it is null, Glide is given a null model for the
     * avatar.
     */
    private String avatarUrl;

    public SingleGameVideoAdapter(Context context){
        super(new ArrayList<MultiItemEntity>());
        this.context = context;
        addItemType(0, R.layout.item_single_game_video_header);
        addItemType(1, R.layout.item_game_video);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        int type = helper.getItemViewType();
        switch(type){
            case 0:
                if(item instanceof SingleVideoHeaderBean){
                    SingleVideoHeaderBean bean = (SingleVideoHeaderBean) item;
                    ImageView banner = helper.getView(R.id.iv_single_video_banner);
                    RoundedImageView avatar = helper.getView(R.id.iv_single_video_logo);
                    //name
                    TextView nameTv = helper.getView(R.id.tv_single_game_name);
                    //subscriber number
                    TextView subnumberTv = helper.getView(R.id.tv_single_game_subnumber);
                    //加载图片
                    Glide.with(context).load(avatarUrl).into(avatar);
                    Glide.with(context).load(bean.getBanner() ).into(banner);
                    nameTv.setText(bean.getName());
                    // Joins the subscriber count directly to the followers string with no
                    // separator added.
                    subnumberTv.setText(bean.getSubscriberCount()+context.getString(R.string.followers));
                    TypefaceHelper.applyTypeface(nameTv,subnumberTv);
                }
                break;
            case 1:
                if(item instanceof GameVideoBean){
                    GameVideoBean bean = (GameVideoBean) item;
                    Glide.with(context).load(bean.getPicUrl()).into((ImageView) helper.getView(R.id.iv_video_game_banner));
                    TextView tvDesc = helper.getView(R.id.tv_video_game_desc);
                    ImageView ivLiveType = helper.getView(R.id.iv_video_game_type);
                    TextView tvChannelName = helper.getView(R.id.tv_video_game_channelName);
                    // The live badge is shown when the type equals "live" in any letter case, and
                    // removed from layout otherwise.
                    ivLiveType.setVisibility(bean.getType().equalsIgnoreCase("live")? View.VISIBLE : View.GONE);
                    String desc = bean.getName();
                    String channelName = bean.getChannelName();
                    // A null or empty channel name hides the channel TextView.
                    if(TextUtils.isEmpty(channelName)){
                        tvChannelName.setVisibility(View.GONE);
                    }else{
                        tvChannelName.setVisibility(View.VISIBLE);
                        tvChannelName.setText(channelName);
                    }
                    tvDesc.setText(desc);
                    TypefaceHelper.applyDefault( tvDesc);
                }
                break;
        }
    }

    /**
     * Does not rebind anything itself; the header shows the new avatar on its next bind.
     */
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

}
