/*
 * A RelativeLayout that hosts a GLSurfaceView sized to a video's aspect ratio and, when the
 * showIcon attribute allows, a play icon centered over it. onMeasure caches the view's size, and
 * onLayout uses it with computeFitSize to place both children itself rather than through
 * RelativeLayout's rules. With no video size the surface fills the whole view.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.DensityUtil;

public class VideoViewWrapper extends RelativeLayout {
    private boolean showIcon = true;
    private boolean autoPlay = true;
    private ImageView playIcon;
    private int iconSize = DensityUtil.dpToPx(45f);
    private RelativeLayout.LayoutParams centerParams;
    private GLSurfaceView glSurface;
    private int viewWidth;
    private int viewHeight;
    private int videoWidth;
    private int videoHeight;
    private int fitWidth;
    private int fitHeight;
    private boolean enableZoom = true;

    public VideoViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indices 0, 1 and 2 are read as showIcon, autoPlay and enableZoom, each defaulting to
        // true; they are read before initView because it uses showIcon to decide whether to build
        // the icon.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VideoViewWrapper);
        showIcon = typedArray.getBoolean(0, true);
        autoPlay = typedArray.getBoolean(1, true);
        enableZoom = typedArray.getBoolean(2, true);

        typedArray.recycle();
        initView(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // RelativeLayout's own onLayout is not called, so the params from initView position
        // nothing. A fit wider than tall spans the full width, vertically centered at fitHeight;
        // otherwise it spans the full height, centered horizontally: a 1000x500 view with a square
        // video gets a 500x500 fit, laid out at 250 to 750.
        computeFitSize();

        if (fitWidth > fitHeight) {
            int left = 0;
            int top = (viewHeight - fitHeight) / 2;
            glSurface.layout(left, top, left + viewWidth, top + fitHeight);
        } else {
            int left = (viewWidth - fitWidth) / 2;
            int top = 0;
            glSurface.layout(left, top, left + fitWidth, top + viewHeight);
        }

        //Icon
        l = (viewWidth - iconSize) / 2;
        // The icon is forced into an iconSize square whatever its measured size; when view size
        // minus iconSize is odd it ends one pixel larger, e.g. 1000 and 135 give 432 to 568.
        t = (viewHeight - iconSize) / 2;
        r = viewWidth - l;
        b = viewHeight - t;
        // The icon only exists when showIcon is set
        if (playIcon != null) {
            playIcon.layout(l, t, r, b);
        }
    }

    private void initView(Context context) {
        glSurface = new GLSurfaceView(context);
        centerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        centerParams.addRule(CENTER_IN_PARENT);
        addView(glSurface, centerParams);

        if (showIcon) {
            playIcon = new ImageView(context);
            playIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            playIcon.setImageResource(R.drawable.icon_player_start);
            playIcon.setBackgroundResource(R.drawable.play_btn_bg);

            addView(playIcon, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public final void setIconVisibility(int visibility){
        if (playIcon != null){
            playIcon.setVisibility(visibility);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Cached for onLayout, which places children from these values rather than from its own
        // parameters.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    /**
     * Portrait video keeps the view width and divides it by the width-to-height ratio for the
     * height; otherwise it keeps the view height and multiplies by the ratio. A zero video
     * dimension returns before the division.
     */
    private void computeFitSize() {
        if (videoWidth == 0 || videoHeight == 0) {
            fitWidth = viewWidth;
            fitHeight = viewHeight;
            return;
        }
        float videoSar = videoWidth * 1f / videoHeight;

        if (videoHeight > videoWidth) {
            fitWidth = viewWidth;
            fitHeight = (int) (viewWidth * (1f / videoSar));

        } else {
            fitWidth = (int) (viewHeight * (videoSar));
            fitHeight = viewHeight;
        }
    }
    public GLSurfaceView getGlSurface() {
        return glSurface;
    }

}
