package com.dravelor.recorder.requestfilter;

import me.xiaopan.sketch.request.LoadOptions;
import me.xiaopan.sketch.request.DownloadOptions;

public class ReadCacheFilter implements RequestProcessor {
    @Override
    public void process(DownloadOptions request) {
        // Only LoadOptions requests are changed; others pass through as they are.
        if (request instanceof LoadOptions) {
            ((LoadOptions) request).setInPreferQualityOverSpeed(true);
        }
    }
}
