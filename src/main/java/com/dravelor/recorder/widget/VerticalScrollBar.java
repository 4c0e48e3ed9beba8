/*
 * A draggable vertical thumb whose top margin stands for a progress value from 0 to max, plus a
 * tip label that can slide open beside it. Touches on the thumb go to moveThumbTo, which turns the
 * finger position into progress, moves the thumb through setProgress and tells the
 * OnScrollBarChangeListener; drag start and stop are reported separately. showText animates the
 * label's width, and a Handler finishes each show or hide once the animation time has passed,
 * which is also when textVisible changes.
 */
package com.dravelor.recorder.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.SpacingConstants;

public class VerticalScrollBar extends RelativeLayout {
    private int max = 100;
    private int progress = 0;

    private OnScrollBarChangeListener listener;
    private LinearLayout thumbLayout;

    /**
     * Both are captured on ACTION_DOWN so each later move is measured from where the drag began,
     * not from the previous event.
     */
    private float touchStartY;
    private float startMargin;

    private TextView tipText;
    private ImageView icon;
    private int tipPadding;

    /**
     * Serves as the width animation length and as the handler message delay, so the label text is
     * set, or the label hidden, just as the animation ends.
     */
    private final int animDuration = 240;
    private final int msgHideText = 200;
    private final int msgShowText = 201;
    private Handler handler;
    private boolean textVisible = false;


    public VerticalScrollBar(Context context) {
        super(context);
        initView();
    }

    public VerticalScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.scrollbar_layout, this, true);
        thumbLayout = (LinearLayout) findViewById(R.id.layout);
        tipText = (TextView) findViewById(R.id.tv);
        icon = (ImageView) findViewById(R.id.iv);

        textVisible = false;
        tipText.setVisibility(View.GONE);

        // -1 is RelativeLayout.TRUE, pinning the thumb to the top-right corner so its top margin
        // alone sets its vertical position.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbLayout.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        params.height = getContext().getResources().getDimensionPixelSize(R.dimen.gallery_scroll_bar_height);
        thumbLayout.setLayoutParams(params);
        thumbLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartY = event.getRawY();
                        RelativeLayout.LayoutParams lp = (LayoutParams) thumbLayout.getLayoutParams();
                        startMargin = lp.topMargin;
                        notifyStartTracking();
                        break;
                    case MotionEvent.ACTION_UP:
                        notifyStopTracking();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        notifyStopTracking();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves closer than SPACING_SMALL to the down point are ignored; past
                        // that, the thumb follows the full distance, starting from the margin
                        // saved on down.
                        if ((int) Math.abs(event.getRawY() - touchStartY) >= SpacingConstants.SPACING_SMALL) {
                            moveThumbTo(startMargin + event.getRawY() - touchStartY);
                        }
                        break;
                }
                // Consuming every event keeps the rest of the gesture coming to this listener.
                return true;
            }
        });
        tipPadding = getContext().getResources().getDimensionPixelSize(R.dimen.gallery_scroll_bar_padding);
        initHandler();
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A hide also zeroes the width, so the next show grows from 0.
                if (msg.what == msgHideText) {
                    tipText.setWidth(0);
                    tipText.setVisibility(View.GONE);
                    textVisible = false;
                } else if (msg.what == msgShowText) {
                    textVisible = true;
                    tipText.setText(msg.obj == null ? null : msg.obj.toString());
                }
            }
        };
    }

    /**
     * rawY is a wanted top margin, clamped to 0 through bar height minus thumb height. E.g. bar
     * 1000px, thumb 100px, max 100: margin 450 gives (450 / 900) * 100 = 50. The listener hears
     * fromUser true after the thumb has moved.
     */
    private void moveThumbTo(float rawY) {
        if (rawY < 0) {
            rawY = 0;
        }
        int offset = this.getHeight() - thumbLayout.getHeight();
        if (rawY > offset) {
            rawY = offset;
        }
        int progress = (int) ((rawY * 1.0f / offset) * this.getMax());
        this.setProgress(progress);
        if (this.listener != null) {
            this.listener.onProgressChanged(this, progress, true);
        }
    }


    public void setMax(int max) {
        this.max = max;
    }

    public int getMax() {
        return this.max;
    }

    /**
     * Maps progress back to a rounded top margin capped at the free height: 50 of 100 on a 900px
     * track gives 450 + 0.5, truncated to 450. Unlike moveThumbTo it does not notify the listener,
     * and the stored value itself is not capped.
     */
    public void setProgress(int progress) {
        this.progress = progress;

        int maxOffset = this.getHeight() - thumbLayout.getHeight();
        int offset = (int) ((progress / (1f * this.max)) * (maxOffset) + 0.5f);
        RelativeLayout.LayoutParams params = (LayoutParams) thumbLayout.getLayoutParams();
        params.topMargin = Math.min(maxOffset, offset);
        thumbLayout.setLayoutParams(params);
    }

    public int getProgress() {
        return this.progress;
    }

    void notifyStartTracking() {
        if (this.listener != null) {
            this.listener.onStartTrackingTouch(this);
        }
    }

    void notifyStopTracking() {
        if (this.listener != null) {
            this.listener.onStopTrackingTouch(this);
        }
    }

    public void setOnScrollBarChangeListener(OnScrollBarChangeListener listener) {
        this.listener = listener;
    }

    public void showText(boolean isShow, final String text) {
        if (isShow) {
            // The final width is the text's measured width, rounded, plus tipPadding; the label
            // starts empty at width 0 and only gets its text from the delayed show message.
            final int tipWidth = (int) (tipText.getPaint().measureText(text) + 0.5f) + tipPadding;
            tipText.setText(null);
            tipText.setWidth(0);
            this.tipText.setVisibility(View.VISIBLE);
            this.tipText.post(new Runnable() {
                @Override
                public void run() {
                    ObjectAnimator animator = ObjectAnimator.ofInt(tipText, "width", 0, tipWidth)
                            .setDuration(animDuration);
                    animator.start();
                    // Pending show and hide messages are cleared first so only the latest call
                    // takes effect; a hide issued during a show cancels that show's text.
                    handler.removeMessages(msgShowText);
                    handler.removeMessages(msgHideText);
                    Message msg = Message.obtain(handler, msgShowText);
                    msg.obj = text;
                    handler.sendMessageDelayed(msg, animDuration);
                }
            });
        } else {
            // The current width is read inside the posted runnable, so the label shrinks from
            // whatever width it has by then.
            tipText.post(new Runnable() {
                @Override
                public void run() {
                    tipText.setText(null);
                    int width = tipText.getWidth();
                    ObjectAnimator animator = ObjectAnimator.ofInt(tipText, "width", width, 0)
                            .setDuration(animDuration);
                    animator.start();

                    handler.removeMessages(msgShowText);
                    handler.removeMessages(msgHideText);
                    handler.sendEmptyMessageDelayed(msgHideText, animDuration);
                }
            });
        }
    }

    /**
     * Turns true only when a show message is handled and false when a hide message is, so it still
     * reads false while a show animation runs.
     */
    public boolean getTextViewVisible() {
        return textVisible;
    }

    /**
     * Sets text and width at once with no animation, and changes neither visibility nor
     * textVisible.
     */
    public void setText(final String text) {
        int tipWidth = (int) (tipText.getPaint().measureText(text) + 0.5f) + tipPadding;
        tipText.setText(text);
        tipText.setWidth(tipWidth);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

    }

    /**
     * Drag callbacks for the thumb; VerticalScrollBar never reads or writes the tracking flag,
     * only callers do.
     */
    public static abstract class OnScrollBarChangeListener {
        private boolean tracking = false;

        public boolean isTracking() {
            return tracking;
        }

        public void setTracking(boolean tracking) {
            this.tracking = tracking;
        }

        public abstract void onStopTrackingTouch(VerticalScrollBar seekBar);

        public abstract void onProgressChanged(VerticalScrollBar seekBar, int progress, boolean fromUser);

        public abstract void onStartTrackingTouch(VerticalScrollBar seekBar);
    }
}
