/*
 * Stand-in for the maker's com.ox.graffiti BrushesPopupView (not served by any registry): the
 * brush popup, built in code by init(): a row of ColorRadioButton swatches (led by a mosaic
 * swatch, type 2, when hasMosaic) and a row of BrushWidthRadioButtonOld widths.
 */
package com.ox.graffiti;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

public class BrushesPopupView extends LinearLayout {
    private static final int MOSAIC_TYPE = 2;
    private static final int[] COLORS = {
            Color.WHITE, Color.BLACK, 0xffff3b30, 0xffff9500, 0xffffcc00,
            0xff4cd964, 0xff5ac8fa, 0xff007aff, 0xff5856d6, 0xffff2d55
    };
    private static final float[] WIDTHS_DP = {4, 8, 12, 18, 26};

    private boolean hasMosaic = true;
    private RadioGroup colorGroup;
    private RadioGroup widthGroup;
    private RadioGroup.OnCheckedChangeListener colorListener;
    private RadioGroup.OnCheckedChangeListener widthListener;

    public BrushesPopupView(Context context) {
        super(context);
    }

    public BrushesPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrushesPopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHasMosaic(boolean hasMosaic) {
        this.hasMosaic = hasMosaic;
    }

    /** Builds the swatch and width rows; call after setHasMosaic. */
    public void init() {
        removeAllViews();
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        Context context = getContext();
        int pad = (int) Attrs.dp(context, 8);
        setPadding(pad, pad, pad, pad);

        colorGroup = new RadioGroup(context);
        colorGroup.setOrientation(HORIZONTAL);
        if (hasMosaic) {
            addItem(colorGroup, new ColorRadioButton(context, MOSAIC_TYPE, Color.GRAY, 0));
        }
        for (int color : COLORS) {
            addItem(colorGroup, new ColorRadioButton(context, GraffitoView.COLOR_TYPE_COLOR, color, 0));
        }
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.addView(colorGroup);
        addView(scroll, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        widthGroup = new RadioGroup(context);
        widthGroup.setOrientation(HORIZONTAL);
        widthGroup.setGravity(Gravity.CENTER);
        for (float w : WIDTHS_DP) {
            addItem(widthGroup, new BrushWidthRadioButtonOld(context, Attrs.dp(context, w)));
        }
        addView(widthGroup, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        colorGroup.setOnCheckedChangeListener(colorListener);
        widthGroup.setOnCheckedChangeListener(widthListener);
    }

    private void addItem(RadioGroup group, View item) {
        item.setId(View.generateViewId());
        int margin = (int) Attrs.dp(getContext(), 4);
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, margin, margin, margin);
        group.addView(item, lp);
    }

    public void setColorCheckedListener(RadioGroup.OnCheckedChangeListener listener) {
        this.colorListener = listener;
        if (colorGroup != null) {
            colorGroup.setOnCheckedChangeListener(listener);
        }
    }

    public void setWidthCheckedListener(RadioGroup.OnCheckedChangeListener listener) {
        this.widthListener = listener;
        if (widthGroup != null) {
            widthGroup.setOnCheckedChangeListener(listener);
        }
    }

    /** Checks the index-th colour; notify false keeps the listener from hearing it. */
    public void checkColor(int index, boolean notify) {
        SelectorPopupView.check(colorGroup, colorListener, index, notify);
    }

    /** Checks the index-th width; notify false keeps the listener from hearing it. */
    public void checkWidth(int index, boolean notify) {
        SelectorPopupView.check(widthGroup, widthListener, index, notify);
    }
}
