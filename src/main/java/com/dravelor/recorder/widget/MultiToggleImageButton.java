/*
 * Keeps a state index and an image array, and shows the image at that index whenever either one
 * changes.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

/**
 * An image button that shows one image per state. The owner moves the state with setState; the
 * button shows the image for it. A state outside the list keeps the current image.
 */
public class MultiToggleImageButton extends AppCompatImageButton {

    private int[] imageResources;
    /**
     * Starts at 0, so setImageResources alone shows the first image.
     */
    private int state;

    public MultiToggleImageButton(Context context) {
        super(context);
    }

    public MultiToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiToggleImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The images for states 0, 1, 2... The image of the current state is shown at once.
     */
    public void setImageResources(int[] resources) {
        imageResources = resources;
        updateImage();
    }

    public void setState(int state) {
        this.state = state;
        updateImage();
    }

    private void updateImage() {
        // A null array or an out-of-range state leaves the image as it is. The out-of-range state
        // is still stored, so a later, longer array can show it.
        if (imageResources != null && state >= 0 && state < imageResources.length) {
            setImageResource(imageResources[state]);
        }
    }
}
