/*
 * Shows a full-screen dimmed popup with a text field for naming a new folder under the recording
 * root directory. Confirming goes through a storage-permission request; once it is granted, the
 * popup either creates the directory, appends the name to the saved folder-name list and reports
 * the name to the listener, or shows an already-exists toast. Cancel, close and every other close
 * path run through the overridden dismiss, which also hides the soft keyboard. show toggles the
 * popup, so calling it on a visible instance closes it.
 */
package com.dravelor.recorder.ui.main.video;

import android.Manifest;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ox.component.ui.widget.ripple.RippleImageView;
import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.event.StoragePermissionGrantedEvent;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.utils.EditTextUtils;
import com.dravelor.recorder.utils.KeyboardUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

public class AddFolderPopup extends BasePopup {
    /**
     * Holds the application context, so toasts and input-method lookups keep working after the
     * launching screen is gone.
     */
    private Context context;
    private TextView confirmButton;
    private TextView cancelButton;
    private EditText folderNameInput;
    private RippleImageView closeButton;
    private LinearLayout contentLayout;
    /**
     * Receives the new folder name once the directory has been created.
     */
    private FolderActionListener listener;

    public AddFolderPopup(Context context, FolderActionListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        // The layout is inflated with the caller's context rather than the application one, so it
        // gets the caller's theme.
        View view = LayoutInflater.from(context).inflate(R.layout.window_add_folder, null);
        confirmButton = (TextView) view.findViewById(R.id.tv_confirm);
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
        folderNameInput = (EditText) view.findViewById(R.id.edit_folder_name);
        closeButton = (RippleImageView) view.findViewById(R.id.img_close);
        contentLayout = (LinearLayout) view.findViewById(R.id.lly_content);
        EditTextUtils.initEditText(folderNameInput);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dim_transparent));
        setClippingEnabled(false);
        // Focusable lets the EditText receive key input; with outside touches off, only the
        // popup's own buttons close it.
        setFocusable(true);
        setOutsideTouchable(false);
        // Applies the size, focus and touch settings just made to the popup window.
        update();
        setAnimationStyle(R.style.popwin_no_anim_style);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                final String folderName = folderNameInput.getText().toString();
                // An empty name is ignored, no permission prompt appears and the popup stays open.
                if (!TextUtils.isEmpty(folderName)) {
                    // Folder creation waits for WRITE_EXTERNAL_STORAGE; if the permission is
                    // denied, the handler below does nothing and the popup stays open.
                    com.yanzhenjie.permission.AndPermission.with(getContentView().getContext())
                            .runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .onGranted(new com.yanzhenjie.permission.Action<List<String>>() {
                        @Override
                        public void onAction(List<String> grantedList) {
                            // The folder is placed directly under RecordPaths.ROOT_DIR, with the
                            // typed name as the last path segment.
                            File file = new File(RecordPaths.ROOT_DIR + File.separator + folderName);
                            if (!file.exists()) {
                                file.mkdirs();
                                // The saved list is one string of names, each followed by "/", so
                                // with "Trips/" stored and "Work" typed it becomes "Trips/Work/".
                                AppSettings.setUserAddFolderNameList(AppSettings.getUserAddFolderNameList() +
                                        folderNameInput.getText().toString() + "/");
                                // The listener is told before dismiss, while the popup is still
                                // showing.
                                listener.onFolderSelected(folderName);
                                dismiss();
                            } else {
                                // An existing file or folder with that name is left alone; the
                                // user sees a toast and can edit the name.
                                Toast toast = Toast.makeText(AddFolderPopup.this.context,
                                        AppContext.getAppContext().getString(R.string.album_already_exists),
                                        Toast.LENGTH_SHORT);
                                toast.show();
                                VdsAgent.showToast(toast);
                            }
                            // Posted after every granted attempt, whether or not a folder was
                            // created.
                            EventBus.getDefault().post(new StoragePermissionGrantedEvent());
                        }
                    }).onDenied(new com.yanzhenjie.permission.Action<List<String>>() {
                        @Override
                        public void onAction(List<String> deniedList) {
                        }
                    }).start();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
        // Giving the content layout a click listener makes it clickable, so taps on the dialog
        // body are consumed without closing the popup.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
            }
        });
        // Forward touches to the content view while outside touches are disabled
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch is forwarded to the content view itself, because the popup does not
                // handle outside touches.
                if (!AddFolderPopup.this.isOutsideTouchable()) {
                    View contentView = AddFolderPopup.this.getContentView();
                    if (contentView != null) {
                        contentView.dispatchTouchEvent(event);
                    }
                }
                // With focusable on and outside touches off, as set above, this returns true and
                // the popup's default touch handling is skipped.
                return AddFolderPopup.this.isFocusable() && !AddFolderPopup.this.isOutsideTouchable();
            }
        });
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        KeyboardUtils.showKeyboardDelayed(this.context, folderNameInput);
    }

    /**
     * Toggles visibility: the first call centres the popup over the anchor's window, and a second
     * call while it is visible dismisses it.
     */
    @Override
    public void show(View v) {
        try {
            if (!isShowing()) {
                showAtLocation(v, Gravity.CENTER, 0, 0);
                VdsAgent.showAtLocation((PopupWindow) this, v, Gravity.CENTER, 0, 0);
            } else {
                dismiss();
            }
        } catch (Exception e) {
            // A failure to show is printed and swallowed, so the caller does not crash and the
            // popup stays hidden.
            e.printStackTrace();
        }
    }

    /**
     * Every close path calls this, so the keyboard is hidden whichever control closed the popup.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        KeyboardUtils.hideKeyboard(context, folderNameInput);
    }
}
