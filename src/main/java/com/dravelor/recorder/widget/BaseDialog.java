/*
 * A dialog shell with a title bar, a swappable content area and a two-button bar, all looked up
 * from one fixed layout in the constructor. Callers fill the content with setContentLayout, reveal
 * the bars with showTitleBar and showButtons, and attach their own handlers. Until a negative
 * handler is set, the negative button and the close icon both just dismiss the dialog.
 */
package com.dravelor.recorder.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;

public class BaseDialog extends Dialog {
    protected FrameLayout contentPanel;
    protected final View container;
    private LinearLayout titlePanel;
    private TextView titleView;
    private ImageView closeButton;
    private LinearLayout buttonPanel;
    protected TextView positiveButton;
    protected TextView negativeButton;

    public BaseDialog(Context context) {
        super(context, R.style.Basedialog);
        setContentView(R.layout.base_dialog);
        container = findViewById(R.id.container);
        contentPanel = (FrameLayout) findViewById(R.id.content_panel);
        titlePanel = (LinearLayout) findViewById(R.id.title_panel);
        titleView = (TextView) findViewById(R.id.title);
        closeButton = (ImageView) findViewById(R.id.dialog_close);
        buttonPanel = (LinearLayout) findViewById(R.id.btn_panel);
        positiveButton = (TextView) findViewById(R.id.pos_btn);
        negativeButton = (TextView) findViewById(R.id.neg_btn);

        // dismissListener is a field initializer, so it already holds its listener when this
        // constructor body runs; the close icon keeps it for the dialog's lifetime.
        negativeButton.setOnClickListener(dismissListener);
        closeButton.setOnClickListener(dismissListener);
    }

    /**
     * Only sets VISIBLE; nothing in this class hides the bar again, and showTitleBar below works
     * the same way.
     */
    public void showButtons() {
        buttonPanel.setVisibility(View.VISIBLE);
        positiveButton.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.VISIBLE);
    }

    public void showTitleBar() {
        titlePanel.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
    }

    public void setContentLayout(int resId) {
        // Old views are removed first so repeated calls replace the content rather than stack it;
        // inflating with attach set to true adds the new views straight into the panel.
        contentPanel.removeAllViews();
        LayoutInflater.from(getContext()).inflate(resId, contentPanel, true);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    /**
     * Replaces the default dismiss handler, so the negative button stops closing the dialog unless
     * the new listener does it.
     */
    public void setNegativeListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }

    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            dismiss();
        }
    };
}
