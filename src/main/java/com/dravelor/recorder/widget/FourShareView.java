/*
 * Builds a fixed row of share icons once, in the constructor. ShareUtils fills parallel icon and
 * package lists, at most three app icons are added, and a final "more" icon follows. Each icon
 * carries its list index as its tag, with -1 for "more". onClick maps that tag back through
 * packages to choose which listener method to call. The row is never rebuilt, so apps installed
 * later appear only in a new view.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.utils.ShareUtils;

import java.util.ArrayList;

/**
 * A row of share targets: the (up to) three preferred video apps found on the device, then a
 * "more" button. A tap on an app reports its package name; "more" reports onShareViewClosed, which
 * the hosts answer with the system share sheet.
 */
public class FourShareView extends LinearLayout implements View.OnClickListener {

    public interface ShareListener {
        void onPlatformShare(String packageName);

        void onShareViewClosed();
    }

    /**
     * This caps the app icons; the "more" button is added on top of it.
     */
    private static final int APP_SLOTS = 3;

    private ShareListener shareListener;
    /**
     * Package names in the same order as the icons passed to addItem; the index in each tag points
     * into this list.
     */
    private final ArrayList<String> packages = new ArrayList<>();

    public FourShareView(Context context) {
        this(context, null);
    }

    public FourShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FourShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        if (!isInEditMode()) {
            buildItems();
        }
    }

    public void setShareClickListener(ShareListener listener) {
        this.shareListener = listener;
    }

    private void buildItems() {
        ArrayList<Drawable> icons = new ArrayList<>();
        try {
            ShareUtils.loadThreeShareAppIcons(getContext(), icons, packages);
        } catch (RuntimeException e) {
            // No app on the device takes a video: only "more" is offered.
            icons.clear();
            // Clearing both lists keeps icons and packages aligned, whatever was added before the
            // exception.
            packages.clear();
        }
        // Taking the shorter list ensures every shown icon has a package at the same index.
        int count = Math.min(APP_SLOTS, Math.min(icons.size(), packages.size()));
        for (int i = 0; i < count; i++) {
            addItem(icons.get(i), i);
        }
        addItem(getContext().getResources().getDrawable(R.drawable.ph_btn_more), -1);
    }

    private void addItem(Drawable icon, int index) {
        // Each item is a 44dp square with 8dp on both sides.
        int size = DensityUtil.dpToPx(44f);
        int margin = DensityUtil.dpToPx(8f);
        ImageView item = new ImageView(getContext());
        item.setImageDrawable(icon);
        item.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // onClick reads this tag back as an Integer, so it must stay a boxed int.
        item.setTag(index);
        item.setOnClickListener(this);
        LayoutParams params = new LayoutParams(size, size);
        params.leftMargin = margin;
        params.rightMargin = margin;
        addView(item, params);
    }

    @Override
    public void onClick(View v) {
        if (shareListener == null) {
            return;
        }
        int index = (Integer) v.getTag();
        // The -1 tag of "more", and any index with no package, go to onShareViewClosed.
        if (index >= 0 && index < packages.size()) {
            shareListener.onPlatformShare(packages.get(index));
        } else {
            shareListener.onShareViewClosed();
        }
    }
}
