// Stand-in for OkGo's Request (com.lzy.net:okgo, not served by any registry the build uses): the
// chainable settings of one request (tag, retries, cache mode/key/time) and execute(callback),
// which runs it in the background and reports on the main thread.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.adapter.CacheCall;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public abstract class Request<T, R extends Request> {

    protected String url;
    protected transient Object tag;
    protected int retryCount = 3;
    protected CacheMode cacheMode = CacheMode.NO_CACHE;
    protected String cacheKey;
    protected long cacheTime = OkGo.CACHE_NEVER_EXPIRE;

    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return self();
    }

    public R retryCount(int retryCount) {
        if (retryCount < 0) {
            throw new IllegalArgumentException("retryCount must be > 0");
        }
        this.retryCount = retryCount;
        return self();
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return self();
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return self();
    }

    /** How long a cached copy stays usable, in ms; -1 for ever. */
    public R cacheTime(long cacheTime) {
        this.cacheTime = cacheTime <= -1 ? OkGo.CACHE_NEVER_EXPIRE : cacheTime;
        return self();
    }

    public int getRetryCount() {
        return retryCount;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    /** The cache key set, or by default the URL. */
    public String getCacheKey() {
        return cacheKey != null ? cacheKey : url;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public OkHttpClient getClient() {
        return OkGo.getInstance().getOkHttpClient();
    }

    /** Runs the request in the background; the callback hears of it on the main thread. */
    public void execute(Callback<T> callback) {
        new CacheCall<>(this).execute(callback);
    }

    /** Builds the OkHttp request from the current settings. */
    public okhttp3.Request generateRequest() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        if (tag != null) {
            builder.tag(tag);
        }
        return generateRequest(builder, generateRequestBody());
    }

    protected abstract RequestBody generateRequestBody();

    protected abstract okhttp3.Request generateRequest(okhttp3.Request.Builder builder, RequestBody body);
}
