/*
 * Shows a full-screen dimmed popup prefilled with a folder's current name so the user can enter a
 * new one. Confirming checks the new name against the recording root directory and rewrites the
 * saved folder-name list so the old name becomes the new one. It then passes both names, both
 * paths and the list position to the listener; the directory itself is not renamed here. An
 * unchanged name just closes the popup, and a name already in use shows a toast. show toggles
 * visibility, and every close goes through dismiss, which also hides the keyboard.
 */
package com.dravelor.recorder.ui.main.video;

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
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.utils.EditTextUtils;
import com.dravelor.recorder.utils.KeyboardUtils;

import java.io.File;

public class RenameFolderPopup extends BasePopup {
    private Context context;
    private TextView confirmButton;
    private TextView cancelButton;
    private EditText nameInput;
    private LinearLayout contentLayout;
    private FolderActionListener listener;
    /**
     * The name shown when the popup opened; it is compared with the input and searched for in the
     * saved folder list.
     */
    private String oldName;
    /**
     * The folder's current path, handed to the listener as the old path.
     */
    private String filePath;
    private RippleImageView closeButton;
    /**
     * The folder's index in the caller's list, returned to the listener unchanged.
     */
    private int position;

    public RenameFolderPopup(Context context, String oldName, String filePath,
                             int position, FolderActionListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.filePath = filePath;
        this.oldName = oldName;
        this.position = position;
        View view = LayoutInflater.from(context).inflate(R.layout.window_video_rename, null);
        confirmButton = (TextView) view.findViewById(R.id.tv_confirm);
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
        nameInput = (EditText) view.findViewById(R.id.edit_new_name);
        closeButton = (RippleImageView) view.findViewById(R.id.img_close);
        contentLayout = (LinearLayout) view.findViewById(R.id.lly_content);
        nameInput.setText(oldName);
        // Puts the cursor after the prefilled name, so typing appends to it.
        nameInput.setSelection(oldName.length());
        EditTextUtils.initEditText(nameInput);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dim_transparent));
        setClippingEnabled(false);
        setContentView(view);
        setFocusable(true);
        setOutsideTouchable(false);
        update();

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                String newName = nameInput.getText().toString();
                // Confirming with the name unchanged closes the popup without touching storage or
                // settings.
                if (TextUtils.equals(newName, RenameFolderPopup.this.oldName)) {
                    dismiss();
                } else if (!TextUtils.isEmpty(newName)) {
                    // The new path is always built under RecordPaths.ROOT_DIR, whatever directory
                    // filePath points into.
                    String newNamePath = RecordPaths.ROOT_DIR + File.separator + newName;
                    File oldFile = new File(RenameFolderPopup.this.filePath);
                    File newFile = new File(newNamePath);
                    // Any existing file or folder with the new name blocks the rename and shows
                    // the toast below.
                    boolean isExists = newFile.exists();
                    if (!isExists) {
                        // If the old folder no longer exists, nothing is updated and the popup
                        // stays open.
                        if (oldFile.exists()) {
                            // The saved folder list is stored as names joined by "/"
                            String[] addFolderList = AppSettings.getUserAddFolderNameList().split("/");
                            // Every entry equal to the old name is replaced; entries for other
                            // folders keep their order.
                            for (int i = 0; i < addFolderList.length; i++) {
                                if (TextUtils.equals(oldName, addFolderList[i])) {
                                    addFolderList[i] = newName;
                                }
                            }
                            // split drops the trailing empty string, so adding "/" after each
                            // entry restores the stored form: renaming A to C turns "A/B/" into
                            // "C/B/".
                            String newAddFolder = "";
                            int length = addFolderList.length;
                            for (int i1 = 0; i1 < length; i1++) {
                                String s = addFolderList[i1];
                                newAddFolder += s + "/";
                            }
                            AppSettings.setUserAddFolderNameList(newAddFolder);
                            // The listener gets the old name, old path, new name, new path and
                            // position in that order, and is called before the popup closes.
                            listener.onFolderCreated(oldName, RenameFolderPopup.this.filePath,
                                    newName, newNamePath, position);
                            dismiss();
                        }
                    } else {
                        Toast toast = Toast.makeText(RenameFolderPopup.this.context,
                                AppContext.getAppContext().getString(R.string.album_already_exists),
                                Toast.LENGTH_SHORT);
                        toast.show();
                        VdsAgent.showToast(toast);
                    }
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
        // Unlike the add-folder popup, tapping the content layout here closes the popup.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
        // Forward touches to the content view while outside touches are disabled
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch is forwarded to the content view itself, because the popup does not
                // handle outside touches.
                if (!RenameFolderPopup.this.isOutsideTouchable()) {
                    View contentView = RenameFolderPopup.this.getContentView();
                    if (contentView != null) {
                        contentView.dispatchTouchEvent(event);
                    }
                }
                // With focusable on and outside touches off, this returns true and the popup's
                // default touch handling is skipped.
                return RenameFolderPopup.this.isFocusable() && !RenameFolderPopup.this.isOutsideTouchable();
            }
        });
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        KeyboardUtils.showKeyboardDelayed(this.context, nameInput);
    }

    /**
     * The first call centres the popup over the anchor's window, a call while it is visible
     * dismisses it, and a failure to show is printed and swallowed.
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
            e.printStackTrace();
        }
    }

    /**
     * Every close path ends here, so the keyboard is hidden whichever control closed the popup.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        KeyboardUtils.hideKeyboard(context,nameInput);
    }
}
