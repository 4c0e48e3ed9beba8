/*
 * Shows one settings page as a list of radio items, chosen by the DIALOG_TYPE argument: 0
 * resolution, 1 quality, 2 frame rate, 3 orientation, 4 countdown, 6 language. initViews sets the
 * title and fills the static choices array, marking quality and frame-rate options the first AVC
 * encoder cannot handle. populateItems then adds an item for each unmarked option, and checkItem
 * ticks the one matching the stored setting. Leaving a resolution page whose value changed runs
 * WatermarkSaveTask, which shows a loading cover, renders the watermark and dismisses.
 */
package com.dravelor.recorder.ui.settings;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.utils.AsyncTask;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.utils.LanguageUtil;
import com.dravelor.recorder.utils.ScreenUtil;
import com.dravelor.recorder.videoconfig.Pair;
import com.dravelor.recorder.videoconfig.VideoConfig;
import com.dravelor.recorder.video.watermark.WatermarkRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoSettingsDialog extends DialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener {
    private RelativeLayout rootLayout;
    private ScrollView contentScroll;
    private TextView titleText;
    private ImageView closeIcon;
    private LinearLayout radioGroup;
    /**
     * Selects the page content. It is set from the arguments before initViews and populateItems,
     * which both switch on it.
     */
    private int dialogType;
    private Bundle arguments;
    private View loadingCover;
    private String[] itemTitles = null;
    /**
     * The resolution stored when the resolution page opened, compared on close to decide whether
     * the watermark must be rendered again.
     */
    private String initialValue;
    /**
     * Time of the previous back press on the resolution page, used to swallow a repeat that comes
     * within 200 ms.
     */
    private long lastBackPressTime;
    private LottieAnimationView loadingAnimation;

    /**
     * These are static, so all instances share them and each initViews overwrites them.
     * resolutionLabels maps a list index to a "WxH" label.
     */
    public static HashMap<Integer, String> resolutionLabels = null;
    public static String[] choices = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        arguments = getArguments();
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.layout_setting_video_dlg, container);
        // Arguments must be present; without DIALOG_TYPE the fragment returns no view and sets
        // nothing up.
        if (arguments.getInt("DIALOG_TYPE", -1) == -1) {
            return null;
        }
        dialogType = arguments.getInt("DIALOG_TYPE");
        initViews();
        populateItems();
        return rootLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // The window fills the screen and its background is made transparent below, so only
            // the inflated layout shows.
            windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(windowParams);
            // Make background of dialog transparent.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Make status bar translucent.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getDialog().setOnKeyListener(this);
            // Once the radio items reach the configured count, the scroll area is held at a fixed
            // maximum height, so long lists scroll inside the dialog.
            int limit = getResources().getInteger(R.integer.setting_dlg_child_limit);
            if (radioGroup.getChildCount() >= limit) {
                contentScroll.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.setting_dlg_max_height);
            }
        }
    }

    @Instrumented
    @Override
    public void onClick(View view) {
        // Taps on the root layout also arrive here but are ignored, since only the close icon's id
        // is acted on.
        VdsAgent.onClick(this, view);
        if (view.getId() == R.id.iv_setting_dlg_close_icon) {
            // Resolution dialog
            if (dialogType == 0) {
                // An empty or unchanged initial resolution closes at once. Otherwise the task
                // renders the watermark and dismisses the dialog when it finishes.
                if (TextUtils.isEmpty(initialValue) || initialValue.equals(SettingsStore.getVideoResolution())) {
                    dismiss();
                } else { // 如果视频分辨率有改变，需要重新加载对应的水印bitmap
                    WatermarkSaveTask task = new WatermarkSaveTask();
                    task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Object[0]);
                }
            } else {
                dismiss();
            }
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // For any other page or key this returns false, leaving the dialog's default handling, so
        // back still cancels those pages.
        boolean handled = false;
        // Resolution dialog: a back press within 200 ms of the previous one is swallowed
        if (dialogType == 0 && keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            // Example: presses at 1000 and 1150 ms are 150 ms apart, under 200, so the second is
            // swallowed and becomes the new reference. A third press at 1300 is swallowed too. The
            // key action is not checked, so an up event within 200 ms of its down is also
            // swallowed.
            if (currentTime - lastBackPressTime < 200) {
                lastBackPressTime = currentTime;
                return true;
            }
            lastBackPressTime = currentTime;
            // This is the same decision as the close icon. Returning true consumes back, so the
            // dialog is not cancelled while the task runs.
            if (TextUtils.isEmpty(initialValue) || initialValue.equals(SettingsStore.getVideoResolution())) {
                dismiss();
                handled = true;
            } else {
                WatermarkSaveTask task = new WatermarkSaveTask();
                task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Object[0]);
                handled = true;
            }
        }
        return handled;
    }


    private void initViews() {
        contentScroll = (ScrollView) rootLayout.findViewById(R.id.setting_dlg_content);
        titleText = (TextView) rootLayout.findViewById(R.id.tv_setting_dlg_title);
        closeIcon = (ImageView) rootLayout.findViewById(R.id.iv_setting_dlg_close_icon);
        radioGroup = (LinearLayout) rootLayout.findViewById(R.id.setting_dlg_radio_group);
        loadingCover = rootLayout.findViewById(R.id.loading_cover);
        loadingAnimation = (LottieAnimationView) rootLayout.findViewById(R.id.animator_view);
        TypefaceHelper.applyTypeface(titleText);
        closeIcon.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        /** Set title for diff type.*/
        if (dialogType == 6) {
            // The language page takes its own title string. Every other type indexes
            // video_settings_item_title by dialogType, so that array needs an entry at each such
            // index.
            titleText.setText(AppContext.getAppContext().getString(R.string.item_name_language));
        } else {
            itemTitles = getContext().getResources().getStringArray(R.array.video_settings_item_title);
            titleText.setText(itemTitles[dialogType]);
        }
        /** Initial values */
        switch (dialogType) {
            case 6: // language
                /** language resources.*/
                choices = getResources().getStringArray(R.array.local_languages);
                break;
            case 0: // resolution
                initialValue = SettingsStore.getVideoResolution();
                float screenHeight = ScreenUtil.getScreenHeight(getContext()) * 1.0f;
                float screenWidth = ScreenUtil.getScreenWidth(getContext()) * 1.0f;
                float screenRatio = screenWidth > screenHeight ? screenWidth / screenHeight : screenHeight / screenWidth;
                choices = getResources().getStringArray(R.array.video_resolutions);
                resolutionLabels = new HashMap<>();
                // Labels are keyed by position in the list; for example, a pair (1280, 720) at
                // index 0 becomes "1280x720". A null list leaves the map empty.
                List<Pair<Integer, Integer>> res = VideoConfig.getResolutions();
                if (res != null) {
                    int size = res.size();
                    for (int i = 0; i < size; i++) {
                        resolutionLabels.put(i, res.get(i).first + "x" + res.get(i).second);
                    }
                }
                break;
            case 1: // quality
                choices = AppContext.getAppContext().getResources().getStringArray(R.array.video_quality);
                // Quality names and keys are parallel arrays. Each key is split on "a" and its
                // second piece parsed as the bitrate to test. Index 0 is never tested, so that
                // option always stays.
                String[] videoQualityKeys = AppContext.getAppContext().getResources().getStringArray(R.array.video_quality_in_bit);
                // 检查不支持的质量等级
                int num = choices.length;
                for (int i = 1; i < num; i++) {
                    String[] qualityArray = videoQualityKeys[i].split("a");
                    int quality = Integer.valueOf(qualityArray[1]);
                    boolean supported = supportsBitrate(quality);
                    if (!supported) {
                        // Entries are marked rather than removed, so array positions that
                        // checkItem compares with stored indexes stay unchanged; populateItems
                        // skips marked entries.
                        choices[i] = "INVALIDE_DATA";
                    }
                }
                break;
            case 2: // frame rate
                choices = getResources().getStringArray(R.array.video_frame);
                num = choices.length;
                for (int i = 0; i < num; i++) {
                    // The digits in each label give the rate tested against the encoder's
                    // supported frame-rate range.
                    int frameRate = SettingDlgRadioItem.extractDigits(choices[i]);
                    if (!supportsFrameRate(frameRate)) {
                        choices[i] = "INVALIDE_DATA";
                    }
                }
                break;
            case 3: // orientation
                choices = getResources().getStringArray(R.array.video_orientation);
                break;
            case 4: // countdown
                choices = getResources().getStringArray(R.array.count_down_time);
                break;
            // Any other type leaves the static choices as an earlier initViews set them.
            default:
                break;
        }
    }

    private void populateItems() {
        // Clearing first keeps items from doubling when this runs on an already filled group.
        if (radioGroup.getChildCount() > 0) {
            radioGroup.removeAllViews();
        }

        // Items keep their original index i, so skipped entries do not shift which option
        // checkItem ticks.
        for (int i = 0; i < choices.length; i++) {
            if (!choices[i].equals("INVALIDE_DATA")) {
                SettingDlgRadioItem item = new SettingDlgRadioItem(getContext());
                LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                        , LinearLayout.LayoutParams.WRAP_CONTENT);
                item.setRadioGroup(radioGroup);
                item.setType(dialogType);
                item.setName(choices[i]);
                radioGroup.addView(item, itemParam);
                checkItem(i, item);
            }
        }
    }

    private void checkItem(int index, SettingDlgRadioItem item) {
        switch (dialogType) {
            case 6: // language
                // Quality and orientation store a choice one below its item index, so a stored 0
                // ticks index 1.
                item.setChecked(index == LanguageUtil.getLanguageIndex());
                break;
            case 0: // resolution
                item.setChecked(index == AppSettings.getUserResChoice());
                break;
            case 1: // quality
                item.setChecked(index == AppSettings.getUserQualityChoice() + 1);
                break;
            case 2: // frame rate
                // Frame rate and countdown are matched by label text instead of index. Items here
                // are only ever set checked, never cleared.
                int frameRate = SettingDlgRadioItem.extractDigits(choices[index]);
                int savedRate = SettingsStore.getFrameRate();
                if (frameRate == savedRate) {
                    item.setChecked(true);
                }
                break;
            case 3: // orientation
                item.setChecked(index == SettingsStore.getRecordMode() + 1);
                break;
            case 4: // countdown
                // A stored 0 maps to the no-countdown label and anything else to seconds, so 3
                // gives "3s", which must equal the label exactly.
                int savedCountDownTime = SettingsStore.getCountDownTime();
                String sCountDownText;
                if (savedCountDownTime == 0) {
                    sCountDownText = AppContext.getAppContext().getString(R.string.no_countdown);
                } else {
                    sCountDownText = String.valueOf(savedCountDownTime) + "s";
                }
                if (choices[index].equals(sCountDownText)) {
                    item.setChecked(true);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Collects each encoder that reports capabilities for the MIME type. For an unsupported type
     * getCapabilitiesForType throws IllegalArgumentException, and that codec is skipped. The
     * result is an empty array when none match.
     */
    static MediaCodecInfo[] findCodecs(String mime) {
        MediaCodecList mcl = new MediaCodecList(MediaCodecList.ALL_CODECS);
        List<MediaCodecInfo> result = new ArrayList<>();
        for (MediaCodecInfo info : mcl.getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            try {
                MediaCodecInfo.CodecCapabilities cap = info.getCapabilitiesForType(mime);
                if (cap != null) {
                    result.add(info);
                }
            } catch (IllegalArgumentException e) {
                /** type is not supported */
            }
        }
        return result.toArray(new MediaCodecInfo[result.size()]);
    }

    private boolean supportsBitrate(int bitrate) {
        // Only the first AVC encoder found is consulted. With none, every bitrate counts as
        // unsupported and its option is hidden. Range.contains includes both ends.
        MediaCodecInfo[] avcCodecs = findCodecs("video/avc");
        if (avcCodecs.length == 0)
            return false;
        MediaCodecInfo info = avcCodecs[0];
        MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType("video/avc");
        MediaCodecInfo.VideoCapabilities cap = caps.getVideoCapabilities();
        if (cap.getBitrateRange().contains(bitrate)) {
            return true;
        }
        return false;
    }

    private boolean supportsFrameRate(int frameRate) {
        // Uses the same first-encoder rule as supportsBitrate, here against the supported
        // frame-rate range.
        MediaCodecInfo[] avcCodecs = findCodecs("video/avc");
        if (avcCodecs.length == 0)
            return false;

        MediaCodecInfo info = avcCodecs[0];
        MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType("video/avc");
        MediaCodecInfo.VideoCapabilities cap = caps.getVideoCapabilities();
        if (cap.getSupportedFrameRates().contains(frameRate)) {
            return true;
        }
        return false;
    }

    /**
     * The cover and animation appear together while the watermark is rendered; hideLoading
     * reverses both.
     */
    public void showLoading() {
        loadingCover.setVisibility(View.VISIBLE);
        loadingAnimation.setVisibility(View.VISIBLE);
        loadingAnimation.playAnimation();
    }

    public void hideLoading() {
        loadingCover.setVisibility(View.GONE);
        loadingAnimation.cancelAnimation();
        loadingAnimation.setVisibility(View.GONE);
    }

    /**
     * Null unless this is the resolution page, the only type that sets it.
     */
    public String getInitialValue() {
        return initialValue;
    }

    /**
     * Runs the same render-then-dismiss task as closing a changed resolution page, on the serial
     * executor so runs queue one after another.
     */
    public void applySettings() {
        WatermarkSaveTask task = new WatermarkSaveTask();
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Object[0]);
    }

    /**
     * onPreExecute shows the loading cover, doInBackground renders the watermark, and
     * onPostExecute hides the loading and dismisses the dialog.
     */
    class WatermarkSaveTask extends AsyncTask {

        @Override
        protected void onPostExecute(Object result) {
            finishSave((Void) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return writeWatermarks(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        /**
         * Renders the watermark twice from the same content, style and size, once with the last
         * argument true and once with it false, then returns null.
         */
        protected Void writeWatermarks(Object... params) {
            WatermarkRenderer.renderWatermark(AppSettings.getWatermarkContent(), AppSettings.getWatermarkStyle()
                    , AppSettings.getWatermarkTextSize(), true);
            WatermarkRenderer.renderWatermark(AppSettings.getWatermarkContent(), AppSettings.getWatermarkStyle()
                    , AppSettings.getWatermarkTextSize(), false);
            return null;
        }

        /**
         * Dismissal waits until rendering completes, so the dialog stays up behind the loading
         * cover until then.
         */
        protected void finishSave(Void result) {
            super.onPostExecute(result);
            hideLoading();
            dismiss();
        }
    }
}
