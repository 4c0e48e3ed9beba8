/*
 * Builds a game-video feed with three row kinds: a header (0) that hosts a horizontal nested list
 * of game shortcuts, a "hot" heading (2), and video cards (1). The nested RecyclerView and its
 * GameVideoHeaderAdapter are set up on the first header bind and reused afterwards, so later binds
 * only replace their data. Tapping a game shortcut starts SingleGameVideoActivity for that game.
 * Tapping any other nested item starts GameVideosSelectActivity, but only when HotGamesCache holds
 * a hot-games list.
 */
package com.dravelor.recorder.adapter2;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.dravelor.recorder.R;
import com.dravelor.recorder.bean.GameVideoBean;
import com.dravelor.recorder.bean.GameVideoHeaderBean;
import com.dravelor.recorder.bean.GameVideoHeaderHotBean;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.image.ImageLoader;
import com.dravelor.recorder.ui.SingleGameVideoActivity;
import com.dravelor.recorder.ui.main.HotGamesCache;
import com.dravelor.recorder.ui.main.GameVideosSelectActivity;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.widget.LeftSpaceDecoration;
import com.dravelor.recorder.base.AdapterListeners;
import com.dravelor.recorder.base.BaseAdapter2;
import com.dravelor.recorder.base.BaseViewHolder;

import java.util.ArrayList;

public class GameVideoAdapter extends BaseAdapter2<MultiItemEntity, BaseViewHolder> {
    /**
     * Kept across binds so the layout manager, the click listener and the item decoration are
     * attached only once. Calling addItemDecoration on every bind would stack the left spacing
     * again and again.
     */
    private RecyclerView recyclerView;
    private GameVideoHeaderAdapter headerAdapter;

    public GameVideoAdapter(Context context){
        super(new ArrayList<MultiItemEntity>());
        // Stores the context in the base adapter's field, where it is used for Glide and for
        // starting activities.
        this.context = context;
        addItemType(0, R.layout.view_game_video_header);
        addItemType(2, R.layout.view_game_video_header_hot);
        addItemType(1, R.layout.item_game_video);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        int type = helper.getItemViewType();
        switch(type){
            case 0:
                if(item instanceof GameVideoHeaderBean){
                    GameVideoHeaderBean bean = (GameVideoHeaderBean) item;
                    if(recyclerView == null){
                        recyclerView = helper.getView(R.id.recyclerView_header);
                        // Lays the header shortcuts out in one horizontal row.
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        recyclerView.setLayoutManager(layoutManager);
                        headerAdapter = new GameVideoHeaderAdapter();
                        headerAdapter.setOnItemClickListener(new AdapterListeners.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterListeners adapter, View view, int position) {
                                Object object = adapter.getItem(position);
                                if(object instanceof GameVideoHeaderBean.GameVideoHeaderItemBean){
                                    GameVideoHeaderBean.GameVideoHeaderItemBean bean = (GameVideoHeaderBean.GameVideoHeaderItemBean) object;
                                    SingleGameVideoActivity.start(context,bean.getPackageName(),bean.getAppName(),bean.getLogo());
                                }else if(HotGamesCache.getInstance().getHotGames()!=null){
                                    GameVideosSelectActivity.start(context);
                                }
                            }
                        });
                        recyclerView.setAdapter(headerAdapter);
                        // Adds 16dp, converted to pixels, of left spacing to each shortcut.
                        recyclerView.addItemDecoration(new LeftSpaceDecoration(DensityUtil.dpToPx(16.0F)));
                    }
                    // Replaces the nested list's data on every header bind, so a refreshed header
                    // bean shows its new games.
                    headerAdapter.setNewData(bean.getItemBeans());
                    headerAdapter.notifyDataSetChanged();
                }
                break;
            case 1:
                if(item instanceof GameVideoBean){
                    GameVideoBean bean = (GameVideoBean) item;
                    ImageLoader.load(bean.getPicUrl(), (ImageView) helper.getView(R.id.iv_video_game_banner));
                    TextView tvDesc = helper.getView(R.id.tv_video_game_desc);
                    ImageView ivLiveType = helper.getView(R.id.iv_video_game_type);
                    TextView tvChannelName = helper.getView(R.id.tv_video_game_channelName);
                    // The live badge is shown when the type equals "live" in any letter case, and
                    // removed from layout otherwise.
                    ivLiveType.setVisibility(bean.getType().equalsIgnoreCase("live")? View.VISIBLE : View.GONE);
                    String desc = bean.getName();
                    String channelName = bean.getChannelName();
                    // A null or empty channel name hides the channel TextView entirely rather than
                    // leaving it blank.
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
            case 2:
                if(item instanceof GameVideoHeaderHotBean){
                    TextView tvHot = helper.getView(R.id.tv_hot);
                    // The hot heading only gets a bold typeface; its content comes from the
                    // layout.
                    TypefaceHelper.applyBold(tvHot);
                }
                break;
        }
    }
}
