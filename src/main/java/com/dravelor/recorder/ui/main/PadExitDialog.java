/*
 * A dialog built in code on the Basedialog style: a white rounded panel holding the tip text and a
 * button that closes it. ButterKnife.bind connects the two views by id once the content is set,
 * and dismiss releases that binding.
 */
package com.dravelor.recorder.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.widget.FontTextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Tip shown on tablets when the main screen opens: back sends the app to the background rather
 * than closing it, so recording can go on. "Got it" closes the tip.
 * <p>
 * No layout of its own exists, so the two views (tv_tip, tv_got_it) are built here and bound by
 * PadExitDialog_ViewBinding.
 */
public class PadExitDialog extends Dialog {

    FontTextView tvTip;

    private Unbinder unbinder;

    public PadExitDialog(Activity activity) {
        super(activity, R.style.Basedialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = DensityUtil.dpToPx(20.0F);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // Half padding at the bottom, since the button below adds its own vertical padding.
        root.setPadding(padding, padding, padding, padding / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(DensityUtil.dpToPx(8.0F));
        root.setBackgroundDrawable(bg);

        FontTextView tip = new FontTextView(activity);
        // These ids are what the binding looks up; a view without its id makes the binding throw.
        tip.setId(R.id.tv_tip);
        tip.setTextColor(Color.DKGRAY);
        tip.setTextSize(16);
        tip.setText(R.string.pad_exit_tip);
        root.addView(tip, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView gotIt = new TextView(activity);
        gotIt.setId(R.id.tv_got_it);
        gotIt.setText(R.string.dialog_ok);
        gotIt.setTextSize(16);
        gotIt.setGravity(Gravity.CENTER);
        gotIt.setPadding(padding, padding / 2, padding, padding / 2);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The button sits at the end of the row, half a padding below the tip.
        lp.gravity = Gravity.END;
        lp.topMargin = padding / 2;
        root.addView(gotIt, lp);

        setContentView(root);
        // The cast picks the bind overload that takes a target and a separate view, so the views
        // are looked up inside root.
        unbinder = ButterKnife.bind(this, (View) root);
    }

    /**
     * Reached through the click listener that the binding sets on tv_got_it.
     */
    void onGotItClick() {
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unbinding a second time would throw, so the unbinder is cleared and a repeated dismiss
        // skips this.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
