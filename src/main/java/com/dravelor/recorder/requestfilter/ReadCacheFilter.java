package com.dravelor.recorder.requestfilter;

import me.xiaopan.sketch.request.RD;
import me.xiaopan.sketch.request.Sv;

public class ReadCacheFilter implements RequestProcessor {
    @Override
    public void process(Sv request) {
        // Only RD requests are changed; others pass through as they are.
        if (request instanceof RD) {
            ((RD) request).Bt(true);
        }
    }
}
