/*
 * Posts Runnables to the main thread after a delay and attaches a shared per-key entry to each, so
 * a static map holds a count of pending callbacks per key. postDelayed acquires the entry, and the
 * handler releases it after the callback runs. A key's entry leaves the map when its count returns
 * to zero. An empty key skips this bookkeeping and posts directly.
 */
package com.dravelor.recorder.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public final class KeyedHandler {
    private static final Map<String, KeyEntry> entries = new HashMap<String, KeyEntry>();

    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            // Only keyed messages go to handleMessage; Handler's default dispatch would run the
            // callback itself and never reach release.
            if (msg.obj instanceof KeyEntry) {
                handleMessage(msg);
            } else {
                super.dispatchMessage(msg);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            Runnable callback = msg.getCallback();
            if (callback != null) {
                callback.run();
                // Release happens after the callback returns, so the count drops only once the
                // work is done.
                release((KeyEntry) msg.obj);
            } else {
                super.handleMessage(msg);
            }
        }
    };

    public static void postDelayed(String key, Runnable runnable, long delayMillis) {
        if ("".equals(key)) {
            handler.postDelayed(runnable, delayMillis);
        } else {
            // Message.obtain with a Runnable stores it as the message callback, which
            // handleMessage later reads back through getCallback.
            Message msg = Message.obtain(handler, runnable);
            msg.obj = acquire(key);
            handler.sendMessageAtTime(msg, SystemClock.uptimeMillis() + delayMillis);
        }
    }

    private static KeyEntry acquire(String key) {
        synchronized (KeyedHandler.entries) {
            KeyEntry entry = entries.get(key);
            if (entry == null) {
                entry = new KeyEntry(key);
                entries.put(key, entry);
            }
            entry.refCount++;
            return entry;
        }
    }

    private static void release(KeyEntry entry) {
        synchronized (entries) {
            // Example: two posts with key "a" raise the count to 2; the first run lowers it to 1
            // and the second removes the entry.
            if (--entry.refCount == 0) {
                String key = entry.key;
                KeyEntry remove = entries.remove(key);
                // If the map held a different entry for this key, that entry is put back, so only
                // this entry's removal takes effect.
                if (remove != entry) entries.put(key, remove);
            }
        }
    }

    private static final class KeyEntry {
        final String key;
        int refCount = 0;

        private KeyEntry(String key) {
            this.key = key;
        }
    }
}
