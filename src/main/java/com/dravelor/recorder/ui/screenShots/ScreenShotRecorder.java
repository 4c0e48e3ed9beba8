/*
 * Takes a single screenshot with MediaProjection and saves it as a PNG in the screenshot
 * directory. startCapture needs storage permission. With no stored projection Intent, it hides the
 * brush menu and launches StartScreenshotTransparentActivity instead of capturing. With a stored
 * Intent, it builds a MediaProjection, hides the floating UI, and 150 ms later mirrors the real
 * screen size into an ImageReader. saveLatestImage then polls for the first frame, writes it out,
 * and shows the flash and success windows. Its finally block stops the projection, releases the
 * display and restores the floating UI through onCaptureFinished.
 */
package com.dravelor.recorder.ui.screenShots;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.R;
import com.dravelor.recorder.RecordApplication;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.event.FileDeletedEvent2;
import com.dravelor.recorder.floatmenu.DrawMenu;
import com.dravelor.recorder.floatmenu.FloatBallManager;
import com.dravelor.recorder.floatmenu.brush.BrushMenuController;
import com.dravelor.recorder.notification.RecordingNotifier;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ScreenShotRecorder {
    /**
     * Created on the first call to getInstance and reused after that.
     */
    private static ScreenShotRecorder instance;
    private MediaProjection mediaProjection;
    private ImageReader imageReader;
    private MediaProjectionManager projectionManager;
    private VirtualDisplay virtualDisplay;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared by every instance. When it is null, startCapture takes the activity-launch path
     * instead of capturing.
     */
    private static Intent projectionIntent;
    private int screenWidth;
    private int screenHeight;

    public ScreenShotRecorder(){
        // Sets an initial size; startCapture reads it again before each capture.
        updateScreenSize();
        projectionManager = (MediaProjectionManager) RecordApplication.getInstance().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    public static ScreenShotRecorder getInstance(){
        if(instance == null){
            instance = new ScreenShotRecorder();
            return instance;
        }else {
            return instance;
        }
    }

    /**
     * Stores the consent Intent; each capture passes a clone of it to getMediaProjection.
     */
    public static void setProjectionIntent(Intent intent) {
        projectionIntent = intent;
    }

    public void startCapture() {
        if(android.support.v4.content.ContextCompat.checkSelfPermission(AppContext.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.showToast(AppContext.getAppContext().getString(R.string.gallery_no_storage_permission));
            return;
        }
        if (projectionIntent == null) {
            ThreadPool.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BrushMenuController.getInstance().hide();
                }
            });
            Intent intent = new Intent(RecordApplication.getInstance(), StartScreenshotTransparentActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            RecordApplication.getInstance().startActivity(intent);
        } else {
            // -1 is Activity.RESULT_OK, the result code getMediaProjection expects to accompany
            // the consent Intent.
            int resultCode = -1;
            try {
                // If this throws, the error is only logged. If mediaProjection is still null,
                // createVirtualDisplay in the delayed task then throws, and that catch restores
                // the floating UI.
                mediaProjection = projectionManager.getMediaProjection(resultCode, (Intent) projectionIntent.clone());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Hides the floating ball and draw menu so they stay out of the captured frame. The
            // screen size is re-read in case the orientation has changed since the last capture.
            ThreadPool.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BrushMenuController.getInstance().showView();
                    updateScreenSize();
                    FloatBallManager.getInstance().hideBall();
                    DrawMenu.getInstance().hideMenu();
                }
            });
            // The 150 ms delay lets the hiding posted above take effect before the virtual display
            // starts mirroring.
            ThreadPool.runDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Holds at most one frame, so acquireLatestImage always gets the newest
                        // mirrored frame.
                        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 1);
                        // The auto-mirror flag copies the default display into the reader's
                        // surface at the real pixel size captured above.
                        virtualDisplay = mediaProjection.createVirtualDisplay(StartScreenshotTransparentActivity.class.getSimpleName(),
                                screenWidth,
                                screenHeight,
                                1,
                                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                                imageReader.getSurface(), null, null);
                        saveLatestImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mediaProjection != null) {
                            mediaProjection.stop();
                        }
                        onCaptureFinished();
                    }
                }
            }, 150);
        }
    }

    /**
     * getRealSize includes the system bar areas, so the capture covers the full panel rather than
     * only the app-usable area.
     */
    private final void updateScreenSize() {
        WindowManager windowManager = (WindowManager) RecordApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display defaultDisplay = windowManager.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            defaultDisplay.getMetrics(metrics);
            Point realSize = new Point();
            defaultDisplay.getRealSize(realSize);
            screenWidth = realSize.x;
            screenHeight = realSize.y;
        }
    }

    private void saveLatestImage(){
        // If no frame is ready yet, it retries every 30 ms on the main looper. The finally block
        // is not reached on this path, so the projection keeps running until a frame is saved.
        Image image = imageReader.acquireLatestImage();
        if(image == null){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    saveLatestImage();
                }
            },30);
            return;
        }
        try{
            // The name has one-second resolution. Two captures in the same second get the same
            // name, and the later write replaces the earlier file.
            String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".png";
            int width = image.getWidth();
            int height = image.getHeight();
            final Image.Plane[] planes = image.getPlanes();
            final ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Each row can be wider than the image. For example, width 1080, pixelStride 4 and
            // rowStride 4352 give rowPadding 32 bytes, so the bitmap is 1080 + 32/4 = 1088 pixels
            // wide to match the buffer layout. The crop below then trims the 8 extra columns.
            int rowPadding = rowStride - pixelStride * width;

            // create bitmap
            Bitmap bmp = Bitmap.createBitmap(width + rowPadding / pixelStride, height,
                    Bitmap.Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(buffer);
            Bitmap croppedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height);
            if(croppedBitmap !=null){

                String dstFilePath = RecordPaths.getScreenshotDir();
                File file = new File(dstFilePath,fileName);
                if(!file.exists()){
                    file.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(file);
                // PNG is lossless, so the quality argument has no effect here.
                croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();

                final File finalFile = file;
                // UI work runs on the main thread. The flash window plays first, and only when it
                // finishes is the success banner shown for the same file. The notifier and the
                // event carry the new path.
                ThreadPool.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ScreenShotFlashWindow flashWindow = new ScreenShotFlashWindow();
                        flashWindow.setListener(new ScreenShotFlashWindow.AnimationEndListener() {
                            @Override
                            public void onFinished() {
                                new ScreenShotsSuccessFloatWindow(RecordApplication.getInstance(),
                                        finalFile.getAbsolutePath()).show();
                            }
                        });
                        flashWindow.show(RecordApplication.getInstance());
                        flashWindow.showScreenshot(finalFile);
                        RecordingNotifier.setPhotoPath(finalFile.getAbsolutePath());
                        RecordingNotifier.getInstance().show();
                        org.greenrobot.eventbus.EventBus.getDefault().post(new FileDeletedEvent2(finalFile.getAbsolutePath()));

                    }
                });
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (mediaProjection != null) {
                mediaProjection.stop();
            }
            if (virtualDisplay != null) {
                virtualDisplay.release();
            }
            image.close();
            onCaptureFinished();
        }
    }

    /**
     * Undoes the hiding done in startCapture. The brush menu layout comes back only when
     * AppSettings says the brush is enabled.
     */
    public void onCaptureFinished(){
        ThreadPool.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatBallManager.getInstance().showBall();
                DrawMenu.getInstance().showMenu();
                if (AppSettings.isOpenBrush()) {
                    BrushMenuController.getInstance().showMenuLayout();
                }
            }
        });

    }
}
