/*
 * One strategy fetch that answers from a timestamped cache when it can and otherwise POSTs to the
 * server. start records whether the caller is on the main thread and hands the request to
 * TaskExecutor. execute then checks the cache, the failure back-off and connectivity under a
 * class-wide lock before sending through HttpUtil, with this object as the listener. Callbacks are
 * posted to the main thread when the caller was on it, and memoryCache and lastFailureTime are
 * static, so every request shares them.
 */
package com.veltelin.sdk;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.veltelin.http.HttpRequest;
import com.veltelin.http.HttpUtil;
import com.dravelor.recorder.task.TaskExecutor;
import com.dravelor.recorder.util.PrefStrategy;
import com.dravelor.recorder.util.SystemUtils;
import com.dravelor.recorder.util.TimedKey;

import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class StrategyRequest extends HttpRequest implements HttpUtil.ResponseListener {

    private static final String TAG = StrategyRequest.class.getName();
    StrategyConfig config;
    /**
     * Time of the latest network error in ms; because it starts at 0, the first request passes the
     * 30-minute back-off check.
     */
    private static long lastFailureTime;
    private Context context;
    private String cacheKey;
    private boolean onMainThread;//是否在主线程之内
    /**
     * Keyed by StrategyConfig.buildStrategyKey; each value is a TimedKey string of the fetch time
     * and the raw response.
     */
    private static Map<String, String> memoryCache = new WeakHashMap<>();

    public StrategyRequest(Context context, StrategyConfig config) {
        this.context = context;
        this.config = config;
        // Computed once here, so changes to the config after construction do not change the cache
        // key.
        this.cacheKey = config.buildStrategyKey();
    }

    public void start() {
        if (config == null) {
            notifyFailure(ErrorCode.withDetail(ErrorCode.INTERNAL_ERROR, "cfg is null"));
            return;
        }
        onMainThread = Looper.myLooper() == Looper.getMainLooper();
        TaskExecutor.execute(this);
    }

    @Override
    public void onResponse(int code, String data) {
        if (TextUtils.isEmpty(data)) {
            notifyFailure(ErrorCode.withDetail(ErrorCode.INTERNAL_ERROR, "ok but data null"));
            return;
        }
        boolean ok = false;
        try {
            JSONObject json = new JSONObject(data);
            // Only a 200 status with success true is cached; any other payload still goes to
            // handleResponse, which reports it as a failure.
            ok = json.optInt("status", -1) == 200 && json.optBoolean("success", false);
        } catch (Exception ignored) {
        }
        if (ok) {
            String value = new TimedKey(System.currentTimeMillis(), data).toString();
            //data 拼接上时间戳 缓存起来（一般保存8小时）
            memoryCache.put(cacheKey, value);
            PrefStrategy.saveReqDataString(context, cacheKey, value);
        }
        handleResponse(data);
    }

    private void handleResponse(String data) {
        try {
            JSONObject json = new JSONObject(data);
            boolean success = json.optBoolean("success", false);
            int status = json.optInt("status", -1);
            String zc = json.optString("zc", "");
            if (status == 200 && success) {
                JSONObject body = json.optJSONObject("body");
                // Copies the top-level zc field into the body that the callback receives.
                body.put("zc", zc);
                if (config != null
                        && config.getCallback() != null) {
                    if (onMainThread) {
                        TaskExecutor.runOnMainThread(new SuccessNotifier(this, body));
                    } else {
                        config.getCallback().onSuccess(body);
                    }
                }
            } else {
                notifyFailure(ErrorCode.withDetail(ErrorCode.INTERNAL_ERROR, "status_" + status));
            }
        } catch (Exception ex) {
            notifyFailure(ErrorCode.withDetail(ErrorCode.INTERNAL_ERROR, "parseData:" + ex.getMessage()));
        }
    }

    @Override
    public void onError(int code, Throwable ex) {
        // 频繁失败控制
        lastFailureTime = System.currentTimeMillis();
        notifyFailure(ErrorCode.withDetail(ErrorCode.SERVER_ERROR, "req err:" + ex.getMessage()));
    }

    public void notifyFailure(ErrorCode error) {
        if (config != null
                && config.getCallback() != null) {
            if (onMainThread) {
                TaskExecutor.runOnMainThread(new FailureNotifier(this, error));
            } else {
                config.getCallback().onFailure(error);
            }
        }
    }

    @Override
    protected void onFinished() {}

    @Override
    protected void execute() throws Throwable {
        // The class-wide lock serialises cache lookups and sends across all requests.
        synchronized (StrategyRequest.class) {
            // An enabled config skips both the cache and the back-off and always goes to the
            // network.
            if (!config.isEnabled()) {
                String data = memoryCache.get(cacheKey);
                if (TextUtils.isEmpty(data)) {
                    data = PrefStrategy.getReqDataPreferences(context).getString(cacheKey, "");
                    //将持久化的数据放进 memoryCache
                    memoryCache.put(cacheKey, data);
                }

                if (!TextUtils.isEmpty(data)) {
                    TimedKey tk = TimedKey.parse(data);
                    if (tk != null) {
                        //超过8小时到网络上拿
                        if (System.currentTimeMillis() - tk.getTimestamp() < 28_800_000) {
                            handleResponse(tk.getSuffix());
                            return;
                        }
                    }
                }

                // 在某特定时间之前的失败不再重试
                if (System.currentTimeMillis() - lastFailureTime < 1_800_000) {
                    notifyFailure(ErrorCode.withDetail(ErrorCode.FREQUENCY_ERROR, "freq"));
                    return;
                }
            }

            // 获取当前是否有可用网络
            if (!SystemUtils.isNetworkConnected(context)) {
                // A missing connection is reported without updating lastFailureTime, so it does
                // not start the back-off.
                notifyFailure(ErrorCode.withDetail(ErrorCode.NETWORK_ERROR, "network faild"));
                return;
            }

            if (InstallTracker.isInitialized()) {}

            // The channel comes from InstallTracker.init and is null if init was never called.
            HttpUtil client = new HttpUtil(InstallTracker.getInstance(context).getChannel(), HttpUtil.RequestMethod.POST);
            client.setParamsSource(new RequestParams(context, config));
            client.setResponseListener(this);
            client.execute(onMainThread);
        }
    }

    @Override
    protected void onException(Throwable e) {
        notifyFailure(ErrorCode.withDetail(ErrorCode.INTERNAL_ERROR, "handle err:" + e.getMessage()));
    }

}
