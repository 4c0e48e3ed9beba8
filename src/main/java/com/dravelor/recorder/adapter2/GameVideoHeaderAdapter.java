/*
 * Binds the items of the horizontal header strip: game entries (0) show a Glide-loaded logo and
 * the app name, and the footer (1) binds nothing from its bean. Clicks are not set here; the
 * owning adapter installs the item click listener.
 */
package com.dravelor.recorder.adapter2;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.dravelor.recorder.R;
import com.dravelor.recorder.bean.GameVideoHeaderBean;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.base.BaseAdapter2;
import com.dravelor.recorder.base.BaseViewHolder;

import java.util.ArrayList;

public class GameVideoHeaderAdapter extends BaseAdapter2<MultiItemEntity, BaseViewHolder> {

    public GameVideoHeaderAdapter(){
        // Starts empty; the hosting adapter supplies items through setNewData.
        super(new ArrayList<MultiItemEntity>());
        addItemType(0, R.layout.item_game_video_header);
        addItemType(1, R.layout.view_game_video_header_footer);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        int type = helper.getItemViewType();
        switch(type){
            //item
            case 0:
                // An item of the wrong class leaves the recycled views unchanged.
                if(item instanceof GameVideoHeaderBean.GameVideoHeaderItemBean){
                    GameVideoHeaderBean.GameVideoHeaderItemBean bean = (GameVideoHeaderBean.GameVideoHeaderItemBean) item;
                    ImageView logo = helper.getView(R.id.iv_video_header_logo);
                    Glide.with(context).load(bean.getLogo()).into(logo);
                    TextView name = helper.getView(R.id.iv_video_header_name);
                    name.setText(bean.getAppName());
                    TypefaceHelper.applyDefault(name);
                }
                break;
            //footer 暂无
            case 1:
                // The footer has nothing to bind, so its look comes entirely from its layout.
                if(item instanceof GameVideoHeaderBean.GameVideoHeaderFooterBean){

                }
                break;
        }
    }
}
