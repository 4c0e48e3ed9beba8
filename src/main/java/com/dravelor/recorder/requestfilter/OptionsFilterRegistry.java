/*
 * Applies a fixed set of request processors to one DownloadOptions in a fixed order and reports
 * which of them are present. apply runs the memory-level, local-level, no-cache and read-cache
 * filters, each only when non-null, then every extra processor in list order.
 */
package com.dravelor.recorder.requestfilter;

import java.util.List;

import me.xiaopan.sketch.Identifier;
import me.xiaopan.sketch.request.DownloadOptions;

/**
 * 参数应用器，统一出口
 */
public class OptionsFilterRegistry implements Identifier {
    private FlagHolder options;
    private MemoryLevelFilter memoryLevelFilter;
    private LocalLevelFilter localFilter;
    private NoCacheFilter disableFlag;
    private ReadCacheFilter cacheFilter;

    private List<RequestProcessor> extraProcessors;

    @Override
    public String getKey() {
        // Constant key identifying this registry.
        return "OptionsFilterRegistry";
    }

    public void apply(DownloadOptions request) {
        // A null request is ignored.
        if (request == null) {
            return;
        }
        // Order matters: both level filters set a level only when none is set yet, so the first
        // one that matches a request decides its level.
        if (memoryLevelFilter != null) {
            memoryLevelFilter.process(request);
        }
        if (localFilter != null) {
            localFilter.process(request);
        }
        if (disableFlag != null) {
            disableFlag.process(request);
        }
        if (cacheFilter != null) {
            cacheFilter.process(request);
        }
        if (extraProcessors != null) {
            for (RequestProcessor p : extraProcessors) {
                p.process(request);
            }
        }
    }

    public boolean isOptionsEnabled() {
        // False when no FlagHolder is present.
        return options != null && options.isEnabled();
    }

    public boolean hasMemoryLevelFilter() {
        return memoryLevelFilter != null;
    }

    public boolean hasLocalFilter() {
        return localFilter != null;
    }

    public boolean hasDisableFlag() {
        return disableFlag != null;
    }

    public boolean hasCacheFilter() {
        return cacheFilter != null;
    }
}
