/*
 * Finds its cancel, confirm and title children after inflation and lets the host drive them: one
 * click listener for both buttons, confirm enabling, title visibility by type, and title text.
 */
package com.dravelor.recorder.ui.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelor.recorder.R;

/**
 * The bar shown while a tool is open: cancel, the tool's title and confirm. Its click listener
 * goes to the cancel and confirm buttons, whose ids the activity tells apart.
 */
public class BottomInsideBarView extends LinearLayout {

    /** Type 1: the title shows the open tool's name. */
    public static final int TYPE_TITLE = 1;

    private View cancelButton;
    private View confirmButton;
    private TextView titleView;
    private int type = TYPE_TITLE;

    public BottomInsideBarView(Context context) {
        this(context, null);
    }

    public BottomInsideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The ids are looked up only here; a child missing from the layout stays null, and every
        // setter then skips it.
        cancelButton = findViewById(R.id.cancel);
        confirmButton = findViewById(R.id.confirm);
        View title = findViewById(R.id.title);
        if (title instanceof TextView) {
            titleView = (TextView) title;
        }
    }

    /**
     * The bar itself gets no listener. A listener set before onFinishInflate is dropped, because
     * the buttons are still null then.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        if (cancelButton != null) {
            cancelButton.setOnClickListener(l);
        }
        if (confirmButton != null) {
            confirmButton.setOnClickListener(l);
        }
    }

    public void setConfirmEnable(boolean enable) {
        if (confirmButton != null) {
            confirmButton.setEnabled(enable);
            // A disabled confirm button is also dimmed to 40% opacity.
            confirmButton.setAlpha(enable ? 1f : 0.4f);
        }
    }

    public void setType(int type) {
        this.type = type;
        if (titleView != null) {
            // Only TYPE_TITLE shows the title; any other type hides it with GONE, which gives up
            // its space.
            titleView.setVisibility(type == TYPE_TITLE ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @param titleRes string resource of the tool's name
     * @param total    a step count shown after the name as "(n)", or negative for none
     */
    public void setTitle(int titleRes, int total) {
        if (titleView == null) {
            return;
        }
        String text = getResources().getString(titleRes);
        // Example: a name "Crop" with total 3 shows "Crop (3)"; total 0 still shows "(0)".
        if (total >= 0) {
            text = text + " (" + total + ")";
        }
        titleView.setText(text);
    }
}
