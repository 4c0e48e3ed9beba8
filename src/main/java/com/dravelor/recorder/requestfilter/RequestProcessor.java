/*
 * Hook that adjusts a request's options; OptionsFilterRegistry runs each in turn.
 */
package com.dravelor.recorder.requestfilter;

import me.xiaopan.sketch.request.DownloadOptions;

public interface RequestProcessor {
    void process(DownloadOptions request);
}
