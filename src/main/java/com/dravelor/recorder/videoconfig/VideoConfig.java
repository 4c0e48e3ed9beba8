/*
 * Picks the recording frame size and bitrate from resource lists, the user's stored choices and
 * the display size. getVideoSize loads the resolution list, clamps the chosen entry to the screen
 * and orientation, then checks it against the first AVC encoder. If the encoder rejects it, nearby
 * widths are tried, then later list entries, then a default capped at 1280x720. getBitrate picks a
 * quality entry and caps it by frame size. The lists and the default are cached in static fields
 * on first load.
 */
package com.dravelor.recorder.videoconfig;

import android.content.Context;
import android.graphics.Point;
import android.media.CamcorderProfile;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.prefs.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class VideoConfig {
    /**
     * Parsed on the first getResolutions call; index order is the order searchSupportedSize steps
     * through when it falls back.
     */
    private static List<Pair<Integer, Integer>> resolutions;
    private static List<Integer> qualities;

    /**
     * Set with resolutions in getResolutions and null until then, so the size search relies on
     * getResolutions having run first.
     */
    private static Pair<Integer, Integer> defaultSize;

    public static Integer getBitrate(Pair<Integer, Integer> videoSize) {
        getQualities();
        int qualityIndex = AppSettings.getUserQualityChoice();
        if (qualityIndex == -1)
            qualityIndex = 1;   // no choice stored, use the second quality entry
        // The stored index is used as is, so it must fall inside the qualities list or get throws.
        Integer bitrate = qualities.get(qualityIndex);
        // clamp bitrate based on size
        return clampBitrate(videoSize, bitrate);
    }

    public static Pair<Integer, Integer> getVideoSize() {
        getResolutions();
        int resolutionIndex = AppSettings.getUserResChoice();
        final Integer orientation = AppSettings.getUserRecordOrientation();
        // clamp resolution based on orientation preference
        Pair<Integer, Integer> size = clampSize(resolutions.get(resolutionIndex), orientation);
        // get frame dimensions that are supported by the device encoder
        size = findSupportedSize(size, resolutionIndex);
        return size;
    }

    public static Pair<Integer, Integer> clampSize(final Pair<Integer, Integer> size, final Integer orientation) {
        // clamp width and height to respect screen dimensions
        final int[] screenSize = getScreenSize();
        // Screen y goes into w and screen x into h, so on a portrait 1080x2340 screen w is 2340
        // and isHorizontal is false.
        final int w = screenSize[1];
        final int h = screenSize[0];
        // The first component is capped by the longer screen side and the second by the shorter:
        // 1920x1080 stays 1920x1080 on that screen.
        final int clampedWidth = Math.min(size.first, Math.max(w, h));
        final int clampedHeight = Math.min(size.second, Math.min(w, h));
        // and apply the user's preferred orientation (-1 means automatic)
        final boolean isHorizontal = w < h;
        // Orientation 0, or -1 on a screen wider than tall, swaps the pair; on the portrait screen
        // above, orientation 0 turns 1920x1080 into (1080, 1920).
        if (orientation == 0 || (orientation == -1 && isHorizontal)) {
            return new Pair<>(clampedHeight, clampedWidth);
        } else {
            return new Pair<>(clampedWidth, clampedHeight);
        }
    }

    private static Pair<Integer, Integer> findSupportedSize(final Pair<Integer, Integer> size, final int sizeIndex) {
        // Only the first AVC encoder from findEncoders is checked; with none, the size comes back
        // unchanged.
        final MediaCodecInfo[] encoders = findEncoders(MediaFormat.MIMETYPE_VIDEO_AVC);
        if (encoders.length != 0) {
            MediaCodecInfo mci = encoders[0];
            // now check if the video size is supported by the video encoder
            MediaCodecInfo.CodecCapabilities cap = mci.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
            MediaCodecInfo.VideoCapabilities vcap = cap.getVideoCapabilities();
            // The second component is passed as width and the first as height; search results come
            // back in the same (height, width) order.
            if (!vcap.isSizeSupported(size.second, size.first)) {
                // calculate a size that is supported by the encoder
                if (Build.MANUFACTURER.equals("Meizu")) {
                    if (hasCamcorderProfile(size)) {
                        return size;
                    } else {
                        return defaultSize;
                    }
                } else {
                    return searchSupportedSize(size, sizeIndex, vcap, 2, 15);
                }
            }
        }
        return size;
    }

    private static boolean hasCamcorderProfile(final Pair<Integer, Integer> size) {
        // Maps the second component to the smallest listed profile covering it, e.g. 600 to
        // QUALITY_720P; anything above 1080 yields false.
        int h = size.second;
        if (h <= 144)
            return CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QCIF);
        else if (h <= 240)
            return CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QVGA);
        else if(h <= 288)
            return CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_CIF);
        else if (h <= 480)
            return CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P);
        else if (h <= 720)
            return CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P);
        else if (h <= 1080)
            return CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P);

        return false;
    }

    /**
     * Each round tries the width one step wider, then one step narrower. With width 1080 and
     * arguments 2 and 15: 1095, 1065, 1110, 1050. The ratio is screen y over screen x, e.g. 2340 /
     * 1080.
     */
    private static Pair<Integer, Integer> searchSupportedSize(final Pair<Integer,Integer> size,
                                                  final int sizeIndex, final MediaCodecInfo.VideoCapabilities vcap, final int MAX_HEIGHT_DECREMENT, final int DIMENSION_STEP) {
        // start with the requested dimensions
        int width = size.second;
        int narrowWidth = size.second;
        final int[] screenSize = getScreenSize();
        // use ratio to keep the height in sync with the width
        final double ratio = (double) screenSize[1] / screenSize[0];
        for (int i = 0; i < MAX_HEIGHT_DECREMENT; i++) {
            // first try one notch wider
            width += DIMENSION_STEP;
            int height = (int) Math.round(width * ratio);
            if (vcap.isSizeSupported(width, height)) return new Pair<>(height, width);
            // then try one notch narrower
            narrowWidth -= DIMENSION_STEP;
            int narrowHeight = (int) Math.round(narrowWidth * ratio);
            if (vcap.isSizeSupported(narrowWidth, narrowHeight)) return new Pair<>(narrowHeight, narrowWidth);
            // After both candidates of the last round miss, the search restarts from the next list
            // entry, using its second component as the width.
            if (i == MAX_HEIGHT_DECREMENT - 1) {
                // try a lower resolution
                if (sizeIndex < resolutions.size() - 2) {
                    width = resolutions.get(sizeIndex + 1).second;
                    height = (int) Math.round(width * ratio);
                    return searchSupportedSize(new Pair<>(height, width), sizeIndex + 1, vcap, MAX_HEIGHT_DECREMENT, DIMENSION_STEP);
                } else {
                    // otherwise we're done, fallback to safe defaults
                    return defaultSize;
                }
            }
        }
        // Reached only when MAX_HEIGHT_DECREMENT is zero or less, since the last round always
        // returns.
        return defaultSize;
    }

    public static MediaCodecInfo[] findEncoders(final String mime) {
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        List<MediaCodecInfo> codecInfos = new ArrayList<>();
        for (MediaCodecInfo mci : mediaCodecList.getCodecInfos()) {
            if (mci.isEncoder()) {
                try {
                    // Codecs that answer this MIME type with null or IllegalArgumentException are
                    // left out; the rest keep the platform's listing order.
                    if (mci.getCapabilitiesForType(mime) == null)
                        continue;
                } catch (IllegalArgumentException iae) {
                    // presumably unsupported, skip this codec
                    continue;
                }
                codecInfos.add(mci);
            }
        }
        return codecInfos.toArray(new MediaCodecInfo[codecInfos.size()]);
    }

    public static List<Pair<Integer, Integer>> getResolutions() {
        if (resolutions == null) {
            // get screen dimensions
            final int[] screenSize = getScreenSize();
            final int profileHeight = screenSize[1];
            final int profileWidth = screenSize[0];
            // calculate fallback (720p) dimensions
            final int high720pW = Math.min(1280, profileHeight);
            final int high720pH = Math.min(720, profileWidth);
            defaultSize = new Pair<>(high720pW, high720pH);
            loadResolutions();
        }
        return resolutions;
    }

    private static void loadResolutions() {
        String[] resolutionsString = AppContext.getAppContext().getResources().getStringArray(R.array.record_resolutions);
        if (resolutionsString == null || resolutionsString.length < 0)
            return;
        resolutions = new ArrayList<>();
        for (String resolutionString : resolutionsString) {
            // Entries are read as width x height, e.g. 1280x720; entries without an x separator
            // are skipped, and non-numeric parts make Integer.valueOf throw NumberFormatException.
            String[] res = resolutionString.split("x");
            if (res != null && res.length >= 2) {
                Integer width = Integer.valueOf(res[0]);
                Integer height = Integer.valueOf(res[1]);
                // The Integer unboxes here, so the comparison is by value: any 540-high entry,
                // such as 960x540, becomes 1280x720.
                if (height == 540) {
                    height = 720;
                    width = 1280;
                }
                resolutions.add(new Pair<>(width, height));
            }
        }
    }

    private static Integer clampBitrate(final Pair<Integer, Integer> size, final Integer bitRate) {
        final int dm = Math.min(size.first, size.second);
        // Caps at 12,000,000 when the shorter side is at least 1440, otherwise 8,000,000: a
        // 1920x1080 frame with a 10,000,000 choice gets 8,000,000.
        final Integer maxBitrate = dm >= 1440 ? 12000000 : 8000000;
        return Math.min(bitRate, maxBitrate);
    }

    public static List<Integer> getQualities() {
        if (qualities == null) {
            loadQualities();
        }
        return qualities;
    }

    private static void loadQualities() {
        String[] qualitiesString = AppContext.getAppContext().getResources().getStringArray(R.array.record_quality);
        if (qualitiesString == null || qualitiesString.length < 0)
            return;
        qualities = new ArrayList<>();
        for (String qualityString : qualitiesString) {
            // Blank entries are skipped, which moves later entries down to lower indexes.
            if (!TextUtils.isEmpty(qualityString))
                qualities.add(Integer.valueOf(qualityString));
        }
    }

    public static int[] getScreenSize() {
        Display display = ((WindowManager) AppContext.getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final int[] dim = new int[2];
        final Point pt = new Point();
        // getRealSize reports the full display including system decorations; getSize, used below
        // API 19, reports only the app's usable area.
        if (Build.VERSION.SDK_INT >= 19)
            display.getRealSize(pt);
        else
            display.getSize(pt);
        dim[0] = pt.x;
        dim[1] = pt.y;
        return dim;
    }
}
