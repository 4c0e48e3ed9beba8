/*
 * A plain BitmapDrawable subtype that adds no behaviour, only a distinct type for the editor
 * image.
 */
package com.dravelor.recorder.ui.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * The editor's current image as a drawable; getBitmap() is null when there is none.
 */
public class CameraDrawable extends BitmapDrawable {

    public CameraDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
