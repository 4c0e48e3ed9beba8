/*
 * A radio-style row for the settings dialogs. onClick unchecks any checked sibling in the
 * LinearLayout given by setRadioGroup and checks this row. applySelection then acts on the row's
 * text according to the number given by setType. Each handled type writes the choice into
 * SettingsStore, AppSettings or LanguageUtil and posts a TimedMessageEvent with the type and the
 * text, which SettingsFragment uses to update its SettingsItem views. Type 0 rows whose text is
 * listed in vip_video_resolutions are gated for users without VIP access who fail the
 * FrequencyManager free-use check: setName marks them, and a click posts CloseSettingEvent instead
 * of storing anything.
 */
package com.dravelor.recorder.ui.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.event.CloseSettingEvent;
import com.dravelor.recorder.frequency.FrequencyManager;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.vip.EventNames;
import com.dravelor.recorder.vip.SubscribeTracker;
import com.dravelor.recorder.vip.VipChecker;
import com.dravelor.recorder.utils.LanguageUtil;
import com.dravelor.recorder.utils.TypefaceHelper;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Setting dialog item with a name text, a radio button and a VIP icon.
 */
public class SettingDlgRadioItem extends RelativeLayout implements View.OnClickListener {

    private RadioButton radioButton;
    private RelativeLayout rootView;
    private TextView nameText;
    /**
     * Selects the applySelection branch and whether setName may show the VIP state. It stays 0,
     * the resolution branch, until setType is called, so setType must come before setName.
     */
    private int type;
    /**
     * Container whose children are the sibling rows. Every child must be a SettingDlgRadioItem,
     * since onClick casts each one.
     */
    private LinearLayout radioGroup;
    private View vipIcon;
    private HashMap<String, String> valueMap = new HashMap<>();

    public SettingDlgRadioItem(Context context) {
        this(context, null);
    }

    public SettingDlgRadioItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, inflate returns this view itself, so rootView is this item and
        // the layout's children are added under it.
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_setting_radio_item
                , this, true);
        bindViews();
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.radio_item:
                // Without a group, or with an empty one, no row is checked or unchecked, but
                // applySelection below still runs.
                if (radioGroup != null && radioGroup.getChildCount() > 0) {
                    for (int i = 0; i < radioGroup.getChildCount(); ++i) {
                        SettingDlgRadioItem item = (SettingDlgRadioItem) radioGroup.getChildAt(i);
                        if (item.isChecked()) {
                            //uncheck the last checked item
                            item.setChecked(false);
                        }
                    }
                    //check the current item
                    setChecked(true);
                }
                applySelection();
                break;
        }
    }

    private void bindViews(){
        nameText = rootView.findViewById(R.id.radio_name);
        radioButton = rootView.findViewById(R.id.radio_btn);
        vipIcon = rootView.findViewById(R.id.iv_vip_icon);
        radioButton.setButtonDrawable(R.drawable.setting_radio_state);
        // The button itself ignores taps, so its checked state changes only through setChecked.
        radioButton.setClickable(false);
        rootView.findViewById(R.id.radio_item).setOnClickListener(this);
        TypefaceHelper.applyRegular(nameText);
    }

    private void applySelection() {
        // Types without a case here, such as 5, leave the stored settings untouched and post no
        // event.
        switch (type) {
            case 0:
                String name = nameText.getText().toString();

                String[] vips = getResources().getStringArray(R.array.vip_video_resolutions);
                // This applies when a VIP resolution is picked by a user without VIP access who
                // also fails the free-use check for 104. The click closes the settings dialog
                // through CloseSettingEvent, which SettingsFragment answers by showing the pending
                // promo, and returns before anything is stored or posted.
                if (!VipChecker.hasVipAccess() && !FrequencyManager.getInstance().
                        canShowWithFreeUse(104, true)) {
                    for (String subStr : vips) {
                        if (TextUtils.equals(subStr, name)) {
                            // open sub dialog.
                            EventBus.getDefault().post(new CloseSettingEvent());
                            StatisticsReporter.reportVideoEdit("pay", "subscribenew",
                                    SubscribeTracker.getChannel() + "_" + EventNames.getEventName(104) + "_" + "click" + name);
                            return;
                        }
                    }
                }

                // The normal-click event is reported only for resolutions outside the VIP list,
                // whether or not the user has VIP access.
                boolean report = true;
                for (String subStr : vips) {
                    if (TextUtils.equals(subStr, name)) {
                        report = false;
                        break;
                    }
                }
                if (report) {
                    StatisticsReporter.reportGrowing("solution_normalclick");
                }

                // choice is the index of the row text in VideoSettingsDialog.choices, or 0 when no
                // entry matches.
                int choice = 0;
                for (int i = 0; i < VideoSettingsDialog.choices.length; ++i) {
                    String tempName = VideoSettingsDialog.choices[i];
                    if (tempName.equals(name)) {
                        choice = i;
                        break;
                    }
                }
                AppSettings.setUserResChoice(choice);

                String label = VideoSettingsDialog.resolutionLabels.get(choice);

                // skip resolutions marked as invalid
                while (label.equals("INVALIDE_DATA")) {
                    // Only the label used for the size moves forward. The index saved by
                    // setUserResChoice stays the one the user picked.
                    choice++;
                    label = VideoSettingsDialog.resolutionLabels.get(choice);
                }


                // The label is split at "x": for 1280x720, arr[0] is 1280 and arr[1] is 720.
                // Record mode 0 stores them in label order, and any other mode except -1 swaps
                // them. With mode -1 the current configuration decides: landscape swaps them,
                // portrait keeps label order, and any other orientation stores no size.
                String[] arr = label.split("x");
                int recordMode = SettingsStore.getRecordMode();
                if (recordMode != -1) {
                    if (recordMode == 0) {
                        SettingsStore.setVideoWidth(Integer.valueOf(arr[0]));
                        SettingsStore.setVideoHeight(Integer.valueOf(arr[1]));
                    } else {
                        SettingsStore.setVideoWidth(Integer.valueOf(arr[1]));
                        SettingsStore.setVideoHeight(Integer.valueOf(arr[0]));
                    }
                } else {
                    int orientation = AppContext.getAppContext().getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        SettingsStore.setVideoWidth(Integer.valueOf(arr[1]));
                        SettingsStore.setVideoHeight(Integer.valueOf(arr[0]));
                    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        SettingsStore.setVideoWidth(Integer.valueOf(arr[0]));
                        SettingsStore.setVideoHeight(Integer.valueOf(arr[1]));
                    }
                }

                // The new resolution is stored first, since the recommended bitrate is read from it.
                SettingsStore.setVideoResolution(name);
                String brString = SettingsStore.getBitRateString();
                // The bitrate is recomputed from the new resolution only while the stored bitrate
                // string equals the auto_recommended text. Any other stored bitrate is kept.
                if (brString.equals(AppContext.getAppContext().getString(R.string.auto_recommended)))
                    SettingsStore.setBitRate(getBitrateBasedOnResolution());
                postSelectionEvent(0, name);
                StatisticsReporter.reportVideoEdit("settings", "select_resolution_freq", name);


                break;
            case 1:
                name = nameText.getText().toString();

                // choice ends as the matched index minus one, or -1 when nothing matches, and that
                // value is saved as the quality choice. The pre-increment below undoes the minus
                // one, so the bitrate string stored is the matched entry itself, or choices[0]
                // when nothing matched.
                choice = -1;
                for (int i = 0; i < VideoSettingsDialog.choices.length; ++i) {
                    String tempName = VideoSettingsDialog.choices[i];
                    if (name.equals(tempName)) {
                        choice = i - 1;
                        break;
                    }
                }

                AppSettings.setUserQualityChoice(choice);

                SettingsStore.setBitRateString(VideoSettingsDialog.choices[++choice]);
                postSelectionEvent(1, name);
                StatisticsReporter.reportVideoEdit("settings", "select_quality_freq", name);

                break;
            case 2:
                name = nameText.getText().toString();
                // The frame rate is the digits of the row text joined together, so a text such as
                // "60 FPS" stores 60.
                int fps = extractDigits(name);
                SettingsStore.setFrameRate(fps);
                postSelectionEvent(2, name);
                StatisticsReporter.reportVideoEdit("settings", "select_FPS_freq", name);
                break;
            case 3:
                name = nameText.getText().toString();

                // This uses the same index-minus-one mapping as quality. The first entry of
                // choices and an unmatched text both give -1, the second entry gives 0 and the
                // third gives 1. setOrientationAndVideoSize treats these as follow the device,
                // bigger side as width, and bigger side as height.
                choice = -1;
                for (int i = 0; i < VideoSettingsDialog.choices.length; ++i) {
                    String tempName = VideoSettingsDialog.choices[i];
                    if (name.equals(tempName)) {
                        choice = i - 1;
                        break;
                    }
                }

                setOrientationAndVideoSize(choice);
                postSelectionEvent(3, name);
                break;

            case 4:
                name = nameText.getText().toString();
                int countDownTime = 0;
                // The no_countdown text stores 0. Any other text stores its digits, so "5s" stores
                // 5.
                if (!name.equals(AppContext.getAppContext().getString(R.string.no_countdown)))
                    countDownTime = extractDigits(name);

                SettingsStore.setCountDownTime(countDownTime);

                postSelectionEvent(4, name);
                break;

            case 6:
                name = nameText.getText().toString();
                // Only the language name is stored here. SettingsFragment reapplies it and
                // finishes the screen when it receives the type 6 event.
                LanguageUtil.setLanguage(name);
                postSelectionEvent(6, name);
                break;

        }
    }

    /**
     * Stored width and height are first sorted into the bigger and smaller side, so the result
     * does not depend on the previous orientation. Mode 0 is landscape and mode 1 portrait, as
     * in the orientation list: 1280x720 with mode 1 becomes 720x1280.
     */
    private void setOrientationAndVideoSize(int recMode) {
        int width = SettingsStore.getVideoWidth();
        int height = SettingsStore.getVideoHeight();

        int biggerSize = width > height ? width : height;
        int smallerSize = width > height ? height : width;

        // The mode is saved before the sizes, even for values other than -1, 0 and 1, which change
        // no size. With -1, an orientation that is neither landscape nor portrait also leaves the
        // sizes as they were.
        SettingsStore.setRecordMode(recMode);
        switch (recMode) {
            case -1:
                int orientation = AppContext.getAppContext().getResources().getConfiguration().orientation;

                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    SettingsStore.setVideoWidth(biggerSize);
                    SettingsStore.setVideoHeight(smallerSize);
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    SettingsStore.setVideoWidth(smallerSize);
                    SettingsStore.setVideoHeight(biggerSize);
                }
                break;

            case 0:
                SettingsStore.setVideoWidth(biggerSize);
                SettingsStore.setVideoHeight(smallerSize);
                break;

            case 1:
                SettingsStore.setVideoWidth(smallerSize);
                SettingsStore.setVideoHeight(biggerSize);
                break;
        }
    }


    /**
     * Maps the stored resolution name, which applySelection sets from the row text, to a bitrate
     * value in multiples of 1024. For example, "720p" gives 4096 * 1024 = 4194304. Names not
     * listed, including "240", get the 1048576 fallback.
     */
    public static int getBitrateBasedOnResolution() {

        //Fallback for resolutions not listed below.
        int bps = 1024 * 1024;

        String resolution = SettingsStore.getVideoResolution();

        switch (resolution) {
            case "360p":
                bps = 1536 * 1024;
                break;
            case "540p":
                bps = 3072 * 1024;
                break;
            case "720p":
                bps = 4096 * 1024;
                break;
            case "1080p":
                bps = 5120 * 1024;
                break;
            case "1440p":
                bps = 8192 * 1024;
                break;
            case "2160p":
                bps = 12288 * 1024;
                break;
            case "480p":
                bps = 2048 * 1024;
                break;
            case "240":
            default:
                break;

        }
        return bps;
    }


    /**
     * SettingsFragment reads the type back through getDuration() and the value through
     * getMessage(), so the constructor's first argument carries the setting type.
     */
    private void postSelectionEvent(int type, String value) {
        TimedMessageEvent message = new TimedMessageEvent(type, value);
        EventBus.getDefault().post(message);
    }

    public boolean isChecked() {
        return radioButton.isChecked();
    }

    public void setName(String name) {
        nameText.setText(name);

        // Nothing is marked for VIP users, users who pass the free-use check, or rows whose type
        // is not 0. This check passes false as the second argument, where applySelection passes
        // true.
        if (VipChecker.hasVipAccess()
                || FrequencyManager.getInstance().canShowWithFreeUse(104, false)) {
            return;
        }

        if (type != 0) {
            return;
        }

        String[] vips = getResources().getStringArray(R.array.vip_video_resolutions);

        for (String subStr : vips) {
            if (TextUtils.equals(subStr, name)) {
                // Marking is one-way: showVipState makes the icon visible and sets the VIP text
                // color, and nothing in this class resets them.
                showVipState();
                return;
            }
        }
    }

    public void setChecked(boolean checked) {
        radioButton.setChecked(checked);
    }

    public void setRadioGroup(LinearLayout rg) {
        radioGroup = rg;
    }

    public void setType(int settingType) {
        type = settingType;
    }

    public void showVipState() {
        vipIcon.setVisibility(View.VISIBLE);
        nameText.setTextColor(getResources().getColor(R.color.setting_title_color_vip));
    }

    /**
     * Joins every ASCII digit of the trimmed text in order and ignores all other characters. So
     * "1080p" gives 1080, but "1920x1080" gives 19201080.
     */
    public static int extractDigits(String name) {
        name = name.trim();

        if (name == null || "".equals(name)) {
            name = "";
            return Integer.valueOf(name);
        }

        String number = "";
        for (int i = 0; i < name.length(); ++i) {
            if (name.charAt(i) >= '0' && name.charAt(i) <= '9') {
                number += name.charAt(i);
            }
        }

        return Integer.valueOf(number);
    }
}
