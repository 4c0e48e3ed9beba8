/*
 * Full-screen walkthrough dialog shown over MagicGifActivity that displays a frame of the video
 * and advances through four step layouts as the root is tapped. A GuidanceStepEvent is posted when
 * leaving step 1. The skip text dismisses the dialog at any step. On step 4, touches over the
 * video frame are forwarded to the activity: the first one makes the window fully transparent, and
 * the dialog closes when that touch lifts. The constructor casts its context, so it must be a
 * MagicGifActivity.
 */
package com.dravelor.recorder.video.magicGif;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.event.GuidanceStepEvent;
import com.dravelor.recorder.utils.TypefaceHelper;

import org.greenrobot.eventbus.EventBus;

public class MagicGifGuideDialog extends AlertDialog implements View.OnClickListener {

    private MagicGifActivity activity;
    private String videoPath;
    private Bitmap frameBitmap;

    private RelativeLayout rootLayout;
    private LinearLayout step1Layout;
    private LinearLayout step2Layout;
    private LinearLayout step3Layout;
    private LinearLayout step4Layout;
    private TextView skipText;

    private TextView tipText1;
    private TextView tipText2;
    private TextView tipText3;
    private TextView tipText4;

    private ImageView videoView;

    private ImageView hand1ImageView;
    private ImageView hand2ImageView;
    private ImageView hand3ImageView;
    private ImageView hand4ImageView;
    private SeekBar zoomSeekBar;

    /**
     * Runs from 1 to 4; onClick advances it only while it is below 4.
     */
    private int currentStep = 1;
    /**
     * Ensures the window alpha is changed only on the first forwarded touch, not on every move
     * event.
     */
    private boolean alphaApplied = false;

    protected MagicGifGuideDialog(Context context, int themeResId, String videoPath) {
        super(context, themeResId);
        this.videoPath = videoPath;
        // Throws ClassCastException if the dialog is created with any other context.
        activity = (MagicGifActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_magic_guidance);
        // Applied after setContentView so the dialog window covers the whole screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        rootLayout = (RelativeLayout) findViewById(R.id.rly_main);
        step1Layout = (LinearLayout) findViewById(R.id.lly_step1);
        step2Layout = (LinearLayout) findViewById(R.id.lly_step2);
        step3Layout = (LinearLayout) findViewById(R.id.lly_step3);
        step4Layout = (LinearLayout) findViewById(R.id.lly_step4);
        skipText = (TextView) findViewById(R.id.tv_skip);
        tipText1 = (TextView) findViewById(R.id.tv_tips1);
        tipText2 = (TextView) findViewById(R.id.tv_tips2);
        tipText3 = (TextView) findViewById(R.id.tv_tips3);
        tipText4 = (TextView) findViewById(R.id.tv_tips4);
        videoView = (ImageView) findViewById(R.id.img_video);
        hand1ImageView = (ImageView) findViewById(R.id.img_hand1);
        hand2ImageView = (ImageView) findViewById(R.id.img_hand2);
        hand3ImageView = (ImageView) findViewById(R.id.img_hand3);
        hand4ImageView = (ImageView) findViewById(R.id.img_hand4);
        zoomSeekBar = (SeekBar) findViewById(R.id.zoom_view);

        // The seek bar in the guide is only a demonstration; swallow its touches
        zoomSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Decodes a representative frame of the video to show as a still in place of playback.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        frameBitmap = retriever.getFrameAtTime();
        videoView.setImageBitmap(frameBitmap);

        skipText.setOnClickListener(this);
        rootLayout.setOnClickListener(this);

        TypefaceHelper.applyDefault(skipText, tipText1, tipText2, tipText3, tipText4);

        // Passing 0 turns off the window's enter and exit animations.
        getWindow().setWindowAnimations(0);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Passes the click to the VdsAgent instrumentation before it is handled.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_skip:
                dismiss();
                break;
            case R.id.rly_main:
                // Each root tap hides the current step layout and hand image and shows the next
                // pair; on step 4 a root tap does nothing, so only skip or a touch on the video
                // frame closes the dialog.
                if (currentStep == 1) {
                    step1Layout.setVisibility(View.INVISIBLE);
                    step2Layout.setVisibility(View.VISIBLE);
                    hand1ImageView.setVisibility(View.INVISIBLE);
                    hand2ImageView.setVisibility(View.VISIBLE);
                    // Posted on the default bus only once, when leaving step 1.
                    EventBus.getDefault()
                            .post(new GuidanceStepEvent());
                    currentStep++;
                } else if (currentStep == 2) {
                    step2Layout.setVisibility(View.INVISIBLE);
                    step3Layout.setVisibility(View.VISIBLE);
                    hand2ImageView.setVisibility(View.INVISIBLE);
                    hand3ImageView.setVisibility(View.VISIBLE);
                    currentStep++;
                } else if (currentStep == 3) {
                    step3Layout.setVisibility(View.INVISIBLE);
                    step4Layout.setVisibility(View.VISIBLE);
                    hand3ImageView.setVisibility(View.INVISIBLE);
                    hand4ImageView.setVisibility(View.VISIBLE);
                    currentStep++;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Super runs first so the dialog's own views handle the event normally before any
        // forwarding.
        boolean result = super.dispatchTouchEvent(ev);
        // On the last step, touches over the video frame are forwarded to the activity
        if (step4Layout.getVisibility() == View.VISIBLE) {
            // The strict comparisons leave touches exactly on the frame's edges unforwarded.
            if (ev.getX() > videoView.getLeft() && ev.getX() < videoView.getRight()
                    && ev.getY() > videoView.getTop() && ev.getY() < videoView.getBottom()) {
                // The event goes to the activity even though the clickable root consumed it; on
                // this step the root's click does nothing.
                activity.dispatchTouchEvent(ev);
                if (!alphaApplied) {
                    // A fully transparent window lets the user see the activity react while the
                    // gesture continues.
                    setWindowAlpha(0.0f);
                    alphaApplied = true;
                }
                // The dialog stays until the finger lifts, so the whole gesture reaches the
                // activity first.
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
            }
        }
        return result;
    }

    /**
     * The modified attributes must be set back on the window for the new alpha to take effect.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }
}
