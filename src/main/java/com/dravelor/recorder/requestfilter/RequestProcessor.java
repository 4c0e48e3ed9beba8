package com.dravelor.recorder.requestfilter;

import me.xiaopan.sketch.request.Sv;

/**
 * One step that edits a request in place; OptionsFilterRegistry.apply runs a fixed series of
 * these.
 */
public interface RequestProcessor {
    void process(Sv request);
}
