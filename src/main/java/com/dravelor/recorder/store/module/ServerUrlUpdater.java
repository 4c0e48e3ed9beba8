/*
 * Resolves the base server URL for store requests. getServerUrl returns the URL saved in
 * SettingsStore, or the configured default, and each call also starts a background refresh. The
 * refresh runs only when a network is connected and the saved URL is empty or older than four
 * hours. It probes candidate URLs with a signed HTTP request, then saves the first one that
 * answers 200 or 304 (or the default) along with a timestamp. It notifies registered listeners
 * when the saved URL differs from the last one returned, so a new URL reaches callers on a later
 * call or through a listener.
 */
package com.dravelor.recorder.store.module;

import android.text.TextUtils;

import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.display.AppConfig;
import com.dravelor.recorder.util.SystemUtils;
import com.dravelor.recorder.logging.LogHelper;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.utils.DeviceKeyUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerUrlUpdater {
    private static final boolean debug = AppConfig.isDebug();
    private static final Object LOCK = new Object();
    private static ServerUrlUpdater instance = null;
    private String serverUrl;
    private List<UrlChangeListener> listeners;
    /**
     * Set before the refresh task is queued and cleared at the end of that task, so calls to
     * getServerUrl while a refresh is pending or running do not queue a second one.
     */
    private boolean updating;//防止重复后台请求

    public static synchronized ServerUrlUpdater getInstance() {
        if (instance == null) {
            instance = new ServerUrlUpdater();
        }
        return instance;
    }

    /**
     * Reads the stored value on every call rather than caching it, and records it in serverUrl as
     * the baseline the refresh compares against when deciding whether to notify listeners.
     */
    public String getServerUrl() {
        String newestUrl = SettingsStore.getInstance().getString("newest_server_url");
        serverUrl = TextUtils.isEmpty(newestUrl) ? defaultServerUrl() : newestUrl;
        refreshUrlAsync();
        return serverUrl;
    }

    /**
     * The copy-on-write list lets the refresh thread iterate while other threads add listeners;
     * null is ignored, and a listener added twice is notified twice.
     */
    public synchronized void addListener(UrlChangeListener listener) {
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Returns true only for HTTP 200 or 304 after signing the URL and connecting with a 5 second
     * connect timeout; any other status or an IOException yields false.
     */
    private boolean checkUrl(String url) {
        try {
            url = DeviceKeyUtils.addSignature(url);
            URL url1 = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) url1.openConnection();
            urlConnection.setConnectTimeout(5000);
            urlConnection.connect();
            if (debug) {
                LogHelper.debug("ServerUrlUpdater", "getResponseCode = " + urlConnection.getResponseCode());
            }
            if (urlConnection.getResponseCode() == 200 || urlConnection.getResponseCode() == 304) {
                return true;
            } else if (debug) {
                LogHelper.debug("ServerUrlUpdater", "error code = " + urlConnection.getResponseCode() + url);
            }
        } catch (IOException e) {
            if (debug) {
                LogHelper.debug("ServerUrlUpdater", "checkUrl exception" + e.getMessage());
            }
        }
        return false;
    }

    /** The server of R.string.server_base_url, ending in '/' so store paths can be appended. */
    private static String defaultServerUrl() {
        String url = AppContext.getAppContext().getString(R.string.server_base_url);
        // A configured value ending in "api" becomes "api/", while one already ending in "/" is
        // returned unchanged.
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Returns an empty list, so the refresh below always probes just the default URL.
     */
    private List<String> loadServerUrls() {
        return new ArrayList<>();
    }

    private void refreshUrlAsync() {
        // When offline nothing is queued and updating stays false, so the next call tries again.
        if (!updating && SystemUtils.isNetworkConnected(AppContext.getAppContext())) {
            updating = true;
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // LOCK serializes refresh tasks across threads, so two tasks never probe and
                    // write the stored URL at the same time.
                    synchronized (LOCK) {
                        boolean needUpdate = false;
                        long updateTime = SettingsStore.getInstance().getLong("last_server_url_update_time");
                        String newestServerUrl = SettingsStore.getInstance().getString("newest_server_url");
                        // 4 * 60 * 60 * 1000 = 14,400,000 ms, i.e. four hours since the last
                        // stored update; an empty stored URL forces an update regardless of age.
                        if (TextUtils.isEmpty(newestServerUrl) || System.currentTimeMillis() - updateTime > 4 * 60 * 60 * 1000L) {
                            needUpdate = true;
                        }
                        if (needUpdate) {
                            if (debug) {
                                LogHelper.debug("ServerUrlUpdater", "updateUrlAsync");
                            }
                            List<String> serverUrls = loadServerUrls();
                            // An empty candidate list falls back to the configured server.
                            if (serverUrls.size() == 0) {
                                if (debug) {
                                    LogHelper.debug("ServerUrlUpdater", "serverUrls.size() == 0");
                                }
                                serverUrls.add(defaultServerUrl());
                            } else {
                                if (debug) {
                                    LogHelper.debug("ServerUrlUpdater", "serverUrls:" + serverUrls.toString());
                                }
                            }
                            // Starting from the default means that if every candidate fails, the
                            // default is stored anyway.
                            String finalUrl = defaultServerUrl();
                            for (String url : serverUrls) {
                                if (checkUrl(url)) {
                                    finalUrl = url;
                                    if (debug) {
                                        LogHelper.debug("ServerUrlUpdater", "finalUrl:" + finalUrl);
                                    }
                                    break;
                                }
                            }
                            SettingsStore.getInstance().put("newest_server_url", finalUrl);
                            // The timestamp is written even when no probe succeeded, so the next
                            // attempt waits another four hours unless the stored URL is cleared.
                            SettingsStore.getInstance().put("last_server_url_update_time", System.currentTimeMillis());

                            // Compares against the URL last handed out by getServerUrl, not the
                            // previously stored one; listeners run on the pool thread while LOCK
                            // is held.
                            if (!TextUtils.equals(finalUrl, serverUrl) && listeners != null && listeners.size() > 0) {
                                for (UrlChangeListener urlChangeListener : listeners) {
                                    urlChangeListener.onUrlChanged(finalUrl);
                                }
                            }
                        } else if (debug) {
                            LogHelper.debug("ServerUrlUpdater", "no need to update: " + SettingsStore.getInstance().getString("newest_server_url"));
                        }
                        updating = false;
                    }
                }
            });
        }
    }

    public interface UrlChangeListener {
        void onUrlChanged(String start);
    }


}
