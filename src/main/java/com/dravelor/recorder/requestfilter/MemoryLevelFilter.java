package com.dravelor.recorder.requestfilter;

import me.xiaopan.sketch.request.DisplayOptions;
import me.xiaopan.sketch.request.RequestLevel;
import me.xiaopan.sketch.request.DownloadOptions;

/**
 * 未设置请求级别时，只允许从内存加载
 */
public class MemoryLevelFilter implements RequestProcessor {
    @Override
    public void process(DownloadOptions request) {
        // Only DisplayOptions requests with no level get MEMORY; a level already chosen is kept.
        if (request instanceof DisplayOptions && request.getRequestLevel() == null) {
            request.setRequestLevel(RequestLevel.MEMORY);
        }
    }
}
