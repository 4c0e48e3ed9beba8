package com.dravelor.recorder.vx;

import android.content.Context;

import java.util.HashMap;

public class ValueStore {

	/**
	 * Static map shared across the process; any caller can read or write it.
	 */
	public static HashMap<Object, Object> cache = new HashMap<Object, Object>();

	public ValueStore() {}

	// Does nothing; values are not persisted.
	public static void putInt(Context context, String key, int value)
	{
	}

}
