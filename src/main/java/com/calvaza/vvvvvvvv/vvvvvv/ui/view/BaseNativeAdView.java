package com.calvaza.vvvvvvvv.vvvvvv.ui.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.display.AppConfig;

/**
 * Stand-in for the native ad layout (ads are not rebuilt; no ad ever loads into it). It holds the
 * title, detail, download and cancel views that TitleFitListener and PreDrawWidthAdjuster fit,
 * and closes itself when cancel is tapped.
 */
public class BaseNativeAdView extends LinearLayout implements View.OnClickListener {

    TextView titleView;
    View detailView;
    View downloadButton;
    View cancelButton;
    int adType;
    boolean skipDetailPreDraw;
    final boolean debugEnabled = AppConfig.isDebug();

    public BaseNativeAdView(Context context) {
        super(context);
    }

    public BaseNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True when the view's text, at its current size and width, fits in its maximum number of
     * lines and is at most maxChars characters long.
     */
    boolean fitsMaxLines(TextView view, int maxChars) {
        CharSequence text = view.getText();
        if (text == null || text.length() == 0) {
            return true;
        }
        if (text.length() > maxChars) {
            return false;
        }
        int width = view.getMeasuredWidth() - view.getPaddingLeft() - view.getPaddingRight();
        if (width <= 0) {
            return true;
        }
        TextPaint paint = view.getPaint();
        float textWidth = paint.measureText(text.toString());
        return Math.ceil(textWidth / width) <= Math.max(1, view.getMaxLines());
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v == cancelButton) {
            setVisibility(View.GONE);
        }
    }
}
