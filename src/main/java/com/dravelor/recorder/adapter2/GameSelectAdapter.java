/*
 * Lists hot games, each with a rounded logo loaded by Glide and a name. The game whose package
 * matches the current packageName gets a shadow and a collection mark. A tap on a row's ripple
 * view reports that row's list index to OnGameSelectListener. Only view type 0 is registered, and
 * any other type binds nothing.
 */
package com.dravelor.recorder.adapter2;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.bean.HotGamesInfo;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.base.BaseAdapter2;
import com.dravelor.recorder.base.BaseViewHolder;
import com.ox.component.ui.widget.image.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class GameSelectAdapter extends BaseAdapter2<MultiItemEntity,BaseViewHolder> {
    private OnGameSelectListener listener;
    /**
     * The currently chosen package. When it is null or empty, no row is marked.
     */
    private String packageName;

    public GameSelectAdapter(OnGameSelectListener listener,String packageName) {
        super(new ArrayList<MultiItemEntity>());
        this.listener = listener;
        this.packageName = packageName;
        addItemType(0, R.layout.item_select_game);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        int type = helper.getItemViewType();
        List<MultiItemEntity> data = getData();
        switch(type){
            case 0:
                HotGamesInfo data1 = (HotGamesInfo) item;
                // An equals-based index lookup on the data list, captured for the click handler.
                final int position = data.indexOf(data1);
                TextView name = helper.getView(R.id.item_name);
                com.dravelor.recorder.utils.TypefaceHelper.applyDefault( name);
                name.setText(data1.getName());
                //logo
                RoundImageView logo = helper.getView(R.id.item_logo);
                // Rounds the logo corners by 2dp converted to pixels.
                logo.setRadius(DensityUtil.dpToPx(2.0F));
                Glide.with(context).load(data1.getLogo()).apply(new RequestOptions().placeholder(R.drawable.default_image)).into(logo);
                if(TextUtils.isEmpty(packageName)){
                    helper.getView(R.id.item_shadow).setVisibility(View.INVISIBLE);
                    helper.getView(R.id.item_collection).setVisibility(View.INVISIBLE);
                }else if(packageName.contains(data1.getPackage())){
                    helper.getView(R.id.item_shadow).setVisibility(View.VISIBLE);
                    helper.getView(R.id.item_collection).setVisibility(View.VISIBLE);
                }else{
                    helper.getView(R.id.item_shadow).setVisibility(View.INVISIBLE);
                    helper.getView(R.id.item_collection).setVisibility(View.INVISIBLE);
                }

                // The click is attached to the item_ripple child view, not to the whole row.
                helper.getView(R.id.item_ripple).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        listener.onGameSelected(position);
                    }
                });

                break;
            default:
                break;
        }

    }

    /**
     * Does not redraw anything itself; rows show the new mark only after they are rebound.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public interface OnGameSelectListener{
        void onGameSelected(int position);
    }
}
