/*
 * Shows a live camera preview inside a TextureView and keeps it scaled to fill the view without
 * stretching. The constructor picks a camera id from the saved setting, or else from the device's
 * back or front camera. When the surface becomes available, startPreview opens that camera and
 * sets its size, focus and orientation, and then the listener is told. switchCamera,
 * onConfigurationChanged and the surface callbacks all work on the same camera field, which is
 * null whenever no camera is held. openCamera opens only when that field is null, so releaseCamera
 * must null it.
 */
package com.dravelor.recorder.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.WindowInsets;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.prefs.AppSettings;

import java.io.IOException;

public final class CameraPreview extends TextureView implements TextureView.SurfaceTextureListener {


    private Camera camera;
    private int backCameraId;
    private int frontCameraId;
    private int cameraId;
    private Camera.Size previewSize;
    private Camera.Parameters parameters;
    private SurfaceTexture surfaceTexture;
    /**
     * Rotation in degrees passed to Camera.setDisplayOrientation; updateTransform reads it to
     * decide whether the preview's width and height appear swapped on screen.
     */
    private int displayOrientation;
    /**
     * Last configuration orientation acted on; -1 never matches a real value, so the first
     * onConfigurationChanged with an open camera always applies.
     */
    private int lastOrientation;
    private CameraOpenListener listener;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        displayOrientation = 90;
        lastOrientation = -1;
        backCameraId = -1;
        frontCameraId = -1;
        // A saved id other than -1 is kept as is; chooseCameraId only fills in a default when this
        // is -1.
        cameraId = AppSettings.getCameraOrientation();
        chooseCameraId();
        setSurfaceTextureListener(this);
    }

    public void setCameraOpenListener(CameraOpenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
        startPreview();
        // Runs after startPreview whether or not the camera opened, so setCameraOpenListener must
        // be called before the surface appears.
        listener.onCameraOpened();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        releaseCamera();
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    private synchronized void openCamera(int cameraId) {
        // Reusing a held camera lets startPreview run again without a second open; a failed open
        // leaves camera null, so startPreview skips all setup.
        if (null == camera) {
            try {
                camera = Camera.open(cameraId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lựa chọn camera để sử dụng
     */
    private void chooseCameraId() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        // When several cameras share a facing, the highest index wins because later ones overwrite
        // the id.
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            switch (cameraInfo.facing) {//Hướng của camera so với màn hình điện thoại
                case Camera.CameraInfo.CAMERA_FACING_BACK:
                    backCameraId = i;
                    break;
                case Camera.CameraInfo.CAMERA_FACING_FRONT:
                    frontCameraId = i;
                    break;
                default:
                    break;
            }
        }
        // Back is preferred over front; with back 0, front 1 and no saved choice, cameraId becomes
        // 0.
        if (backCameraId != -1 && cameraId == -1) {
            cameraId = backCameraId;
        } else if (frontCameraId != -1 && cameraId == -1) {
            cameraId = frontCameraId;
        }
    }

    public void startPreview() {
        openCamera(cameraId);
        if (camera != null) {
            try {
                parameters = camera.getParameters();
                previewSize = CameraUtils.getInstance().getOptimalSize(parameters.getSupportedPreviewSizes(), 1000, 4 / 3f);
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                if (CameraUtils.getInstance().isSupported(parameters.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                camera.setParameters(parameters);

                // Reading the parameters back after setParameters leaves the field holding the
                // camera's current settings.
                parameters = camera.getParameters();
                camera.setPreviewTexture(surfaceTexture);//Đặt SurfaceTexture để xem trước
                // Orientation and transform are applied before camera.startPreview, so they are in
                // place when frames start arriving.
                updateDisplayOrientation();
                updateTransform(getWidth(), getHeight());
                camera.startPreview();//Bắt đầu xem trước
                setContinuousFocus(); //Lấy nét liên tục
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
                Toast toast = Toast.makeText(AppContext.getAppContext(), "Open the camera error", Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
                CameraController.getInstance().closeCamera();
            }
        }
    }

    /**
     * Thay đổi tỷ lệ hiển thị
     *
     * @param width  Rộng
     * @param height Cao
     */
    private void updateTransform(int width, int height) {
        // Before the first preview, or after a failed open, there is nothing to scale to, so the
        // view keeps its current transform.
        if (previewSize == null || camera == null || surfaceTexture == null) {
            return;
        }
        Matrix matrix = new Matrix();//Ma trận
        RectF viewRect = new RectF(0, 0, width, height); //Hình chữ nhật
        float ratio = previewSize.width * 1.0f / previewSize.height;
        // For a 1920x1080 preview shown at 90 degrees, the ratio 1.78 is on-screen height over
        // width; at 0 or 180 the image is not turned, so the ratio becomes 0.56.
        if (displayOrientation == 0 || 180 == displayOrientation) {
            ratio = 1.0f / ratio;
        }
        int newWidth, newHeight;
        // For a 600x800 view and ratio 1.78, 800 < 1067, so the target is 600x1067. One side
        // matches the view and the other overflows. Adding 0.5 rounds to the nearest pixel.
        if (height < width * ratio) {
            newWidth = width;
            newHeight = (int) (ratio * width + 0.5);
        } else {
            newWidth = (int) (height / ratio + 0.5);
            newHeight = height;
        }
        RectF rectF = new RectF(0, 0, newWidth, newHeight);
        // FILL maps the view rectangle onto the larger one from the origin, scaling the content so
        // it covers the view at the preview's aspect; whatever extends past the right or bottom
        // edge is cut off.
        matrix.setRectToRect(viewRect, rectF, Matrix.ScaleToFit.FILL);
        setTransform(matrix);
    }


    /**
     * Đặt hướng hiển thị (trong độ)
     */
    public void updateDisplayOrientation() {
        if (null != camera) {
            displayOrientation = CameraUtils.getInstance().getDisplayOrientation(getContext(), cameraId);
            try {
                camera.setDisplayOrientation(displayOrientation);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Đặt chế độ tự động lấy nét liên tục
     */
    public void setContinuousFocus() {
        if (null != camera) {
            Camera.Parameters parameters = camera.getParameters();
            try {
                // If this focus mode is not supported, setParameters throws and is caught, leaving
                // whatever focus mode startPreview applied.
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        return super.onApplyWindowInsets(insets);
    }

    /**
     * Gọi khi cấu hình thay đổi
     * Kiểm tra thay đổi, thay đổi hướng hiển thị camera và tỷ lệ hiển thị
     */
    public void onConfigurationChanged() {
        int orientation = getContext().getResources().getConfiguration().orientation;
        // lastOrientation is only recorded while a camera is open, so a change seen with no camera
        // held is still applied on a later call.
        if (orientation != lastOrientation
                && null != camera) {
            lastOrientation = orientation;
            updateDisplayOrientation();
            updateTransform(getWidth(), getHeight());
        }
    }

    /**
     * Chuyển đổi camera trước và sau
     */
    public synchronized void switchCamera() {
        // Any id other than the back one switches to the back camera; the new id is saved first so
        // the next preview starts on it.
        if (cameraId == backCameraId) {
            cameraId = frontCameraId;
        } else {
            cameraId = backCameraId;
        }
        AppSettings.setCameraOrientation(cameraId);
        // Release must come first, since openCamera does nothing while camera is non-null.
        releaseCamera();
        startPreview();
    }

    /**
     * Giải phóng camera
     */
    void releaseCamera() {
        if (camera != null) {
            try {
                // The preview is stopped before the camera is released, and camera is nulled last
                // so that a later openCamera opens again.
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.setPreviewDisplay(null);
                camera.release();
                camera = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
