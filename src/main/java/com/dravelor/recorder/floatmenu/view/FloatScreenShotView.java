/*
 * Holds a full-screen overlay container with a delete image and prepares window parameters for
 * showing it above other apps. The constructor reads menu and delete-animation sizes from
 * dimension resources and builds the layout parameters. The delete image is looked up after
 * inflation, so it stays null until then. Removal goes through ViewWindowHelper, and detaching
 * from the window cancels any running animator.
 */
package com.dravelor.recorder.floatmenu.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.ViewWindowHelper;

public class FloatScreenShotView extends FrameLayout {
    private final float halfMenuSize;
    private final float itemOffset;
    private final float itemWidth;
    private final float deleteAnimOffset;
    public View deleteImg;
    private WindowManager.LayoutParams layoutParams;
    private ObjectAnimator animator;
    private HideListener hideListener;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        deleteImg = findViewById(R.id.delete_img);
    }

    /**
     * This is the only constructor, so the view can be created by layout inflation but not by new
     * with just a context.
     */
    public FloatScreenShotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        deleteAnimOffset = context.getResources().getDimension(R.dimen.float_delete_img_anim_offset);
        halfMenuSize = context.getResources().getDimension(R.dimen.float_menu_size) / 2;

        itemOffset = context.getResources().getDimension(R.dimen.float_menu_item_offset_ball);
        itemWidth = context.getResources().getDimension(R.dimen.float_menu_item_width);
        initLayoutParams();
    }


    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        // The window type follows the API level. API 26 and up use TYPE_APPLICATION_OVERLAY. API
        // 25 is above N but below O, so it gets TYPE_PHONE. API 19 to 24 use TYPE_TOAST, and
        // anything below 19 falls back to TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        layoutParams.format = PixelFormat.RGBA_8888;
        // The window never takes key focus and lets touches outside it reach the windows below. It
        // may extend past the screen decorations and hides the status bar, which suits the
        // full-screen, top-left-anchored size set below.
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

    }

    public void dismiss() {
        ViewWindowHelper.removeView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Listeners are removed before cancel so that cancelling does not fire their cancel or end
        // callbacks on a detached view.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    public float getDeleteAnimOffset() {
        return deleteAnimOffset;
    }

    public void setHideListener(HideListener hideListener) {
        this.hideListener = hideListener;
    }

    public interface HideListener {

    }
}
