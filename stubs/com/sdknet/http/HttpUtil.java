// Stand-in for the maker's HTTP helper com.sdknet.http.HttpUtil (not served by any registry), made
// on okhttp3. The body set is POSTed as JSON (setJsonBody(true)) or as a form-encoded string; a 2xx
// answer goes to onSuccess(code, body), any other status or an I/O failure to onFailure.
package com.sdknet.http;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtil {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    public enum RequestMethod {
        POST
    }

    public interface ResponseListener {
        void onSuccess(int statusCode, String response);

        void onFailure(int statusCode, Throwable t);
    }

    private final String url;
    private boolean jsonBody;
    private String body = "";
    private ResponseListener callback;

    public HttpUtil(String url, RequestMethod method) {
        this.url = url;
    }

    public void setJsonBody(boolean json) {
        this.jsonBody = json;
    }

    public void setBody(String body) {
        this.body = body == null ? "" : body;
    }

    public void setCallback(ResponseListener callback) {
        this.callback = callback;
    }

    /** Sends the request: queued on OkHttp's own threads when async, else on the calling thread. */
    public void request(boolean async) {
        Request request;
        try {
            request = new Request.Builder().url(url).post(RequestBody.create(jsonBody ? JSON : FORM, body)).build();
        } catch (Exception e) {
            fail(-1, e);
            return;
        }
        Call call = CLIENT.newCall(request);
        if (async) {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call c, IOException e) {
                    fail(-1, e);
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
                fail(-1, e);
            }
        }
    }

    private void deliver(Response response) {
        int code = response.code();
        String text;
        try {
            text = response.body() == null ? "" : response.body().string();
        } catch (IOException e) {
            fail(code, e);
            return;
        } finally {
            response.close();
        }
        if (response.isSuccessful()) {
            if (callback != null) {
                callback.onSuccess(code, text);
            }
        } else {
            fail(code, new IOException("HTTP " + code));
        }
    }

    private void fail(int code, Throwable t) {
        if (callback != null) {
            callback.onFailure(code, t);
        }
    }
}
