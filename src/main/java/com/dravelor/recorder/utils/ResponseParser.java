/*
 * Turns an OkGo HTTP response into T for a callback subclass. The body is read as text once. It is
 * returned unchanged when T is String and parsed with GsonUtils otherwise.
 */
package com.dravelor.recorder.utils;

import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class ResponseParser<T> extends AbsCallback<T> {
  @Override
  public T convertResponse(Response response) throws Exception {
    String jsonString = response.body().string();
    Type typeArguments =
      ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    Class<?> rawType = (Class<?>) typeArguments;
    if (rawType == String.class) { //noinspection unchecked
      return (T) jsonString;
    } else {  //noinspection unchecked
      return (T) GsonUtils.fromJson(jsonString, rawType); //解析生成javabean
    }
  }
}
