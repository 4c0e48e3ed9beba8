/*
 * ImageView whose touches go to a MatrixZoomController, which sets the image matrix for zoom and
 * pan. The view is fixed to the MATRIX scale type, so other scale types go to the controller as
 * its fit rule. Each new drawable, resource or URI, and each size change from layout, makes the
 * controller refit and drop the user's zoom.
 */
package com.dravelor.recorder.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView the user zooms by pinching or double-tapping and pans by dragging, through a
 * MatrixZoomController.
 */
public class PhotoView extends ImageView {

    /**
     * Null while ImageView's constructor runs; overrides called in that time check for null.
     */
    private final MatrixZoomController controller;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calling super skips this class's override, so the view itself draws by matrix.
        super.setScaleType(ScaleType.MATRIX);
        controller = new MatrixZoomController(this);
        setOnTouchListener(controller);
    }

    public void setOnPhotoTapListener(MatrixZoomController.OnPhotoTapListener listener) {
        controller.setOnPhotoTapListener(listener);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (controller != null) {
            controller.setScaleType(scaleType);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (controller != null) {
            controller.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (controller != null) {
            controller.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (controller != null) {
            controller.update();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // A frame change means a new view size, so the fit is redone; unchanged bounds keep the
        // zoom.
        if (changed && controller != null) {
            controller.update();
        }
        return changed;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the zoom animation so it doesn't keep posting frames to a detached view.
        controller.cleanup();
        super.onDetachedFromWindow();
    }
}
