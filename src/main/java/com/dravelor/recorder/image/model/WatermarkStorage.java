/*
 * Converts editor layers to plain beans for storage, and back again. fromSticker measures a
 * layer's bounds against its area and keeps only fractions, so toBounds can rebuild the rectangle
 * in an area of any size. TextBean and PhotoBean add the fields of their own kind of layer.
 * initData must run before the lists are used, because both lists are null on a new instance.
 */
package com.dravelor.recorder.image.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import com.dravelor.recorder.utils.BitmapUtils;

import java.io.File;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved personal watermark of one orientation, stored as JSON (Gson): its text and photo
 * layers. Places are fractions of the watermark area (left, top, width, height), so they fit any
 * area size; each layer also keeps the path of its saved image.
 */
public class WatermarkStorage {

    private List<TextBean> textBeans;
    private List<PhotoBean> photoBeans;

    /**
     * Replaces both lists with new empty ones, dropping any layers they held.
     */
    public void initData() {
        textBeans = new ArrayList<>();
        photoBeans = new ArrayList<>();
    }

    public List<TextBean> getTextBeans() {
        return textBeans;
    }

    public List<PhotoBean> getPhotoBeans() {
        return photoBeans;
    }

    /** Place, turn and orientation shared by both kinds of layer. */
    public static class BaseBean {
        String tag;
        String path;
        float left;
        float top;
        float widthRatio;
        float heightRatio;
        float rotation;
        boolean relative;
        int orientation;

        void fill(String tag, RectF bounds, RectF area, float rotation, boolean relative, int orientation) {
            this.tag = tag;
            this.rotation = rotation;
            this.relative = relative;
            this.orientation = orientation;
            // With no area, or an empty one, the four fractions are not written and keep their
            // earlier values, which are 0 on a fresh bean.
            if (area != null && area.width() > 0 && area.height() > 0) {
                // Example: a left edge at 150 in an area from 100 to 600 gives (150-100)/500 =
                // 0.1, and a width of 125 gives a widthRatio of 0.25.
                left = (bounds.left - area.left) / area.width();
                top = (bounds.top - area.top) / area.height();
                widthRatio = bounds.width() / area.width();
                heightRatio = bounds.height() / area.height();
            }
        }

        /**
         * Inverse of fill: left 0.1 and widthRatio 0.25 in an area from 0 to 1000 wide give a
         * rectangle from 100 to 350.
         */
        RectF toBounds(RectF area) {
            return new RectF(area.left + left * area.width(), area.top + top * area.height(),
                    area.left + (left + widthRatio) * area.width(), area.top + (top + heightRatio) * area.height());
        }

        public void setPath(String path) {
            this.path = path;
        }

        public float getLeft() {
            return left;
        }

        public float getTop() {
            return top;
        }

        public float getWidthRatio() {
            return widthRatio;
        }

        public float getHeightRatio() {
            return heightRatio;
        }

        public float getRotation() {
            return rotation;
        }

        public boolean isRelative() {
            return relative;
        }
    }

    public static class TextBean extends BaseBean {
        String text;
        int color;
        int alpha;
        int style;
        float textSize;
        String fontName;

        public String getImagePath() {
            return path;
        }

        public static TextBean fromSticker(TextSticker sticker, int orientation) {
            TextBean bean = new TextBean();
            // For a text layer, isLocked supplies the stored relative flag.
            bean.fill(sticker.getTag(), sticker.getExtraBounds2(), sticker.getContainerBounds(), sticker.getRotation(),
                    sticker.isLocked(), orientation);
            bean.text = sticker.getPlainText();
            bean.color = sticker.getOpaqueColor();
            bean.alpha = sticker.getAlpha();
            bean.style = sticker.getStyle();
            bean.textSize = sticker.getTextSize();
            bean.fontName = sticker.getFontName();
            return bean;
        }

        /**
         * Rebuilds the text layer in the given area; the caller applies the typeface of
         * fontName.
         */
        public static TextSticker toTextSticker(TextBean bean, RectF area) {
            TextSticker sticker = new TextSticker(bean.text, 0f, 0f, bean.color, new RectF(area));
            sticker.rotateBy(bean.rotation);
            sticker.setOpacity(bean.alpha);
            sticker.setStyle(bean.style);
            sticker.setFontName(bean.fontName);
            // A stored size of 0 or less leaves whatever size the new sticker already has.
            if (bean.textSize > 0) {
                sticker.setTextSize(bean.textSize);
            }
            // A layer saved without a usable area has zero fractions, so it keeps the place the
            // sticker was given in the area.
            if (bean.widthRatio > 0 && bean.heightRatio > 0) {
                sticker.setBounds(bean.toBounds(area));
            }
            sticker.setRelative(bean.relative);
            sticker.setColor(bean.color);
            sticker.setText(bean.tag);
            return sticker;
        }
    }

    public static class PhotoBean extends BaseBean {
        /**
         * Percent, as getOpacity returned it when the layer was saved.
         */
        int opacity;
        /** The picked photo the layer was made from; path is its saved (faded) image. */
        String sourcePath;

        public String getPath() {
            return path;
        }

        public static PhotoBean fromSticker(ImageWatermarkBean sticker, int orientation) {
            PhotoBean bean = new PhotoBean();
            bean.fill(sticker.getTag(), sticker.getExtraBounds2(), sticker.getContainerBounds(), sticker.getRotation(),
                    sticker.isRelative(), orientation);
            bean.opacity = sticker.getOpacity();
            bean.sourcePath = sticker.getPath();
            return bean;
        }

        /**
         * Rebuilds the photo layer. The picked photo is read again (at most a third of the area)
         * and given the stored opacity; if it is gone, the saved image, which already carries the
         * opacity, is used as it is. The place comes from the stored fractions of the area;
         * fitToArea tells that the caller refits it to that area right away (setBounds).
         */
        public static ImageWatermarkBean toImageWatermark(PhotoBean bean, RectF area, boolean fitToArea) {
            Bitmap bitmap = null;
            int opacity = bean.opacity;
            // The picked photo is preferred when its file still exists, since it can be decoded at
            // the size the area needs and faded again.
            if (bean.sourcePath != null && new File(bean.sourcePath).exists()) {
                // The requested size is a third of the area, the largest a relative photo is
                // fitted to, e.g. 300x200 for a 900x600 area.
                bitmap = BitmapUtils.decodeSampledBitmap(bean.sourcePath, (int) (area.width() / 3), (int) (area.height() / 3));
            }
            String sourcePath = bean.sourcePath;
            // Setting opacity to 100 keeps setOpacity from fading the saved image a second time,
            // and its path becomes the layer's path.
            if (bitmap == null && bean.path != null) {
                bitmap = BitmapFactory.decodeFile(bean.path);
                sourcePath = bean.path;
                opacity = 100;
            }
            // If neither file decodes, bitmap is null and the layer is built without a picture;
            // setOpacity then only stores the value.
            return new ImageWatermarkBean(bitmap, sourcePath, bean.tag, bean.toBounds(area), bean.rotation, opacity,
                    bean.relative, area);
        }
    }
}
