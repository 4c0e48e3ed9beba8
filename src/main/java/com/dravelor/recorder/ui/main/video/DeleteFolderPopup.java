/*
 * Asks the user to confirm deleting a folder under the recordings directory, and does the deletion
 * when they confirm. Confirm removes each child file, dropping its video media store row first,
 * then removes the folder itself. It then takes the name out of the slash-joined folder list in
 * settings, tells the listener and closes. Cancel only closes. show toggles the full-screen popup,
 * centred on the anchor.
 */
package com.dravelor.recorder.ui.main.video;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.record.RecordPaths;

import java.io.File;

public class DeleteFolderPopup extends BasePopup {
    private LinearLayout contentLayout;
    private TextView cancelView;
    private TextView confirmView;
    private TextView titleView;
    private String folderName;
    /**
     * Application context taken from the passed one; its content resolver removes media store rows
     * on confirm.
     */
    private Context appContext;
    private FolderActionListener listener;

    public DeleteFolderPopup(Context context, String folderName, FolderActionListener listener) {
        appContext = context.getApplicationContext();
        this.folderName = folderName;
        this.listener = listener;

        View view = LayoutInflater.from(context).inflate(R.layout.window_delete_folder, null);
        confirmView = (TextView) view.findViewById(R.id.tv_confirm);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        contentLayout = view.findViewById(R.id.lly_content);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Full screen with a dim background and clipping off, so the window may extend past the
        // screen edges. Outside touches are off, so only the buttons close it.
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dim_transparent));
        setClippingEnabled(false);
        setOutsideTouchable(false);
        update();
        setAnimationStyle(R.style.popwin_no_anim_style);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // An empty or null folder name makes confirm do nothing at all, and the popup
                // stays open.
                if (!TextUtils.isEmpty(DeleteFolderPopup.this.folderName)) {
                    // The path is the recordings directory joined with the folder name by the
                    // platform separator.
                    File folder = new File(RecordPaths.recordDir + File.separator + DeleteFolderPopup.this.folderName);
                    if (folder.isDirectory()) {
                        File[] children = folder.listFiles();
                        for (int i = 0; i < children.length; i++) {
                            File file = children[i];
                            // A file is deleted from disk after its media store row, matched on
                            // the _data path, is removed. A file without a row is deleted directly;
                            // if that fails, only an error is logged.
                            if (DeleteFolderPopup.this.appContext.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{file.getAbsolutePath()}) > 0) {
                                file.delete();
                            } else if (!file.delete()) {
                                GatedLogger.error("DeleteFolderWindow", "删除文件失败");
                            }
                        }
                        // File.delete removes a directory only when it is empty, which is why this
                        // runs after the child loop.
                        folder.delete();
                    } else if (folder.exists()) {
                        if (DeleteFolderPopup.this.appContext.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{folder.getAbsolutePath()}) > 0) {
                            folder.delete();
                        } else if (!folder.delete()) {
                            GatedLogger.error("DeleteFolderWindow", "删除文件失败");
                        }
                    }
                    //还要把这个文件夹从列表中删除
                    String userAddFolderNameList = AppSettings.getUserAddFolderNameList();
                    // Example: the stored value "a/b/c/" splits to a, b, c, since split drops the
                    // trailing empty string. Deleting b blanks it, and the rebuild gives "a/c/".
                    // Every matching entry is blanked and empty entries are skipped, so each kept
                    // name ends with exactly one slash.
                    String[] list = userAddFolderNameList.split("/");
                    for (int i = 0; i < list.length; i++) {
                        if (TextUtils.equals(DeleteFolderPopup.this.folderName, list[i])) {
                            list[i] = "";
                        }
                    }
                    userAddFolderNameList = "";
                    for (String item : list) {
                        if (!TextUtils.isEmpty(item)) {
                            userAddFolderNameList += item + "/";
                        }
                    }
                    AppSettings.setUserAddFolderNameList(userAddFolderNameList);
                    // The listener hears of the deletion only after the settings are saved; after
                    // that the popup closes.
                    listener.onFolderDeleted(DeleteFolderPopup.this.folderName);
                    DeleteFolderPopup.this.dismiss();
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                DeleteFolderPopup.this.dismiss();
            }
        });

        // Outside touches are off, so each touch is passed to the content view by hand. It is then
        // consumed whenever the popup is focusable.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (!DeleteFolderPopup.this.isOutsideTouchable()) {
                    View contentView = DeleteFolderPopup.this.getContentView();
                    if (contentView != null) contentView.dispatchTouchEvent(event);
                }
                return DeleteFolderPopup.this.isFocusable() && !DeleteFolderPopup.this.isOutsideTouchable();
            }
        });
    }

    @Override
    public void show(View anchor) {
        try {
            // Toggles: a call made while the popup is showing closes it instead of showing it
            // again. Any exception from showing is caught and printed.
            if (!isShowing()) {
                showAtLocation(anchor, Gravity.CENTER, 0, 0);
                VdsAgent.showAtLocation(this, anchor, Gravity.CENTER, 0, 0);
            } else {
                this.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
