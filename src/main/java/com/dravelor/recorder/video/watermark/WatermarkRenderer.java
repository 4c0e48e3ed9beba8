/*
 * Draws watermark text onto a transparent frame-sized bitmap for the current recording resolution
 * and saves it as a PNG file named watermark. The resolution setting picks the canvas size, with
 * the orientation set by isPortrait. It also divides the font size and the stored text offsets by
 * that resolution's scale from 1080p, so the text keeps the same place relative to the frame. The
 * style index picks one of the typefaces held in static fields of WatermarkSettingActivity.
 * Portrait output goes to the record directory and landscape output to the cache directory.
 */
package com.dravelor.recorder.video.watermark;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.record.RecordPaths;

import java.io.File;
import java.io.FileOutputStream;

public class WatermarkRenderer {

    public static void renderWatermark(String text, int style, float fontSize, boolean isPortrait) {
        // 处理分辨率和文字大小
        String mrecorderResolution = SettingsStore.getVideoResolution().toLowerCase();

        // These are offsets subtracted from the right and bottom edges when drawing, and they are
        // scaled down together with the font.
        int textWidth = AppSettings.getWatermarkTextWidth();
        int textHeight = AppSettings.getWatermarkTextHeight();
        int width;
        int height;
        switch (mrecorderResolution) {
            case "1080p":
                if (isPortrait) {
                    width = 1080;
                    height = 1920;
                } else {
                    width = 1920;
                    height = 1080;
                }
                break;
            case "720p":
                if (isPortrait) {
                    width = 720;
                    height = 1280;
                } else {
                    width = 1280;
                    height = 720;
                }
                // For example, a font size of 36 becomes 24, and a text width of 301 becomes 200
                // because the int cast truncates 200.67.
                fontSize = (float) (fontSize / 1.5);
                textWidth = (int) (textWidth / (float) 1.5);
                textHeight = (int) (textHeight / (float) 1.5);
                break;
            case "540p":
                if (isPortrait) {
                    width = 540;
                    height = 960;
                } else {
                    width = 960;
                    height = 540;
                }
                fontSize = (float) (fontSize / 2);
                textWidth = (int) (textWidth / (float) 2);
                textHeight = (int) (textHeight / (float) 2);
                break;
            case "480p":
                if (isPortrait) {
                    width = 480;
                    height = 854;
                } else {
                    width = 854;
                    height = 480;
                }
                fontSize = (float) (fontSize / 2.25);
                textWidth = (int) (textWidth / (float) 2.25);
                textHeight = (int) (textHeight / (float) 2.25);
                break;
            case "360p":
                if (isPortrait) {
                    width = 360;
                    height = 640;
                } else {
                    width = 640;
                    height = 360;
                }
                fontSize = (float) (fontSize / 3);
                textWidth = (int) (textWidth / (float) 3);
                textHeight = (int) (textHeight / (float) 3);
                break;
            case "240p":
                if (isPortrait) {
                    width = 240;
                    height = 426;
                } else {
                    width = 426;
                    height = 240;
                }
                fontSize = (float) (fontSize / 4.5);
                textWidth = (int) (textWidth / (float) 4.5);
                textHeight = (int) (textHeight / (float) 4.5);
                break;
            // The default uses the same canvas and 1/2 scale as 540p.
            default:
                if (isPortrait) {
                    width = 540;
                    height = 960;
                } else {
                    width = 960;
                    height = 540;
                }
                fontSize = (float) (fontSize / 2);
                textWidth = (int) (textWidth / (float) 2);
                textHeight = (int) (textHeight / (float) 2);
                break;
        }

        // 样式
        Typeface typeface = null;
        // Any style other than 1 or 2 uses the same typeface as style 0.
        switch (style) {
            case 0:
                typeface = WatermarkSettingActivity.avenirBlackTypeface;
                break;
            case 1:
                typeface = WatermarkSettingActivity.myGirlTypeface;
                break;
            case 2:
                typeface = WatermarkSettingActivity.sedgwickTypeface;
                break;
            default:
                typeface = WatermarkSettingActivity.avenirBlackTypeface;
                break;
        }

        // 创建画笔
        Paint bitmapPaint = new Paint();
        Paint txtPaint = new Paint();

        Bitmap bitmap;
        if (isPortrait) {
            // A new ARGB_8888 bitmap starts fully transparent, so only the text is visible over
            // the video.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // 预备画布
        Canvas canvasTemp = new Canvas(bitmap);
        canvasTemp.drawBitmap(bitmap, 0, 0, bitmapPaint);
        // 定义字体颜色
        txtPaint.setColor(AppContext.getAppContext().getResources().getColor(R.color.color_watermark_content));
        txtPaint.setTypeface(typeface);
        txtPaint.setTextSize(fontSize);

        // 绘制文字到画布右下角
        if (isPortrait) {
            // drawText takes the baseline as y, so the baseline sits textHeight above the bottom
            // edge. The 8.5 dp right margin comes from the screen density and is not divided by
            // the resolution scale.
            canvasTemp.drawText(text, width - textWidth - DensityUtil.dpToPx(8.5f), height - textHeight, txtPaint);
        } else {
            canvasTemp.drawText(text, width - textWidth - DensityUtil.dpToPx(8.5f), height - textHeight, txtPaint);
        }
        canvasTemp.save(Canvas.ALL_SAVE_FLAG);
        canvasTemp.restore();

        File file;
        if (isPortrait) {
            // Both paths use the name watermark; only the directory depends on orientation.
            file = new File(RecordPaths.getRecordDir() + "/" + "watermark");
        } else {
            file = new File(RecordPaths.getCacheDir() + "/" + "watermark");
        }


        FileOutputStream fos = null;

        try {
            // FileOutputStream creates the file or truncates an existing one before the PNG is
            // written.
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Recycling in finally frees the pixels whether or not the write succeeded.
            bitmap.recycle();
        }
    }
}
