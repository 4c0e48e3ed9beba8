/*
 * Shows a drop-down list of folders in a fixed-width popup under an anchor view. The constructor
 * sets up the window and hands the folder list to a FolderAdapter, which also receives this popup
 * and the listener. From then on, the height follows the folder count through updateHeight. The
 * last adapter entry is treated as the manage row: markManageDone relabels it as done, and dismiss
 * puts back the manage label and restores the activity window's alpha.
 */
package com.dravelor.recorder.ui.main.video;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.dravelor.recorder.R;
import com.dravelor.recorder.adapter2.FolderAdapter;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.bean.FolderInfoBean;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.prefs.AppSettings;

import java.util.ArrayList;

public class FolderManagerPopup extends PopupWindow {
    /**
     * Pixel offsets, converted once from 20dp and 10dp, that pull the drop-down left and up from
     * the anchor's bottom-left corner.
     */
    private static final int marginX = DensityUtil.dpToPx(20.0F);
    private static final int marginY = DensityUtil.dpToPx(10.0F);
    private Activity activity;
    private RecyclerView folderList;
    private ArrayList<FolderInfoBean> folders;
    private boolean selectable;
    private LinearLayout contentLayout;
    private FolderAdapter folderAdapter;
    private FolderActionListener listener;
    /** Where show(View) last dropped the list; show() opens it there again. */
    private View lastAnchor;

    public FolderManagerPopup(Activity act, ArrayList<FolderInfoBean> fds, FolderActionListener listener, boolean selectable) {
        super(act);
        this.activity = act;
        this.folders = fds;
        this.listener = listener;
        this.selectable = selectable;
        View view = LayoutInflater.from(act).inflate(R.layout.window_folder_manager, null);
        folderList = view.findViewById(R.id.list_folder);
        contentLayout = view.findViewById(R.id.lly_content);
        setContentView(view);
        setWidth(DensityUtil.dpToPx(266.0F));
        // Both branches give 336dp; setupAdapter then calls updateHeight, which sets the height
        // from the folder count.
        if (AppSettings.hasGameVideoFolder()) {
            setHeight(DensityUtil.dpToPx(336.0F));
        } else {
            setHeight(DensityUtil.dpToPx(336.0F));
        }
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        update();
        // A fully transparent background, so only the inflated layout is seen.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setupAdapter();
    }

    private void setupAdapter() {
        // The adapter must exist before folders are added and the height sized, since updateHeight
        // reads its list.
        folderAdapter = new FolderAdapter(activity, listener, this, selectable);
        folderList.setLayoutManager(new LinearLayoutManager(activity));
        folderList.setAdapter(folderAdapter);
        folderAdapter.addFolders(folders);
        updateHeight();
    }

    public void show() {
        show(lastAnchor);
    }

    public void show(View anchor) {
        lastAnchor = anchor;
        try {
            int xoffset = -marginX;
            int yoffset = -marginY;
            showAsDropDown(anchor, xoffset, yoffset);
            VdsAgent.showAsDropDown(this, anchor, xoffset, yoffset);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the alpha of the whole activity window; dismiss puts it back to 1.0, fully opaque.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public void dismiss() {
        // Takes the list to be non-empty with the manage row last; that row's label goes back to
        // the manage text before the popup closes.
        int size = folderAdapter.getFolders().size();
        ((FolderInfoBean) folderAdapter.getFolders().get(size - 1)).setFolderName(AppContext.getAppContext().getString(R.string.manage_album));
        folderAdapter.refresh();
        super.dismiss();
        setWindowAlpha(1.0f);
    }

    public void updateFolders(ArrayList<FolderInfoBean> fds) {
        folderAdapter.getFolders().clear();
        folderAdapter.addFolders(fds);
        updateHeight();
    }

    /**
     * Relabels the same last entry with the done text and redraws the list.
     */
    public void markManageDone() {
        int size = folderAdapter.getFolders().size();
        ((FolderInfoBean) folderAdapter.getFolders().get(size - 1)).setFolderName(AppContext.getAppContext().getString(R.string.manage_done));
        folderAdapter.refresh();
    }

    public void scrollToLast() {
        // Scrolls to the index of the adapter's folder count minus one.
        folderList.scrollToPosition(folderAdapter.getFolderCount() - 1);
    }

    public FolderAdapter getFolderAdapter() {
        return folderAdapter;
    }

    public FolderAdapter getAdapter() {
        return folderAdapter;
    }

    /**
     * Same as updateFolders: the adapter's list is cleared and refilled, then the height is
     * recomputed.
     */
    public void setFolders(ArrayList<FolderInfoBean> fds) {
        updateFolders(fds);
    }

    /**
     * Examples: with a game video folder, 7 entries give 392dp and 6 give 336dp. Without one, 5
     * entries give 336dp and 4 give 280dp.
     */
    public void updateHeight() {
        if (AppSettings.hasGameVideoFolder()) {
            if (folderAdapter.getFolders().size() > 6) {
                setHeight(DensityUtil.dpToPx(392.0F));
            } else {
                setHeight(DensityUtil.dpToPx(336.0F));
            }
        } else {
            if (folderAdapter.getFolders().size() >= 5) {
                setHeight(DensityUtil.dpToPx(336.0F));
            } else {
                setHeight(DensityUtil.dpToPx(280.0F));
            }
        }
    }
}
