package com.dravelor.recorder.requestfilter;

import me.xiaopan.sketch.request.RD;
import me.xiaopan.sketch.request.Sv;

public class NoCacheFilter implements RequestProcessor {
    @Override
    public void process(Sv request) {
        // Only RD requests are changed; other request types are left alone.
        if (request instanceof RD) {
            ((RD) request).HV(true);
        }
    }
}
