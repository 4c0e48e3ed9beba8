/*
 * Fetches strategy JSON for each function id from a remote service through InstallTracker and
 * keeps it in three layers. These are a soft-referenced map of raw JSON keyed "service_<funId>", a
 * soft-referenced SparseArray of parsed StrategyBean objects, and the "strategy"
 * SharedPreferences. init must run first, because requestWithCallback does nothing while appKey is
 * empty; init then starts the 8-hour refresh job. applyStrategies, reached through the static
 * access$1700 bridge, stores each response and broadcasts it locally under
 * STRATEGY_RESPOND:<funId>. Readers use getConfigHolder, which falls back to stored JSON and, when
 * there is none, adds the id to the list and starts a refresh.
 */
package com.dravelor.recorder.attribution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.ox.component.service.ScheduleJobService;
import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.startup.SdkManager;
import com.dravelor.recorder.strategy.StrategyBean;
import com.dravelor.recorder.tracker.EventReporter;
import com.dravelor.recorder.display.AppConfig;
import com.dravelor.recorder.util.SystemUtils;
import com.umeng.statistics.StatisticsUtils;
import com.veltelin.sdk.InstallTracker;
import com.veltelin.sdk.StrategyCallback;
import com.veltelin.sdk.StrategyConfig;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class StrategyManager {

    /**
     * Ids requested on each refresh. requestStrategies also locks the set while copying it,
     * because iterating a synchronized set requires holding its lock.
     */
    private Set<Integer> funIds = Collections.synchronizedSet(new HashSet<Integer>());

    private String appKey;
    private int channelId;

    private static StrategyManager instance;

    /**
     * The system can clear these soft references under memory pressure, and code that finds them
     * empty rebuilds them from SharedPreferences or starts a new container.
     */
    private SoftReference<Map<String,String>> strategyCache = new SoftReference<>(null);
    private SoftReference<SparseArray<StrategyBean>> configCache = new SoftReference<>(null);

    Context context;
    final static String TAG = StrategyManager.class.getName();

    /**
     * Static entry point that forwards a response object and its result array to applyStrategies.
     */
    static void access$1700(StrategyManager manager, JSONObject jsonObject, SparseBooleanArray respond) {
        manager.applyStrategies(jsonObject, respond);
    }

    private StrategyManager() {
        context = AppContext.getAppContext();
    }

    /**
     * Creates the instance lazily and takes the class lock only while it is still null.
     */
    public static StrategyManager getInstance() {
        if (instance == null) {
            synchronized (StrategyManager.class) {
                if (instance == null) {
                    instance = new StrategyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must be called before any request: it sets the appKey and channelId that requestWithCallback
     * needs, then queues the first refresh on the pool.
     */
    public void init(String key, int channel, int... funIds) {
        appKey = key;
        channelId = channel;
        addFunIds(funIds);
        ThreadPool.execute(new ServiceJobRunnable(this));
    }

    private String keyFor(int funId) {
        return "service_" + funId;
    }

    /**
     * Removes "service_" and parses what is left, and any non-numeric remainder gives 0; e.g.
     * "service_12" gives 12 and "service_x" gives 0.
     */
    public int parseFunId(String spKey) {
        int funId = 0;
        spKey = spKey.replace("service_", "");
        try {
            funId = Integer.parseInt(spKey);
        } catch (NumberFormatException e) {
        }
        return funId;
    }

    public void addFunIds(int... funIds) {
        if (funIds != null && funIds.length > 0) {
            for (int id : funIds) {
                this.funIds.add(id);
            }
        }
    }

    /**
     * Counts one "request" statistic for each id, then sends a single request covering all the
     * ids, with one StrategyListener for them.
     */
    private void fetchStrategies(boolean force, int... funId) {
        for (int i : funId) {
            StatisticsUtils.statisics("fun", "strategy", new String[]{"request", String.valueOf(i)});
        }

        requestWithCallback(new StrategyListener(this, funId), force, funId);
    }

    public void refresh() {
        requestStrategies(false);
    }

    /**
     * Copies the ids under the set's lock so that the network request runs without holding it, and
     * nothing is requested when no ids are registered.
     */
    public void requestStrategies(boolean force) {
        int[] ids = null;
        synchronized (funIds) {
            if (funIds.size() != 0) {
                ids = new int[funIds.size()];
                int index = 0;
                for (int id : funIds) {
                    ids[index++] = id;
                }
            }
        }
        if (ids != null) {
            fetchStrategies(force, ids);
        }
    }

    /**
     * 向服务器发送数据请求，收到数据后交给callback处理
     *
     * @param callback 数据请求回调者
     */
    public void requestWithCallback(StrategyCallback callback, boolean force, int... funId) {
        requestWithCallback(channelId, callback, force, funId);
    }

    /**
     * Returns without doing anything when appKey is unset, no ids are given or the device has no
     * network; the channel becomes the config priority and force is passed to setEnabled.
     */
    public void requestWithCallback(int channel, StrategyCallback callback, boolean force, int... funId) {
        if (!TextUtils.isEmpty(appKey) && funId != null && funId.length != 0) {
            if (!SystemUtils.isNetworkConnected(AppContext.getAppContext())) {
                return;
            }

            StrategyConfig config = new StrategyConfig(appKey, callback)
                    .setPriority(channel)
                    .setValues(funId)
                    .setEnabled(force);

            InstallTracker tracker = InstallTracker.getInstance(context);
            tracker.fetchStrategy(config);
        }
    }

    //保存策略响应，发送广播并上报事件
    void applyStrategies(JSONObject jsonObject, SparseBooleanArray respond) {

        if (AppConfig.isDebug() || SdkManager.testConfig.isDebugMode()) {

            GatedLogger.verbose(TAG, jsonObject.toString());
        }

        String zc = jsonObject.optString("zc", "");
        Iterator iterator = jsonObject.keys();
        String key;
        while (iterator.hasNext()) {
            key = (String) iterator.next();
            //确保收到的是关于服务的策略回调
            if (key.startsWith("service_")) {
                try {
                    JSONObject temp = jsonObject.optJSONObject(key);
                    if (temp != null) {
                        temp.put("zc", zc);
                        String newString = temp.toString();

                        saveStrategy(key, newString, true);
                        // A non-numeric suffix throws NumberFormatException here, which the catch
                        // below handles, after the save above has already happened.
                        int funId = Integer.parseInt(key.substring("service_".length()));
                        sendRespondBroadcast(funId, newString);

                        JSONArray configs = temp.optJSONArray("configs");
                        if (configs != null && configs.length() != 0) {
                            respond.put(funId, true);
                            int groupId = temp.optInt("group_id");
                            int planId = temp.optInt("plan_id");
                            JSONObject config = configs.optJSONObject(0);
                            int configId = 0;
                            if (config != null) {
                                configId = config.optInt("config_id");
                            }
                            // The statistic joins funId, group_id, plan_id and the first config's
                            // config_id, e.g. "5_2_7_31", and any missing field reads as 0.
                            StatisticsUtils.statisics("fun", "strategy", new String[]{"id", funId + "_" + groupId + "_" + planId + "_" + configId});
                        } else {
                            respond.put(funId, false);
                        }
                    }
                } catch (Exception e) {
                       e.printStackTrace();
                        if (AppConfig.isDebug() || SdkManager.testConfig.isDebugMode()) {
                            Toast toast = Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT);
                            toast.show();
                            VdsAgent.showToast(toast);
                        }
                }
            }
        }
    }

    public static String getRespondAction(int funId) {
        return "STRATEGY_RESPOND:" + funId;
    }

    /**
     * Receivers registered with registerRespondReceiver for the same funId get the JSON string and
     * the id as extras.
     */
    private void sendRespondBroadcast(int funId, String jsonStr) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        String action = StrategyManager.getRespondAction(funId);
        Intent intent = new Intent(action);
        intent.putExtra("STRATEGY_RESPOND_JSONSTR_KEY", jsonStr);
        intent.putExtra("STRATEGY_RESPOND_FUNID_KEY", funId);
        manager.sendBroadcast(intent);
    }

    public void registerRespondReceiver(int funId, BroadcastReceiver receiver) {
        // Also adds the id to the refresh set so that later refreshes fetch it.
        addFunIds(funId);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(AppContext.getAppContext());
        IntentFilter filter = new IntentFilter();
        String action = StrategyManager.getRespondAction(funId);
        filter.addAction(action);
        manager.registerReceiver(receiver, filter);
    }

    /**
     * Puts the raw JSON into the memory map and rebuilds an already-cached bean with the old
     * bean's class. It writes to SharedPreferences only when apply is true; getStrategyJson passes
     * false because the value it gives has just been read from there.
     */
    private void saveStrategy(String key, String value, boolean apply) {
        Map<String,String> strategys = strategyCache.get();
        if(strategys==null){
            strategys = new HashMap<>();
            strategyCache = new SoftReference<>(strategys);
        }
        strategys.put(key,value);
        SparseArray<StrategyBean> configs = configCache.get();
        int funId = parseFunId(key);
        // funId 0 means the key did not parse, and beans not yet cached are left for
        // getConfigHolder to build when first asked.
        if (funId != 0 && configs!=null) {
            StrategyBean oldBean = configs.get(funId);
            if (oldBean != null) {
                StrategyBean newBean = StrategyBean.create(funId, value, oldBean.getClass());
                // If the new JSON fails to build a bean, the old bean stays in the cache.
                if (newBean != null) {
                    configs.put(funId, newBean);
                }
            }
        }
        if (apply) {
            context.getSharedPreferences("strategy", 0).edit().putString(key, value).apply();
        }
    }

    public <TConfig extends StrategyBean.ConfigItem, T extends StrategyBean<TConfig>>
    TConfig getFirstConfig(int funId, Class<T> configClass) {
        StrategyBean<TConfig> bean = getConfigHolder(funId, configClass);
        return bean != null ? bean.getFirstConfig() : null;
    }

    public <TConfig extends StrategyBean.ConfigItem, T extends StrategyBean<TConfig>> List<TConfig>
    getConfigs(int funId, Class<T> configClass) {
        StrategyBean<TConfig> bean = getConfigHolder(funId, configClass);
        return bean != null ? bean.getConfigs() : null;
    }

    /**
     * Returns the cached bean and builds it from stored JSON on a miss. It returns null when the
     * cached bean's class name differs from configClass, so a request with a subclass does not
     * match. A missing strategy also gives null and, through getStrategyJson, starts a refresh.
     */
    public <T extends StrategyBean> T getConfigHolder(int funId, Class<T> configClass) {
        SparseArray<StrategyBean> configCacheObject = configCache.get();
        if(configCacheObject==null){
            configCacheObject = new SparseArray<>();
            configCache = new SoftReference<>(configCacheObject);
        }
        StrategyBean bean = configCacheObject.get(funId);
        if (bean == null) {
            String json = getStrategyJson(funId);
            if (!TextUtils.isEmpty(json)) {
                bean = StrategyBean.create(funId, json, configClass);
                if (bean != null) {
                    configCacheObject.put(funId,bean);
                }
            }
        }
        if (bean == null || TextUtils.equals(bean.getClass().getName(),configClass.getName())) {
            return (T) bean;
        }else{
            return null;
        }
    }

    /**
     * 弃用，请使用getConfigHolder
     */
    @Deprecated
    public String getStrategyJson(int funId) {
        String key = keyFor(funId);
        String strategy = null;
        Map<String,String> strategys = strategyCache.get();
        if ( strategys!=null) {
            strategy = strategys.get(key);
            if(strategy!=null){
                return strategy;
            }
        }
        // On a memory miss, reads the JSON from preferences and puts it back into the memory map
        // without writing it again.
        strategy = context.getSharedPreferences("strategy", 0).getString(key, null);
        if (strategy != null) {
            saveStrategy(key, strategy, false);
        } else {
            // When nothing is stored anywhere, registers the id and starts a refresh, then returns
            // "" rather than null so callers can test the result with isEmpty.
            if(!funIds.contains(funId)){
                funIds.add(funId);
            }
            refresh();
            return "";
        }
        return strategy;
    }

    public static class StrategyRefreshJob implements ScheduleJobService.Job {
        private long lastRunTime = 0;
        @Override
        public long getIntervalTime() {
            // 8 hours in milliseconds (8 × 3600 × 1000).
            return 28800000;
        }

        @Override
        public void doJob() {
            EventReporter.reportStartup();
            StrategyManager.getInstance().refresh();
            lastRunTime = System.currentTimeMillis();
        }

        @Override
        public boolean canRun() {
            // lastRunTime starts at 0, so the first check passes; after that the job runs again
            // only once more than 8 hours have passed since the last doJob.
            return System.currentTimeMillis() - lastRunTime > getIntervalTime();
        }
    }
}
