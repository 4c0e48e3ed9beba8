/*
 * Renders the folder list inside a popup with four row kinds that share one layout: local album
 * (0), custom album (1), add-album entry (2) and the manage toggle (3). On each bind, convert
 * reads two flags to pick text colours, icon visibility and what a click reports to the
 * FolderActionListener. selectMode is fixed at construction, and manageMode is flipped by the
 * manage row. Several click paths also dismiss the supplied PopupWindow. The rows live in the base
 * adapter's list: callers append with addFolders, may edit the list from getFolders, and call
 * refresh to redraw.
 */
package com.dravelor.recorder.adapter2;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.bean.FolderInfoBean;
import com.dravelor.recorder.event.ManageModeEvent;
import com.dravelor.recorder.ui.main.video.FolderActionListener;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.base.BaseAdapter2;
import com.dravelor.recorder.base.BaseViewHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter2<FolderInfoBean, BaseViewHolder> {
    /**
     * Set only by the manage row's click handler. While true, local rows are greyed and ignore
     * clicks, custom rows show their delete and manage icons and report moves, and the add row is
     * disabled. Rows pick up a change only when they are next bound.
     */
    private boolean manageMode;

    private Context ownerContext;
    private FolderActionListener listener;
    /**
     * Fixed for the adapter's lifetime. In this mode a click on a custom row, or on a local row
     * past index 0, reports the folder through onFolderRenamed and dismisses the popup. The add
     * and manage rows are greyed.
     */
    private boolean selectMode;
    private PopupWindow popupWindow;

    /**
     * All four view types map to the same item_folder layout, so the type number alone decides
     * which branch of convert runs.
     */
    public FolderAdapter(Context context, FolderActionListener listener,PopupWindow popupWindow, boolean selectMode) {
        super(new ArrayList<FolderInfoBean>());
        this.ownerContext = context;
        this.listener = listener;
        this.selectMode = selectMode;
        this.popupWindow = popupWindow;
        addItemType(0, R.layout.item_folder);
        addItemType(1, R.layout.item_folder);
        addItemType(2, R.layout.item_folder);
        addItemType(3, R.layout.item_folder);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final FolderInfoBean item) {
        int type = helper.getItemViewType();
        // The index comes from an equals-based search of the data list, not from the holder. Equal
        // items therefore get the first match, and an absent item gets -1. The value is captured
        // at bind time and is the index the click handlers report.
        final int position = getData().indexOf(item);
        final TextView tvName = helper.getView(R.id.item_folder_name);
        TypefaceHelper.applyDefault(tvName);
        switch(type){
            //本地相册
            case 0:
                StringBuilder name = new StringBuilder();
                // A folder named "Camera" holding 12 videos is shown as "Camera (12)".
                name.append(item.getFolderName()).append(" (").append(item.getVideoNum()).append(")");
                tvName.setText(name.toString());
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // In select mode the row at index 0 does nothing when clicked, and it is
                        // greyed below. In manage mode, outside select mode, neither branch runs
                        // and the click is ignored.
                        if(selectMode && position > 0){
                            listener.onFolderRenamed(item.getFolderName(),item.getFolderPath(),position);
                            popupWindow.dismiss();
                        }else if(!manageMode && !selectMode){
                            listener.onFolderOpened(item.getFolderName(),item.getVideoNum());
                            popupWindow.dismiss();
                        }
                    }
                });
                if(selectMode){
                    tvName.setTextColor(position > 0 ? ownerContext.getResources().getColor(R.color.folder_pop_normal) : ownerContext.getResources().getColor(R.color.folder_pop_manage_no_permission));
                }else{
                    tvName.setTextColor(ownerContext.getResources().getColor(R.color.folder_pop_normal));
                }
                //manageMode
                if(manageMode){
                    // Runs after the select-mode colour, so in manage mode a local row is grey
                    // whatever colour was chosen just above.
                    tvName.setTextColor(ownerContext.getResources().getColor(R.color.folder_pop_manage_no_permission));
                }
                break;
            //自定义相册
            case 1:
                StringBuilder name2 = new StringBuilder();
                name2.append(item.getFolderName()).append(" (").append(item.getVideoNum()).append(")");
                tvName.setText(name2.toString());
                // Both icons are shown only in manage mode. Outside it, delete is GONE and takes
                // no space, while manage is INVISIBLE and still keeps its space in the layout.
                ImageView delete = helper.getView(R.id.item_delete_folder);
                ImageView manager = helper.getView(R.id.item_manage_folder);
                //manage模式 删除
                if(manageMode){
                    delete.setVisibility(View.VISIBLE);
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            // Only the folder name is reported; the row is not removed from this
                            // adapter here.
                            listener.onFolderRemoved(item.getFolderName());
                        }
                    });
                    manager.setVisibility(View.VISIBLE);
                }else{
                    delete.setVisibility(View.GONE);
                    manager.setVisibility(View.INVISIBLE);
                }
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Priority is select mode, then manage mode, then opening the folder. In
                        // manage mode the move is reported and the popup stays open.
                        if(selectMode){
                            listener.onFolderRenamed(item.getFolderName(),item.getFolderPath(),position);
                            popupWindow.dismiss();
                        }else if(manageMode){
                            Log.d("FolderAdapter", "onFolderRenameWindow: ");
                            listener.onFolderMoved(item.getFolderName(),item.getFolderPath(),position);
                        }else{
                            listener.onFolderOpened(item.getFolderName(),item.getVideoNum());
                            popupWindow.dismiss();
                        }

                    }
                });


                break;
            //添加相册
            case 2:
                tvName.setText(item.getFolderName());
                ImageView image = helper.getView(R.id.item_new_folder);
                image.setVisibility(View.VISIBLE);
                // In manage mode the click listener is cleared, so taps are dropped, and the icon
                // switches to its disabled drawable. In select mode a listener is still attached,
                // but the check inside it blocks the callback.
                if(manageMode){
                    helper.setImageResource(R.id.item_new_folder,R.drawable.ic_add_folder_disabled);
                    helper.itemView.setOnClickListener(null);
                }else{
                    helper.setImageResource(R.id.item_new_folder,R.drawable.ic_add_folder);
                    helper.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            // The listener was created at bind time and reads the live fields, so
                            // it re-checks manageMode in case the flag flipped after this row was
                            // bound.
                            if(!manageMode && !selectMode){
                                listener.onFoldersChanged();
                            }
                        }
                    });
                }
                if(selectMode){
                    tvName.setTextColor(ownerContext.getResources().getColor(R.color.folder_pop_manage_no_permission));
                }else{
                    tvName.setTextColor(ownerContext.getResources().getColor(R.color.folder_pop_normal));
                }

                break;
            //manage
            case 3:
                tvName.setText(item.getFolderName());
                ImageView manage = helper.getView(R.id.item_manage_folder);
                manage.setVisibility(View.VISIBLE);
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Ignored in select mode. Otherwise, entering manage mode posts a
                        // ManageModeEvent on the default EventBus, and leaving it dismisses the
                        // popup.
                        if(!selectMode){
                            if(!manageMode){
                                manageMode = true;
                                EventBus.getDefault().post(new ManageModeEvent());
                            }else{
                                //恢复
                                manageMode = false;
                                popupWindow.dismiss();
                            }
                        }
                    }
                });
                // The icon and label reflect manageMode as of this bind, so a toggle shows here
                // only once the row is rebound.
                if(manageMode){
                    manage.setImageDrawable(ownerContext.getDrawable(R.drawable.ic_manage_done));
                    tvName.setText(ownerContext.getString(R.string.manage_done));
                }else{
                    manage.setImageDrawable(ownerContext.getDrawable(R.drawable.ic_manage_folder));
                    tvName.setText(ownerContext.getString(R.string.manage_album));
                }

                if(selectMode){
                    tvName.setTextColor(ownerContext.getResources().getColor(R.color.folder_pop_manage_no_permission));
                }else{
                    tvName.setTextColor(ownerContext.getResources().getColor(R.color.folder_pop_normal));
                }
                break;
        }
    }

    /**
     * Appends through the base adapter's addData.
     */
    public void addFolders(ArrayList<FolderInfoBean> folders) {
        addData(folders);
    }

    /** The adapter's own folder list; changes to it show after refresh(). */
    public List<FolderInfoBean> getFolders() {
        return getData();
    }

    /**
     * Rebinds every row, which also reapplies the current manageMode to each of them.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Returns the base adapter's item count.
     */
    public int getFolderCount() {
        return getItemCount();
    }
}
