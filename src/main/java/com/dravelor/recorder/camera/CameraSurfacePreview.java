package com.dravelor.recorder.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.prefs.AppSettings;

import java.io.IOException;
import java.util.List;

/**
 * Xem trước máy ảnh
 */
public class CameraSurfacePreview extends SurfaceView implements SurfaceHolder.Callback {

    private static String TAG = CameraSurfacePreview.class.getSimpleName();
    private Camera camera;
    private int displayOrientation = 90;
    private int previousOrientation = -1;
    /**
     * The defaults are 0 for back and 1 for front. cameraId is read from the settings when the
     * view is constructed.
     */
    private int backCameraId = 0;
    private int frontCameraId = 1;
    private int cameraId = AppSettings.getCameraOrientation();

    public CameraSurfacePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHolder();
    }

    public CameraSurfacePreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHolder();
    }

    private void initHolder() {
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        // The screen stays on while this surface is shown.
        holder.setKeepScreenOn(true);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Mở máy ảnh
     */
    private void openCamera() {
        camera = CameraOpener.openCamera(cameraId);
        // On failure the method returns before any parameter is touched, after a toast and closing
        // the camera through the controller.
        if (camera == null) { //Không mở được
            Toast toast = Toast.makeText(AppContext.getAppContext(), getContext().getString(R.string.camera_open_error), Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            CameraController.getInstance().closeCamera();
            return;
        }
        //Đặt kích thước xem trước
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
        // Both arguments are the view height, so the target ratio is 1.0 and only sizes with a
        // ratio between 0.9 and 1.1 pass the first loop.
        Camera.Size size = getOptimalPreviewSize(sizeList, getHeight(), getHeight());
        parameters.setPreviewSize(size.width, size.height);
        camera.setParameters(parameters);


        try {
            // An IOException is only logged, and the preview is still started.
            camera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        updateDisplayOrientation();
        camera.startPreview();
        // This call only switches focus mode. Preview is already running from the line above.
        startPreview();
    }

    public void startPreview() {
        if (camera != null) {
            // Any pending autofocus is cancelled before the focus mode is changed.
            camera.cancelAutoFocus();
            Camera.Parameters parameters = camera.getParameters();
            try {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Đặt hướng hiển thị (trong độ)
    public void updateDisplayOrientation() {
        if (camera != null) {
            displayOrientation = CameraUtils.getInstance().getDisplayOrientation(getContext(), cameraId);
            camera.setDisplayOrientation(displayOrientation);
        }
    }

    /**
     * Lựa chọn kích thước xem trước thích hợp, ở đây chọn phù hợp với chiều cao của màn hình, đừng biến dạng hình ảnh
     * @param sizeList Danh sách kích thước xem trước hỗ trợ
     * @param targetWidth Chiều rộng dùng để tính tỷ lệ
     * @param targetHeight Chiều cao cần khớp
     * @return Kích thước xem trước tối ưu, null nếu không có
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizeList, int targetWidth, int targetHeight) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) targetWidth / targetHeight;
        // A null list gives null.
        if (sizeList == null) return null;


        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;


        for (Camera.Size size : sizeList) {
            double ratio = (double) size.width / size.height;
            //Bỏ qua nếu tỷ lệ khác với tỷ lệ mục tiêu lớn hơn 0,1
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            // A strict < keeps the first size on ties. For target 720 with 1280x720 and 960x720,
            // 1280x720 wins.
            if (Math.abs(size.height - targetHeight) < minDiff) {
                //Chọn kích thước có chiều cao gần nhất với chiều cao mục tiêu
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        //Không có kích thước phù hợp tỷ lệ, chỉ so sánh chiều cao
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizeList) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;

                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;

    }
}
