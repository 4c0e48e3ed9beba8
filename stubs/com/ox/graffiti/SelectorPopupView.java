/*
 * Stand-in for the maker's com.ox.graffiti SelectorPopupView (not served by any registry): a popup
 * panel whose content is a layout holding a RadioGroup (e.g. of BrushWidthRadioButton items);
 * it forwards the group's checks and can check an item by its index.
 */
package com.ox.graffiti;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

public class SelectorPopupView extends LinearLayout {
    private RadioGroup radioGroup;
    private RadioGroup.OnCheckedChangeListener listener;

    public SelectorPopupView(Context context) {
        super(context);
    }

    public SelectorPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectorPopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Replaces the content with the given layout. */
    public void setContentLayout(int layoutRes) {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, this, true);
        radioGroup = findRadioGroup(this);
        if (radioGroup != null) {
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                View child = radioGroup.getChildAt(i);
                if (child.getId() == View.NO_ID) {
                    child.setId(View.generateViewId());
                }
            }
            radioGroup.setOnCheckedChangeListener(listener);
        }
    }

    private static RadioGroup findRadioGroup(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof RadioGroup) {
                return (RadioGroup) child;
            }
            if (child instanceof ViewGroup) {
                RadioGroup found = findRadioGroup((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setOnRadioCheckedListener(RadioGroup.OnCheckedChangeListener listener) {
        this.listener = listener;
        if (radioGroup != null) {
            radioGroup.setOnCheckedChangeListener(listener);
        }
    }

    /** Checks the index-th item; notify false keeps the listener from hearing it. */
    public void checkItem(int index, boolean notify) {
        check(radioGroup, listener, index, notify);
    }

    static void check(RadioGroup group, RadioGroup.OnCheckedChangeListener listener, int index, boolean notify) {
        if (group == null || index < 0 || index >= group.getChildCount()) {
            return;
        }
        if (!notify) {
            group.setOnCheckedChangeListener(null);
        }
        group.check(group.getChildAt(index).getId());
        if (!notify) {
            group.setOnCheckedChangeListener(listener);
        }
    }
}
