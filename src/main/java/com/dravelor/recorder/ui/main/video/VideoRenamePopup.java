/*
 * Shows a full-screen dimmed dialog for renaming one video, prefilled with its name minus the
 * extension. Confirm checks the typed name against the current name and against an existing file
 * in the same folder. It then leaves the actual renaming to the listener's onVideoRenamed and
 * closes. Cancel and the close icon only close. The soft keyboard is requested on construction and
 * hidden on every dismiss.
 */
package com.dravelor.recorder.ui.main.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ox.component.ui.widget.ripple.RippleImageView;
import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.utils.EditTextUtils;
import com.dravelor.recorder.utils.KeyboardUtils;

import java.io.File;

public class VideoRenamePopup extends PopupWindow {
    private EditText nameInput;
    private TextView confirmView;
    private TextView cancelView;
    private RippleImageView closeView;
    private Activity activity;
    private VideoActionListener listener;
    private String videoName;
    private String videoPath;
    private int position;

    /**
     * The context is cast to Activity for toasts, the input method service and hiding the
     * keyboard.
     */
    public VideoRenamePopup(Context context, String videoPath, String videoName, int position, VideoActionListener clk) {
        this.activity = (Activity) context;
        this.listener = clk;
        this.videoPath = videoPath;
        this.videoName = videoName;
        this.position = position;
        View view = LayoutInflater.from(context).inflate(R.layout.window_video_rename, null);
        confirmView = (TextView) view.findViewById(R.id.tv_confirm);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        nameInput = (EditText) view.findViewById(R.id.edit_new_name);
        closeView = (RippleImageView) view.findViewById(R.id.img_close);
        EditTextUtils.setupEditText(nameInput);
        // Shows the name without its last extension, e.g. "clip.mp4" becomes "clip". A name
        // without a dot is shown whole.
        nameInput.setText(this.videoName.lastIndexOf(".") >= 0 ? this.videoName.substring(0, this.videoName.lastIndexOf(".")) : this.videoName);
        // Focusing the field selects the whole name, so typing replaces it.
        nameInput.setSelectAllOnFocus(true);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Full screen with clipping off and outside touches off, so only the buttons close it.
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dim_transparent));
        setClippingEnabled(false);
        setFocusable(true);
        setOutsideTouchable(false);
        update();
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                String newName = nameInput.getText().toString();
                // New names always get .mp4: typing "clip" for a video named "clip.mp4" counts as
                // unchanged and shows a toast.
                if (TextUtils.equals(videoName, newName + ".mp4")) {
                    Toast toast = Toast.makeText(activity, AppContext.getAppContext().getString(R.string.as_the_last_time), Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                } else if (!TextUtils.isEmpty(newName)) {
                    File videoFile = new File(VideoRenamePopup.this.videoPath);
                    // The old name is cut out of the path and the new one appended: "/v/clip.mp4"
                    // renamed to "trip" gives "/v/trip.mp4".
                    String newPath = VideoRenamePopup.this.videoPath.replace(videoName, "") + newName + ".mp4";
                    File newFile = new File(newPath);
                    if (newFile.exists()) {
                        Toast toast = Toast.makeText(activity, AppContext.getAppContext().getString(R.string.video_already_exists), Toast.LENGTH_SHORT);
                        toast.show();
                        VdsAgent.showToast(toast);
                    } else {
                        // The popup renames nothing itself; it calls the listener only while the
                        // source file still exists, and otherwise stays open silently.
                        if (videoFile.exists()) {
                            listener.onVideoRenamed(newName, videoName, videoPath, position);
                            VideoRenamePopup.this.dismiss();
                        }
                    }
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                VideoRenamePopup.this.dismiss();
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                VideoRenamePopup.this.dismiss();
            }
        });

        // Outside touches are off, so each touch is forwarded to the content view by hand. It is
        // consumed because the popup is focusable, so touches beside the dialog never close it.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (!VideoRenamePopup.this.isOutsideTouchable()) {
                    View contentView = VideoRenamePopup.this.getContentView();
                    if (contentView != null) contentView.dispatchTouchEvent(event);
                }
                return VideoRenamePopup.this.isFocusable() && !VideoRenamePopup.this.isOutsideTouchable();
            }
        });
        // Toggles the soft keyboard, so it opens here if it was hidden.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        // Each setSoftInputMode call stores a single mode, so the second one, adjust-resize, is
        // what the window gets.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void show(View anchor) {
        showAtCenter(anchor);
    }

    /**
     * Toggles: a call made while the dialog is showing closes it; any exception from showing is
     * caught and printed.
     */
    public void showAtCenter(View anchor) {
        try {
            if (!isShowing()) {
                showAtLocation(anchor, Gravity.CENTER, 0, 0);
                VdsAgent.showAtLocation(this, anchor, Gravity.CENTER, 0, 0);
            } else {
                this.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The keyboard is hidden from the input field after the window closes, whichever button
        // closed it.
        KeyboardUtils.hideKeyboard(activity, nameInput);
    }
}
