/*
 * Grid adapter for the screenshot gallery. Its rows mix photo items (type 0) and date separators
 * (type 1) that span three grid spans. A tap opens PhotoActivity at the photo's position among
 * photos only, or toggles the item in selection mode; a long press enters selection mode.
 * Selection is tracked in three places that must stay in step: each item's check flag,
 * selectedPaths and selectedCount. deleteSelected and removeByPath also drop separators left with
 * no photos under them, and tell the fragment to refresh its menu or show the empty view.
 */
package com.dravelor.recorder.ui.screenShots;

import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.dravelor.recorder.R;
import com.dravelor.recorder.base.AdapterListeners;
import com.dravelor.recorder.base.BaseAdapter2;
import com.dravelor.recorder.base.BaseViewHolder;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.bean.ScreenShotsInfo;
import com.dravelor.recorder.image.ImageRequests;
import com.dravelor.recorder.ui.ScreenShotsFragment;
import com.dravelor.recorder.ui.main.photo.PhotoActivity;
import com.dravelor.recorder.ui.main.photo.PhotoItemView;
import com.dravelor.recorder.utils.ShareUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScreenShotsAdapter extends BaseAdapter2<ScreenShotsInfo, BaseViewHolder>
        implements AdapterListeners.OnItemClickListener, AdapterListeners.OnItemClickListener2 {

    private ScreenShotsFragment fragment;
    private boolean selectionMode;
    /**
     * Holds the file paths of checked items in the order they were selected; shareSelected passes
     * this list on.
     */
    private  List<String> selectedPaths = new ArrayList<>();
    private int selectedCount;
    private DeleteListener deleteListener;

    public interface DeleteListener {
        void onDeleted();
    }

    public ScreenShotsAdapter(ScreenShotsFragment fragment,DeleteListener deleteListener) {
        super(new ArrayList<ScreenShotsInfo>());
        this.deleteListener = deleteListener;
        this.fragment = fragment;
        // A photo takes one span and a separator takes three, so on a three-column grid each
        // separator fills its own row.
        setSpanSizeLookup(new AdapterListeners.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                ScreenShotsInfo item = getItem(position);
                return item.getItemType() == 0 ? 1 : 3;
            }
        });
        setListener((AdapterListeners.OnItemClickListener2) this);
        setListener((AdapterListeners.OnItemClickListener) this);

        addItemType(0, R.layout.photo_view);
        addItemType(1, R.layout.date_item_view);
    }

    @Override
    protected void convert(BaseViewHolder helper, ScreenShotsInfo item) {
        switch (helper.getViewType()) {
            case 0: {
                ImageRequests.with(context).load(item.getFilePath()).centerCrop().
                        placeholder(R.drawable.default_image).into((ImageView)helper.getView(R.id.file_photo));
                PhotoItemView photoItemView = (PhotoItemView)helper.contentView;
                // selectionMode is passed to bind so each cell can show or hide its selection
                // state.
                photoItemView.bind(item,selectionMode);
                break;
            }
            case 1:
                helper.setText(R.id.video_date_group, item.getFileTime());
                break;
        }
    }

    @Override
    public void onItemClick(AdapterListeners adapter, View view, int position) {
        ScreenShotsInfo item = getItem(position);
        if (item.getItemType() != 1) {
            if (selectionMode) {
                boolean checked = !item.isCheck();
                item.setCheck(checked);
                if (checked) {
                    selectedPaths.add(item.getFilePath());
                    selectedCount++;
                } else {
                    selectedPaths.remove(item.getFilePath());
                    selectedCount--;
                }
                fragment.updateMainActivity();
                refreshItem(position);
            } else {
                // Converts the adapter position into an index among photos by subtracting the
                // separators before it. For example, in [sep, p, p, sep, p], tapping position 4
                // gives 4 − 2 = 2, the third photo.
                int index = position;
                for (int i = 0; i < position; i++) {
                    ScreenShotsInfo item2 = data.get(i);
                    if (item2.getItemType() == 1) {
                        index--;
                    }
                }
                PhotoActivity.startByPosition(this.context,index);
            }
        }
    }

    public void removeByPath(String path){
        if (!TextUtils.isEmpty(path)) {
            // Matches are collected first and removed after the loop, so indices stay valid during
            // the scan.
            ArrayList<ScreenShotsInfo> mToBeRemoved = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                ScreenShotsInfo photoItemInfo = data.get(i);
                if (photoItemInfo.getItemType() == 0) {
                    if (path.endsWith(photoItemInfo.getFilePath())) {
                        mToBeRemoved.add(photoItemInfo);
                        // The row before a photo is read directly, so the list must begin with a
                        // separator.
                        ScreenShotsInfo photoItemInfo2 = data.get(i - 1);
                        if (photoItemInfo2.getItemType() == 1) {
                            // The separator is removed only when the photo was the only one in its
                            // group, meaning the next row is the end of the list or another
                            // separator. For example, removing p1 from [sepA, p1, sepB, p2] also
                            // drops sepA.
                            if (i + 1 == data.size()) {
                                mToBeRemoved.add(photoItemInfo2);
                            } else {
                                ScreenShotsInfo photoItemInfo3 = data.get(i + 1);
                                if (photoItemInfo3.getItemType() == 1) {
                                    mToBeRemoved.add(photoItemInfo2);
                                }
                            }
                        }
                    }
                }
            }
            data.removeAll(mToBeRemoved);
            refreshAll();
            if (data.size() == 0) {
                fragment.showEmptyView();
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterListeners adapter, View view, int position) {
        ScreenShotsInfo item = data.get(position);
        // Long presses on a separator are consumed without any change.
        if (item.getItemType() == 1) {
            return true;
        }
        if (!selectionMode) {
            selectionMode = true;
            item.setCheck(true);
            selectedPaths.add(item.getFilePath());
            // Resets the count to 1 because this item starts a new selection.
            selectedCount = 1;
            refreshAll();
            fragment.refreshMenu();
            return true;
        }
        // Once selection mode is on, a long press returns false and leaves the selection
        // unchanged.
        return false;
    }

    /**
     * Turning the mode on only sets the flag; turning it off clears all three selection records
     * and redraws every row.
     */
    public void setSelectionMode(boolean mode) {
        selectionMode = mode;
        if (!selectionMode) {
            for (ScreenShotsInfo photoItemInfo : data) {
                photoItemInfo.setCheck(false);
            }
            selectedPaths.clear();
            selectedCount = 0;
            refreshAll();
        }
    }

    public int getSelectedCount() {
        return this.selectedCount;
    }

    public void deleteSelected() {
        // With nothing selected, delete just leaves selection mode.
        if (selectedCount == 0) {
            setSelectionMode(false);
        } else {
            List<ScreenShotsInfo> arr = new ArrayList<>();
            for (ScreenShotsInfo item : data) {
                if (item.isCheck()) {
                    arr.add(item);
                    // Each checked item's file is deleted from disk as the item is collected.
                    new File(item.getFilePath()).delete();
                }
            }
            // Remove all selected items
            data.removeAll(arr);
            // Remove date separators
            arr.clear();
            int size = data.size();
            if (size == 1) { // This means there is only a date separator left
                arr.add(data.get(0)); // so mark it as toBeRemoved
            } else {
                for (int i = 0; i < size; i++) {
                    ScreenShotsInfo item2 = data.get(i);
                    if (item2.getItemType() == 1) {
                        if (i == size - 1) { // This means the last item is date separator
                            arr.add(item2);    // so remove it
                        } else if (data.get(i + 1).getItemType() == 1) { // This means there are two date separators in a row
                            arr.add(item2);    // so remove the first one
                        }
                    }
                }
            }
            data.removeAll(arr);
            // The count and paths are cleared here, and setSelectionMode(false) then clears the
            // check flags and redraws.
            selectedCount = 0;
            selectedPaths.clear();
            fragment.updateMainActivity();
            setSelectionMode(false);

            if(data.size() == 0){
                fragment.showEmptyView();
            }

            Toast toast = Toast.makeText(this.context, AppContext.getAppContext().getString(R.string.screenshot_deleted), Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            if (deleteListener != null) {
                deleteListener.onDeleted();
            }
        }
    }

    public void shareSelected() {
        // Sharing leaves the selection and selection mode in place.
        if (selectedCount != 0) {
            ShareUtils.shareImages(context,selectedPaths);
            refreshAll();
        }
    }

}
