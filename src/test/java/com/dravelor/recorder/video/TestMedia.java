/*
 * Test helpers for the video screens. video and music write a small file to disk and describe it
 * to Robolectric's media shadows: its duration to the metadata retriever and MediaPlayer, and its
 * tracks to MediaExtractor. pcm builds constant audio samples, and audioOf reads the samples back
 * out of a file written by the muxer. paid and reset switch the VIP purchase on and off, and reset
 * also clears edit state and settings between tests. click reopens ButterKnife's click gate before
 * clicking.
 */
package com.dravelor.recorder.video;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;

import com.android.billingclient.api.ck;
import com.dravelor.recorder.editstate.EditInfoHolder;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.vip.VipProducts;
import com.superpro.billing.BillingManager;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/** For the video tests: small media files described to Robolectric's media shadows, the VIP state, clicks. */
public final class TestMedia {

    /** The one sample of every test video's AVC track. */
    private static final byte[] FRAME = {0, 0, 0, 1, 0x65, 1, 2, 3};

    /**
     * Only static helpers, so it is never instantiated.
     */
    private TestMedia() {
    }

    /** An MP4 of w x h and durationMs with an AVC track and, when pcm is not null, a 44.1 kHz mono track. */
    public static File video(File file, int durationMs, int w, int h, byte[] pcm) throws IOException {
        // A few header bytes are written so that the file exists and is not empty. Everything the
        // code under test learns about it comes from the shadows set up below.
        write(file, new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        String path = describe(file, durationMs);
        // Width, height, rotation 0 and a bitrate of 1,000,000 are what the metadata retriever
        // reports for this path.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + w);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + h);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "1000000");
        MediaFormat v = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w, h);
        // The format duration is in microseconds; multiplying by 1000L keeps it a long, so long
        // durations cannot overflow an int.
        v.setLong(MediaFormat.KEY_DURATION, durationMs * 1000L);
        // The video track's only sample is FRAME, which is how audioOf later tells video bytes
        // from audio bytes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), v, FRAME);
        if (pcm != null) {
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), audio(durationMs), pcm);
        }
        return file;
    }

    /** A music file of 44.1 kHz mono raw samples (the Robolectric codecs pass samples through). */
    public static File music(File file, int durationMs, byte[] pcm) throws IOException {
        // The file's bytes are the samples themselves, matching the sample given to the extractor
        // track.
        write(file, pcm);
        String path = describe(file, durationMs);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), audio(durationMs), pcm);
        return file;
    }

    /** Its duration for the metadata retriever, and for MediaPlayer by path and by file Uri (prepares at once). */
    private static String describe(File file, int durationMs) {
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
        // The same duration is registered under both the plain path and the file Uri string, since
        // MediaPlayer looks its source up by whichever form it was given.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(file).toString()), info);
        return path;
    }

    private static MediaFormat audio(int durationMs) {
        // Declared as AAC at 44.1 kHz mono. The samples stay raw 16-bit PCM because, per the
        // class's own notes, the shadow codecs pass samples through unchanged.
        MediaFormat a = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        a.setLong(MediaFormat.KEY_DURATION, durationMs * 1000L);
        return a;
    }

    /** durationMs of 44.1 kHz mono 16-bit samples, all of one value. */
    public static byte[] pcm(int durationMs, int value) {
        // 44.1 samples per millisecond at 2 bytes each. For example, 3000 ms gives 3000 * 441 / 10
        // = 132300 samples, which is 264600 bytes.
        byte[] b = new byte[durationMs * 441 / 10 * 2];
        for (int i = 0; i < b.length; i += 2) {
            // Little-endian, low byte first: a value of 100 is stored as 100, 0, and 1000 as the
            // byte pair for 0xE8, 3.
            b[i] = (byte) value;
            b[i + 1] = (byte) (value >> 8);
        }
        return b;
    }

    /** The samples of a file that Robolectric's muxer wrote: every sample but the video one, as 16-bit values. */
    public static short[] audioOf(File file) throws IOException {
        byte[] b = Files.readAllBytes(file.toPath());
        int at = 0;
        // Scans for the video's FRAME bytes. Every other byte in the file is taken as audio.
        while (!Arrays.equals(Arrays.copyOfRange(b, at, at + FRAME.length), FRAME)) {
            at++;
        }
        // The count of 16-bit samples is the file length minus the frame, halved.
        short[] s = new short[(b.length - FRAME.length) / 2];
        for (int i = 0, j = 0; i < s.length; i++, j += 2) {
            // Indexes before the frame are read in place, and those at or after it skip the
            // frame's length, so the audio comes out as one run.
            int k = j < at ? j : j + FRAME.length;
            // Rebuilds each little-endian sample: the low byte is masked to stay unsigned, and the
            // high byte keeps its sign.
            s[i] = (short) ((b[k] & 0xff) | (b[k + 1] << 8));
        }
        return s;
    }

    public static void paid() throws Exception {
        // Feeds the billing layer a single purchase of the first product id for the given product
        // group. Querying purchases and idling the looper delivers it, so the app sees a VIP user
        // before the next step.
        BillingManager.setPurchasesForTesting(Collections.singletonList(
                new ck("{\"productId\":\"" + VipProducts.getProductIds(2003)[0] + "\",\"orderId\":\"t1\"}", "sig")));
        BillingManager.getInstance().getBillingClient().queryPurchases();
        ShadowLooper.idleMainLooper();
    }

    /** After each video test: unpaid again, no edit, no pending preview or share, settings cleared (their cache outlives a test). */
    public static void reset() {
        // Passing null removes the test purchases, and the query that follows makes the app see an
        // unpaid user again.
        BillingManager.setPurchasesForTesting(null);
        BillingManager.getInstance().getBillingClient().queryPurchases();
        ShadowLooper.idleMainLooper();
        EditInfoHolder.clearEditInfo();
        VideoEditPreviewActivity.setPendingEditInfo(null);
        VideoEditSuccessActivity.sShareFinished = false;
        // Clears both the default store and the "profile_setting" store, because their cached
        // values would otherwise carry into the next test.
        SettingsStore.getInstance().getPreferences().edit().clear().commit();
        SettingsStore.getInstance("profile_setting").getPreferences().edit().clear().commit();
    }

    /** Clicks a ButterKnife-bound view; its debounce waits for a frame that may not have come since the last click. */
    public static void click(View view) {
        // Reopens the debounce gate each time, so that two clicks in a row without a frame between
        // them both get through.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        view.performClick();
    }

    private static void write(File file, byte[] data) throws IOException {
        // Creates any missing parent folders first, because the output folders used by the tests
        // may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
