/*
 * Wraps Android SharedPreferences files behind typed put and get methods, and adds static
 * accessors for recorder settings kept in the "global" file. getInstance finds a file by name
 * through a static cache of soft references, so repeated lookups reuse the same SharedPreferences
 * until the garbage collector clears it, after which it is loaded again from the application
 * context. Each instance only forwards to the SharedPreferences it was built with: writes go
 * through apply, and reads fall back to a default when a key is absent. The static accessors each
 * call getInstance() afresh and pair one fixed key with one default, except the record-mode pair,
 * which delegates to AppSettings.
 */
package com.dravelor.recorder.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.record.RecordPaths;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class SettingsStore {
	private SharedPreferences preferences;

	// SharedPreferences cached by file name, released under memory pressure
	private static Map<String, SoftReference<SharedPreferences>> preferencesCache = new HashMap<>();

	private SettingsStore(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	/**
	 * Every static accessor below goes through this overload, so they all share the "global"
	 * preferences file.
	 */
	public static SettingsStore getInstance() {
		return getInstance("global");
	}

	/**
	 * Returns a new wrapper on each call. Wrappers for the same name still share one cached
	 * SharedPreferences while its soft reference holds; once the reference is cleared, get()
	 * returns null, and a fresh lookup replaces the map entry.
	 */
	public static SettingsStore getInstance(String name) {
		SharedPreferences sp = null;
		if (preferencesCache.containsKey(name)){
			SoftReference<SharedPreferences> reference = preferencesCache.get(name);
			if (reference != null) {
				sp = reference.get();
			}
		}

		if (sp == null) {
			// MODE_PRIVATE makes the file accessible only to this app.
			sp = AppContext.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
			preferencesCache.put(name, new SoftReference<>(sp));
		}

		return new SettingsStore(sp);
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}

	public SharedPreferences.Editor edit() {
		return preferences.edit();
	}

	/**
	 * Each put opens its own editor and finishes it with apply, which updates memory at once and
	 * writes to disk in the background, so setting several values means several separate writes.
	 */
	public void put(String key, boolean value) {
		edit().putBoolean(key, value).apply();
	}

	public void put(String key, int value) {
		edit().putInt(key, value).apply();
	}

	public void put(String key, long value) {
		edit().putLong(key, value).apply();
	}

	public void put(String key, String value) {
		edit().putString(key, value).apply();
	}

	public void put(String key, float value) {
		edit().putFloat(key, value).apply();
	}

	public String getString(String key) {
		return preferences.getString(key, null);
	}

	public String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	/** The same as getBoolean(key). */
	public boolean getFlag(String key) {
		return getBoolean(key);
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	/**
	 * Absent keys read as -1 here and in getLong(key), so a stored -1 cannot be told apart from a
	 * missing key; the two-argument overloads let the caller pick another sentinel.
	 */
	public int getInt(String key) {
		return preferences.getInt(key, -1);
	}

	public int getInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public long getLong(String key) {
		return preferences.getLong(key, -1);
	}

	public long getLong(String key, long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}

	public float getFloat(String key, float defaultValue) {
		return preferences.getFloat(key, defaultValue);
	}

	/**
	 * Until setVideoWidth and setVideoHeight store values, the size reads as 720 wide by 1280
	 * high.
	 */
	public static int getVideoWidth() {
		return getInstance().getInt("VIDEO_WIDTH", 720);
	}

	public static void setVideoWidth(int videoWidth) {
		getInstance().put("VIDEO_WIDTH", videoWidth);
	}

	public static int getVideoHeight() {
		return getInstance().getInt("VIDEO_HEIGHT", 1280);
	}

	public static void setVideoHeight(int videoHeight) {
		getInstance().put("VIDEO_HEIGHT", videoHeight);
	}

	/**
	 * Falls back to RecordPaths.DEFAULT_BIT_RATE_STRING. This string and the integer written by
	 * setBitRate live under different keys, so writing one does not change the other.
	 */
	public static String getBitRateString() {
		return getInstance().getString("BIT_RATE_IN_STRING", RecordPaths.DEFAULT_BIT_RATE_STRING);
	}

	public static void setBitRateString(String s) {
		getInstance().put("BIT_RATE_IN_STRING", s);
	}

	public static void setBitRate(int bitRate) {
		getInstance().put("BIT_RATE", bitRate);
	}

	public static void setFrameRate(int frameRate) {
		getInstance().put("FRAME_RATE", frameRate);
	}

	public static int getFrameRate() {
		return getInstance().getInt("FRAME_RATE", 30);
	}

	public static void setVideoResolution(String videoResolution) {
		getInstance().put("VIDEO_RESOLUTION", videoResolution);
	}

	public static String getVideoResolution() {
		return getInstance().getString("VIDEO_RESOLUTION", "540p");
	}

	/**
	 * Record mode is not stored in this file; both accessors forward to the user record
	 * orientation in AppSettings.
	 */
	public static void setRecordMode(int mode) {
		AppSettings.setUserRecordOrientation(mode);
	}

	public static int getRecordMode() {
		return AppSettings.getUserRecordOrientation();
	}

	public static void setRecordAudio(boolean isRecord) {
		getInstance().put("RECORD_AUDIO", isRecord);
	}

	public static boolean getRecordAudio() {
		return getInstance().getBoolean("RECORD_AUDIO", true);
	}

	public static void setCountDownTime(int t) {
		getInstance().put("COUNT_DOWN_TIME", t);
	}

	public static int getCountDownTime() {
		return getInstance().getInt("COUNT_DOWN_TIME", 3);
	}

	public static void setShakeToStop(boolean shakeToStop) {
		getInstance().put("SHAKE_TO_STOP", shakeToStop);
	}

	public static boolean isShakeToStop() {
		return getInstance().getBoolean("SHAKE_TO_STOP", false);
	}

	public static void setShakeSensitivity(float sensitivity) {
		getInstance().put("SHAKE_SENSITIVITY", sensitivity);
	}

	public static float getShakeSensitivity() {
		return getInstance().getFloat("SHAKE_SENSITIVITY", 50f);
	}

	public static void setHideFloatingWindow(boolean isHide) {
		getInstance().put("HIDE_FLOATING_WINDOW", isHide);
	}

	public static boolean isHideFloatingWindow() {
		return getInstance().getBoolean("HIDE_FLOATING_WINDOW", false);
	}

	public static boolean isSetWatermark() {
		return getInstance().getBoolean("SET_WATERMARK", false);
	}

	/**
	 * Writes the SET_WATERMARK flag that isSetWatermark reads.
	 */
	public static void setWatermarkUsed(boolean used) {
		getInstance().put("SET_WATERMARK", used);
	}

	/**
	 * setFiveStarUser and setFiveStarUserState write the same SET_IS_FIVE_STAR_USER key, so either
	 * one changes what isFiveStarUser returns.
	 */
	public static void setFiveStarUser(boolean isSet) {
		getInstance().put("SET_IS_FIVE_STAR_USER", isSet);
	}

	public static boolean isFiveStarUser() {
		return getInstance().getBoolean("SET_IS_FIVE_STAR_USER", false);
	}

	public static void setFiveStarUserState(boolean isSet) {
		getInstance().put("SET_IS_FIVE_STAR_USER", isSet);
	}

	/**
	 * Defaults to true, so a fresh install reports a first start until setAppFirstStart(false) is
	 * called.
	 */
	public static boolean isAppFirstStart() {
		return getInstance().getBoolean("APP_FIRST_START", true);
	}

	public static void setAppFirstStart(boolean first) {
		getInstance().put("APP_FIRST_START", first);
	}

	public static boolean isFloatWindowAnimationFirstInApp() {
		return getInstance().getBoolean("FLOAT_WINDOW_ANIMATION_WHEN_PERMISSION_ADD_FIRST_IN_APP", true);
	}

	public static void setFloatWindowAnimationFirstInApp(boolean first) {
		getInstance().put("FLOAT_WINDOW_ANIMATION_WHEN_PERMISSION_ADD_FIRST_IN_APP", first);
	}

	public static void markFirstFloat() {
		getInstance().put("ISFIRSTFLOAT", true);
	}

	/**
	 * Reads false until markFirstFloat has run; this class has no method that writes false back.
	 */
	public static boolean isFirstFloat() {
		return getInstance().getBoolean("ISFIRSTFLOAT", false);
	}
}
