/*
 * A transparent activity that opens the camera through the CameraController singleton, first
 * asking for camera permission if it is missing. The permission is checked on every resume. If it
 * is granted, control goes straight to the controller. If it is missing, AndPermission asks for
 * it: a grant opens the camera, and a denial shows a toast and closes the activity. A completion
 * callback registered on the controller also finishes the activity, and onDestroy clears it.
 */
package com.dravelor.recorder.ui.screenShots;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.camera.CameraController;
import com.dravelor.recorder.utils.LanguageUtil;
import com.dravelor.recorder.utils.ToastUtils;

import java.util.List;

public class RequestCameraTransparentActivity extends Activity{
    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the app's chosen locale so that the layout and toast
        // strings resolve in that language.
        super.attachBaseContext(LanguageUtil.applyLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start_record_transparent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs in onResume rather than onCreate, so the check repeats whenever the activity
        // comes back to the foreground.
        if(android.support.v4.content.ContextCompat.checkSelfPermission(RequestCameraTransparentActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {
            startCameraCapture();
        }
    }

    private void requestCameraPermission(){
        com.yanzhenjie.permission.AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.CAMERA)
                .onGranted(new com.yanzhenjie.permission.Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                startCameraCapture();
            }
        })
                .onDenied(new com.yanzhenjie.permission.Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                // Reads the string from the application context, so the message does not depend on
                // this activity, which finishes on the next line.
                ToastUtils.showToast(AppContext.getAppContext().getString(R.string.camera_open_failed));
                RequestCameraTransparentActivity.this.finish();
            }
        })
                .start();
    }

    private void startCameraCapture(){
        // The callback finishes this activity when the controller reports completion; onDestroy
        // resets it to null so the singleton does not keep a reference to a destroyed activity.
        CameraController.getInstance().setCallback(new CameraController.CameraCallback() {
            @Override
            public void onComplete() {
                RequestCameraTransparentActivity.this.finish();
            }
        });
        CameraController.getInstance().openCamera();
        // Finishes right after openCamera without waiting for onComplete.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CameraController.getInstance().setCallback(null);
    }
}
