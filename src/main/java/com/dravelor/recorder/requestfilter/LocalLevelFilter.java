package com.dravelor.recorder.requestfilter;

import me.xiaopan.sketch.request.RD;
import me.xiaopan.sketch.request.RequestLevel;
import me.xiaopan.sketch.request.Sv;

/**
 * 未设置请求级别时，只允许从本地加载
 */
public class LocalLevelFilter implements RequestProcessor {
    @Override
    public void process(Sv request) {
        // Only RD requests with no level get LOCAL; a level already chosen is kept.
        if (request instanceof RD && request.Gt() == null) {
            request.SD(RequestLevel.LOCAL);
        }
    }
}
