/*
 * Callbacks AdLoader implements to receive load results, the loaded ad and failure messages.
 */
package com.dravelor.recorder.adloader;

public interface AdLoadable {

    void onLoaded();

    void onFailed();

    void setData(Object unit);

    void onLog(String log);
}
