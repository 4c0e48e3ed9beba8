// Stand-in for OkGo's Request (com.lzy.net:okgo, not served by any registry the build uses): the
// chainable settings of one request (tag, retries, cache mode/key/time, parameters, headers) and
// execute(callback), which runs it in the background and reports on the main thread.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.adapter.CacheCall;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;

import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public abstract class Request<T, R extends Request> {

    protected String url;
    protected String baseUrl;
    protected transient OkHttpClient client;
    protected transient Object tag;
    protected int retryCount;
    protected CacheMode cacheMode;
    protected String cacheKey;
    protected long cacheTime;
    protected HttpParams params = new HttpParams();
    protected HttpHeaders headers = new HttpHeaders();
    protected transient Callback<T> callback;

    public Request(String url) {
        this.url = url;
        this.baseUrl = url;
        OkGo go = OkGo.getInstance();
        if (go.getCommonParams() != null) {
            params.putAll(go.getCommonParams());
        }
        if (go.getCommonHeaders() != null) {
            headers.putAll(go.getCommonHeaders());
        }
        retryCount = go.getRetryCount();
        cacheMode = go.getCacheMode();
        cacheTime = go.getCacheTime();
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

    public R client(OkHttpClient client) {
        this.client = client;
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

    public R headers(String key, String value) {
        headers.put(key, value);
        return self();
    }

    public R headers(HttpHeaders headers) {
        this.headers.putAll(headers);
        return self();
    }

    public R params(String key, String value) {
        params.put(key, value);
        return self();
    }

    public R params(HttpParams params) {
        this.params.putAll(params);
        return self();
    }

    public String getUrl() {
        return url;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public Object getTag() {
        return tag;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    /** The cache key set, or by default the URL with its parameters. */
    public String getCacheKey() {
        return cacheKey != null ? cacheKey : urlWithParams();
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public HttpParams getParams() {
        return params;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public Callback<T> getCallback() {
        return callback;
    }

    public OkHttpClient getClient() {
        return client != null ? client : OkGo.getInstance().getOkHttpClient();
    }

    /** Runs the request in the background; the callback hears of it on the main thread. */
    public void execute(Callback<T> callback) {
        this.callback = callback;
        new CacheCall<>(this).execute(callback);
    }

    /** Builds the OkHttp request from the current settings. */
    public okhttp3.Request generateRequest() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        for (Map.Entry<String, String> e : headers.headersMap.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        if (tag != null) {
            builder.tag(tag);
        }
        return generateRequest(builder, generateRequestBody());
    }

    protected abstract RequestBody generateRequestBody();

    protected abstract okhttp3.Request generateRequest(okhttp3.Request.Builder builder, RequestBody body);

    protected String urlWithParams() {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null || params.isEmpty()) {
            return url;
        }
        HttpUrl.Builder b = parsed.newBuilder();
        for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
            for (String v : e.getValue()) {
                b.addQueryParameter(e.getKey(), v);
            }
        }
        return b.build().toString();
    }
}
