package com.dravelor.recorder.vx;

import android.content.Context;

import java.util.HashMap;

public class ValueStore {

	/**
	 * Static map shared across the process; any caller can read or write it.
	 */
	public static HashMap<Object, Object> cache = new HashMap<Object, Object>();

	public ValueStore() {}

	/**
	 * Keeps the value in the cache and persists it in the "value_store" preferences.
	 */
	public static void putInt(Context context, String key, int value)
	{
		cache.put(key, value);
		if (context != null) {
			context.getSharedPreferences("value_store", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
		}
	}

}
