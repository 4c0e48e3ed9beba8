/*
 * Counts how often each ad has been shown on the current day. Values are persisted in the
 * "SP_fnAR" settings store and mirrored in a map, so each key is read from storage only once.
 * Every ad has two keys, one ending in "_showtime" and one in "_count". getShowCount zeroes the
 * count whenever the stored show time is not today, and recordShow depends on that when it adds
 * one before stamping the new time.
 */
package com.dravelor.recorder.ads;

import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public class ShowCountStore {
   private static final ShowCountStore INSTANCE = new ShowCountStore();
   /**
    * Holds a Long for each showtime key and an Integer for each count key, matching the boxing
    * done in recordShow; the casts in the getters depend on this.
    */
   private Map<String, Object> cache = new HashMap();

   private ShowCountStore() {
   }

   public static ShowCountStore getInstance() {
      return INSTANCE;
   }

   private static String buildKey(int adType, String adClass, String adId, String adUnitId, String type) {
      return AdManager.buildAdKey(adType, adClass, adId, adUnitId) + "_" + type;
   }

   public void recordShow(int adType, String adClass, String adId, String adUnitId) {
      long now = System.currentTimeMillis();
      // The count is read before the show time is written, so a count from an earlier day is
      // zeroed first.
      int count = this.getShowCount(adType, adClass, adId, adUnitId) + 1;
      String key = buildKey(adType, adClass, adId, adUnitId, "showtime");
      SettingsStore.getInstance("SP_fnAR").put(key, now);
      this.cache.put(key, now);
      key = buildKey(adType, adClass, adId, adUnitId, "count");
      SettingsStore.getInstance("SP_fnAR").put(key, count);
      this.cache.put(key, count);
   }

   /**
    * Returns 0 when the ad has never been shown. Time 0 is never the same day as now, so on a
    * first show getShowCount resets to 0 and recordShow stores 1.
    */
   public long getShowTime(int adType, String adClass, String adId, String adUnitId) {
      String key = buildKey(adType, adClass, adId, adUnitId, "showtime");
      Object value = this.cache.get(key);
      long count;
      if (value == null) {
         count = SettingsStore.getInstance("SP_fnAR").getLong(key, 0L);
         this.cache.put(key, count);
      } else {
         count = (Long)value;
      }

      return count;
   }

   public int getShowCount(int adType, String adClass, String adId, String adUnitId) {
      String key = buildKey(adType, adClass, adId, adUnitId, "count");
      Object value = this.cache.get(key);
      int count;
      if (value == null) {
         count = SettingsStore.getInstance("SP_fnAR").getInt(key, 0);
         this.cache.put(key, count);
      } else {
         count = (Integer)value;
      }

      // Reset the counter once the last show is no longer on the current day
      if (!TimeUtils.isSameDay(System.currentTimeMillis(), this.getShowTime(adType, adClass, adId, adUnitId))) {
         SettingsStore.getInstance("SP_fnAR").put(key, 0);
         this.cache.put(key, 0);
         count = 0;
      }

      return count;
   }
}
