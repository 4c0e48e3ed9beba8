/*
 * Turns bitmaps into JPEG bytes or PNG files and builds the recording watermark image.
 * generateWatermark reads the stored layout for a mode and decodes each text and photo image into
 * a WatermarkItem. It also sizes the canvas from the video dimensions, then passes both to
 * drawWatermarkItems, which draws the items and writes the result through saveBitmapAsPng.
 * calculateInSampleSize and calculateSampleSize apply one downscaling rule: the first serves
 * decodeSampledBitmap, the second sizes relative watermark items. Every method is static and no
 * state is shared between calls.
 */
package com.dravelor.recorder.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.gson.Gson;
import com.dravelor.recorder.image.model.WatermarkStorage;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.video.container.module.Sticker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片转换工具
 *
 */

public class BitmapUtils {

    private static final String TAG = BitmapUtils.class.getSimpleName();

    /**
     * Compresses at JPEG quality 100 into memory. The bytes are already in the stream by the time
     * of recycling, so recycling first is harmless. With isRecycle true the caller must not touch
     * the bitmap afterwards.
     */
    public static byte[] toJpegBytes(Bitmap bitmap, boolean isRecycle) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        if (isRecycle) {
            bitmap.recycle();
        }
        byte[] jpegArray = byteArrayOutputStream.toByteArray();
        // Closing a ByteArrayOutputStream has no effect; the catch only satisfies the declared
        // IOException.
        try {
            byteArrayOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jpegArray;
    }

    /**
     * Returns the rounded larger of the two size ratios, or 1 when the image already fits.
     * reqWidth and reqHeight must be positive. Example: 4000x3000 with a 1000x1000 request gives
     * ratios 4.0 and 3.0, so 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // A ratio just above 1, such as 1.4, still rounds to 1, so a slightly oversized image is
        // decoded at full size.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final float ratioWidth = (float) width / (float) reqWidth;
            final float ratioHeight = (float) height / (float) reqHeight;

            // Use the larger of the two ratios
            if (ratioWidth > ratioHeight) {
                // The result is a plain rounded ratio, not a power of two; BitmapFactory may round
                // inSampleSize down to a power of two when decoding.
                inSampleSize = Math.round(ratioWidth);
            } else {
                inSampleSize = Math.round(ratioHeight);
            }
        }

        return inSampleSize;
    }

    /**
     * Two decode passes over the same file. The first reads only the header, so a large image is
     * never fully loaded just to learn its size.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds this call returns null and only fills outWidth and outHeight.
        // For an unreadable file these are -1, so the sample size stays 1 and the second decode
        // returns null.
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Must be reset, or the second decode would also return only bounds and no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * PNG is lossless, so the quality argument does not change the output. Any existing file is
     * deleted first, and write failures are only printed.
     */
    public static void saveBitmapAsPng(Bitmap bitmap, String filePath, int quality) {
        File file = new File(filePath);
        if (file.exists()) {
            // The result of delete is ignored; opening the FileOutputStream below truncates an
            // existing file anyway.
            file.delete();
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A locked sticker is rendered at the size of getExtraBounds2, with its bitmap stretched to
     * fill it. Otherwise the bitmap is copied at its own size. The float bounds are truncated to
     * int, and a zero width or height makes createBitmap throw.
     */
    public static void saveWatermark(Sticker sticker, String filePath) {
        Bitmap bitmap = sticker.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (sticker.isLocked()) {
            // Example: bounds 250.7 wide and 80.2 high give a 250x80 output.
            width = (int) sticker.getExtraBounds2().width();
            height = (int) sticker.getExtraBounds2().height();
        }

        GatedLogger.info("saveWatermark", "width= " + width + " height= " + height);
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        if (sticker.isLocked()) {
            // A null source rect takes the whole bitmap and scales it into the destination rect.
            canvas.drawBitmap(bitmap, null, new RectF(0, 0, width, height), paint);
        } else {
            // The canvas has the bitmap's own size here, so this is a 1:1 copy.
            canvas.drawBitmap(bitmap, 0f, 0f, paint);
        }
        saveBitmapAsPng(output, filePath, 100);
    }

    /**
     * Mode 0 builds a portrait canvas (the shorter video side as width) into the primary
     * directory. Any other mode builds a landscape canvas into the secondary directory. If no JSON
     * is stored, Gson yields null and a fully transparent canvas is still written.
     */
    public static void generateWatermark(int mode) {
        // build the watermark image from the stored JSON
        String json = AppSettings.getWatermarkStorage(mode);
        Gson gson = new Gson();
        // Gson returns null for null or empty JSON, which skips both item loops below.
        WatermarkStorage obj = gson.fromJson(json, WatermarkStorage.class);
        List<WatermarkItem> items = new ArrayList<>();

        RectF srcRect = null;
        String dstPath = null;
        if (mode == 0) {
            // Example: a 1920x1080 video setting gives a 1080x1920 canvas in mode 0 and 1920x1080
            // in any other mode. Equal sides fall to the else branches and keep the stored order.
            if (SettingsStore.getVideoWidth() > SettingsStore.getVideoHeight()) {
                srcRect = new RectF(0, 0, (float) SettingsStore.getVideoHeight(), (float) SettingsStore.getVideoWidth());
            } else {
                srcRect = new RectF(0, 0, (float) SettingsStore.getVideoWidth(), (float) SettingsStore.getVideoHeight());
            }
            dstPath = RecordPaths.getPrimaryDirectory();
        } else {
            if (SettingsStore.getVideoWidth() > SettingsStore.getVideoHeight()) {
                srcRect = new RectF(0, 0, (float) SettingsStore.getVideoWidth(), (float) SettingsStore.getVideoHeight());
            } else {
                srcRect = new RectF(0, 0, (float) SettingsStore.getVideoHeight(), (float) SettingsStore.getVideoWidth());
            }
            dstPath = RecordPaths.getSecondaryDirectory();
        }

        if (obj != null) {
            List<WatermarkStorage.TextBean> texts = obj.getTextBeans();
            List<WatermarkStorage.PhotoBean> photos = obj.getPhotoBeans();
            WatermarkItem item = null;

            // Text items are added before photos, so photos are drawn over text where they
            // overlap.
            if (texts != null && !texts.isEmpty()) {
                for (WatermarkStorage.TextBean bean : texts) {
                    item = new WatermarkItem();
                    // decodeFile returns null for a missing or unreadable path; such items stay in
                    // the list and are skipped when drawing.
                    item.bitmap = BitmapFactory.decodeFile(bean.getImagePath());
                    item.leftRatio = bean.getLeft();
                    item.topRatio = bean.getTop();
                    item.widthRatio = bean.getWidthRatio();
                    item.heightRatio = bean.getHeightRatio();
                    item.rotation = bean.getRotation();
                    item.isRelative = bean.isRelative();
                    item.isText = true;
                    items.add(item);
                }
            }

            if (photos != null && !photos.isEmpty()) {
                for (WatermarkStorage.PhotoBean bean : photos) {
                    item = new WatermarkItem();
                    item.bitmap = BitmapFactory.decodeFile(bean.getPath());
                    item.leftRatio = bean.getLeft();
                    item.topRatio = bean.getTop();
                    item.widthRatio = bean.getWidthRatio();
                    item.heightRatio = bean.getHeightRatio();
                    item.rotation = bean.getRotation();
                    item.isRelative = bean.isRelative();
                    item.isText = false;
                    items.add(item);
                }
            }
        }

        // The output file is named "watermark" with no extension, but its content is PNG.
        drawWatermarkItems(items, (int) srcRect.width(), (int) srcRect.height(), dstPath + "/watermark");
    }

    /**
     * Each item is placed either by canvas fractions or, when relative, pinned to a top corner.
     * Rotation is in degrees about the item's own centre.
     */
    public static void drawWatermarkItems(List<WatermarkItem> items, int dstWidth, int dstHeight, String filePath) {
        // dstWidth and dstHeight must be positive, or createBitmap throws.
        Bitmap output = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        Rect dst = null;

        for (WatermarkItem item : items) {
            // A skipped item leaves its area of the canvas transparent.
            if (item.bitmap == null) {
                continue;
            }

            // save/restore per item keeps one item's rotation from carrying over to the next.
            canvas.save();
            int left = 0;
            int top = 0;
            int width = 0;
            int height = 0;
            if (item.isRelative) {
                // Relative size comes from the bitmap's own size and a sample size computed
                // against a third of the canvas. Example: a 300x100 bitmap on a 720x1280 canvas
                // gives ratios 1.25 and about 0.23, so 1, and it is drawn 300x100.
                int sampleSize = calculateSampleSize(item.bitmap.getWidth(), item.bitmap.getHeight(), dstWidth / 3, dstHeight / 3);
                // Example of downscaling: a 1200x400 bitmap on a 1080x1920 canvas gives ratios
                // 1200/360 ≈ 3.33 and 400/640 = 0.625, so sampleSize 3 and a 400x133 draw size.
                width = item.bitmap.getWidth() / sampleSize;
                height = item.bitmap.getHeight() / sampleSize;
            } else {
                // Fixed-ratio size ignores the bitmap's aspect ratio; drawBitmap stretches the
                // bitmap into the computed rect.
                width = (int) (item.widthRatio * dstWidth);
                height = (int) (item.heightRatio * dstHeight);
            }
            // Relative text is pinned to the top-left corner and relative photos to the top-right,
            // flush with the right edge.
            if (item.isRelative) {
                if (item.isText) {
                    left = 0;
                    top = 0;
                } else {
                    // Example: a 400-wide photo on a 1080-wide canvas starts at x 680.
                    left = dstWidth - width;
                    top = 0;
                }
            } else {
                // Fractions are not clamped, so values outside 0 to 1 place the item partly off
                // the canvas, where it is clipped.
                left = (int) (dstWidth * item.leftRatio);
                top = (int) (dstHeight * item.topRatio);
            }

            // 图片四角坐标
            dst = new Rect();
            dst.left = left;
            dst.right = dst.left + width;
            dst.top = top;
            dst.bottom = dst.top + height;
            // The pivot is the rect's centre, found by integer halving: left 680 and right 1080
            // give centerX 880.
            canvas.rotate(item.rotation, dst.centerX(), dst.centerY());
            GatedLogger.info("saveBeanBitmap", "dst: " + dst.toString());
            GatedLogger.info("saveBeanBitmap", "degree= " + item.rotation + " centerX= " + dst.centerX() + " centerY= " + dst.centerY());
            canvas.drawBitmap(item.bitmap, null, dst, paint);
            canvas.restore();
        }
        saveBitmapAsPng(output, filePath, 100);
    }

    /**
     * Same rule as calculateInSampleSize, but on plain dimensions instead of decode options.
     */
    private static int calculateSampleSize(int width, int height, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int rawHeight = height;
        final int rawWidth = width;
        int sampleSize = 1;

        // For a non-empty bitmap, a canvas narrower or shorter than 3 pixels makes a requested
        // size 0. The float ratio is then infinite, Math.round gives Integer.MAX_VALUE, and the
        // drawn size becomes 0.
        if (rawHeight > reqHeight || rawWidth > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final float ratioWidth = (float) rawWidth / (float) reqWidth;
            final float ratioHeight = (float) rawHeight / (float) reqHeight;

            // Use the larger of the two ratios
            if (ratioWidth > ratioHeight) {
                sampleSize = Math.round(ratioWidth);
            } else {
                sampleSize = Math.round(ratioHeight);
            }
        }
        return sampleSize;
    }

    /**
     * The four ratios are fractions of the canvas width and height. They are read only when
     * isRelative is false.
     */
    static class WatermarkItem {
        public Bitmap bitmap;
        public float leftRatio;
        public float topRatio;
        public float widthRatio;
        public float heightRatio;
        /**
         * Degrees, applied with Canvas.rotate, so positive values turn clockwise on screen.
         */
        public float rotation;
        /**
         * When true, size comes from the bitmap and the position from isText, and the ratio fields
         * are ignored.
         */
        public boolean isRelative;
        /**
         * Read only for relative items, to choose the top-left or the top-right corner.
         */
        public boolean isText;
    }

}
