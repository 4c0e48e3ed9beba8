/*
 * Builds a CountdownView in code, with a large centred seconds label, and shows it in an overlay
 * window through ViewWindowHelper. show attaches the listener, adds the window and starts the
 * count, isShowing asks the helper whether the view is attached, and dismiss removes it. The
 * layout params are made once in the constructor and reused for every show.
 */
package com.dravelor.recorder.floatmenu.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.floatmenu.RecordStartListener;
import com.dravelor.recorder.utils.ViewWindowHelper;

/**
 * The overlay window that shows the CountdownView over whatever app is on screen. It neither
 * takes focus nor touches.
 */
public class FloatCountdownView {
    private final CountdownView countdownView;
    private final WindowManager.LayoutParams layoutParams;

    public FloatCountdownView(Context context) {
        countdownView = new CountdownView(context);
        TextView secondText = new TextView(context);
        // The label gets the R.id.tv_second resource id and is added before onFinishInflate below,
        // so the view is complete by the time that call runs.
        secondText.setId(R.id.tv_second);
        secondText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 120);
        secondText.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        countdownView.addView(secondText, textParams);
        // Built in code rather than inflated, so finish the "inflation" the view expects here.
        countdownView.onFinishInflate();

        // Not focusable leaves keys and back presses to the app underneath, not touchable lets
        // every touch pass through, and no-limits lets the window extend past the screen edges.
        layoutParams = ViewWindowHelper.overlayParams(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, Gravity.CENTER);
    }

    /** Puts the window on screen and starts counting; the listener is told when it is over. */
    public void show(RecordStartListener listener) {
        // The listener must be set before startCountdown, or a count that ends straight away would
        // have no one to tell.
        countdownView.setRecordStartListener(listener);
        ViewWindowHelper.addView(countdownView, layoutParams);
        countdownView.startCountdown();
    }

    public boolean isShowing() {
        return ViewWindowHelper.hasView(countdownView);
    }

    public void dismiss() {
        ViewWindowHelper.removeView(countdownView);
    }
}
