/*
 * Shows game entries in one row layout: each row has a logo with 2 dp rounded corners, loaded from
 * the entry's logo address, with a default image as placeholder.
 */
package com.dravelor.recorder.adapter2;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ox.component.ui.widget.image.RoundImageView;
import com.dravelor.recorder.R;
import com.dravelor.recorder.base.BaseAdapter2;
import com.dravelor.recorder.base.BaseViewHolder;
import com.dravelor.recorder.bean.HotGamesInfo;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.image.ImageLoader;

import java.util.ArrayList;

public class CollectionAdapter extends BaseAdapter2<MultiItemEntity, BaseViewHolder> {

    public CollectionAdapter() {
        // The adapter starts with an empty list, so no rows appear until data is supplied later.
        super(new ArrayList<>());
        addItemType(0, R.layout.item_collection);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity multiItemEntity) {
        switch (helper.getItemViewType()) {
            case 0:
                // This cast assumes every type-0 entity is a HotGamesInfo, and an entity of any
                // other class would throw ClassCastException here.
                HotGamesInfo hotGamesInfo = (HotGamesInfo) multiItemEntity;
                RoundImageView imageView = helper.getView(R.id.item_logo);
                imageView.setRadius(DensityUtil.dpToPx(2.0F));
                ImageLoader.loadImage(hotGamesInfo.getLogo(), R.drawable.default_image, imageView);
                break;
        }
    }

}
