/*
 * Holds the app's file locations and recording constants. Public folders hang off ROOT_DIR on
 * shared external storage, while watermark parts, the rendered watermark images and editor temp
 * files live in the app's own directories from StorageDirs or in the cache. Every directory getter
 * goes through dir(), which creates the folder on demand and ends with a separator, so callers can
 * append a file name directly. getThumbnail combines the settings with these paths to pick the
 * watermark image for a new recording. The mutable static flags are plain fields that the screens
 * of the recording flow share.
 */
package com.dravelor.recorder.record;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.storage.StorageDirs;

import java.io.File;

/**
 * Where recordings, edits, screenshots, watermarks and temporary files go, the recording's
 * audio constants, and a few flags of the recording flow.
 * <p>
 * The public recording folder holds the sub folders Origin (recordings), Edit (edited videos),
 * Game (game recordings), Screenshots and the user's own folders. Directory getters create the
 * directory and end with a separator.
 */
public class RecordPaths {

    private static final String FOLDER_NAME = "Recorder";

    /** The public recording folder, without a trailing separator. */
    public static final String ROOT_DIR =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + FOLDER_NAME;
    public static final String ROOT_PATH = ROOT_DIR;
    public static final String rootPath = ROOT_DIR;
    public static final String recordDir = ROOT_DIR;

    /**
     * Audio track of recordings: 44100 Hz, mono, 128000 bit/s.
     */
    public static final int AUDIO_SAMPLE_RATE = 44100;
    public static final int AUDIO_CHANNELS = 1;
    public static final int AUDIO_BIT_RATE = 128000;
    public static final int VIDEO_IFRAME_INTERVAL = 1;

    /** Bit rate assumed for a video whose metadata has none. */
    public static final int defaultBitRate = 8000000;

    /** The bit-rate setting's default: the auto-recommended label. */
    public static final String DEFAULT_BIT_RATE_STRING = AppContext.getAppContext() == null
            ? "" : AppContext.getAppContext().getString(R.string.auto_recommended);

    /** Set when the main screen was opened by the splash screen. */
    public static boolean launchedFromSplash;
    /** Cleared when the main screen goes to the background with back. */
    public static boolean active = true;
    /** Whether the capture-permission screen counts down before recording. */
    public static boolean countdownEnabled;
    /** Whether this run is the first start of the app. */
    public static boolean firstOpen;

    /**
     * volatile so a change made on one thread is seen by readers on others.
     */
    private static volatile boolean audioEnabled = true;

    /**
     * The mkdirs result is ignored, so the path is returned even when creation failed. Example:
     * dir("/x/Recorder/Edit") returns "/x/Recorder/Edit/".
     */
    private static String dir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + File.separator;
    }

    /**
     * Example: sub("Origin") gives ROOT_DIR + "/Origin/" and creates the folder if needed.
     */
    private static String sub(String name) {
        return dir(ROOT_DIR + File.separator + name);
    }

    public static String getOriginPath() {
        return sub("Origin");
    }

    public static String getOriginVideoDir() {
        return getOriginPath();
    }

    /** New recordings go here. */
    public static String getVideoDir() {
        return getOriginPath();
    }

    public static String getEditPath() {
        return sub("Edit");
    }

    /** Edited videos go here. */
    public static String getOutputDir() {
        return getEditPath();
    }

    public static String getGamePath() {
        return sub("Game");
    }

    public static String getGameDir() {
        return getGamePath();
    }

    public static String getGameVideoDir() {
        return getGamePath();
    }

    /** Where saved recordings and edited images go: the recordings folder. */
    public static String getSaveDir() {
        return getVideoDir();
    }

    /** The save location as shown in the settings. */
    public static String getSaveDirectory() {
        return getSaveDir();
    }

    public static String getScreenshotDir() {
        return sub("Screenshots");
    }

    /** Name of the public recording folder. */
    public static String getFolderName(Context context) {
        return FOLDER_NAME;
    }

    /** User-visible name of the storage volume that holds the recording folder. */
    public static String getStorageName(Context context) {
        // StorageManager.getStorageVolume(File) exists from API 24 on; the parent of ROOT_DIR is
        // the external storage root, whose volume has a localized description.
        if (Build.VERSION.SDK_INT >= 24) {
            StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            if (manager != null) {
                StorageVolume volume = manager.getStorageVolume(new File(ROOT_DIR).getParentFile());
                if (volume != null) {
                    return volume.getDescription(context);
                }
            }
        }
        // Used below API 24 or when no volume is found: fixed English labels chosen by whether the
        // primary external storage is removable.
        return Environment.isExternalStorageRemovable() ? "SD card" : "Internal storage";
    }

    /** App directory holding the portrait watermark image ("watermark"). */
    public static String getRecordDir() {
        // Unlike ROOT_DIR, this is under the app's own directory; the trailing separator lets
        // getThumbnail append "watermark".
        return dir(StorageDirs.getSubDirectory(AppContext.getAppContext(), "record", true));
    }

    /** Cache directory holding the landscape watermark image ("watermark"). */
    public static String getCacheDir() {
        return dir(new File(AppContext.getAppContext().getCacheDir(), "record").getAbsolutePath());
    }

    /** Directory of the portrait watermark image. */
    public static String getPrimaryDirectory() {
        return getRecordDir();
    }

    /** Directory of the landscape watermark image. */
    public static String getSecondaryDirectory() {
        return getCacheDir();
    }

    /** The parts (texts and photos) of the portrait watermark. */
    public static String getPortraitWatermarkDir() {
        return dir(StorageDirs.getSubDirectory(AppContext.getAppContext(), "watermark" + File.separator + "portrait", true));
    }

    /** The parts (texts and photos) of the landscape watermark. */
    public static String getLandWatermarkDir() {
        return dir(StorageDirs.getSubDirectory(AppContext.getAppContext(), "watermark" + File.separator + "land", true));
    }

    /** Temporary files of the video editor. */
    public static String getTempDir() {
        return dir(StorageDirs.getSubDirectory(AppContext.getAppContext(), "temp", true));
    }

    /**
     * The watermark image to draw over a new recording, or null when the watermark is off or not
     * generated. The orientation follows the record-mode setting (-1 auto, 0 landscape, else
     * portrait); auto uses the current screen orientation.
     */
    public static Bitmap getThumbnail() {
        // Either the standard watermark or the self-defined one being on is enough to continue.
        if (!AppSettings.isWatermarkOpen() && !AppSettings.isSelfDefineWatermarkEnabled()) {
            return null;
        }
        int mode = SettingsStore.getRecordMode();
        boolean landscape;
        // Example: mode -1 on a device held sideways picks the landscape image from the cache
        // directory. Mode 0 always picks that image, and any other mode picks the portrait one
        // from getRecordDir().
        if (mode == -1) {
            landscape = AppContext.getAppContext().getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE;
        } else {
            landscape = mode == 0;
        }
        File file = new File((landscape ? getSecondaryDirectory() : getPrimaryDirectory()) + "watermark");
        // The image exists only once it has been generated; until then the result is null, as when
        // the watermark is off.
        if (!file.exists()) {
            return null;
        }
        // BitmapFactory.decodeFile also returns null when the file can't be decoded.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public static boolean canRecordAudio() {
        return audioEnabled;
    }

    public static void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }
}
