/*
 * Renders one row of the settings screen and carries out what tapping that row does. The
 * constructor inflates the row layout into itself and reads its flags from XML attributes.
 * onFinishInflate then looks up the child views, arranges them from those flags, and fills text,
 * value and toggle state from SettingsStore according to the row's own view id. Clicks branch on
 * the same id: some flip a stored boolean and the toggle icon, others open activities or dialog
 * fragments. Dialogs are shown through the fragment given by setFragmentContext, and the hosting
 * code can later refresh or dismiss the last video settings dialog this row opened.
 */
package com.dravelor.recorder.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ox.component.ui.widget.ripple.RippleRelativeLayout;
import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.floatmenu.FloatBallManager;
import com.dravelor.recorder.floatmenu.view.FloatMenuManager;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.ui.record.ShareDialog;
import com.dravelor.recorder.utils.FeedbackUtils;
import com.dravelor.recorder.utils.LanguageUtil;
import com.dravelor.recorder.utils.ScreenUtil;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.video.watermark.WatermarkSettingActivity;
import com.dravelor.recorder.ui.RateActivity;

/**
 * A single clickable settings row whose behaviour is chosen by its own view id rather than by
 * subclassing; the row is its own click listener.
 */
public class SettingsItem extends RippleRelativeLayout implements View.OnClickListener{

    /**
     * Set to the result of inflating with attachToRoot true, which is this row itself, so lookups
     * through it search the row's own children.
     */
    private RelativeLayout contentLayout;
    private ImageView iconView,toggleIcon,jumpIcon;
    private View dividerView;
    private TextView nameView,descriptionView,valueView;
    /**
     * Host fragment whose FragmentManager shows the dialogs; null until setFragmentContext is
     * called.
     */
    private Fragment fragment;
    private String title;
    /**
     * Last video settings dialog opened by this row, kept so refreshSettingsDialog and
     * dismissSettingsDialog can reach it; null when none has been opened or after it is dismissed.
     */
    private VideoSettingsDialog settingsDialog;

    //attributes
    private int iconResId;
    /**
     * Read once in the constructor and applied only in initViews, so these flags shape the layout
     * a single time.
     */
    private boolean
            showName /*Set the value text is visible*/,
            showDescription /*Set the description text is visible*/,
            showToggle /*Set the settings type is switchable*/,
            showJump /*Set the settings type is jumpable*/,
            showDivider /*Set the divider is visible*/,
            hideIndicators /* Hide the toggle and jump indicators*/;


    public SettingsItem(Context context) {
        this(context,null);
    }

    public SettingsItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        contentLayout = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.layout_setting_item,this,true);



        // Attributes are read by position in the SettingsItem styleable, so these indices must
        // match the order the attrs are declared there; each default applies when the attribute is
        // absent, e.g. a row with no toggle attribute is not switchable.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingsItem);
        iconResId = typedArray.getResourceId(7,R.drawable.item_unselete);
        showName = typedArray.getBoolean(0,true);
        showDescription = typedArray.getBoolean(1,true);
        showToggle = typedArray.getBoolean(2,false);
        showJump = typedArray.getBoolean(3,false);
        showDivider = typedArray.getBoolean(4,true);
        hideIndicators = typedArray.getBoolean(5,false);
        // May be null when no title is given; initViews replaces null or empty with a placeholder
        // string.
        title = typedArray.getString(6);
        typedArray.recycle();


    }

    /**
     * Override on finish inflate to init UIs
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only once inflation has finished, so lookup and setup run here; until
        // then the child fields are null and setValue and setDesc do nothing.
        initViews();
    }

    /**
     * Implement all the functions onclick of all item on SettingsItem view
     * @param v : View
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        // Passes the click to VdsAgent before any handling, whether or not the row then acts.
        VdsAgent.onClick(this, v);
        // While FloatMenuManager.disabled is true, every tap on any row is ignored.
        if (!FloatMenuManager.disabled){
            switch (v.getId()) {
                case R.id.item_watermark:
                    WatermarkSettingActivity.start(getContext());
                    break;
                case R.id.item_count_down:
                    // The integer picks which list VideoSettingsDialog shows; the calls here use 0
                    // resolution, 1 quality, 2 fps, 3 orientation, 4 countdown and 6 language.
                    showVideoSettingDialog(4);
                    break;
                case R.id.item_stop_recording:
                    showShakeDialog();
                    break;
                case R.id.item_hide_float_window_when_record:
                    // Flips the stored flag; when hiding is turned off the floating ball is shown
                    // again at once if it is not already visible, and the icon is updated here
                    // without checking showToggle.
                    if (SettingsStore.isHideFloatingWindow()){
                        SettingsStore.setHideFloatingWindow(false);
                        if (!FloatBallManager.getInstance().isBallVisible())
                            FloatBallManager.getInstance().showBall();
                        toggleIcon.setImageResource(R.drawable.icon_setting_button_off);
                    }else {
                        SettingsStore.setHideFloatingWindow(true);
                        toggleIcon.setImageResource(R.drawable.icon_setting_button_on);
                    }
                    break;
                case R.id.item_personalize_watermark:
                    com.dravelor.recorder.ui.WatermarkSettingActivity.start(getContext());
                    break;
                case R.id.item_language:
                    showVideoSettingDialog(6);
                    break;
                case R.id.item_feedback:
                    FeedbackUtils.sendFeedback(AppContext.getAppContext());
                    break;
                case R.id.item_rate_us:
                    RateActivity.openStorePage(AppContext.getPackageName());
                    break;
                case R.id.item_share:
                    ShareDialog shareDialog = new ShareDialog(getContext());
                    shareDialog.show();
                    // The window is resized after show() so the width override replaces the
                    // dialog's default and spans the full screen width, with a light 0.2 dim
                    // behind it.
                    Window dialogWindow = shareDialog.getWindow();
                    WindowManager.LayoutParams dialogWindowAttributes = dialogWindow.getAttributes();
                    dialogWindowAttributes.width = ScreenUtil.getScreenWidth(getContext());
                    dialogWindow.setAttributes(dialogWindowAttributes);
                    shareDialog.getWindow().setDimAmount(0.2f);
                    break;
                case R.id.item_about:
                    getContext().startActivity(new Intent(getContext(),AboutActivity.class));
                    break;
                case R.id.item_video_resolution:
                    showVideoSettingDialog(0);
                    break;
                case R.id.item_video_quality:
                    showVideoSettingDialog(1);
                    break;
                case R.id.item_video_fps:
                    showVideoSettingDialog(2);
                    break;
                case R.id.item_video_orientation:
                    showVideoSettingDialog(3);
                    break;
                case R.id.item_record_audio:
                    // The stored value flips every time, but the icon changes only when the row
                    // was declared switchable.
                    if (SettingsStore.getRecordAudio()){
                        SettingsStore.setRecordAudio(false);
                        if (showToggle)
                            toggleIcon.setImageResource(R.drawable.icon_setting_button_off);
                    }else {
                        SettingsStore.setRecordAudio(true);
                        if (showToggle)
                            toggleIcon.setImageResource(R.drawable.icon_setting_button_on);
                    }
                    break;
            }
        }
    }

    /**
     * Set value of TextView valueView
     * @param value : value
     */
    public void setValue(String value){
        // Before onFinishInflate the value is dropped, not kept for later.
        if (valueView != null){
            valueView.setText(value);
        }
    }

    /**
     * Set description of TextView descriptionView
     * @param description : description
     */
    public void setDesc(String description){
        if (descriptionView != null){
            descriptionView.setText(description);
        }
    }

    /**
     * Dismiss settings dialog
     */
    public void dismissSettingsDialog(){
        // Clearing the reference makes a later refresh do nothing until another dialog is opened.
        if (settingsDialog != null){
            settingsDialog.dismiss();
            settingsDialog = null;
        }
    }

    /**
     * Refresh settings dialog
     */
    public void refreshSettingsDialog(){
        if (settingsDialog != null){
            // The dialog is kept and told to reapply settings only when the resolution differs
            // from the dialog's initial value; otherwise it is closed and forgotten.
            if (isValueChanged()){
                settingsDialog.applySettings();
            }else {
                settingsDialog.dismiss();
                settingsDialog = null;
            }
        }
    }

    /**
     * Creates a new dialog on every tap and replaces the previous reference without dismissing it,
     * passing the type as the DIALOG_TYPE argument. Requires setFragmentContext to have been
     * called, since the fragment's manager hosts the dialog.
     */
    private void showVideoSettingDialog(int dialogType){
        settingsDialog = new VideoSettingsDialog();
        Bundle args = new Bundle();
        args.putInt("DIALOG_TYPE",dialogType);
        settingsDialog.setArguments(args);
        FragmentManager fragmentManager = fragment.getFragmentManager();
        settingsDialog.show(fragmentManager,"VIDEO_SETTING_DLG");
        VdsAgent.showDialogFragment(settingsDialog,fragmentManager,"VIDEO_SETTING_DLG");
    }

    /**
     * Shown through the same host fragment but not stored, so the refresh and dismiss methods
     * never reach it.
     */
    private void showShakeDialog(){
        ShakeToStopRecordingDialog stopRecordingDialog = new ShakeToStopRecordingDialog();
        FragmentManager fragmentManager = fragment.getFragmentManager();
        stopRecordingDialog.show(fragmentManager,"SHAKE_TO_STOP_DLG");
        VdsAgent.showDialogFragment(stopRecordingDialog,fragmentManager,"SHAKE_TO_STOP_DLG");
    }

    private void initViews(){
        // The row itself takes the click, so a tap anywhere on it reaches onClick with this row's
        // id.
        setOnClickListener(this);

        iconView = contentLayout.findViewById(R.id.iv_item_icon);
        nameView = contentLayout.findViewById(R.id.tv_item_name);
        descriptionView = contentLayout.findViewById(R.id.tv_item_description);
        valueView = contentLayout.findViewById(R.id.tv_item_value);
        toggleIcon = contentLayout.findViewById(R.id.iv_icon_toggle);
        jumpIcon = contentLayout.findViewById(R.id.iv_icon_jump);
        dividerView = contentLayout.findViewById(R.id.v_item_divider);

        //Apply font
        TypefaceHelper.applyDefault(nameView,descriptionView,valueView);

        //Apply icon
        iconView.setImageResource(iconResId);

        //Set the state of texts , values and divider
        if (!showDescription && showName){
            // showName governs the value text. With the description hidden, the value moves up
            // under the name. The branches cover three of the four combinations; when both are
            // shown the layout's own rules stay.
            descriptionView.setVisibility(GONE);
            RelativeLayout.LayoutParams paramsValue = (LayoutParams) valueView.getLayoutParams();
            paramsValue.addRule(RelativeLayout.BELOW,R.id.tv_item_name);
        }else if (showDescription && !showName){
            // Description only: the value is hidden and the divider is placed under the
            // description.
            valueView.setVisibility(GONE);
            RelativeLayout.LayoutParams paramsDiv = (LayoutParams) dividerView.getLayoutParams();
            paramsDiv.addRule(RelativeLayout.BELOW,R.id.tv_item_description);
        }else if (!showDescription && !showName){
            // Neither is shown: the divider's existing BELOW rule is dropped and it sits directly
            // under the name.
            descriptionView.setVisibility(GONE);
            valueView.setVisibility(GONE);
            RelativeLayout.LayoutParams divParam = (LayoutParams) dividerView.getLayoutParams();
            divParam.removeRule(RelativeLayout.BELOW);
            divParam.addRule(RelativeLayout.BELOW,R.id.tv_item_name);
        }

        //Set the toggle state and jump state
        if (showToggle && !showJump){
            // Toggle alone keeps the jump icon invisible but still taking space; jump alone
            // removes the toggle. If both or neither are set, the layout's visibility is left as
            // it is.
            toggleIcon.setVisibility(VISIBLE);
            jumpIcon.setVisibility(INVISIBLE);
        }else if (!showToggle && showJump){
            jumpIcon.setVisibility(VISIBLE);
            toggleIcon.setVisibility(GONE);
        }

        //set the indicator visibility
        if (hideIndicators){
            // Overrides the step above and removes both indicators; when the value is shown it
            // moves to the right edge with a 20dp margin.
            jumpIcon.setVisibility(GONE);
            toggleIcon.setVisibility(GONE);
            if (showName){
                RelativeLayout.LayoutParams paramsValue = (LayoutParams) valueView.getLayoutParams();
                paramsValue.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                paramsValue.setMargins(0, 0, DensityUtil.dpToPx(20.0f), 0);
                valueView.setLayoutParams(paramsValue);
            }
        }

        //Set the divider visibility
        if (!showDivider){
            // Without a divider, the lowest visible text gets a 12dp bottom margin to keep the
            // row's spacing: the name when nothing else shows, otherwise the value if it is shown.
            // With only the description shown, no margin is added.
            dividerView.setVisibility(GONE);
            if (!showName && !showDescription){
                RelativeLayout.LayoutParams paramsName = (LayoutParams) nameView.getLayoutParams();
                paramsName.bottomMargin = DensityUtil.dpToPx(12.0f);
            }else {
                if (showName){
                    RelativeLayout.LayoutParams paramsValue = (LayoutParams) valueView.getLayoutParams();
                    paramsValue.bottomMargin = DensityUtil.dpToPx(12.0f);
                }
            }
        }

        //Set the label of item
        if (title == null || title.equals("")){
            // A blank or missing title falls back to a placeholder.
            title = getResources().getString(R.string.undefined_item_name);
        }
        nameView.setText(title);

        //Set the description of an item
        if (showDescription){
            // Rows not listed here keep whatever description the layout gives; language and save
            // location show live values instead of fixed strings.
            switch (getId()) {
                case R.id.item_watermark:
                    descriptionView.setText(R.string.watermark_description);
                    break;
                case R.id.item_count_down:
                    descriptionView.setText(getResources().getString(R.string.count_down_description));
                    break;
                case R.id.item_stop_recording:
                    descriptionView.setText(R.string.shake_to_stop_description);
                    break;
                case R.id.item_hide_float_window_when_record:
                    descriptionView.setText(R.string.hide_floating_window_desctiption);
                    break;
                case R.id.item_language:
                    descriptionView.setText(LanguageUtil.getLanguageName());
                    break;
                case R.id.item_feedback:
                    descriptionView.setText(getResources().getString(R.string.feedback_description));
                    break;
                case R.id.item_video_quality:
                    descriptionView.setText(getResources().getString(R.string.video_quality_description));
                    break;
                case R.id.item_video_fps:
                    descriptionView.setText(getResources().getString(R.string.video_frame_description));
                    break;
                case R.id.item_record_audio:
                    descriptionView.setText(getResources().getString(R.string.record_audio_description));
                    break;
                case R.id.item_save_location:
                    descriptionView.setText(RecordPaths.getSaveDirectory());
                    break;
            }
        }

        //Set the value of an item
        if (showName){
            switch (getId()){
                case R.id.item_count_down:
                    // A stored 0 shows the no-countdown text and any other value shows seconds,
                    // e.g. 5 becomes "5s".
                    int countDown = SettingsStore.getCountDownTime();
                    String countDownStr = countDown == 0 ? AppContext.getAppContext().getString(R.string.no_countdown)
                            : String.valueOf(countDown).concat("s");
                    valueView.setText(countDownStr);
                    break;
                case R.id.item_stop_recording:
                    if (SettingsStore.isShakeToStop()){
                        valueView.setText(getResources().getString(R.string.enable_shake_to_stop_record));
                    }else {
                        valueView.setText(getResources().getString(R.string.disable_shake_to_stop_record));
                    }
                    break;
                case R.id.item_video_resolution:
                    String valueResolution = SettingsStore.getVideoResolution();
                    valueView.setText(valueResolution);
                    break;
                case R.id.item_video_quality:
                    String valueQuality;
                    // A choice of -1 means the user has not picked one: the label reads auto and,
                    // as a side effect of setting up the row, a bitrate derived from the current
                    // resolution is written back to SettingsStore.
                    if (AppSettings.getUserQualityChoice() != -1){
                        valueQuality = SettingsStore.getBitRateString();
                    }else {
                        valueQuality = AppContext.getAppContext().getString(R.string.auto_recommended);
                        SettingsStore.setBitRate(SettingDlgRadioItem.getBitrateBasedOnResolution());
                    }
                    valueView.setText(valueQuality);
                    break;
                case R.id.item_video_fps:
                    // E.g. a stored 30 shows "30 FPS".
                    String valueFps = String.valueOf(SettingsStore.getFrameRate()).concat(" FPS");
                    valueView.setText(valueFps);
                    break;
                case R.id.item_video_orientation:
                    int recordModeInt = SettingsStore.getRecordMode();
                    String recordMode;
                    // -1 = auto detect, 0 = landscape, otherwise portrait
                    if (recordModeInt == -1){
                        recordMode = AppContext.getAppContext().getString(R.string.orientation_auto);
                    }else if (recordModeInt == 0){
                        recordMode = AppContext.getAppContext().getString(R.string.orientation_landscape);
                    }else {
                        recordMode = AppContext.getAppContext().getString(R.string.orientation_portait);
                    }
                    valueView.setText(recordMode);
                    break;
                case R.id.item_save_location:
                    // Shown as the storage name, a slash, then the folder name.
                    String path = RecordPaths.getFolderName(getContext());
                    String storage = RecordPaths.getStorageName(getContext());
                    valueView.setText(storage + " / " + path);
                    break;
            }
        }

        //Set toggle status for item
        if (showToggle){
            // Sets the switch icon from the stored flag for the three switchable rows; onClick
            // keeps it in step afterwards for the hide-window and audio rows.
            switch (getId()){
                case R.id.item_watermark:
                    if (SettingsStore.isSetWatermark()){
                        toggleIcon.setImageResource(R.drawable.icon_setting_button_on);
                    }else {
                        toggleIcon.setImageResource(R.drawable.icon_setting_button_off);
                    }
                    break;
                case R.id.item_hide_float_window_when_record:
                    if (SettingsStore.isHideFloatingWindow())
                        toggleIcon.setImageResource(R.drawable.icon_setting_button_on);
                    else toggleIcon.setImageResource(R.drawable.icon_setting_button_off);
                    break;
                case R.id.item_record_audio:
                    if (SettingsStore.getRecordAudio())
                        toggleIcon.setImageResource(R.drawable.icon_setting_button_on);
                    else toggleIcon.setImageResource(R.drawable.icon_setting_button_off);
                    break;
            }
        }
    }

    /**
     * Must be called before any row that opens a dialog is tapped, since both dialog helpers read
     * this fragment's manager.
     */
    public void setFragmentContext(Fragment frag){
        fragment = frag;
    }

    /**
     * Compares resolution only. Returns true when the dialog recorded a non-empty initial value
     * that no longer equals SettingsStore.getVideoResolution(), e.g. initial "A" against stored
     * "B". A null or empty initial value always gives false.
     */
    private boolean isValueChanged(){
        String initialValue = settingsDialog.getInitialValue();
        if (initialValue != null && !initialValue.equals(""))
            if (!initialValue.equals(SettingsStore.getVideoResolution())){
                return true;
        }
        return false;
    }
}
