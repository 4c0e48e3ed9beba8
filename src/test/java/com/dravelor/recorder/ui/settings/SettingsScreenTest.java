/*
 * Drives SettingActivity under Robolectric by clicking its rows and dialog choices, then checks
 * the values the recorder reads through SettingsStore, VideoConfig, AppSettings and LanguageUtil.
 * openDialog finds a dialog fragment by tag after the click, pick clicks the radio row whose label
 * matches, and value reads the text a row shows. The third test registers an AVC encoder with
 * ShadowMediaCodecList before the activity is built, so its resolution, quality and frame-rate
 * choices are made against that codec. tearDown clears the settings store and the codec list,
 * since both outlive a single test.
 */
package com.dravelor.recorder.ui.settings;

import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.support.v4.app.DialogFragment;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.subscribe.ui.SubscribeDialogAActivity;
import com.dravelor.recorder.ui.main.SettingActivity;
import com.dravelor.recorder.utils.LanguageUtil;
import com.dravelor.recorder.videoconfig.Pair;
import com.dravelor.recorder.videoconfig.VideoConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodecList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * Each test builds it before calling the helpers, which look up views through it.
     */
    private SettingActivity activity;

    @After
    public void tearDown() {
        SettingsStore.getInstance().edit().clear().commit();
        // Removes the encoder the third test adds, so other tests see an empty codec list.
        ShadowMediaCodecList.reset();
    }

    private LinearLayout openDialog(int itemId, String tag) {
        activity.findViewById(itemId).performClick();
        // The dialog fragment is committed on the main looper, so findFragmentByTag finds it only
        // after the looper is idle.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A tag with no showing fragment yields null and a NullPointerException here, not an
        // assertion failure.
        return dialog.getView().findViewById(R.id.setting_dlg_radio_group);
    }

    /** Clicks the choice whose label is name in the item's settings dialog. */
    private void pick(int itemId, String name) {
        LinearLayout group = openDialog(itemId, "VIDEO_SETTING_DLG");
        // Scans rows in order and clicks the first whose radio_name text equals name exactly; a
        // label not found ends the loop and the test fails with "not offered".
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView label = group.getChildAt(i).findViewById(R.id.radio_name);
            if (label.getText().toString().equals(name)) {
                group.getChildAt(i).findViewById(R.id.radio_item).performClick();
                // Lets the dialog's choice be stored and the dialog close before the caller reads
                // any setting.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    private String value(int itemId) {
        // Reads the tv_item_value text inside the row, which is the value shown on screen rather
        // than the stored one.
        return ((TextView) activity.findViewById(itemId).findViewById(R.id.tv_item_value)).getText().toString();
    }

    /** Sharing the app from settings: the "more" row hands the store link to the system chooser, even with no app offered. */
    @Test
    public void theShareItemsMoreRowHandsTheStoreLinkToTheChooser() {
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.item_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_app_more).performClick();
        // getNextStartedActivity takes the chooser intent off the queue of started activities, so
        // this works even when the chooser has no app to offer.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        // lets ButterKnife take clicks again for the tests that follow
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsPickedOnTheScreenAreWhatTheRecorderReads() {
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Read before the change so it can be compared with the landscape size.
        Pair<Integer, Integer> auto = VideoConfig.getVideoSize();
        pick(R.id.item_video_orientation, activity.getString(R.string.orientation_landscape));
        assertEquals(activity.getString(R.string.orientation_landscape), value(R.id.item_video_orientation));
        Pair<Integer, Integer> landscape = VideoConfig.getVideoSize();
        // The two sizes are the same pair swapped: landscape is 1280 by 720 below, so auto was 720
        // by 1280.
        assertEquals(auto.first, landscape.second);
        assertEquals(auto.second, landscape.first);
        assertEquals(1280, SettingsStore.getVideoWidth());
        assertEquals(720, SettingsStore.getVideoHeight());

        pick(R.id.item_count_down, activity.getString(R.string.no_countdown));
        // The "no countdown" choice is stored as 0.
        assertEquals(0, SettingsStore.getCountDownTime());

        activity.findViewById(R.id.item_stop_recording).performClick();
        ShadowLooper.idleMainLooper();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SHAKE_TO_STOP_DLG"))
                .getView().findViewById(R.id.iv_toggle_icon).performClick();
        assertTrue(SettingsStore.isShakeToStop());

        activity.findViewById(R.id.item_record_audio).performClick();
        activity.findViewById(R.id.item_hide_float_window_when_record).performClick();
        // These rows have no dialog: one click each stores the new value at once, with no looper
        // idle needed.
        assertEquals(false, SettingsStore.getRecordAudio());
        assertTrue(SettingsStore.isHideFloatingWindow());

        activity.findViewById(R.id.item_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        pick(R.id.item_language, "Español");
        // Español is at index 2 of the language list, and its locale's language code is "es".
        assertEquals(2, LanguageUtil.getLanguageIndex());
        assertEquals("es", LanguageUtil.getLocale().getLanguage());
        // Picking a language finishes the settings screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void resolutionQualityAndFrameRateFollowTheEncoderAndTheVipGate() {
        MediaFormat avc = new MediaFormat();
        avc.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        // A single AVC encoder at High profile, level 5.1, taking surface input; it is the only
        // codec the app can find.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                .build());
        // Built after the codec is added, so the codec is listed when the screen sets up.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        pick(R.id.item_video_resolution, "720p");
        Pair<Integer, Integer> size = VideoConfig.getVideoSize();
        assertEquals(1280, (int) size.first);
        assertEquals(720, (int) size.second);
        // with the quality on auto, the bitrate follows the resolution just picked
        assertEquals(4096 * 1024, SettingsStore.getInstance().getInt("BIT_RATE", 0));

        pick(R.id.item_video_resolution, "1080p");
        assertEquals(1, AppSettings.getUserResChoice());
        // Picking 1080p stores the choice as 1 and opens the subscribe screen instead of leaving
        // it at that.
        assertEquals(SubscribeDialogAActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        pick(R.id.item_video_quality, "5 Mbps");
        assertEquals("5 Mbps", value(R.id.item_video_quality));
        // The 720p pair from above is passed in; with a fixed quality of 5 Mbps the bitrate is
        // 5,000,000 whatever the size.
        assertEquals(5000000, (int) VideoConfig.getBitrate(size));

        pick(R.id.item_video_fps, "24 FPS");
        // The "24 FPS" label is stored as 24.
        assertEquals(24, SettingsStore.getFrameRate());
    }
}
