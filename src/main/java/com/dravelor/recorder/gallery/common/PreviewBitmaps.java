/*
 * Decodes the GIF and play overlay icons from app resources on first request and caches them
 * behind one shared instance. Each getter decodes again when its cached bitmap is missing or has
 * been recycled. recycleAll only clears the references, so the next getter call decodes a fresh
 * copy.
 */
package com.dravelor.recorder.gallery.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;

public class PreviewBitmaps {
    private static PreviewBitmaps instance;

    private Bitmap previewIcon;
    private Bitmap thumbnailIcon;
    private Bitmap shareIcon;
    private Bitmap pauseIcon;
    private Bitmap deleteIcon;
    private Bitmap closeIcon;
    private Bitmap stopIcon;
    private Bitmap gifIcon;
    private Bitmap playIcon;

    public static PreviewBitmaps getInstance() {
        if (instance == null)
            instance = new PreviewBitmaps();
        return instance;
    }

    private PreviewBitmaps() {
    }

    public Bitmap getGifIcon() {
        // A recycled bitmap can't be drawn, so it is decoded again rather than returned.
        if (gifIcon == null || gifIcon.isRecycled())
            gifIcon = BitmapFactory.decodeResource(AppContext.getAppContext().getResources(), R.drawable.preview_iocn_gif);
        return gifIcon;
    }

    public Bitmap getPlayIcon() {
        if (playIcon == null || playIcon.isRecycled())
            playIcon = BitmapFactory.decodeResource(AppContext.getAppContext().getResources(), R.drawable.preview_iocn_play);
        return playIcon;
    }

    /**
     * Drops references without calling recycle on the bitmaps; any caller still holding one keeps
     * a usable bitmap.
     */
    public void recycleAll() {
        previewIcon = null;
        thumbnailIcon = null;
        shareIcon = null;
        pauseIcon = null;
        deleteIcon = null;
        closeIcon = null;
        stopIcon = null;
        gifIcon = null;
        playIcon = null;
    }
}
