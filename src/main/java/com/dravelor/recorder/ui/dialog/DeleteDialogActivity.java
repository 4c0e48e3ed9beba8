/*
 * Shows a confirm/cancel dialog for deleting a photo, screenshot or video, with the case chosen by
 * how it was launched. Each static starter packs extras into an Intent. onCreate reads those
 * extras to pick the title, and onViewClicked reads them again on confirm to decide what to delete
 * and which EventBus events to post. Result mode only posts ResultEvent, screenshot mode deletes
 * the file directly, and the other modes delete the MediaStore video row and then the file. While
 * the dialog is in front, the brush float menu is hidden, and onStop shows it again.
 */
package com.dravelor.recorder.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.dravelor.recorder.R;
import com.dravelor.recorder.RecordApplication;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.event.FileDeletedEvent;
import com.dravelor.recorder.event.RecordDeletedEvent;
import com.dravelor.recorder.event.FileDeletedEvent2;
import com.dravelor.recorder.event.ListRefreshEvent;
import com.dravelor.recorder.event.ResultEvent;
import com.dravelor.recorder.event.FinishEvent;
import com.dravelor.recorder.floatmenu.brush.BrushMenuController;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.utils.ToastUtils;
import com.dravelor.recorder.utils.LanguageUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Extras use plain string keys that the starters and both handlers must spell the same way, so a
 * key renamed in one place has to be renamed everywhere.
 */
public class DeleteDialogActivity extends Activity {
    @BindView(R.id.tv_title)
    TextView mTitleView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale from LanguageUtil before anything else, so the
        // title and toast strings resolve in that locale.
        super.attachBaseContext(LanguageUtil.applyLocale(newBase));
    }

    /**
     * Result mode deletes nothing here: confirm only posts ResultEvent. FLAG_ACTIVITY_NEW_TASK
     * lets non-activity contexts launch it.
     */
    public static void startForResult(Context context, boolean isSinglePhoto) {
        Intent intent = new Intent(context, DeleteDialogActivity.class);
        intent.putExtra("extra_forresult", true);
        intent.putExtra("extra_single_photo", isSinglePhoto);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Screenshot mode: confirm deletes the file without touching MediaStore and posts
     * FileDeletedEvent2 instead of the usual events.
     */
    public static void startForScreenshot(Context context, String filePath) {
        Intent intent = new Intent(context, DeleteDialogActivity.class);
        intent.putExtra("extra_file_path", filePath);
        intent.putExtra("from_screen_shot", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * from_record carries isFloatVideo, and when it is true a successful delete also posts
     * RecordDeletedEvent. No extra_need_finish is set, so it defaults to true and FinishEvent is
     * posted too.
     */
    public static void startForRecord(Context context, String filePath, boolean isFloatVideo) {
        Intent intent = new Intent(context, DeleteDialogActivity.class);
        intent.putExtra("extra_file_path", filePath);
        intent.putExtra("from_record", isFloatVideo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Passing needFinish = false suppresses FinishEvent after the deletion.
     */
    public static void startForVideo(Context context, String filePath, int position, boolean needFinish) {
        Intent intent = new Intent(context, DeleteDialogActivity.class);
        intent.putExtra("extra_file_path", filePath);
        intent.putExtra("extra_video_position", position);
        intent.putExtra("extra_need_finish", needFinish);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_delete_folder);
        ButterKnife.bind(this);

        // An outside tap cannot dismiss the dialog, so the buttons are the way to close it.
        setFinishOnTouchOutside(false);

        Intent intent = getIntent();
        // The title uses the same precedence as confirm: result mode first, then screenshot, and
        // otherwise the video wording for both record and video launches.
        if (intent.getBooleanExtra("extra_forresult", false)) {
            if (!intent.getBooleanExtra("extra_single_photo", false))
                mTitleView.setText(AppContext.getAppContext().getString(R.string.delete_photos));
            else
                mTitleView.setText(AppContext.getAppContext().getString(R.string.delete_this_photo));
        } else if (intent.getBooleanExtra("from_screen_shot", false)) {
            mTitleView.setText(AppContext.getAppContext().getString(R.string.delete_this_photo));

        } else {
            mTitleView.setText(AppContext.getAppContext().getString(R.string.delete_this_video));
        }
    }


    @OnClick({R.id.tv_confirm, R.id.tv_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_confirm:
                Intent intent = getIntent();

                String filePath = intent.getStringExtra("extra_file_path");
                boolean fromRecord = intent.getBooleanExtra("from_record", false);
                boolean fromScreenShot = intent.getBooleanExtra("from_screen_shot", false);
                int videoPosition = intent.getIntExtra("extra_video_position", 0);
                // Defaults to true, so every launch except startForVideo with false posts
                // FinishEvent after a delete.
                boolean needFinish = intent.getBooleanExtra("extra_need_finish", true);

                // Checked before any path handling, so result mode never deletes a file here.
                if(intent.getBooleanExtra("extra_forresult", false)) {
                    EventBus.getDefault().post(new ResultEvent());
                    finish();
                    return;
                }

                // An empty or missing path skips all deletion and events and does not call finish,
                // so the dialog stays open until cancel.
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if(fromScreenShot) {
                        file.delete();
                        Toast toast = Toast.makeText(RecordApplication.getInstance(), AppContext.getAppContext().getString(R.string.screenshot_deleted), Toast.LENGTH_SHORT);
                        toast.show();
                        VdsAgent.showToast(toast);
                        finish();
                        // Posted only in screenshot mode; the other modes post FileDeletedEvent
                        // instead.
                        EventBus.getDefault().post(new FileDeletedEvent2(filePath, true));
                        return;
                    }
                    // Stays 0 if no MediaStore row matched, which leads to the direct delete below.
                    int result = 0;

                    try {
                        // Removes video rows whose DATA column equals the absolute path; the
                        // returned count is the number of rows removed.
                        result = getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
                    } catch (SecurityException e) {
                        // Without write access, storage permission is requested. Granting does
                        // nothing more, so the user must tap confirm again, and denial shows a
                        // toast. The break leaves the dialog open in both cases.
                        AndPermission.with(this).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                            }
                        }).onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                ToastUtils.showToast(AppContext.getAppContext().getString(R.string.delete_file_no_permission));
                            }
                        }).start();
                        break;
                    }

                    // The file on disk is deleted after its MediaStore row is gone. With no row,
                    // the file is deleted directly; if that fails, an error is logged, the dialog
                    // closes and no events are posted.
                    if (result > 0) {
                        file.delete();
                    } else if (!file.delete()) {
                        GatedLogger.error("DeleteFailed", "删除文件失败");
                        finish();
                        break;
                    }
                    // Reached whether the row or only the file was removed, so the events below
                    // are posted in both cases.
                    finish();


                    // The events go out after finish, in this order: RecordDeletedEvent if
                    // from_record, FinishEvent unless suppressed, then FileDeletedEvent with the
                    // path and ListRefreshEvent.
                    if (fromRecord)
                        EventBus.getDefault().post(new RecordDeletedEvent());

                    if (needFinish)
                        EventBus.getDefault().post(new FinishEvent());

                    EventBus.getDefault().post(new FileDeletedEvent(filePath));
                    EventBus.getDefault().post(new ListRefreshEvent());
                }
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hides the brush float menu while this dialog is in front, so the menu does not sit over
        // it.
        if(BrushMenuController.isShowing()) {
            BrushMenuController.getInstance().hide();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Shows the menu again once the dialog is no longer visible, using the same isShowing
        // check that onResume used before hiding it.
        if(BrushMenuController.isShowing()) {
            BrushMenuController.getInstance().showView();
        }
    }
}
