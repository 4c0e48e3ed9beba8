package com.dravelor.recorder.requestfilter;

import me.xiaopan.sketch.request.LoadOptions;
import me.xiaopan.sketch.request.DownloadOptions;

public class NoCacheFilter implements RequestProcessor {
    @Override
    public void process(DownloadOptions request) {
        // Only LoadOptions requests are changed; other request types are left alone.
        if (request instanceof LoadOptions) {
            ((LoadOptions) request).setLowQualityImage(true);
        }
    }
}
