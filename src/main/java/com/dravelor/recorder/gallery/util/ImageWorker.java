/*
 * Declares AsyncDrawable, a BitmapDrawable subclass that adds no members of its own.
 */
package com.dravelor.recorder.gallery.util;

import android.graphics.drawable.BitmapDrawable;

abstract public class ImageWorker {

    public static class AsyncDrawable extends BitmapDrawable {
    }
}
