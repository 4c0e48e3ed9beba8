/*
 * Runs the screen-capture consent flow for one screenshot. onCreate launches the system consent
 * intent. onActivityResult stores the granted result intent on ScreenShotRecorder, closes the
 * activity and then schedules startCapture on the main thread. Every refusal or launch failure
 * calls onCaptureFinished instead, and every close goes through the finish override.
 */
package com.dravelor.recorder.ui.screenShots;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Invisible activity that asks for the screen-capture grant for screenshots, hands it to
 * ScreenShotRecorder and takes the first screenshot once it has closed itself.
 */
public class StartScreenshotTransparentActivity extends Activity {
    /**
     * Request code matched in onActivityResult; results that arrive with any other code are
     * ignored.
     */
    private static final int REQUEST_CAPTURE = 103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null state means the activity is being recreated. The consent request from the
        // first creation is still outstanding and its result comes to this instance, so no second
        // request is started.
        if (savedInstanceState != null) {
            return;
        }
        MediaProjectionManager projectionManager =
                (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        try {
            // If launching the consent intent throws, the catch runs the same onCaptureFinished
            // path as a refusal.
            startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CAPTURE);
        } catch (Exception e) {
            ScreenShotRecorder.getInstance().onCaptureFinished();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // RESULT_OK with null data also goes to the refusal branch, since there is no grant to
        // hand on.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The grant is stored before the delayed startCapture is posted, so it is already in
            // place when capture begins.
            ScreenShotRecorder.setProjectionIntent(data);
            finish();
            // Wait until this activity and the consent dialog are off the screen.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 300 ms after finish, whether or not the activity has been destroyed by
                    // then; it refers only to the ScreenShotRecorder singleton and not to the
                    // activity.
                    ScreenShotRecorder.getInstance().startCapture();
                }
            }, 300);
        } else {
            // Refused: bring back the overlays that were hidden for the screenshot.
            ScreenShotRecorder.getInstance().onCaptureFinished();
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 removes the exit animation, so the transparent activity leaves no visible
        // transition; every finish call above goes through here.
        overridePendingTransition(0, 0);
    }
}
