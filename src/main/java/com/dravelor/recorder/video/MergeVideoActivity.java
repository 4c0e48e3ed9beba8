/*
 * Runs a video merge behind a one-pixel window, with a progress dialog as the only visible part.
 * start packs the segment paths, a temporary output path and a duration into the intent. onCreate
 * reads them back and launches a background task that hands the paths to VideoExporter, with this
 * activity as the progress listener. Progress callbacks drive the dialog. On success the temporary
 * file is renamed to its final name and the success screen opens; on failure a toast is shown and
 * the screen closes. onDestroy tears down the handler, dialog and task, and a late onMergeFinished
 * returns early once the activity is destroyed.
 */
package com.dravelor.recorder.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.async.ItemClickListener;
import com.dravelor.recorder.async.VideoExporter;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.utils.AsyncTask;
import com.dravelor.recorder.utils.LanguageUtil;
import com.dravelor.recorder.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

public class MergeVideoActivity extends Activity implements View.OnClickListener,
        ItemClickListener.MergeProgressListener {

    /**
     * Intent keys shared by start, which writes them, and readIntent, which reads them back.
     */
    private static String EXTRA_VIDEO_PATHS = "VIDEO_PATHS";
    private static String EXTRA_OUTPUT_PATH = "OUTPUT_PATH";
    public static String EXTRA_DURATION = "DURATION";
    /** The same extra under the name the edit-success screen uses. */
    public static final String DURATION_EXTRA = EXTRA_DURATION;
    private ArrayList<String> videoPaths;
    /**
     * Output path the exporter writes to; finalPath is derived from it once the intent is read.
     */
    private String tempPath;
    private long duration;
    private String finalPath;
    private AsyncTask<String, Object, Boolean> exportTask;
    private MergeProgressDialog progressDialog;
    /**
     * Created in onCreate, so it posts to the main thread; onDestroy sets it to null after
     * clearing it.
     */
    private Handler handler;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup here, such as the merge_error string, goes through the context
        // that LanguageUtil.applyLocale returns.
        super.attachBaseContext(LanguageUtil.applyLocale(newBase));
    }

    public static void start(Context context, ArrayList<String> paths, String destPath, long duration) {
        Intent intent = new Intent(context, MergeVideoActivity.class);
        intent.putStringArrayListExtra(EXTRA_VIDEO_PATHS, paths);
        intent.putExtra(EXTRA_OUTPUT_PATH, destPath);
        intent.putExtra(EXTRA_DURATION, duration);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();

        // Shrink the window to a single pixel; only the progress dialog is visible.
        Window window = getWindow();
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.height = 1;
        params.width = 1;
        window.setAttributes(params);

        // Must come before startExport, because the dialog and the export task read duration,
        // videoPaths and tempPath.
        readIntent();
        startExport();
    }

    private void startExport() {
        // The dialog is created and shown before the task starts, so the first progress callback
        // finds it.
        progressDialog = new MergeProgressDialog(this, duration);
        progressDialog.show();
        VdsAgent.showDialog(progressDialog);
        exportTask = new AsyncTask<String, Object, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                // The result is not taken from here; the exporter reports the outcome through
                // onMergeFinished on this listener, so the returned true carries no status.
                VideoExporter.getInstance().exportVideo(videoPaths,
                        tempPath, MergeVideoActivity.this);
                return true;
            }


        };
        exportTask.execute();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        videoPaths = intent.getStringArrayListExtra(EXTRA_VIDEO_PATHS);
        tempPath = intent.getStringExtra(EXTRA_OUTPUT_PATH);
        duration = intent.getLongExtra(EXTRA_DURATION, 0);

        // String.replace swaps every occurrence, so "/v/clip.temp" becomes "/v/clip.mp4".
        finalPath = tempPath.replace(".temp", ".mp4");
    }

    @Override
    public void onMergeStart() {

    }

    @Override
    public void onProgress(float progress) {
        // The fraction is scaled to a whole percent. Example: 0.456 becomes 45.
        // The saving view posts calls from other threads itself. The composer runs on after
        // destroy, when the dialog is gone.
        MergeProgressDialog dialog = progressDialog;
        if (dialog != null) {
            dialog.setProgress((int) (progress * 100));
        }
    }

    @Override
    public void onSegmentProgress(int current, int sum) {
        // Segment counts are only logged and do not affect the dialog.
        GatedLogger.debug("MergeVideoActivity", "current:" + current);
        GatedLogger.debug("MergeVideoActivity", "sum:" + sum);
    }

    @Override
    public void onMergeFinished(boolean success) {
        // A merge left running by a closed screen ends here: its dialog and handler are gone.
        if (isDestroyed()) {
            return;
        }
        if (success) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dialog changes are posted to the UI thread because this callback can arrive
                    // from the export thread.
                    progressDialog.showSuccess();
                }
            });
            File file = new File(tempPath);
            // The file is renamed here, before the delayed step hands finalPath to the success
            // screen.
            file.renameTo(new File(finalPath));

            // The success screen opens 300 ms later on the main thread, and this activity finishes
            // right after starting it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    VideoEditSuccessActivity.start(MergeVideoActivity.this, finalPath, duration);
                    finish();
                }
            }, 300);
        } else {
            // Show error toast
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    ToastUtils.showToast(getString(R.string.merge_error));
                    // The toast stays up for 1500 ms before the empty activity closes.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1500);
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != handler) {
            // Passing null removes every pending runnable, so a queued success navigation or
            // finish cannot run after destroy.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }


        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }


        if (null != exportTask) {
            // Requests cancellation of the background export if it is still running.
            exportTask.cancel(true);
            exportTask = null;
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Any click closes the activity.
        MergeVideoActivity.this.finish();
    }
}
