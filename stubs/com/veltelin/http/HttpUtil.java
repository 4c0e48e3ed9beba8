// Stand-in for the maker's HTTP helper com.veltelin.http.HttpUtil (not served by any registry),
// made on okhttp3. The parameters are POSTed as a form. A 2xx answer
// goes to onResponse(code, body); any other status or an I/O failure goes to onError.
package com.veltelin.http;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtil {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    public enum RequestMethod {
        POST
    }

    public interface ResponseListener {
        void onResponse(int code, String data);

        void onError(int code, Throwable ex);
    }

    private final String url;
    private ParamsSource paramsSource;
    private ResponseListener responseListener;

    public HttpUtil(String url, RequestMethod method) {
        this.url = url;
    }

    public void setParamsSource(ParamsSource source) {
        this.paramsSource = source;
    }

    public void setResponseListener(ResponseListener listener) {
        this.responseListener = listener;
    }

    /**
     * Runs the request: queued on OkHttp's own threads when async, else on the calling thread
     * (which must not be the main thread).
     */
    public void execute(boolean async) {
        Request request;
        try {
            request = buildRequest();
        } catch (Exception e) {
            deliverError(-1, e);
            return;
        }
        Call call = CLIENT.newCall(request);
        if (async) {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call c, IOException e) {
                    deliverError(-1, e);
                }

                @Override
                public void onResponse(Call c, Response response) {
                    deliver(response);
                }
            });
        } else {
            try {
                deliver(call.execute());
            } catch (IOException e) {
                deliverError(-1, e);
            }
        }
    }

    private Request buildRequest() {
        Map<String, Object> params = paramsSource == null ? null : paramsSource.getParams();
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                form.add(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return new Request.Builder().url(url).post(form.build()).build();
    }

    private void deliver(Response response) {
        int code = response.code();
        String body;
        try {
            body = response.body() == null ? "" : response.body().string();
        } catch (IOException e) {
            deliverError(code, e);
            return;
        } finally {
            response.close();
        }
        if (response.isSuccessful()) {
            if (responseListener != null) {
                responseListener.onResponse(code, body);
            }
        } else {
            deliverError(code, new IOException("HTTP " + code));
        }
    }

    private void deliverError(int code, Throwable e) {
        if (responseListener != null) {
            responseListener.onError(code, e);
        }
    }
}
