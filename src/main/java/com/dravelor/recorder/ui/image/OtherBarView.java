/*
 * A tool bar whose buttons come from its inflated XML children. onFinishInflate looks up the crop,
 * doodle, reset and eraser buttons by id, marks the bar initialized and gives three of them icons.
 * setOnClickListener then hands one listener to all four buttons instead of to the bar, so the
 * listener must tell buttons apart by the view it receives. A listener set before inflation
 * finishes is dropped.
 */
package com.dravelor.recorder.ui.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dravelor.recorder.R;

public class OtherBarView extends LinearLayout {

    private LinearLayout mainLayout;
    private CustomTabButton cropButton,doodleButton,resetButton,eraserButton;
    private boolean initialized = false;

    public OtherBarView(Context context) {
        this(context,null);
    }

    public OtherBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        cropButton = (CustomTabButton)findViewById(R.id.crop);
        doodleButton = (CustomTabButton)findViewById(R.id.doodle);
        resetButton = (CustomTabButton)findViewById(R.id.reset);
        eraserButton = (CustomTabButton)findViewById(R.id.op_eraser);
        initialized = true;
        initToolIcons();

    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Before onFinishInflate the button fields are null, so the listener is ignored rather
        // than stored.
        if (initialized) {
            cropButton.setOnClickListener(l);
            doodleButton.setOnClickListener(l);
            resetButton.setOnClickListener(l);
            eraserButton.setOnClickListener(l);
        }
    }

    public void initToolIcons() {
        int normalColor = getResources().getColor(R.color.image_edit_sencond_text_color);
        cropButton.setImageResources(R.drawable.tool_icon_crop,-1);
        doodleButton.setImageResources(R.drawable.tool_icon_doodle,-1);
        resetButton.setImageResources(R.drawable.edit_photo_icon_reset,-1);
    }
}
