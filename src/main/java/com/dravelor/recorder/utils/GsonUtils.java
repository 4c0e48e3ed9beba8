/*
 * Wraps one shared default Gson for writing and parsing JSON. Both helpers use that instance,
 * which leaves null fields out of the JSON it writes.
 */
package com.dravelor.recorder.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtils {

  public static final Gson gson = new Gson();
  private static final com.google.gson.JsonParser jsonParser = new com.google.gson.JsonParser();
  private static final Gson gsonBuilt =
    new GsonBuilder().serializeNulls().create();

  public static String toJson(Object object) {
    return gson.toJson(object);
  }

  public static <T> T fromJson(String json, Class<T> type) {
    return gson.fromJson(json, type);
  }

}
