/*
 * Keeps, for each ad unit id, a list of third-party ad entries sorted by descending priority,
 * parsed from a JSON config. init stores the config URL once and queues a RefreshTask on
 * GlobalThreadPool, and getPriorities queues another on every call before returning whatever map
 * is held at that moment. RefreshTask calls refreshIfStale, which starts a RetryTask for the URL
 * once the last update is old enough, and reads the "local_priority" file when no update time is
 * known yet. saveLocal writes a timestamp followed by the JSON text to that file and can also
 * replace the in-memory map through applyPriorities.
 */
package com.dravelor.recorder.ads;

import android.content.Context;
import android.text.TextUtils;

import com.dravelor.recorder.network.HttpClient;
import com.dravelor.recorder.network.RequestParams;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.display.AppConfig;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.logging.LogHelper;
import com.dravelor.recorder.startup.SdkManager;
import com.dravelor.recorder.utils.DeviceInfo;
import com.dravelor.recorder.tracker.GlobalThreadPool;
import com.dravelor.recorder.tracker.RootDetector;
import com.umeng.statistics.StatisticsUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdPriorityManager {
   private static AdPriorityManager INSTANCE = new AdPriorityManager();
   static ReentrantLock lock = new ReentrantLock();
   private String configUrl;
   private boolean initialized;
   /**
    * Milliseconds of the last save, or the header read back from the saved file; 0 means neither
    * has happened in this process, which is what makes refreshIfStale load local data.
    */
   private long lastUpdateTime = 0L;
   /**
    * Stays null until applyPriorities first runs, so getPriorities returns null before any config
    * has been parsed.
    */
   private Map<String, ArrayList<AdPriorityManager.PriorityItem>> priorityMap = null;

   private AdPriorityManager() {
   }

   public static AdPriorityManager getInstance() {
      return INSTANCE;
   }

   /**
    * The synchronized flag check turns later calls into no-ops, so the first URL passed is the one
    * kept.
    */
   public synchronized void init(String configUrl) {
      if (!this.initialized) {
         this.initialized = true;
         this.configUrl = configUrl;
         this.scheduleRefresh();
      }

   }

   /**
    * Returns the list held in the map itself rather than a copy; the result is null when no map
    * exists yet or the unit id has no entries.
    */
   public ArrayList<AdPriorityManager.PriorityItem> getPriorities(String adUnitId) {
      this.scheduleRefresh();
      return this.priorityMap == null ? null : (ArrayList)this.priorityMap.get(adUnitId);
   }

   /**
    * Never returns null: a missing list becomes an empty iterator, so callers can loop without
    * checking.
    */
   public Iterator<AdPriorityManager.PriorityItem> iteratorFor(String adUnitId) {
      ArrayList priorities = this.getPriorities(adUnitId);
      return priorities != null ? priorities.iterator() : (new ArrayList()).iterator();
   }

   /**
    * Yields entries only for a response whose resp_code is 200. Any other code, a missing data or
    * pidMapping object, or JSON that cannot be parsed gives an empty map, not null. Because
    * applyPriorities assigns the result directly, such a response replaces any map held before.
    */
   private Map<String, ArrayList<AdPriorityManager.PriorityItem>> parsePriorities(String json) {
      HashMap result = new HashMap();

      try {
         JSONObject root = new JSONObject(json);
         if (root.optInt("resp_code") == 200) {
            JSONObject data = root.optJSONObject("data");
            if (data != null) {
               JSONObject mapping = data.optJSONObject("pidMapping");
               if (mapping != null) {
                  Iterator keys = mapping.keys();

                  while(keys.hasNext()) {
                     String adUnitId = (String)keys.next();
                     JSONArray items = mapping.optJSONArray(adUnitId);
                     // Units whose array is missing or empty are left out of the map, so a lookup
                     // for them returns null.
                     if (items != null && items.length() >= 1) {
                        ArrayList list = new ArrayList();

                        for(int i = 0; i < items.length(); ++i) {
                           // Array elements that are not objects come back null from
                           // optJSONObject, and parse returns null for them, so they are skipped.
                           AdPriorityManager.PriorityItem item = AdPriorityManager.PriorityItem.parse(items.optJSONObject(i));
                           if (item != null) {
                              list.add(item);
                           }
                        }

                        // Uses PriorityItem.compareTo, so entries with priorities 1, 5 and 3 end
                        // up in the order 5, 3, 1.
                        Collections.sort(list);
                        result.put(adUnitId, list);
                     }
                  }
               }
            }
         }
      } catch (JSONException ex) {
         ex.printStackTrace();
      }

      return result;
   }

   protected void applyPriorities(String json) {
      this.priorityMap = this.parsePriorities(json);
   }

   private void scheduleRefresh() {
      // Each call queues a new task; the checks inside refreshIfStale decide whether anything is
      // fetched or read.
      GlobalThreadPool.schedule(new RefreshTask(this), 0L, 3);
   }

   final void refreshIfStale() {
      // Remote config is refreshed at most every 8 hours
      if (!TextUtils.isEmpty(this.configUrl) && System.currentTimeMillis() - this.lastUpdateTime > 28800000L) {
         this.requestRemote(this.configUrl, 3, false);
      }

      // This check runs even after a remote request has been started, so while no save or file
      // read has set lastUpdateTime, the stored file is read as well.
      if (this.lastUpdateTime == 0L) {
         this.loadLocal();
      }

   }

   private void requestRemote(String url, int retryCount, boolean async) {
      if (!TextUtils.isEmpty(url)) {
         (new RetryTask(this, 2, url, retryCount)).start();
      }

   }

   /**
    * Reads every remaining byte into a String using the platform default charset, and returns null
    * if an I/O error occurs.
    */
   private String readStream(InputStream is, boolean isDefault) {
      DataInputStream dis = null;
      String result = null;

      try {
         dis = new DataInputStream(is);
         // A saved file starts with the time it was written
         if (!isDefault) {
            this.lastUpdateTime = dis.readLong();
         }

         ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

         int len;
         // Reads from the underlying stream rather than dis. This works because DataInputStream
         // adds no buffering, so after readLong only the bytes following the 8-byte header remain.
         for(byte[] buf = new byte[1024]; (len = is.read(buf)) > 0; byteArrayOutputStream.write(buf, 0, len)) {
         }

         result = byteArrayOutputStream.toString();
         byteArrayOutputStream.close();
      } catch (FileNotFoundException ex1) {
         ex1.printStackTrace();
      } catch (IOException ex2) {
         ex2.printStackTrace();
      } finally {
         if (dis != null) {
            try {
               dis.close();
            } catch (IOException ex6) {
               ex6.printStackTrace();
            }
         }

      }

      return result;
   }

   /**
    * Picks the saved file when it exists and records which source was used. With no file, the
    * stream stays null and readStream is called in default mode.
    */
   private void loadLocal() {
      Context context = AppContext.getAppContext();
      File localFile = null;
      if (!TextUtils.isEmpty("local_priority")) {
         String localName = "local_priority";
         localFile = new File(context.getFilesDir(), localName);
      }

      InputStream is = null;
      String result = null;

      try {
         boolean isDefault;
         if (localFile != null && localFile.exists()) {
            is = new FileInputStream(localFile);
            isDefault = false;
            StatisticsUtils.statisics("fun", "reqdata", new String[]{"readfile", "local"});
         } else {
            isDefault = true;
            StatisticsUtils.statisics("fun", "reqdata", new String[]{"readfile", "default"});
         }

         result = this.readStream(is, isDefault);
      } catch (Exception ex1) {
         ex1.printStackTrace();
         if (AppConfig.isDebug() || SdkManager.INSTANCE.isDebugMode()) {
            LogHelper.error("AdUnitPriorityManager", "locad local data error: " + ex1.toString());
         }
      } finally {
         if (is != null) {
            try {
               is.close();
            } catch (IOException ex4) {
               ex4.printStackTrace();
            }
         }

      }

      // A null or empty result leaves the current map untouched.
      if (!TextUtils.isEmpty(result)) {
         this.applyPriorities(result);
      }

   }

   /**
    * Locks the same monitor as init. lastUpdateTime is set as soon as the file opens, even if the
    * write fails afterwards.
    */
   synchronized void saveLocal(String result, boolean updateMemory) {
      if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty("local_priority")) {
         Context context = AppContext.getAppContext();
         File localFile = new File(context.getFilesDir(), "local_priority");
         DataOutputStream dos = null;

         try {
            dos = new DataOutputStream(new FileOutputStream(localFile));
            this.lastUpdateTime = System.currentTimeMillis();
            dos.writeLong(this.lastUpdateTime);
            byte[] bytes = result.getBytes();
            dos.write(bytes, 0, bytes.length);
         } catch (FileNotFoundException ex1) {
            ex1.printStackTrace();
         } catch (IOException ex2) {
            ex2.printStackTrace();
         } finally {
            if (dos != null) {
               try {
                  dos.close();
               } catch (IOException ex5) {
                  ex5.printStackTrace();
               }
            }

         }

         // When updateMemory is false, only the file changes. lastUpdateTime is now nonzero, so
         // refreshIfStale will not reload this file in the current process.
         if (updateMemory && !TextUtils.isEmpty(result)) {
            this.applyPriorities(result);
         }
      }

   }

   /**
    * Returns null without making a request when RootDetector.isEnabled() is false. Otherwise it
    * returns the raw response and records in statistics whether the response was empty.
    */
   final String requestPriorityConfig(String url) {
      String response = null;
      if (RootDetector.isEnabled()) {

         Context context = AppContext.getAppContext();
         response = new HttpClient().postWithRetry(url, RequestParams.buildParams(context), DeviceInfo.buildHeaders(context));
         GatedLogger.info("AdUnitPriorityManager", response);
         if (TextUtils.isEmpty(response)) {
            StatisticsUtils.statisics("fun", "reqdata", new String[]{"state_adpriority", "false"});
         } else {
            StatisticsUtils.statisics("fun", "reqdata", new String[]{"state_adpriority", "true"});
         }
      }

      return response;
   }

   /**
    * One ranked entry for an ad unit, holding the third-party SDK name, that SDK's unit id and a
    * numeric priority.
    */
   public static class PriorityItem implements Comparable {
      private String adName;
      private int priority;
      private String unitId;

      public int compareTo(Object o) {
         return this.compareByPriority((AdPriorityManager.PriorityItem) o);
      }

      public String getAdName() {
         return this.adName;
      }

      public String getUnitId() {
         return this.unitId;
      }

      // Higher priority sorts first
      public int compareByPriority(AdPriorityManager.PriorityItem item) {
         // Reverses the natural integer order. For example, with this.priority 5 and item.priority
         // 3, the call is 3.compareTo(5), which is negative, so this entry sorts before item.
         return Integer.valueOf(item.priority).compareTo(this.priority);
      }

      /**
       * Fields absent from the JSON fall back to the optInt and optString defaults, which are
       * priority 0 and empty strings.
       */
      private static AdPriorityManager.PriorityItem parse(JSONObject json) {
         AdPriorityManager.PriorityItem p = null;
         if (json != null) {
            p = new AdPriorityManager.PriorityItem();
            p.priority = json.optInt("priority");
            p.adName = json.optString("thirdPartySdkName").trim();
            p.unitId = json.optString("thirdPartyPid").trim();
         }

         return p;
      }

      public String toString() {
         return "adName=" + this.adName + ", unitId=" + this.unitId + ", priority=" + this.priority;
      }
   }
}
