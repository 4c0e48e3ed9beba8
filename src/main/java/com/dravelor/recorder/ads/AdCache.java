/*
 * Guards a string-keyed HashMap of objects with one private lock, so each lookup, insert and
 * removal runs as one step against concurrent callers; every method rejects a null key with
 * NullPointerException before locking.
 */
package com.dravelor.recorder.ads;

import java.util.HashMap;
import java.util.Map;

public final class AdCache {

    private Map<String, Object> map = new HashMap<String, Object>();
    private Object lock = new Object();


    public Object get(String key) {
        if (null == key) {
            throw new NullPointerException("key == null");
        }
        synchronized (this.lock) {
            // The containsKey check and the get share one lock hold, so another thread cannot
            // remove the entry between them.
            if (this.map.containsKey(key)) {
                Object result = this.map.get(key);
                return result;
            }
            return null;
        }
    }

    public void put(String key, Object obj) {
        // Null values are refused, so a null from get or remove always means the key was absent.
        if (null == key || null == obj) {
            throw new NullPointerException("key == null || object == null");
        }
        synchronized (this.lock) {
            this.map.put(key, obj);
        }
    }

    public boolean contains(String key) {
        if (null == key) {
            throw new NullPointerException("key == null");
        }
        synchronized (this.lock) {
            return this.map.containsKey(key);
        }
    }

    /**
     * Two uses:
     * 1.remove the ad from the ad cache.
     * 2.If the key does not exist, the return value is null.
     * 用于两种用途：1.从广告缓存中移除广告。2.如果key不存在，则返回值为null。
     */
    public Object remove(String key) {
        Object obj;
        if (null == key) {
            throw new NullPointerException("key == null");
        }
        synchronized (this.lock) {
            obj = this.map.remove(key);
        }
        return obj;
    }
}
