/*
 * Stores and reads the app's persisted flags, choices and counters through static methods, most of
 * which wrap one key of the SettingsStore singleton. Most entries are a getter and setter pair
 * whose getter returns a fixed default until something is written; many booleans start true and
 * are cleared once, so something shows only the first time. A few values are composite: per-day
 * counters kept as a date and a count joined by "_", a string list kept as JSON, and one timestamp
 * kept in a file written on the thread pool. The only in-memory state is the first-start flag,
 * which checkAppFirstStart must fill before isAppFirstStart is read.
 */
package com.dravelor.recorder.prefs;

import android.text.TextUtils;

import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.typetoken.TypeToken;
import com.dravelor.recorder.utils.DateUtils;
import com.dravelor.recorder.utils.FileUtils;
import com.dravelor.recorder.utils.GsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppSettings {
    // Store
    private static final String KEY_IS_APP_FIRST_START = "IS_APP_FIRST_START";
    /**
     * Key strings under which the values below are stored. Changing a string makes values saved
     * under the old one unreachable, so existing installs fall back to the getter's default.
     */
    private static final String KEY_IS_FIRST_GUIDE = "IS_FIRST_GUIDE";
    private static final String KEY_FIRST_REQUEST_FLOAT_WINDOW = "FIRST_REQUEST_FLOAT_WINDOW";
    private static final String KEY_IS_USE_FUNCTION = "IS_USE_FUNCTION";
    private static final String KEY_HAS_CHECK_PRIVACY = "HAS_CHECK_PRIVACY";
    private static final String KEY_OPEN_APP_COUNT_PER_DAY = "OPEN_APP_CNT_PER_DAY";
    private static final String KEY_RECORDED_VIDEO = "RECORDED_VIDEO";
    private static final String KEY_EDITED_VIDEO = "EDITED_VIDEO";
    private static final String KEY_MAX_TEXTURE_SIZE = "MAX_TEXTURE_SIZE";
    private static final String KEY_USER_ADD_FOLDER_NAME_LIST = "USER_ADD_FOLDER_NAME_LIST";
    private static final String KEY_ENABLE_SELF_DEFINE_WATERMARK = "ENABLE_SELF_DEFINE_WATERMARK";
    private static final String KEY_WATERMARK_STORAGE_PORTRAIT = "WATERMARK_STORAGE_PORTRAIT";
    private static final String KEY_WATERMARK_STORAGE_LAND = "WATERMARK_STORAGE_LAND";
    private static final String KEY_TOAST_TRIM_TOO_SAMLL = "TOAST_TRIM_TOO_SMALL";
    private static final String KEY_TOAST_TRIM_MUSIC_TOO_SMALL = "TOAST_TRIM_MUSIC_TOO_SMALL";
    /**
     * These keys are public, so other classes can name the same entries; each is read and written
     * here with the type its accessor methods use.
     */
    public static final String GK_CAMERA_ORIENTATION = "CAMERA_ORIENTATION";
    public static final String GK_USER_RES_CHOICE = "USER_RES_CHOICE";
    public static final String GK_USER_RECORD_ORIENTATION = "USER_RECORD_ORIENTATION";
    public static final String GK_USER_QUALITY_CHOICE = "USER_QUALITY_CHOICE";
    public static final String GK_SCREEN_SHOT_STATUS = "SCREEN_SHOT_STATUS";
    public static final String GK_SELECTED_GAMES = "SELECTED_GAMES";
    public static final String GK_SELECTED_GAMES_NUM = "SELECTED_GAMES_NUM";
    public static final String GK_FIRST_IN_SELECTED_GAME = "FIRST_IN_SELECTED_GAMES";
    public static final String GK_IS_MODIFIED_APPS = "IS_MODIFIED_APPS";
    public static final String GK_FIRST_IN_COLLECTION = "FIRST_IN_COLLECTION";
    public static final String GK_COLLECTION_PACKAGE_NAME = "COLLECTION_PACKAGE_NAME";
    public static final String GK_COLLECTION_GAME_NAME = "COLLECTION_GAME_NAME";
    public static final String GK_CONFIRM_COLLECTION = "CONFIRM_COLLECTION";
    /**
     * These keys are short strings; what matters to the store is only that each one stays the same
     * and differs from every other key in this class.
     */
    public static final String GK_LAST_UPDATE_APP_TIME = "l_u_a_t";
    public static final String GK_SCREEN_SHOT_ANIM_COUNT = "s_s_a_n_c";
    public static final String GK_USER_RECORD_COUNT = "us_rc_c";
    public static final String GK_USER_LEVEL_COUNT = "us_lv_c";
    public static final String GK_SUCCESS_VIDEO_EDIT_COUNT = "su_v_e_c";

    /**
     * The last record time in milliseconds and a plain count of records today; the count carries
     * no date, so resetting it each day is left to whoever calls setTodayRecordTimes.
     */
    private static final String LAST_RECORD_TIME = "LAST_RECORD_TIME";
    private static final String TODAY_RECORD_TIMES = "TODAY_RECORD_TIMES";

    // Watermark
    private static final String IS_OPEN_WATERMARK = "IS_OPEN_WATERMARK";
    /**
     * Watermark settings: on or off, text, style index, a size slider position, and the text size,
     * width and height.
     */
    private static final String WATERMARK_CONTENT = "WATERMARK_CONTENT";
    private static final String WATERMARK_STYLE = "WATERMARK_STYLE";
    private static final String WATERMARK_SIZE_PROGRESS = "WATERMARK_SIZE_PROGRESS";
    private static final String WATERMARK_TEXT_SIZE = "WATERMARK_TEXT_SIZE";
    private static final String WATERMARK_TEXT_WIDTH = "WATERMARK_TEXT_WIDTH";
    private static final String WATERMARK_TEXT_HEIGHT = "WATERMARK_TEXT_HEIGHT";

    /**
     * Set true once by markSceneNotifyShown; nothing in this class clears it.
     */
    private static final String SCENE_NOTIFY_EVER = "SCENE_NOTIFY_EVER";

    // IO
    private static final String LAST_NOTIFY_RECORD_TIME = "l_nt_r_t";

    /**
     * Public key read by shouldShowRedDot; this class has no method that writes it.
     */
    public static final String SHOW_RED_DOT_TAG = "SHOW_RED_DOT_TAG";

    private static final String IS_RETAD_KEY = "IS_RETAD_KEY";
    private static final String IS_NEW_USER = "IS_NEW_USER";
    private static final String SHOW_RATE_PRE_DATE_KEY = "SHOW_RATE_PRE_DATE_KEY";
    private static final String OPEN_APP_TOTAL_COUNT = "OPEN_APP_TOTAL_COUNT";
    private static final String FLOAT_VIEW_FIRST_START_RECORD = "FLOAT_VIEW_FIRST_START_RECORD";
    private static final String MAIN_ACTIVITY_SHOW_COUNT = "MAIN_ACTIVITY_SHOW_COUNT";
    /**
     * FIRST_RECORD (isFirstRecord) and IS_FIRST_RECORD (isFirstRecordPending) are separate keys,
     * so clearing one leaves the other at its default of true.
     */
    private static final String FIRST_RECORD = "FIRST_RECORD";
    private static final String IS_STATISTIC_FLOATVIEW_NOT_OPEN = "IS_STATISTIC_FLOATVIEW_NOT_OPEN";
    private static final String IS_STATISTIC_FLOATVIEW_NOT_OPEN_2_OPEN = "IS_STATISTIC_FLOATVIEW_NOT_OPEN_2_OPEN";
    private static final String HAS_GAME_VIDEO_FOLDER = "HAS_GAME_VIDEO_FOLDER";
    private static final String OPENAPP_COUNT_INTODAY = "OPENAPP_COUNT_INTODAY";
    private static final String OPEN_APP_LAST_TIMES = "OPEN_APP_LAST_TIMES";
    private static final String NORMAL_FUN_PUSH_TIMES = "NORMAL_FUN_PUSH_TIMES";
    private static final String KEY_IS_NEED_OPEN_APP_PUSH = "IS_NEED_OPEN_APP_PUSH";
    private static final String OPEN_APP_PUSH_LAST_TIME = "OPEN_APP_PUSH_LAST_TIME";
    private static final String IS_OPEN_BRUSH = "IS_OPEN_BRUSH";
    private static final String DEFAULT_LANGUAGE = "DEFAULT_LANGUAGE";
    private static final String BRUSH_SIZE_PROGRESS = "BRUSH_SIZE_PROGRESS";
    private static final String BRUSH_POSIT_X = "BRUSH_POSIT_X";
    private static final String BRUSH_SIZE = "BRUSH_SIZE";
    private static final String BRUSH_COLOR = "BRUSH_COLOR";
    private static final String HAD_SET_BRUSH_COLOR = "HAD_SET_BRUSH_COLOR";
    /**
     * Holds a date and a count joined by "_", not a number; see getShowRateTodayCount for how it
     * is read.
     */
    private static final String SHOW_REATE_TODAY_COUNT = "SHOW_REATE_TODAY_COUNT";
    /**
     * Same date-and-count format as the show-rate counter, read by getValidEventCount.
     */
    private static final String VALID_EVENT_COUNT = "VALID_EVENT_COUNT";
    /**
     * Holds the compact date of the last day markFirstRecordToday ran, not a boolean.
     */
    private static final String FIRST_RECORD_TODAY = "FIRST_RECORD_TODAY";
    /**
     * Holds a JSON array of strings written by setAddNewVideos.
     */
    private static final String ADD_NEW_VIDEO = "ADD_NEW_VIDEO";
    public static final String IS_FIRST_RECORD = "IS_FIRST_RECORD";
    private static final String IS_NEED_SHOW_TAB_TIPS = "IS_NEED_SHOW_TAB_TIPS";
    private static final String CACHE_OLD_USER_VIDEOS = "CACHE_OLD_USER_VIDEOS";
    private static final String OLD_USER_RED_HOT = "OLD_USER_RED_HOT";
    private static final String SHOW_RECORD_TIPS = "SHOW_RECORD_TIPS";
    private static final String SHOW_TOOLS_TIPS = "SHOW_TOOLS_TIPS";
    private static final String FIRST_START_TIME = "FIRST_START_TIME";
    private static final String CLICKED_BOTTOM_RECORD_BTN = "CLICKED_BOTTOM_RECORD_BTN";
    private static final String CLICKED_FLOAT_RECORD_BTN = "CLICKED_FLOAT_RECORD_BTN";
    private static final String RECORD_SUCCEED_TIMES = "RECORD_SUCCEED_TIMES";
    private static final String RECORD_MAIN_TIMES = "RECORD_MAIN_TIMES";
    private static final String RECORD_FLOAT_TIMES = "RECORD_FLOAT_TIMES";
    private static final String RECORD_NOTIFY_TIMES = "RECORD_NOTIFY_TIMES";
    private static final String RECORD_ALL_TIMES = "RECORD_ALL_TIMES";

    private static final String REAL_SYSTEM_COUNTRY = "REAL_SYSTEM_COUNTRY";

    /**
     * Guidance and edit-animation flags default to true and are set false by their dismiss
     * methods.
     */
    private static final String KEY_MAGIC_GIF_GUIDANCE = "MAGIC_GIF_GUIDANCE";
    private static final String KEY_TRIM_VIDEO_GUIDANCE = "TRIM_VIDEO_GUIDANCE";
    private static final String KEY_ADD_MUSIC_GUIDANCE = "ADD_MUSIC_GUIDANCE";
    private static final String KEY_NEED_SHOW_EDIT_ANIM = "NEED_SHOW_EDIT_ANIM";
    public static final String CLICK_FLOAT_SCREEN_ITEM_MENU = "CLICK_FLOAT_SCREEN_ITEM_MENU";

    /**
     * Each of these is set true once by its mark method and never cleared in this class.
     */
    public static final String BOTTOM_RECORD_SUCCEED = "BOTTOM_RECORD_SUCCEED";
    public static final String FLOAT_RECORD_SUCCEED = "FLOAT_RECORD_SUCCEED";
    public static final String NOTIFY_RECORD_SUCCEED = "NOTIFY_RECORD_SUCCEED";

    /**
     * First-in flags: each getter defaults to true and its clear method writes false.
     */
    public static final String FIRST_IN_WATCHA = "FIRST_IN_WATCHA";
    public static final String FIRST_IN_WATCHB = "FIRST_IN_WATCHB";
    public static final String FIRST_IN_RETAINA = "FIRST_IN_RETAINA";
    public static final String FIRST_IN_RETAINB = "FIRST_IN_RETAINB";
    public static final String FIRST_IN_RETAINC = "FIRST_IN_RETAINC";
    public static final String FIRST_IN_SUB_CARD = "FIRST_IN_SUB_CARD";
    public static final String FIRST_IN_SUBA = "FIRST_IN_SUBA";
    public static final String FIRST_IN_SUB = "FIRST_IN_SUB";
    public static final String FIRST_IN_RESOLUTION = "FIRST_IN_RESOLUTION";
    public static final String FIRST_IN_SUBDIA = "FIRST_IN_SUBDIA";
    public static final String FIRST_IN_SUBPUSH = "FIRST_IN_SUBPUSH";
    /**
     * Read by getMainVipItemHeight with a default of 0; this class has no method that writes it.
     */
    public static final String MAIN_VIP_ITEM_HEIGHT = "MAIN_VIP_ITEM_HEIGHT";
    public static final String NOTIFICATION_COUNT = "NOTIFICATION_COUNT";
    public static final String PURCHASE_CANCELED = "PURCHASE_CANCELED";

    /**
     * In-memory copy of the first-start flag. It is false until checkAppFirstStart runs and then
     * keeps its value for the rest of the process, even though the stored flag is set false at
     * once.
     */
    private static boolean appFirstStart = false;

    /**
     * Opens the global store, so its file is loading before the first read needs it.
     */
    public static void init() {
        SettingsStore.getInstance();
    }

    /**
     * Reads the stored flag (true when never written), caches it, marks a new user on a first
     * start, then stores false. Call it before isAppFirstStart; calling it twice in one process
     * makes the second call read false and overwrite the cached true.
     */
    public static void checkAppFirstStart() {
        appFirstStart = SettingsStore.getInstance().getBoolean(KEY_IS_APP_FIRST_START, true);
        if (appFirstStart) {
            markNewUser();
        }
        // Written after the read, so this run still sees true through the cached field while every
        // later start reads false.
        SettingsStore.getInstance().put(KEY_IS_APP_FIRST_START, false);
    }

    /**
     * Returns only what checkAppFirstStart cached; before that call this is false even on a real
     * first start.
     */
    public static boolean isAppFirstStart() {
        return appFirstStart;
    }

    /** The same as isAppFirstStart, under the name the video list gives it. */
    public static boolean isFirstOpenApp() {
        return isAppFirstStart();
    }

    /**
     * True until setFirstGuide(false) is stored.
     */
    public static boolean isFirstGuide() {
        return SettingsStore.getInstance().getBoolean(KEY_IS_FIRST_GUIDE, true);
    }

    /**
     * Any value can be written, so the guide can also be turned back on with true.
     */
    public static void setFirstGuide(boolean isFirstGuide) {
        SettingsStore.getInstance().put(KEY_IS_FIRST_GUIDE, isFirstGuide);
    }

    public static void setFirstRequestFloatWindow(boolean hasRequested) {
        SettingsStore.getInstance().put(KEY_FIRST_REQUEST_FLOAT_WINDOW, hasRequested);
    }

    /**
     * False until setUseFunction(true) is stored.
     */
    public static boolean isUseFunction() {
        return SettingsStore.getInstance().getBoolean(KEY_IS_USE_FUNCTION, false);
    }

    public static void setUseFunction(boolean isUseFunction) {
        SettingsStore.getInstance().put(KEY_IS_USE_FUNCTION, isUseFunction);
    }

    /**
     * Only writes true; this class has no method that clears the privacy flag.
     */
    public static void markPrivacyChecked() {
        SettingsStore.getInstance().put(KEY_HAS_CHECK_PRIVACY, true);
    }

    public static boolean hasCheckedPrivacy() {
        return SettingsStore.getInstance().getBoolean(KEY_HAS_CHECK_PRIVACY, false);
    }

    /**
     * Returns 0 when nothing is stored under the per-day open count key.
     */
    public static int getOpenAppCountPerDay() {
        return SettingsStore.getInstance().getInt(KEY_OPEN_APP_COUNT_PER_DAY, 0);
    }

    /**
     * False until setRecordedVideo(true) is stored.
     */
    public static boolean isRecordedVideo() {
        return SettingsStore.getInstance().getBoolean(KEY_RECORDED_VIDEO, false);
    }

    public static void setRecordedVideo(boolean recordedVideo) {
        SettingsStore.getInstance().put(KEY_RECORDED_VIDEO, recordedVideo);
    }

    /**
     * False until setEditedVideo(true) is stored.
     */
    public static boolean isEditedVideo() {
        return SettingsStore.getInstance().getBoolean(KEY_EDITED_VIDEO, false);
    }

    public static void setEditedVideo(boolean editedVideo) {
        SettingsStore.getInstance().put(KEY_EDITED_VIDEO, editedVideo);
    }

    /**
     * 0 stands for no stored size; this class only reads this key.
     */
    public static int getMaxTextureSize() {
        return SettingsStore.getInstance().getInt(KEY_MAX_TEXTURE_SIZE, 0);
    }

    /**
     * Stores the folder names as one string exactly as given; no splitting or joining happens
     * here, so the format is up to the caller.
     */
    public static void setUserAddFolderNameList(String foldList) {
        SettingsStore.getInstance().put(KEY_USER_ADD_FOLDER_NAME_LIST, foldList);
    }

    /**
     * Empty string when no folder list has been saved.
     */
    public static String getUserAddFolderNameList() {
        return SettingsStore.getInstance().getString(KEY_USER_ADD_FOLDER_NAME_LIST, "");
    }

    public static void setSelfDefineWatermarkEnabled(boolean enabled) {
        SettingsStore.getInstance().put(KEY_ENABLE_SELF_DEFINE_WATERMARK, enabled);
    }

    /**
     * False until setSelfDefineWatermarkEnabled(true) is stored.
     */
    public static boolean isSelfDefineWatermarkEnabled() {
        return SettingsStore.getInstance().getBoolean(KEY_ENABLE_SELF_DEFINE_WATERMARK, false);
    }

    /**
     * Orientation 0 selects the portrait entry and every other value the landscape one, so 1 and
     * -1 both read the landscape storage. The read passes no default to the store.
     */
    public static String getWatermarkStorage(int orientation) {
        if (orientation == 0) {
            return SettingsStore.getInstance().getString(KEY_WATERMARK_STORAGE_PORTRAIT);
        } else {
            return SettingsStore.getInstance().getString(KEY_WATERMARK_STORAGE_LAND);
        }
    }

    /**
     * Uses the same 0-versus-other split as getWatermarkStorage, so a value saved with orientation
     * 2 is read back with 1 as well.
     */
    public static void setWatermarkStorage(String storage, int orientation) {
        if (orientation == 0) {
            SettingsStore.getInstance().put(KEY_WATERMARK_STORAGE_PORTRAIT, storage);
        } else {
            SettingsStore.getInstance().put(KEY_WATERMARK_STORAGE_LAND, storage);
        }
    }

    public static void setToastTrimTooSmall(boolean isSmall) {
        SettingsStore.getInstance().put(KEY_TOAST_TRIM_TOO_SAMLL, isSmall);
    }

    public static void setToastTrimMusicTooSmall(boolean toastTrimMusicTooSmall) {
        SettingsStore.getInstance().put(KEY_TOAST_TRIM_MUSIC_TOO_SMALL, toastTrimMusicTooSmall);
    }

    /**
     * False until setToastTrimTooSmall(true) is stored; the music variant has its own key.
     */
    public static boolean isToastTrimTooSmall() {
        return SettingsStore.getInstance().getBoolean(KEY_TOAST_TRIM_TOO_SAMLL, false);
    }

    public static boolean isToastTrimMusicTooSmall() {
        return SettingsStore.getInstance().getBoolean(KEY_TOAST_TRIM_MUSIC_TOO_SMALL, false);
    }

    public static void setCameraOrientation(int cameraOrientation) {
        SettingsStore.getInstance().put(GK_CAMERA_ORIENTATION, cameraOrientation);
    }

    public static int getCameraOrientation() {
        // Defaults to 1 when no camera orientation is stored.
        return SettingsStore.getInstance().getInt(GK_CAMERA_ORIENTATION, 1);
    }

    public static void setUserResChoice(int userResChoice) {
        SettingsStore.getInstance().put(GK_USER_RES_CHOICE, userResChoice);
    }

    public static int getUserResChoice() {
        // Defaults to choice 2 when the user has not picked a resolution.
        return SettingsStore.getInstance().getInt(GK_USER_RES_CHOICE, 2);
    }

    public static void setUserRecordOrientation(int orientation) {
        SettingsStore.getInstance().put(GK_USER_RECORD_ORIENTATION, orientation);
    }

    public static int getUserRecordOrientation() {
        // -1 means no record orientation has been stored.
        return SettingsStore.getInstance().getInt(GK_USER_RECORD_ORIENTATION, -1);
    }

    public static void setUserQualityChoice(int qualityChoice) {
        SettingsStore.getInstance().put(GK_USER_QUALITY_CHOICE, qualityChoice);
    }

    public static int getUserQualityChoice() {
        // -1 means no quality choice has been stored.
        return SettingsStore.getInstance().getInt(GK_USER_QUALITY_CHOICE, -1);
    }

    public static void setScreenShotStatus(boolean status) {
        SettingsStore.getInstance().put(GK_SCREEN_SHOT_STATUS, status);
    }

    /**
     * False until setScreenShotStatus(true) is stored.
     */
    public static boolean isScreenShotStatus() {
        return SettingsStore.getInstance().getBoolean(GK_SCREEN_SHOT_STATUS, false);
    }

    public static void setSelectedGames(String selectedGames) {
        SettingsStore.getInstance().put(GK_SELECTED_GAMES, selectedGames);
    }

    /**
     * Empty string when no games are stored.
     */
    public static String getSelectedGames() {
        return SettingsStore.getInstance().getString(GK_SELECTED_GAMES, "");
    }

    public static void setSelectedGamesNum(int number) {
        SettingsStore.getInstance().put(GK_SELECTED_GAMES_NUM, number);
    }

    /**
     * 0 when no number has been stored; it is kept separately from the selected-games string and
     * is not derived from it.
     */
    public static int getSelectedGamesNum() {
        return SettingsStore.getInstance().getInt(GK_SELECTED_GAMES_NUM, 0);
    }

    public static void clearFirstInSelectedGames() {
        SettingsStore.getInstance().put(GK_FIRST_IN_SELECTED_GAME, false);
    }

    public static boolean isFirstInSelectedGames() {
        // True until clearFirstInSelectedGames writes false.
        return SettingsStore.getInstance().getBoolean(GK_FIRST_IN_SELECTED_GAME, true);
    }

    public static void markModifiedApps() {
        SettingsStore.getInstance().put(GK_IS_MODIFIED_APPS, true);
    }

    /**
     * False until markModifiedApps runs; nothing here clears it.
     */
    public static boolean hasModifiedApps() {
        return SettingsStore.getInstance().getBoolean(GK_IS_MODIFIED_APPS, false);
    }

    public static void clearFirstInCollection() {
        SettingsStore.getInstance().put(GK_FIRST_IN_COLLECTION, false);
    }

    public static boolean isFirstInCollection() {
        // True until clearFirstInCollection writes false.
        return SettingsStore.getInstance().getBoolean(GK_FIRST_IN_COLLECTION, true);
    }

    public static void setCollectionPackageName(String name) {
        SettingsStore.getInstance().put(GK_COLLECTION_PACKAGE_NAME, name);
    }

    /**
     * Empty string until a collection is saved; the game-selection checks below test exactly this
     * value.
     */
    public static String getCollectionPackageName() {
        return SettingsStore.getInstance().getString(GK_COLLECTION_PACKAGE_NAME, "");
    }

    /** The picked games of GameVideosSelectActivity's collection, under the name the game videos page gives them. */
    public static String getSelectedGamePackages() {
        return getCollectionPackageName();
    }

    /** The collection's packages, "|"-separated; the hot-games report reads them. */
    public static String getHotGames() {
        return getCollectionPackageName();
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so this and needsGameSelection always return
     * opposite values for the same stored string.
     */
    public static boolean hasSelectedGames() {
        return !TextUtils.isEmpty(getCollectionPackageName());
    }

    public static boolean needsGameSelection() {
        return TextUtils.isEmpty(getCollectionPackageName());
    }

    /** Set once the user turned the local-videos float tip off. */
    public static boolean isFloatTipDisabled() {
        // Reads a key named only here, through the store's getBoolean without a default; no method
        // in this class writes it.
        return SettingsStore.getInstance().getBoolean("LOCAL_VIDEOS_FLOAT_VIEW");
    }

    public static void setCollectionGameName(String name) {
        SettingsStore.getInstance().put(GK_COLLECTION_GAME_NAME, name);
    }

    public static String getCollectionGameName() {
        // Empty string until a game name is stored.
        return SettingsStore.getInstance().getString(GK_COLLECTION_GAME_NAME, "");
    }

    public static void markConfirmCollection() {
        SettingsStore.getInstance().put(GK_CONFIRM_COLLECTION, true);
    }

    /**
     * False until markConfirmCollection runs.
     */
    public static boolean isConfirmCollection() {
        return SettingsStore.getInstance().getBoolean(GK_CONFIRM_COLLECTION, false);
    }

    /**
     * Stores wall-clock milliseconds; this class has no method that reads the key back.
     */
    public static void recordLastUpdateTime() {
        SettingsStore.getInstance().put(GK_LAST_UPDATE_APP_TIME, System.currentTimeMillis());
    }

    public static void setScreenShotAnimCount(int count) {
        SettingsStore.getInstance().put(GK_SCREEN_SHOT_ANIM_COUNT, count);
    }

    public static int getScreenShotAnimCount() {
        // 0 until a count is stored.
        return SettingsStore.getInstance().getInt(GK_SCREEN_SHOT_ANIM_COUNT, 0);
    }

    /**
     * Reads, adds one and writes back: nothing stored reads as 0 and becomes 1, and a stored 4
     * becomes 5.
     */
    public static void incrementUserRecordCount() {
        int count = getUserRecordCount();
        SettingsStore.getInstance().put(GK_USER_RECORD_COUNT, ++count);
    }

    public static int getUserRecordCount() {
        return SettingsStore.getInstance().getInt(GK_USER_RECORD_COUNT, 0);
    }

    /**
     * Same read-add-write as incrementUserRecordCount, under the user level key.
     */
    public static void incrementUserLevelCount() {
        int count = getUserLevelCount();
        SettingsStore.getInstance().put(GK_USER_LEVEL_COUNT, ++count);
    }

    /** A live video was opened: the user level count goes up, as incrementUserLevelCount. */
    public static void markLiveVideoWatched() {
        incrementUserLevelCount();
    }

    public static int getUserLevelCount() {
        return SettingsStore.getInstance().getInt(GK_USER_LEVEL_COUNT, 0);
    }

    /**
     * Same read-add-write as the other counters: a stored 2 becomes 3.
     */
    public static void incrementSuccessVideoEditCount() {
        int count = getSuccessVideoEditCount();
        SettingsStore.getInstance().put(GK_SUCCESS_VIDEO_EDIT_COUNT, ++count);
    }

    public static int getSuccessVideoEditCount() {
        return SettingsStore.getInstance().getInt(GK_SUCCESS_VIDEO_EDIT_COUNT, 0);
    }

    /**
     * -1 means no recording time has been saved yet.
     */
    public static long getLastRecordTime() {
        return SettingsStore.getInstance().getLong(LAST_RECORD_TIME, -1);
    }

    /**
     * Overwrites the last time with the current wall-clock milliseconds.
     */
    public static void saveLastRecordTime() {
        SettingsStore.getInstance().put(LAST_RECORD_TIME, System.currentTimeMillis());
    }

    /**
     * A plain count with no date attached, so it does not reset on its own.
     */
    public static int getTodayRecordTimes() {
        return SettingsStore.getInstance().getInt(TODAY_RECORD_TIMES, 0);
    }

    public static void setTodayRecordTimes(int todayRecordTimes) {
        SettingsStore.getInstance().put(TODAY_RECORD_TIMES, todayRecordTimes);
    }

    /**
     * True until dismissMagicGifGuidance writes false.
     */
    public static boolean shouldShowMagicGifGuidance() {
        return SettingsStore.getInstance().getBoolean(KEY_MAGIC_GIF_GUIDANCE, true);
    }

    public static void dismissMagicGifGuidance() {
        SettingsStore.getInstance().put(KEY_MAGIC_GIF_GUIDANCE, false);
    }

    /**
     * True until dismissTrimVideoGuidance writes false.
     */
    public static boolean shouldShowTrimVideoGuidance() {
        return SettingsStore.getInstance().getBoolean(KEY_TRIM_VIDEO_GUIDANCE, true);
    }

    public static void dismissTrimVideoGuidance() {
        SettingsStore.getInstance().put(KEY_TRIM_VIDEO_GUIDANCE, false);
    }

    /**
     * True until dismissAddMusicGuidance writes false.
     */
    public static boolean shouldShowAddMusicGuidance() {
        return SettingsStore.getInstance().getBoolean(KEY_ADD_MUSIC_GUIDANCE, true);
    }

    public static void dismissAddMusicGuidance() {
        SettingsStore.getInstance().put(KEY_ADD_MUSIC_GUIDANCE, false);
    }

    /**
     * False until setWatermarkOpen(true) is stored.
     */
    public static boolean isWatermarkOpen() {
        return SettingsStore.getInstance().getBoolean(IS_OPEN_WATERMARK, false);
    }

    public static void setWatermarkOpen(boolean isOpen) {
        SettingsStore.getInstance().put(IS_OPEN_WATERMARK, isOpen);
    }

    /**
     * Falls back to the app name string resource when no content is stored, so it needs AppContext
     * to hold the application context.
     */
    public static String getWatermarkContent() {
        return SettingsStore.getInstance().getString(WATERMARK_CONTENT,
                AppContext.getAppContext().getString(R.string.app_name));
    }

    public static void setWatermarkContent(String content) {
        SettingsStore.getInstance().put(WATERMARK_CONTENT, content);
    }

    public static int getWatermarkStyle() {
        // Style 0 when none is stored.
        return SettingsStore.getInstance().getInt(WATERMARK_STYLE, 0);
    }

    public static void setWatermarkStyle(int style) {
        SettingsStore.getInstance().put(WATERMARK_STYLE, style);
    }

    public static int getWatermarkSizeProgress() {
        // Defaults to 50 when no slider position is stored.
        return SettingsStore.getInstance().getInt(WATERMARK_SIZE_PROGRESS, 50);
    }

    public static void setWatermarkSizeProgress(int progress) {
        SettingsStore.getInstance().put(WATERMARK_SIZE_PROGRESS, progress);
    }

    public static float getWatermarkTextSize() {
        // The default is 12 dp converted to pixels for the current display, so the unset value
        // differs between devices while a stored value does not.
        return SettingsStore.getInstance().getFloat(WATERMARK_TEXT_SIZE, DensityUtil.dpToPx(12f));
    }

    public static void setWatermarkTextSize(float textSize) {
        SettingsStore.getInstance().put(WATERMARK_TEXT_SIZE, textSize);
    }

    public static int getWatermarkTextWidth() {
        // 0 until a width is stored.
        return SettingsStore.getInstance().getInt(WATERMARK_TEXT_WIDTH, 0);
    }

    public static void setWatermarkTextWidth(int width) {
        SettingsStore.getInstance().put(WATERMARK_TEXT_WIDTH, width);
    }

    public static int getWatermarkTextHeight() {
        // 0 until a height is stored.
        return SettingsStore.getInstance().getInt(WATERMARK_TEXT_HEIGHT, 0);
    }

    public static void setWatermarkTextHeight(int height) {
        SettingsStore.getInstance().put(WATERMARK_TEXT_HEIGHT, height);
    }

    public static boolean hasSceneNotifyBeenShown() {
        return SettingsStore.getInstance().getBoolean(SCENE_NOTIFY_EVER, false);
    }

    public static void markSceneNotifyShown() {
        SettingsStore.getInstance().put(SCENE_NOTIFY_EVER, true);
    }

    /**
     * Reads the time from a file in the app directory, not from the store. An empty read returns
     * -1, and so does any text that is not a whole number, for example "12.5".
     */
    public static long getLastNotifyRecordTime() {
        String result = FileUtils.readFile(FileUtils.appDirectory + File.separator + LAST_NOTIFY_RECORD_TIME);
        if (TextUtils.isEmpty(result)) {
            return -1;
        }

        try {
            return Long.parseLong(result);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Writes the current milliseconds as decimal text on the thread pool, so the caller returns at
     * once and a getLastNotifyRecordTime call made right after may still see the previous value.
     */
    public static void saveLastNotifyRecordTimeAsync() {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.writeString(System.currentTimeMillis() + "", FileUtils.appDirectory + File.separator + LAST_NOTIFY_RECORD_TIME);
            }
        });
    }

    /**
     * Only writes true; nothing here clears it.
     */
    public static void markRetadShown() {
        SettingsStore.getInstance().put(IS_RETAD_KEY, true);
    }

    public static boolean isRetadShown() {
        return SettingsStore.getInstance().getBoolean(IS_RETAD_KEY, false);
    }

    /**
     * Stores today's compact date; incrementOpenAppCountInToday counts only while this date equals
     * today.
     */
    public static void saveShowRatePreDate() {
        SettingsStore.getInstance().put(SHOW_RATE_PRE_DATE_KEY, DateUtils.getTodayCompact());
    }

    /**
     * Empty string until saveShowRatePreDate has run.
     */
    public static String getShowRatePreDate() {
        return SettingsStore.getInstance().getString(SHOW_RATE_PRE_DATE_KEY, "");
    }


    /**
     * 0 until the first increment.
     */
    public static int getOpenAppTotalCount() {
        return SettingsStore.getInstance().getInt(OPEN_APP_TOTAL_COUNT, 0);
    }

    /** The number of app starts so far (getOpenAppTotalCount). */
    public static int getLaunchCount() {
        return getOpenAppTotalCount();
    }

    /** A return to the video list that the rate prompt follows: one more valid event today. */
    public static void onRecordReturned() {
        incrementValidEventCount();
    }

    /**
     * Adds one to the stored total: nothing stored becomes 1.
     */
    public static void incrementOpenAppTotalCount() {
        SettingsStore.getInstance().put(OPEN_APP_TOTAL_COUNT, getOpenAppTotalCount() + 1);
    }

    public static void setFloatViewFirstStartRecord(boolean isFirst) {
        SettingsStore.getInstance().put(FLOAT_VIEW_FIRST_START_RECORD, isFirst);
    }

    public static int getMainActivityShowCount() {
        // 0 until the first increment.
        return SettingsStore.getInstance().getInt(MAIN_ACTIVITY_SHOW_COUNT, 0);
    }

    /**
     * Adds one to the stored count, so nothing stored becomes 1.
     */
    public static void incrementMainActivityShowCount() {
        SettingsStore.getInstance().put(MAIN_ACTIVITY_SHOW_COUNT, getMainActivityShowCount() + 1);
    }

    public static boolean isFirstRecord() {
        // True until clearFirstRecord writes false.
        return SettingsStore.getInstance().getBoolean(FIRST_RECORD, true);
    }

    public static void clearFirstRecord() {
        SettingsStore.getInstance().put(FIRST_RECORD, false);
    }

    /**
     * False until a value is stored through setStatisticFloatViewNotOpen.
     */
    public static boolean isStatisticFloatViewNotOpen() {
        return SettingsStore.getInstance().getBoolean(IS_STATISTIC_FLOATVIEW_NOT_OPEN, false);
    }

    public static void setStatisticFloatViewNotOpen(boolean isFloatViewOpen) {
        SettingsStore.getInstance().put(IS_STATISTIC_FLOATVIEW_NOT_OPEN, isFloatViewOpen);
    }

    public static boolean isStatisticFloatViewNotOpenToOpen() {
        // False until markStatisticFloatViewOpened runs.
        return SettingsStore.getInstance().getBoolean(IS_STATISTIC_FLOATVIEW_NOT_OPEN_2_OPEN, false);
    }

    public static void markStatisticFloatViewOpened() {
        SettingsStore.getInstance().put(IS_STATISTIC_FLOATVIEW_NOT_OPEN_2_OPEN, true);
    }

    public static boolean hasGameVideoFolder() {
        // True until a false is stored by clearGameVideoFolder.
        return SettingsStore.getInstance().getBoolean(HAS_GAME_VIDEO_FOLDER, true);
    }

    public static void clearGameVideoFolder(boolean isClear) {
        SettingsStore.getInstance().put(HAS_GAME_VIDEO_FOLDER, false);
    }

    public static int getOpenAppCountInToday() {
        return SettingsStore.getInstance().getInt(OPENAPP_COUNT_INTODAY, 0);
    }

    /**
     * Counts only while the date saved by saveShowRatePreDate is today: saved today with a count
     * of 2 gives 3, while on any other day nothing changes. This method never resets the count
     * itself.
     */
    public static void incrementOpenAppCountInToday() {
        if (DateUtils.getTodayCompact().equals(AppSettings.getShowRatePreDate())) {
            SettingsStore.getInstance().put(OPENAPP_COUNT_INTODAY, AppSettings.getOpenAppCountInToday() + 1);
        }
    }

    public static long getOpenAppLastTime() {
        // Defaults to 0, unlike the -1 defaults of the other time getters here, so a caller
        // subtracting it from now sees the full epoch time as the gap.
        return SettingsStore.getInstance().getLong(OPEN_APP_LAST_TIMES, 0);
    }

    public static void saveOpenAppLastTime() {
        SettingsStore.getInstance().put(OPEN_APP_LAST_TIMES, System.currentTimeMillis());
    }

    public static int getNormalFunPushTimes() {
        return SettingsStore.getInstance().getInt(NORMAL_FUN_PUSH_TIMES, 0);
    }

    /**
     * Adds one to the stored push count: nothing stored becomes 1.
     */
    public static void incrementNormalFunPushTimes() {
        SettingsStore.getInstance().put(NORMAL_FUN_PUSH_TIMES, getNormalFunPushTimes() + 1);
    }

    public static long getOpenAppPushLastTime() {
        // -1 means no open-app push time has been saved.
        return SettingsStore.getInstance().getLong(OPEN_APP_PUSH_LAST_TIME, -1);
    }

    public static void saveOpenAppPushLastTime() {
        SettingsStore.getInstance().put(OPEN_APP_PUSH_LAST_TIME, System.currentTimeMillis());
    }

    public static boolean isNeedOpenAppPush() {
        // Defaults to true; this class has no method that writes this key.
        return SettingsStore.getInstance().getBoolean(KEY_IS_NEED_OPEN_APP_PUSH, true);
    }

    public static boolean isOpenBrush() {
        // False until setOpenBrush(true) is stored.
        return SettingsStore.getInstance().getBoolean(IS_OPEN_BRUSH, false);
    }

    public static int getDefaultLanguage() {
        // -1 means no language index has been stored.
        return SettingsStore.getInstance().getInt(DEFAULT_LANGUAGE, -1);
    }

    public static void setDefaultLanguage(int index) {
        SettingsStore.getInstance().put(DEFAULT_LANGUAGE, index);
    }

    public static void setOpenBrush(boolean isOpen) {
        SettingsStore.getInstance().put(IS_OPEN_BRUSH, isOpen);
    }

    public static float getBrushSizeProgress() {
        // Defaults to 0.5 when no brush size position is stored.
        return SettingsStore.getInstance().getFloat(BRUSH_SIZE_PROGRESS, 0.5f);
    }

    public static void setBrushSizeProgress(float progress) {
        SettingsStore.getInstance().put(BRUSH_SIZE_PROGRESS, progress);
    }

    public static float getBrushPositionX() {
        // -1 means no brush x position has been stored.
        return SettingsStore.getInstance().getFloat(BRUSH_POSIT_X, -1f);
    }

    public static void setBrushPositionX(float x) {
        SettingsStore.getInstance().put(BRUSH_POSIT_X, x);
    }

    public static void setBrushSize(float size) {
        SettingsStore.getInstance().put(BRUSH_SIZE, size);
    }

    public static float getBrushSize() {
        // The default is 12 dp converted to pixels, so it depends on the display density until a
        // size is stored.
        return SettingsStore.getInstance().getFloat(BRUSH_SIZE, (float) DensityUtil.dpToPx(12f));
    }

    public static int getBrushColor() {
        // Falls back to a color resource from the application context when no brush color is
        // stored.
        return SettingsStore.getInstance().getInt(BRUSH_COLOR, AppContext.getAppContext().getResources().getColor(R.color.color_6341A2));
    }

    public static void setBrushColor(int color) {
        SettingsStore.getInstance().put(BRUSH_COLOR, color);
    }

    public static boolean hasSetBrushColor() {
        // False until markBrushColorSet runs; it tracks whether a color was chosen separately from
        // the color value itself.
        return SettingsStore.getInstance().getBoolean(HAD_SET_BRUSH_COLOR, false);
    }

    public static void markBrushColorSet() {
        SettingsStore.getInstance().put(HAD_SET_BRUSH_COLOR, true);
    }

    /**
     * The stored text is "<date>_<count>". The count counts only while its date part equals
     * DateUtils.getTodayCompact(), so a value saved on an earlier day reads as 0 and the counter
     * restarts each day without a separate write. Empty stored text also gives 0.
     */
    public static int getShowRateTodayCount() {
        String showRateTodayCount = SettingsStore.getInstance().getString(SHOW_REATE_TODAY_COUNT);
        int count = 0;
        if (!TextUtils.isEmpty(showRateTodayCount)) {
            String[] showRateTodayInfo = showRateTodayCount.split("_");
            if (DateUtils.getTodayCompact().equals(showRateTodayInfo[0])) {
                count = Integer.parseInt(showRateTodayInfo[1]);
            }
        }
        return count;
    }

    /**
     * Rewrites the whole entry with today's date: "<today>_2" becomes "<today>_3", and any entry
     * with an older date becomes "<today>_1".
     */
    public static void incrementShowRateTodayCount() {
        int currentCount = getShowRateTodayCount();
        int count = currentCount + 1;
        String showRateTodayCount = DateUtils.getTodayCompact() + "_" + count;
        SettingsStore.getInstance().put(SHOW_REATE_TODAY_COUNT, showRateTodayCount);
    }

    /**
     * Same date-prefixed format and daily restart as getShowRateTodayCount, under its own key.
     */
    public static int getValidEventCount() {
        String validEventCount = SettingsStore.getInstance().getString(VALID_EVENT_COUNT);
        int count = 0;
        if (!TextUtils.isEmpty(validEventCount)) {
            String[] validEventInfo = validEventCount.split("_");
            if (DateUtils.getTodayCompact().equals(validEventInfo[0])) {
                count = Integer.parseInt(validEventInfo[1]);
            }
        }
        return count;
    }

    /**
     * Rewrites the entry as "<today>_<count+1>", so an entry from an earlier day restarts at 1.
     */
    public static void incrementValidEventCount() {
        int currentCount = getValidEventCount();
        int count = currentCount + 1;
        String validEventCount = DateUtils.getTodayCompact() + "_" + count;
        SettingsStore.getInstance().put(VALID_EVENT_COUNT, validEventCount);
    }

    /**
     * Writes "<today>_0", so the count reads 0 for the rest of today and from then on.
     */
    public static void resetValidEventCount() {
        String validEventCount = DateUtils.getTodayCompact() + "_" + 0;
        SettingsStore.getInstance().put(VALID_EVENT_COUNT, validEventCount);
    }

    /**
     * True for any stored value other than today's compact date, including none stored; false only
     * after markFirstRecordToday has run today.
     */
    public static boolean isFirstRecordToday() {
        String firstRecord = SettingsStore.getInstance().getString(FIRST_RECORD_TODAY);
        return !TextUtils.equals(DateUtils.getTodayCompact(), firstRecord);
    }

    public static void markFirstRecordToday() {
        SettingsStore.getInstance().put(FIRST_RECORD_TODAY, DateUtils.getTodayCompact());
    }

    /**
     * A null list is stored as an empty JSON array. The list is serialized at call time, so later
     * changes to the caller's list are not saved.
     */
    public static void setAddNewVideos(List<String> addNewVideos) {
        if (addNewVideos == null) {
            addNewVideos = new ArrayList<>();
        }
        String newVideos = GsonUtils.gson.toJson(addNewVideos);
        SettingsStore.getInstance().put(ADD_NEW_VIDEO, newVideos);
    }

    /**
     * Empty stored text and JSON that parses to null both give a new empty list, so the result is
     * never null and can be changed by the caller without touching the store.
     */
    public static List<String> getAddNewVideos() {
        String videosStr = SettingsStore.getInstance().getString(ADD_NEW_VIDEO);
        List<String> stringList;
        if (TextUtils.isEmpty(videosStr)) {
            stringList = new ArrayList<>();
        } else {
            stringList = GsonUtils.gson.fromJson(videosStr, new TypeToken<List<String>>() {
            }.getType());
            if (stringList == null) {
                stringList = new ArrayList<>();
            }
        }
        return stringList;
    }

    /**
     * True until clearFirstRecordPending writes false; this key is separate from the one
     * isFirstRecord reads.
     */
    public static boolean isFirstRecordPending() {
        return SettingsStore.getInstance().getBoolean(IS_FIRST_RECORD, true);
    }

    public static void clearFirstRecordPending() {
        SettingsStore.getInstance().put(IS_FIRST_RECORD, false);
    }

    /**
     * False until setNeedShowTabTips(true) is stored.
     */
    public static boolean isNeedShowTabTips() {
        return SettingsStore.getInstance().getBoolean(IS_NEED_SHOW_TAB_TIPS, false);
    }

    public static void setNeedShowTabTips(boolean needShowTabTips) {
        SettingsStore.getInstance().put(IS_NEED_SHOW_TAB_TIPS, needShowTabTips);
    }

    /**
     * False until markCacheOldUserVideos runs; nothing here clears it.
     */
    public static boolean isCacheOldUserVideos() {
        return SettingsStore.getInstance().getBoolean(CACHE_OLD_USER_VIDEOS, false);
    }

    public static void markCacheOldUserVideos() {
        SettingsStore.getInstance().put(CACHE_OLD_USER_VIDEOS, true);
    }

    /**
     * Empty string until a value is stored.
     */
    public static String getOldUserRedHot() {
        return SettingsStore.getInstance().getString(OLD_USER_RED_HOT, "");
    }

    public static void setOldUserRedHot(String url) {
        SettingsStore.getInstance().put(OLD_USER_RED_HOT, url);
    }

    /**
     * Calls the store's getBoolean without a default, under a public key that this class never
     * writes.
     */
    public static boolean shouldShowRedDot() {
        return SettingsStore.getInstance().getBoolean(SHOW_RED_DOT_TAG);
    }

    /**
     * False until markRecordTipsShown runs.
     */
    public static boolean hasShownRecordTips() {
        return SettingsStore.getInstance().getBoolean(SHOW_RECORD_TIPS, false);
    }

    public static void markRecordTipsShown() {
        SettingsStore.getInstance().put(SHOW_RECORD_TIPS, true);
    }

    /**
     * False until markToolsTipsShown runs.
     */
    public static boolean hasShownToolsTips() {
        return SettingsStore.getInstance().getBoolean(SHOW_TOOLS_TIPS, false);
    }

    public static void markToolsTipsShown() {
        SettingsStore.getInstance().put(SHOW_TOOLS_TIPS, true);
    }

    /**
     * 0 means no first start time has been stored.
     */
    public static long getFirstStartTime() {
        return SettingsStore.getInstance().getLong(FIRST_START_TIME, 0);
    }

    /**
     * Stores whatever timestamp the caller passes; it is not set to the current time here.
     */
    public static void setFirstStartTime(long timestamp) {
        SettingsStore.getInstance().put(FIRST_START_TIME, timestamp);
    }

    /**
     * False until markClickedBottomRecordBtn runs.
     */
    public static boolean hasClickedBottomRecordBtn() {
        return SettingsStore.getInstance().getBoolean(CLICKED_BOTTOM_RECORD_BTN, false);
    }

    public static void markClickedBottomRecordBtn() {
        SettingsStore.getInstance().put(CLICKED_BOTTOM_RECORD_BTN, true);
    }

    public static void markClickedFloatRecordBtn() {
        SettingsStore.getInstance().put(CLICKED_FLOAT_RECORD_BTN, true);
    }

    /**
     * These record counters have plain setters, so each increment is computed by the caller,
     * unlike incrementUserRecordCount, which reads and writes here. All default to 0.
     */
    public static int getRecordSucceedTimes() {
        return SettingsStore.getInstance().getInt(RECORD_SUCCEED_TIMES, 0);
    }

    public static void setRecordSucceedTimes(int recordSucceedTimes) {
        SettingsStore.getInstance().put(RECORD_SUCCEED_TIMES, recordSucceedTimes);
    }

    public static int getRecordMainTimes() {
        return SettingsStore.getInstance().getInt(RECORD_MAIN_TIMES, 0);
    }

    public static void setRecordMainTimes(int recordMainTimes) {
        SettingsStore.getInstance().put(RECORD_MAIN_TIMES, recordMainTimes);
    }

    public static int getRecordFloatTimes() {
        return SettingsStore.getInstance().getInt(RECORD_FLOAT_TIMES, 0);
    }

    public static void setRecordFloatTimes(int recordFloatTimes) {
        SettingsStore.getInstance().put(RECORD_FLOAT_TIMES, recordFloatTimes);
    }

    public static int getRecordNotifyTimes() {
        return SettingsStore.getInstance().getInt(RECORD_NOTIFY_TIMES, 0);
    }

    public static void setRecordNotifyTimes(int recordNotifyTimes) {
        SettingsStore.getInstance().put(RECORD_NOTIFY_TIMES, recordNotifyTimes);
    }

    public static int getRecordAllTimes() {
        return SettingsStore.getInstance().getInt(RECORD_ALL_TIMES, 0);
    }

    public static void setRecordAllTimes(int recordAllTimes) {
        SettingsStore.getInstance().put(RECORD_ALL_TIMES, recordAllTimes);
    }

    /**
     * Read through the store's getString without a default.
     */
    public static String getRealSystemCountry() {
        return SettingsStore.getInstance().getString(REAL_SYSTEM_COUNTRY);
    }

    public static void setRealSystemCountry(String realSystemCountry) {
        SettingsStore.getInstance().put(REAL_SYSTEM_COUNTRY, realSystemCountry);
    }

    public static boolean isNewUser() {
        // False until markNewUser runs, which checkAppFirstStart does on a first start.
        return SettingsStore.getInstance().getBoolean(IS_NEW_USER, false);
    }

    public static void markNewUser() {
        SettingsStore.getInstance().put(IS_NEW_USER, true);
    }

    /**
     * True until dismissEditAnim writes false.
     */
    public static boolean shouldShowEditAnim() {
        return SettingsStore.getInstance().getBoolean(KEY_NEED_SHOW_EDIT_ANIM, true);
    }

    public static void dismissEditAnim() {
        SettingsStore.getInstance().put(KEY_NEED_SHOW_EDIT_ANIM, false);
    }

    public static void setClickFloatScreenItemMenu(boolean isClicked) {
        SettingsStore.getInstance().put(CLICK_FLOAT_SCREEN_ITEM_MENU, isClicked);
    }

    /**
     * Saves the current time under a key from SettingsKeys; isWithinOneDay measures from this
     * value.
     */
    public static void recordKeyTimestamp() {
        SettingsStore.getInstance().put(SettingsKeys.oneDayVip, System.currentTimeMillis());
    }

    /**
     * @return 时间戳，如果无记录返回-1
     */
    public static long getKeyTimestamp() {
        return SettingsStore.getInstance().getLong(SettingsKeys.oneDayVip, -1);
    }

    /**
     * 是否24小时内(包含24小时)
     *
     * @return true - 是
     */
    public static boolean isWithinOneDay() {
        // With no record, the stored -1 makes the gap now + 1, far past the limit, so the result
        // is false. The limit 24 * 60 * 60 * 1000 is 86,400,000 ms and fits in an int; a gap of
        // exactly that much still counts, and a stored time later than now gives a negative gap
        // and true.
        long keyTimestamp = getKeyTimestamp();
        long currentTimestamp = System.currentTimeMillis();
        return currentTimestamp - keyTimestamp <= 24 * 60 * 60 * 1000;
    }

    /**
     * Passing true writes the flag only if the key has never been written, so a false stored
     * earlier survives later true calls; passing false always writes false.
     */
    public static void setPromptFlag(boolean isFirstIn) {
        if (isFirstIn) {
            if (!SettingsStore.getInstance().getPreferences().contains(SettingsKeys.shouldShowHighRateGuide)) {
                SettingsStore.getInstance().put(SettingsKeys.shouldShowHighRateGuide, true);
            }
        } else {
            SettingsStore.getInstance().put(SettingsKeys.shouldShowHighRateGuide, false);
        }
    }

    public static boolean getPromptFlag() {
        // Checks contains first, so an unwritten key reads false, the same as the default passed
        // to getBoolean.
        if (SettingsStore.getInstance().getPreferences().contains(SettingsKeys.shouldShowHighRateGuide)) {
            return SettingsStore.getInstance().getBoolean(SettingsKeys.shouldShowHighRateGuide, false);
        }
        return false;
    }

    public static boolean isKeyFlagSet() {
        // False until setKeyFlag(true) is stored.
        return SettingsStore.getInstance().getBoolean(SettingsKeys.oneTimeVip, false);
    }

    public static void setKeyFlag(boolean flag) {
        SettingsStore.getInstance().put(SettingsKeys.oneTimeVip, flag);
    }

    public static boolean isBottomRecordSucceed() {
        // False until markBottomRecordSucceed runs; the float and notify variants below keep their
        // own keys.
        return SettingsStore.getInstance().getBoolean(BOTTOM_RECORD_SUCCEED, false);
    }

    public static void markBottomRecordSucceed() {
        SettingsStore.getInstance().put(BOTTOM_RECORD_SUCCEED, true);
    }

    public static boolean isFloatRecordSucceed() {
        return SettingsStore.getInstance().getBoolean(FLOAT_RECORD_SUCCEED, false);
    }

    public static void markFloatRecordSucceed() {
        SettingsStore.getInstance().put(FLOAT_RECORD_SUCCEED, true);
    }

    public static boolean isNotifyRecordSucceed() {
        return SettingsStore.getInstance().getBoolean(NOTIFY_RECORD_SUCCEED, false);
    }

    public static void markNotifyRecordSucceed() {
        SettingsStore.getInstance().put(NOTIFY_RECORD_SUCCEED, true);
    }

    /**
     * Each first-in pair below follows the same pattern: the getter defaults to true and the clear
     * method writes false, with no method here setting it back to true.
     */
    public static void clearFirstInSubCard() {
        SettingsStore.getInstance().put(FIRST_IN_SUB_CARD, false);
    }

    public static boolean isFirstInSubCard() {
        return SettingsStore.getInstance().getBoolean(FIRST_IN_SUB_CARD, true);
    }

    public static void clearFirstInSubA() {
        SettingsStore.getInstance().put(FIRST_IN_SUBA, false);
    }

    public static boolean isFirstInSubA() {
        return SettingsStore.getInstance().getBoolean(FIRST_IN_SUBA, true);
    }

    public static void clearFirstInSub() {
        SettingsStore.getInstance().put(FIRST_IN_SUB, false);
    }

    public static boolean isFirstInSub() {
        return SettingsStore.getInstance().getBoolean(FIRST_IN_SUB, true);
    }

    public static void clearFirstInResolution() {
        SettingsStore.getInstance().put(FIRST_IN_RESOLUTION, false);
    }

    /** The same as clearFirstInResolution, under the name the resolution dialog gives it. */
    public static void clearFirstOpen() {
        clearFirstInResolution();
    }

    public static boolean isFirstInResolution() {
        // True until clearFirstInResolution, or clearFirstOpen, writes false.
        return SettingsStore.getInstance().getBoolean(FIRST_IN_RESOLUTION, true);
    }

    /** The same as isFirstInResolution, under the name the resolution dialog gives it. */
    public static boolean isFirstOpen() {
        return isFirstInResolution();
    }

    public static void clearFirstInSubDia() {
        SettingsStore.getInstance().put(FIRST_IN_SUBDIA, false);
    }

    public static boolean isFirstInSubDia() {
        return SettingsStore.getInstance().getBoolean(FIRST_IN_SUBDIA, true);
    }

    public static void clearFirstInSubPush() {
        SettingsStore.getInstance().put(FIRST_IN_SUBPUSH, false);
    }

    public static boolean isFirstInSubPush() {
        return SettingsStore.getInstance().getBoolean(FIRST_IN_SUBPUSH, true);
    }

    public static void clearFirstInRetainA() {
        SettingsStore.getInstance().put(FIRST_IN_RETAINA, false);
    }

    public static boolean isFirstInRetainA() {
        return SettingsStore.getInstance().getBoolean(FIRST_IN_RETAINA, true);
    }

    public static void clearFirstInRetainB() {
        SettingsStore.getInstance().put(FIRST_IN_RETAINB, false);
    }

    public static boolean isFirstInRetainB() {
        return SettingsStore.getInstance().getBoolean(FIRST_IN_RETAINB, true);
    }

    public static void clearFirstInRetainC() {
        SettingsStore.getInstance().put(FIRST_IN_RETAINC, false);
    }

    public static boolean isFirstInRetainC() {
        return SettingsStore.getInstance().getBoolean(FIRST_IN_RETAINC, true);
    }

    public static void clearFirstInWatchA() {
        SettingsStore.getInstance().put(FIRST_IN_WATCHA, false);
    }

    public static boolean isFirstInWatchA() {
        return SettingsStore.getInstance().getBoolean(FIRST_IN_WATCHA, true);
    }

    public static void clearFirstInWatchB() {
        SettingsStore.getInstance().put(FIRST_IN_WATCHB, false);
    }

    public static boolean isFirstInWatchB() {
        return SettingsStore.getInstance().getBoolean(FIRST_IN_WATCHB, true);
    }


    /**
     * 0 until a count is stored; there is no increment here, so the caller writes the new value.
     */
    public static int getNotificationCount() {
        return SettingsStore.getInstance().getInt(NOTIFICATION_COUNT, 0);
    }

    public static void setNotificationCount(int count) {
        SettingsStore.getInstance().put(NOTIFICATION_COUNT, count);
    }

    /**
     * Marks that the user left a started purchase without buying.
     */
    public static void setPurchaseCanceled(boolean canceled) {
        SettingsStore.getInstance().put(PURCHASE_CANCELED, canceled);
    }

    public static int getMainVipItemHeight() {
        // 0 until a height is stored under the public MAIN_VIP_ITEM_HEIGHT key.
        return SettingsStore.getInstance().getInt(MAIN_VIP_ITEM_HEIGHT, 0);
    }

    /** The list's scroll distance past which it is away from the top: the VIP card's height. */
    public static int getScrollThreshold() {
        return getMainVipItemHeight();
    }

}
