// Part of the OkGo stand-in (com.lzy.net:okgo is not served by any registry the build uses): runs
// one request following its cache mode. onStart comes first on the main thread; the cache read,
// the network call (retried up to retryCount times on I/O failure, not after a cancel) and
// convertResponse run on a background thread; onCacheSuccess/onSuccess/onError and then onFinish
// are posted to the main thread. A 404 or 5xx answer is an error, as in OkGo. A cancelled call ends
// in onError.
package com.lzy.okgo.adapter;

import android.content.Context;
import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cache.DiskCache;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Protocol;
import okhttp3.ResponseBody;

public final class CacheCall<T> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "OkGo-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    private final Request<T, ? extends Request> request;
    private final Handler main = OkGo.getInstance().getDelivery();

    public CacheCall(Request<T, ? extends Request> request) {
        this.request = request;
    }

    public void execute(final Callback<T> callback) {
        if (callback == null) {
            throw new NullPointerException("callback == null");
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(request);
                EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        runInBackground(callback);
                    }
                });
            }
        });
    }

    private void runInBackground(final Callback<T> callback) {
        CacheMode mode = request.getCacheMode() == null ? CacheMode.NO_CACHE : request.getCacheMode();
        boolean usesCache = mode == CacheMode.REQUEST_FAILED_READ_CACHE
                || mode == CacheMode.IF_NONE_CACHE_REQUEST;
        Context context = OkGo.getInstance().getContext();
        String key = request.getCacheKey();

        okhttp3.Request raw;
        try {
            raw = request.generateRequest();
        } catch (Throwable t) {
            postError(callback, Response.<T>error(t));
            return;
        }

        byte[] cached = usesCache ? DiskCache.get(context, key, request.getCacheTime()) : null;
        if (cached != null && mode == CacheMode.IF_NONE_CACHE_REQUEST) {
            Response<T> fromCache = fromCache(callback, raw, cached);
            if (fromCache != null) {
                postCacheSuccess(callback, fromCache);
                postFinish(callback);
                return;
            }
        }

        Call call;
        okhttp3.Response rawResponse = null;
        Throwable error = null;
        int retried = 0;
        while (true) {
            call = request.getClient().newCall(raw);
            try {
                rawResponse = call.execute();
                error = null;
                break;
            } catch (IOException e) {
                error = e;
                if (call.isCanceled() || retried >= request.getRetryCount()) {
                    break;
                }
                retried++;
            }
        }

        if (rawResponse != null) {
            int code = rawResponse.code();
            if (code == 404 || code >= 500) {
                rawResponse.close();
                error = new IOException("network error! http response code is 404 or 5xx! (" + code + ")");
            } else {
                try {
                    okhttp3.Response toConvert = rawResponse;
                    byte[] bytes = null;
                    if (usesCache && rawResponse.body() != null) {
                        ResponseBody body = rawResponse.body();
                        bytes = body.bytes();
                        toConvert = rawResponse.newBuilder().body(ResponseBody.create(body.contentType(), bytes)).build();
                    }
                    T converted = callback.convertResponse(toConvert);
                    if (bytes != null) {
                        DiskCache.put(context, key, bytes);
                    }
                    postSuccess(callback, Response.success(converted));
                    return;
                } catch (Throwable t) {
                    error = t;
                }
            }
        }

        if (mode == CacheMode.REQUEST_FAILED_READ_CACHE && cached != null) {
            Response<T> fromCache = fromCache(callback, raw, cached);
            if (fromCache != null) {
                postCacheSuccess(callback, fromCache);
                postFinish(callback);
                return;
            }
        }
        postError(callback, Response.<T>error(error));
    }

    private Response<T> fromCache(Callback<T> callback, okhttp3.Request raw, byte[] bytes) {
        okhttp3.Response response = new okhttp3.Response.Builder()
                .request(raw)
                .protocol(Protocol.HTTP_1_1)
                .code(200)
                .message("OK")
                .body(ResponseBody.create(null, bytes))
                .build();
        try {
            return Response.success(callback.convertResponse(response));
        } catch (Throwable t) {
            return null;
        }
    }

    private void postCacheSuccess(final Callback<T> callback, final Response<T> response) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onCacheSuccess(response);
            }
        });
    }

    private void postSuccess(final Callback<T> callback, final Response<T> response) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response);
                callback.onFinish();
            }
        });
    }

    private void postError(final Callback<T> callback, final Response<T> response) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(response);
                callback.onFinish();
            }
        });
    }

    private void postFinish(final Callback<T> callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onFinish();
            }
        });
    }
}
