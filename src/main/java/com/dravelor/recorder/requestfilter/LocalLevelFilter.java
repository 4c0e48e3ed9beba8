package com.dravelor.recorder.requestfilter;

import me.xiaopan.sketch.request.LoadOptions;
import me.xiaopan.sketch.request.RequestLevel;
import me.xiaopan.sketch.request.DownloadOptions;

/**
 * 未设置请求级别时，只允许从本地加载
 */
public class LocalLevelFilter implements RequestProcessor {
    @Override
    public void process(DownloadOptions request) {
        // Only LoadOptions requests with no level get LOCAL; a level already chosen is kept.
        if (request instanceof LoadOptions && request.getRequestLevel() == null) {
            request.setRequestLevel(RequestLevel.LOCAL);
        }
    }
}
