/*
 * Models one handle of the range selector: its bitmap and cached size, its list index, its percent
 * and pixel position, and the x of the last accepted touch. Instances come only from createThumbs,
 * which makes two, with index 0 and 1, each decoded from the same drawable. The selector then
 * updates position, percent and touch offset as the user drags.
 */
package com.dravelor.recorder.video.videotrimmer.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravelor.recorder.R;

import java.util.List;
import java.util.Vector;

public class Thumb {

    private Bitmap bitmap;

    private int index;

    private float percent = 0;

    private float posX = 0;

    /**
     * Move deltas are measured from this x; the selector sets it on press and after each free
     * move.
     */
    private float touchOffset;
    private int height;
    private int width;

    private Thumb() {
    }

    public int getIndex() {
        return index;
    }

    private void setIndex(int index) {
        this.index = index;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public float getPosX() {
        return posX;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    private void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Width and height are cached once here; a null bitmap from a failed decode would throw.
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }



    public static List<Thumb> createThumbs(Resources res) {
        List<Thumb> thumbs = new Vector<>();
        for (int i = 0; i < 2; i++) {
            Thumb th = new Thumb();
            th.setIndex(i);
            if (i == 0) {
                th.setBitmap(BitmapFactory.decodeResource(res, R.drawable.apptheme_text_select_handle_big));
            } else {
                th.setBitmap(BitmapFactory.decodeResource(res, R.drawable.apptheme_text_select_handle_big));
            }
            thumbs.add(th);
        }
        return thumbs;
    }

    /**
     * Reads element 0, so the list must not be empty.
     */
    public static int getFirstWidth(List<Thumb> thumbs) {
        return thumbs.get(0).getWidth();
    }

    public int getWidth() {
        return width;
    }

    public float getTouchOffset() {
        return touchOffset;
    }

    public void setTouchOffset(float offset) {
        this.touchOffset = offset;
    }

}
