// Stand-in for OkGo's Converter (com.lzy.net:okgo, not served by any registry the build uses).
package com.lzy.okgo.convert;

public interface Converter<T> {
    /** Turns the raw OkHttp response into T; runs on a background thread. */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
