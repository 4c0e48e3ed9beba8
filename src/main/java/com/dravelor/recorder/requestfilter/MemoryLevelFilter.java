package com.dravelor.recorder.requestfilter;

import me.xiaopan.sketch.request.HV;
import me.xiaopan.sketch.request.RequestLevel;
import me.xiaopan.sketch.request.Sv;

/**
 * 未设置请求级别时，只允许从内存加载
 */
public class MemoryLevelFilter implements RequestProcessor {
    @Override
    public void process(Sv request) {
        // Only HV requests with no level get MEMORY; a level already chosen is kept.
        if (request instanceof HV && request.Gt() == null) {
            request.SD(RequestLevel.MEMORY);
        }
    }
}
