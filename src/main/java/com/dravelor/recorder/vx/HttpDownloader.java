/*
 * Fetches a URL with an HTTP GET on a background thread and hands the body to a callback as a
 * String. getInstance lazily creates one shared instance, whose cached thread pool runs each
 * download call as its own task. The callbacks run on that pool thread, not on the caller's
 * thread.
 */
package com.dravelor.recorder.vx;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpDownloader {

	private static HttpDownloader instance;

	private ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger counter = new AtomicInteger(1);
		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "StoreNetUtil Runnable #" + counter.getAndIncrement());
		}
	};

	/**
	 * Threads are created on demand and reused while idle, and each is named with an increasing
	 * counter.
	 */
	private ExecutorService executor = Executors.newCachedThreadPool(threadFactory);

	private HttpDownloader() {  }

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public synchronized static HttpDownloader getInstance() {
		if (instance == null) {
			instance = new HttpDownloader();
		}
		return instance;
	}

	public void download(final String url, final DownloadCallback downloadCallback) {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					long startTime = System.currentTimeMillis();
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					conn.setRequestMethod("GET");
					// Returns -1 when the server gives no length; the value is only passed on to
					// notifyResult.
					int length = conn.getContentLength();
					// For a status of 400 or above, getInputStream throws, so such responses reach
					// the catch block rather than the else branch.
					InputStream is = conn.getInputStream();
					long duration = System.currentTimeMillis() - startTime;
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						int len;
						byte[] arr = new byte[1024];
						// Reads the whole body into memory in 1 KB chunks; toString then decodes
						// it with the platform's default charset.
						while ((len = is.read(arr)) != -1) {
							bos.write(arr, 0, len);
						}
						if (downloadCallback != null) {
							downloadCallback.onSuccess(bos.toString());
						}
						bos.close();
						notifyResult(true, startTime, length, duration, url, null);
					} else {
						if (downloadCallback != null) {
							downloadCallback.onFailure();
						}
						notifyResult(false, 0, 0, 0, url, new Exception(String.valueOf(conn.getResponseCode())));
					}
					is.close();
				} catch (Throwable e) {
					e.printStackTrace();
					if (downloadCallback != null) {
						downloadCallback.onFailure();
					}
					notifyResult(false, 0, 0, 0, url, e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	// Result reporting hook; currently a no-op.
	private void notifyResult(boolean success, long startTime, long sizeByte, long duration, String errUrl,
							  Throwable e) {

	}

	/**
	 * onSuccess receives the whole response body as one String; onFailure carries no detail about
	 * what went wrong.
	 */
	public interface DownloadCallback {
		void onSuccess(String response);
		void onFailure();
	}

}
