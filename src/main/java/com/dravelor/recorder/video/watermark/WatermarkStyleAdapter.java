/*
 * Binds watermark style items into rows that show a name, a preview image and a selection outline,
 * and posts a StyleSelectEvent with the row's index when a row is tapped. Selection comes from
 * each bean's isChoose flag, which this adapter only reads, so the highlight changes only when the
 * data is updated and the rows are rebound.
 */
package com.dravelor.recorder.video.watermark;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.base.BaseAdapter2;
import com.dravelor.recorder.base.BaseViewHolder;
import com.dravelor.recorder.bean.WatermarkStyleBean;
import com.dravelor.recorder.event.StyleSelectEvent;
import com.dravelor.recorder.utils.TypefaceHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class WatermarkStyleAdapter extends BaseAdapter2<MultiItemEntity, BaseViewHolder> {

    private Context context;

    public WatermarkStyleAdapter(Context context) {
        super(new ArrayList<MultiItemEntity>());
        this.context = context;
        // Only view type 0 is registered, and convert binds only that type.
        addItemType(0, R.layout.item_watermark_style);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, final MultiItemEntity entity) {

        switch (viewHolder.getItemViewType()) {

            case 0:
                final WatermarkStyleBean bean = (WatermarkStyleBean) entity;
                // indexOf finds the first equal bean by a linear search. The index is captured at
                // bind time, and the click reports it.
                final int position = getData().indexOf(bean);
                TextView styleName = viewHolder.getView(R.id.item_name);
                styleName.setText(bean.getStyleName());
                TypefaceHelper.applyDefault(styleName);
                ImageView styleImg = viewHolder.getView(R.id.item_img);
                // Context.getDrawable(int) is available from API 21.
                styleImg.setImageDrawable(context.getDrawable(bean.getResId()));
                View styleStroke = viewHolder.getView(R.id.item_stroke);
                // The outline is hidden with INVISIBLE rather than GONE, so the row keeps its size
                // whether or not it is selected.
                if (bean.getIsChoose()) {
                    styleStroke.setVisibility(View.VISIBLE);
                    styleName.setTextColor(context.getResources().getColor(R.color.color_watermark_style_selected));
                } else {
                    styleStroke.setVisibility(View.INVISIBLE);
                    styleName.setTextColor(context.getResources().getColor(R.color.color_watermark_style_normal));
                }

                // Each bind sets a new listener that replaces the old one, so the posted index
                // matches the latest bind.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        EventBus.getDefault().post(new StyleSelectEvent(position));
                    }
                });

                break;
        }
    }
}
