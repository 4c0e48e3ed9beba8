/*
 * Offers two ways to make HTTP calls: static pass-throughs to the shared OkGo client, and an
 * instance postWithRetry that form-encodes a map and POSTs it with HttpURLConnection.
 * postWithRetry goes through postForm, which calls buildQuery and then sendRequest, and tries
 * again while the response body is empty. Every failure, including an empty payload, an exception
 * or an error status, comes back as an empty string rather than an exception.
 */
package com.dravelor.recorder.network;

import android.net.Uri;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpClient {

    /**
     * The shared OkGo client for the screens' JSON requests and downloads: init(Application)
     * before use, cancelTag(tag) and cancelAll() to drop requests.
     */
    public static OkGo getInstance() {
        return OkGo.getInstance();
    }

    /**
     * Thin generic wrappers; the caller picks the response type T at the call site.
     */
    public static <T> PostRequest<T> post(String url) {
        return OkGo.post(url);
    }

    public static <T> GetRequest<T> get(String url) {
        return OkGo.get(url);
    }

    private int retryTimes = 3;
    /**
     * The base delay step; the wait after attempt i is this value times i.
     */
    private int retryIntervalMs = 1000;
    /**
     * Public and read on every call; with the default of 1, postWithRetry makes a single attempt.
     */
    public int attemptCount = 1;

    /**
     * Stops at the first non-empty body. Failed attempts wait 1000*i ms: 0 ms after the first,
     * 1000 ms after the second, 2000 ms after the third. The wait also runs after the last
     * failure. A failed request and an empty body look the same to this loop.
     */
    public String postWithRetry(String url, Map<String, String> params, String ua) {
        String response = "";
        for (int i = 0; i < attemptCount; ++i) {
            response = postForm(url, params, ua);
            if (!TextUtils.isEmpty(response)) {
                break;
            }
            try {
                Thread.sleep(retryIntervalMs * i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * An empty payload, which buildQuery gives for null or empty params, returns "" without
     * opening a connection.
     */
    private String sendRequest(String url, String payload, String ua) {
        String response = "";
        if (TextUtils.isEmpty(payload)) {
            return response;
        }
        PrintWriter out = null;
        try {
            URL realUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestMethod("POST");
            conn.setRequestProperty("charset", "utf-8");
            if (!TextUtils.isEmpty(ua)) {
                conn.setRequestProperty("User-Agent", ua);
            }
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setReadTimeout(30 * 1000);
            conn.setConnectTimeout(10 * 1000);
            conn.connect();
            // A whitespace-only payload is not written, so the POST goes out with no body.
            if (!payload.trim().equals("")) {
                out = new PrintWriter(conn.getOutputStream());
                out.print(payload);
                out.flush();
            }
            // getResponseCode sends the request; for an error status getInputStream throws, and
            // the catch below turns that into "".
            conn.getResponseCode();
            byte[] bytes = readStream(conn.getInputStream());
            response = new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //使用finally块来关闭输出流
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return response;
    }

    private String postForm(String url, Map<String, String> params, String ua) {
        String payload = buildQuery(params);
        return sendRequest(url, payload, ua);
    }

    /**
     * Copies the stream to the end in chunks of up to 1024 bytes and returns all the bytes read.
     */
    private static byte[] readStream(InputStream in) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = in.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        return outStream.toByteArray();
    }

    /**
     * Uri.Builder with only query parameters prints "?a=1&b=x%20y" for {a=1, b="x y"};
     * substring(1) drops the "?" to give a form body. Parameter order follows the map's iteration
     * order.
     */
    private static String buildQuery(Map<String, String> params) {
        String str = "";
        if (params != null && !params.isEmpty()) {
            Uri.Builder builder = new Uri.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            str = builder.toString().substring(1);
        }
        return str;
    }

}
