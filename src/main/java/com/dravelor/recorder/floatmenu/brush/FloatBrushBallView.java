/*
 * Shows the delete image in a full-screen overlay window. On enter, the image slides down by a
 * dimension-resource offset; on exit it slides back, and the whole view hides when the exit
 * animation ends. The window parameters are built once in the constructor. addToWindow adds the
 * view hidden, and updateDeleteImageVisibility makes it visible. updateScreenX stores the image's
 * on-screen x in a public field for callers.
 */
package com.dravelor.recorder.floatmenu.brush;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.ViewWindowHelper;

public class FloatBrushBallView extends FrameLayout {

    /**
     * The delete image's x on screen from the last updateScreenX call; it is 0 until then.
     */
    public int screenX;
    public View deleteImage;

    public FloatBrushBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        deleteAnimOffset = context.getResources().getDimension(R.dimen.float_delete_img_anim_offset);
        ballSize = context.getResources().getDimension(R.dimen.float_menu_size) / 2;
        menuItemOffset = context.getResources().getDimension(R.dimen.float_menu_item_offset_ball);
        menuItemWidth = context.getResources().getDimension(R.dimen.float_menu_item_width);
        initWindowParams();
    }

    private WindowManager.LayoutParams windowParams;
    private ObjectAnimator slideAnimator;
    /**
     * Tracks the latest animated value, so an exit starts wherever the previous animation left the
     * image, even partway through an enter.
     */
    private float translationY;
    private final float deleteAnimOffset;
    private final float ballSize;
    private final float menuItemOffset;
    private final float menuItemWidth;
    private OnHideListener hideListener;

    public interface OnHideListener {
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        deleteImage = findViewById(R.id.delete_img);
    }

    public void updateDeleteImageVisibility(boolean isDark) {

        setVisibility(View.VISIBLE);
        // The view itself always becomes visible; isDark only controls whether the delete image
        // shows.
        if (isDark) {
            deleteImage.setVisibility(GONE);
        } else {
            deleteImage.setVisibility(VISIBLE);
        }

    }


    private void initWindowParams() {
        windowParams = new WindowManager.LayoutParams();
        // The window type depends on the API level: 26 and up use TYPE_APPLICATION_OVERLAY, 25
        // uses TYPE_PHONE, 19 to 24 use TYPE_TOAST, and below 19 uses TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                if (Build.VERSION.SDK_INT >= 26) {
                    windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
            } else {
                windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else {
            windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        windowParams.format = PixelFormat.RGBA_8888;
        // NOT_TOUCH_MODAL and NOT_FOCUSABLE keep this window from taking key focus and let outside
        // touches reach the windows behind it.
        windowParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowParams.gravity = Gravity.START | Gravity.TOP;
        windowParams.x = 0;
        windowParams.y = 0;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }


    public void addToWindow() {
        ViewWindowHelper.addView(this, windowParams);
        // The view is hidden right after it is added, until updateDeleteImageVisibility or a
        // caller shows it.
        setVisibility(GONE);
    }


    public void removeFromWindow() {
        ViewWindowHelper.removeView(this);
    }

    public void animateSlide(final boolean isEnter) {
        // Listeners are removed before cancelling because cancel fires onAnimationEnd. Without
        // this, the old exit listener could hide the view while the new animation runs.
        if (slideAnimator != null) {
            slideAnimator.removeAllListeners();
            slideAnimator.cancel();
        }
        // Enter animates from 0 to the offset; exit animates from the last tracked translationY
        // back to 0, over 200ms.
        slideAnimator = ObjectAnimator.ofFloat(deleteImage, "translationY", isEnter ? 0.0f : translationY, isEnter ? deleteAnimOffset : 0.0f);
        slideAnimator.setDuration(200);
        slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                translationY = (float) animation.getAnimatedValue();
            }
        });
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!isEnter) {
                    setVisibility(View.GONE);
                }
            }
        });
        slideAnimator.start();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a running slide so its end listener cannot act on a view that is no longer
        // attached.
        if (slideAnimator != null) {
            slideAnimator.removeAllListeners();
            slideAnimator.cancel();
            slideAnimator = null;
        }
    }

    public float getDeleteAnimOffset() {
        return deleteAnimOffset;
    }

    public void setHideListener(OnHideListener hideListener) {
        this.hideListener = hideListener;
    }

    /** With setHideListener, lets Kotlin callers use hideListener as a property. */
    public OnHideListener getHideListener() {
        return hideListener;
    }

    /**
     * Gives meaningful coordinates only once the delete image has been laid out in an attached
     * window.
     */
    public void updateScreenX() {
        int[] locations = new int[2];
        deleteImage.getLocationOnScreen(locations);
        screenX = locations[0];
    }

}
