/*
 * Binds a list of background video entries using two row layouts, one for view type 0 and one for
 * view type 1, and convert branches on the view type of the row being bound.
 */
package com.dravelor.recorder.adapter2;

import android.widget.ImageView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.dravelor.recorder.R;
import com.dravelor.recorder.base.BaseAdapter2;
import com.dravelor.recorder.base.BaseViewHolder;

import java.util.List;

public class BackgroundVideoAdapter extends BaseAdapter2<MultiItemEntity, BaseViewHolder> {

    /**
     * The list passed in becomes the adapter's data, and only item types 0 and 1 get a layout
     * here.
     */
    public BackgroundVideoAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(0, R.layout.item_background_video_ondevice);
        addItemType(1, R.layout.item_background_video_default);
    }

    @Override
    protected void convert(final BaseViewHolder helper, MultiItemEntity multiItemEntity) {
        switch (helper.getItemViewType()) {
            case 1:
                ImageView defaultImg = helper.getView(R.id.iv_default_img);
                break;
        }
    }

}
