/*
 * init builds the bar once. It adds a row of two action items that act on the crop view directly,
 * then a scrolling row of ratio items, free first and then the Ratio presets. Clicking a ratio
 * item dims the others and passes its width/height ratio to setAspectRatio, which resets the
 * frame. setAnimationCropImageView has to be called before any action item is clicked.
 */
package com.dravelor.recorder.ui.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.DensityUtil;

/**
 * The crop tool's bar: rotate and flip, then a free frame and the preset ratios of {@link Ratio};
 * the chosen one sets the frame of the crop view.
 */
public class CropBarView extends LinearLayout {

    private AnimationCropImageView cropImageView;
    private LinearLayout itemsLayout;
    private View selectedItem;

    public CropBarView(Context context) {
        this(context, null);
    }

    public CropBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationCropImageView(AnimationCropImageView view) {
        this.cropImageView = view;
    }

    /** Builds the ratio items; the free frame starts selected. */
    public void init() {
        // Calling init again does nothing, so items are never added twice.
        if (itemsLayout != null) {
            return;
        }
        HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
        scrollView.setHorizontalScrollBarEnabled(false);
        itemsLayout = new LinearLayout(getContext());
        itemsLayout.setOrientation(HORIZONTAL);
        itemsLayout.setGravity(Gravity.CENTER_VERTICAL);
        scrollView.addView(itemsLayout);
        // rotate and flip act at once on the image in the crop view; they select nothing
        LinearLayout actions = new LinearLayout(getContext());
        actions.setOrientation(HORIZONTAL);
        actions.setGravity(Gravity.CENTER);
        actions.addView(createItem(R.drawable.rotate, getResources().getString(R.string.common_rotate), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap turns the image 90 degrees further; the crop view's setImageDrawable
                // then resets the frame.
                cropImageView.rotate(90);
            }
        }));
        actions.addView(createItem(0, "Flip", new OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.flip(true);
            }
        }));
        addView(actions, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The free item uses ratio 0, which the crop view reads as an unconstrained frame.
        View free = createRatioItem(0, "Free", 0f);
        // icons and labels are read by the same index as ratios, so both must be at least as long
        // as ratios.
        for (int i = 0; i < Ratio.ratios.length; i++) {
            createRatioItem(Ratio.icons[i], Ratio.labels[i], Ratio.ratios[i]);
        }
        // Selecting free at start also resets the frame when the crop view is already set.
        select(free, 0f);
    }

    private View createRatioItem(int icon, String label, final float ratio) {
        View item = createItem(icon, label, new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(v, ratio);
            }
        });
        itemsLayout.addView(item);
        return item;
    }

    private View createItem(int icon, String label, OnClickListener listener) {
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER);
        // dpToPx keeps the padding the same physical size on every screen density.
        int pad = DensityUtil.dpToPx(8);
        item.setPadding(pad, pad, pad, pad);
        // Icon 0 means a text-only item, as for Flip and Free.
        if (icon != 0) {
            ImageView iv = new ImageView(getContext());
            iv.setImageResource(icon);
            item.addView(iv);
        }
        TextView tv = new TextView(getContext());
        tv.setText(label);
        tv.setTextColor(0xffffffff);
        tv.setGravity(Gravity.CENTER);
        item.addView(tv);
        item.setOnClickListener(listener);
        return item;
    }

    private void select(View item, float ratio) {
        // Unselected items are shown at 60% opacity and the selected one fully opaque.
        if (selectedItem != null) {
            selectedItem.setAlpha(0.6f);
        }
        selectedItem = item;
        item.setAlpha(1f);
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            View child = itemsLayout.getChildAt(i);
            child.setAlpha(child == item ? 1f : 0.6f);
        }
        // Without a crop view, selection changes only the look of the items.
        if (cropImageView != null) {
            cropImageView.setAspectRatio(ratio);
        }
    }
}
