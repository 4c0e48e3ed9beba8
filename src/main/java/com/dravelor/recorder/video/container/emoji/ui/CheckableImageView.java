/*
 * An ImageView that keeps a checked flag and adds the platform's checked state to its drawable
 * state. setChecked and toggle change the flag, which makes the view rebuild its drawable state
 * through onCreateDrawableState. A state-list drawable can then pick its checked image.
 */
package com.dravelor.recorder.video.container.emoji.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * An ImageView with a checked state, which its drawable's state list can show.
 */
public class CheckableImageView extends ImageView implements Checkable {

    /**
     * Merged into the view's drawable state whenever the view is checked.
     */
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private boolean checked;

    public CheckableImageView(Context context) {
        super(context);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setChecked(boolean checked) {
        // The drawable state is rebuilt only when the value actually changes.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asking for one extra slot leaves room for mergeDrawableStates to add state_checked
        // without overflowing the array.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }
}
