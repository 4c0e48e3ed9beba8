/*
 * Shows a fixed-size dialog over an Activity for editing watermark text, starting from the given
 * content. The constructor inflates the layout, dims the Activity window to half opacity and wires
 * up the buttons; toggle then shows or hides the popup centred on a parent view. Confirming with
 * non-empty text posts a WatermarkContentEvent on the default EventBus and closes the popup, while
 * empty text only shows a toast. Every close path goes through the overridden dismiss, which
 * restores full window opacity and toggles the soft keyboard.
 */
package com.dravelor.recorder.video.watermark;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.event.WatermarkContentEvent;
import com.dravelor.recorder.utils.ToastUtils;
import com.dravelor.recorder.utils.TypefaceHelper;

import org.greenrobot.eventbus.EventBus;

public class WatermarkTextPopup extends PopupWindow {


    private TextView cancelView;
    private TextView doneView;

    private EditText contentEdit;
    private ImageView closeView;
    private TextView titleView;
    private TextView lengthView;


    /**
     * Cast from the constructor's Context, so that Context must be an Activity or construction
     * fails with ClassCastException; used for window dimming, string lookup and the input method
     * service.
     */
    private Activity activity;

    private String content;

    public WatermarkTextPopup(Context context,String content) {

        this.activity = (Activity) context;
        this.content = content;

        View popupWindow_View = LayoutInflater.from(context).inflate(R.layout.window_watermark_content, null);

        doneView = popupWindow_View.findViewById(R.id.tv_done);
        cancelView = popupWindow_View.findViewById(R.id.tv_cancel);
        contentEdit = popupWindow_View.findViewById(R.id.edit_content);
        closeView = popupWindow_View.findViewById(R.id.img_close);
        titleView = popupWindow_View.findViewById(R.id.tv_title);
        lengthView = popupWindow_View.findViewById(R.id.tv_length);

        setContentView(popupWindow_View);
        // Width and height are given in dp and converted to pixels: 298 by 211 dp.
        setWidth(DensityUtil.dpToPx(298.0F));
        setHeight(DensityUtil.dpToPx(211.0F));
        // Focusable so the EditText can take keyboard input; outside touches are not allowed to
        // dismiss the popup.
        setFocusable(true);
        setOutsideTouchable(false);
        update();

        TypefaceHelper.applyBold(titleView,cancelView,doneView,lengthView);
        TypefaceHelper.applyDefault(contentEdit);

        contentEdit.setText(this.content);

        // Dims the whole Activity window while the popup is up; dismiss sets it back to 1.
        setBackgroundAlpha(0.5f);//设置屏幕透明度
        setAnimationStyle(R.style.popwin_no_anim_style);//设置PopupWindow弹出窗体的动画效果
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-empty text is published; the event carries the EditText content, and
                // the popup closes after posting.
                if(!TextUtils.isEmpty(contentEdit.getText().toString())) {
                    EventBus.getDefault().post(new WatermarkContentEvent(contentEdit.getText().toString()));
                    WatermarkTextPopup.this.dismiss();
                }else {
                    ToastUtils.showToast(activity.getString(R.string.content_empty_tips));
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WatermarkTextPopup.this.dismiss();
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WatermarkTextPopup.this.dismiss();
            }
        });


        // With outside touch disabled, every touch reaching the interceptor is handed to the
        // popup's content view and then reported as consumed, since isFocusable is true and
        // isOutsideTouchable is false here.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isOutsideTouchable()) {
                    View view = getContentView();
                    if (view != null) {
                        view.dispatchTouchEvent(event);
                    }
                }
                return isFocusable() && !isOutsideTouchable();
            }
        });

        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Both branches make the same toggleSoftInput call, so gaining and losing focus
                // each flip the keyboard's current visibility.
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against a fixed 20; for example, 7 characters gives
                // "7/20". It is recalculated after every edit.
                lengthView.setText(contentEdit.getText().length()+"/20");
            }
        });

        // Sets the counter once for the initial content, because setText ran before the watcher
        // was added and so did not trigger it.
        lengthView.setText(contentEdit.getText().length()+"/20");

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Shows the popup centred in the parent's window with no offset when it is hidden, and
     * dismisses it when it is showing; any exception is only printed.
     */
    public void toggle(View parent) {

        try {
            if (!isShowing()) {
                showAtLocation(parent, Gravity.CENTER, 0, 0);
            } else {
                dismiss();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every way of closing (done, cancel, the close icon and toggle) ends here, so the opacity and
     * keyboard steps run for each of them.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        setBackgroundAlpha(1f);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Sets the alpha in the Activity window's layout params and reapplies them: 0.5 while the
     * popup is shown, 1 after dismiss.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }



}
