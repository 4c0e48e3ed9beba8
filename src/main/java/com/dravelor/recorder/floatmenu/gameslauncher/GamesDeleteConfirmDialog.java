/*
 * Confirmation dialog with a custom title, message and up to three text buttons, built from the
 * dialog_confirm_delete_game layout. The constructor inflates the layout and keeps the views, so
 * setTitle and setMessage change views at once, while setPositiveButton and setNegativeButton only
 * store a text and listener. show() turns those stored values into buttons, hides any button whose
 * text is empty, draws the highlighted one bold and then displays the dialog. Button setters
 * therefore have to be called before show(). Each visible button runs its listener, if one was
 * given, and then dismisses the dialog.
 */
package com.dravelor.recorder.floatmenu.gameslauncher;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;

public class GamesDeleteConfirmDialog extends Dialog {
    /**
     * Button texts read by show(); null or empty hides the matching button.
     */
    private String positiveText;
    private String negativeText;
    private String neutralText;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    private View.OnClickListener neutralListener;
    /**
     * Chooses which button show() draws bold in dialog_text_color; Positive by default.
     */
    private ButtonType highlightButton = ButtonType.Positive;

    private TextView tagText;
    private TextView messageText;
    private TextView positiveButton;
    private TextView neutralButton;
    private TextView negativeButton;
    private TextView titleText;

    public GamesDeleteConfirmDialog(Context context) {
        super(context);
        initViews();
    }

    /**
     * Both setTitle overloads also write into the layout's own title view, because initViews turns
     * off the window title with FEATURE_NO_TITLE.
     */
    @Override public void setTitle(int titleId) {
        super.setTitle(titleId);
        titleText.setText(titleId);
    }

    @Override public void setTitle(CharSequence title) {
        super.setTitle(title);
        titleText.setText(title);
    }

    /**
     * Returns this so the setters can be chained before show().
     */
    public GamesDeleteConfirmDialog setMessage(String text) {
        messageText.setText(text);
        return this;
    }

    public GamesDeleteConfirmDialog setPositiveButton(String text,
        View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public GamesDeleteConfirmDialog setNegativeButton(String text,
        View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public void initViews() {
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm_delete_game);
        titleText = (TextView) findViewById(R.id.tvTitle);
        tagText = (TextView) findViewById(R.id.tvTag);
        messageText = (TextView) findViewById(R.id.tvMessage);
        positiveButton = (TextView) findViewById(R.id.tvPositiveButton);
        neutralButton = (TextView) findViewById(R.id.tvNeutralButton);
        negativeButton = (TextView) findViewById(R.id.tvNegativeButton);
        // A touch outside the dialog does not close it; the back key still can, since cancelable
        // stays at its default.
        setCanceledOnTouchOutside(false);
    }

    @Override public void show() {
        // TextUtils.isEmpty treats null and "" the same, so a button that was never configured
        // ends up GONE.
        if (!TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override @Instrumented public void onClick(View view) {
                    // Reports the click to the VdsAgent instrumentation before the caller's
                    // listener runs.
                    VdsAgent.onClick(this, view);
                    if (positiveListener != null) {
                        positiveListener.onClick(view);
                    }
                    // Dismissal follows the listener, so a null listener, as the launcher passes
                    // for its cancel button, just closes the dialog.
                    dismiss();
                }
            });
        } else {
            positiveButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(neutralText)) {
            neutralButton.setText(neutralText);
            neutralButton.setOnClickListener(new View.OnClickListener() {
                @Override @Instrumented public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    if (neutralListener != null) {
                        neutralListener.onClick(view);
                    }
                    dismiss();
                }
            });
        } else {
            neutralButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(negativeText)) {
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override @Instrumented public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    if (negativeListener != null) {
                        negativeListener.onClick(view);
                    }
                    dismiss();
                }
            });
        } else {
            negativeButton.setVisibility(View.GONE);
        }

        // With the default Positive, the positive button is bolded here even when it was hidden
        // above.
        switch (highlightButton) {
            case Positive:
                positiveButton.setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_text_color));
                positiveButton.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case Negative:
                negativeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_text_color));
                negativeButton.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case Neutral:
                neutralButton.setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_text_color));
                neutralButton.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            default:
                break;
        }
        super.show();
        // The dialog is reported to VdsAgent only after it has been shown.
        VdsAgent.showDialog((Dialog) this);
    }

    /**
     * Values accepted by highlightButton.
     */
    public enum ButtonType {Positive, Neutral, Negative}
}
