// Stand-in for OkGo's CacheMode (com.lzy.net:okgo, not served by any registry the build uses).
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Network only, nothing cached. */
    NO_CACHE,
    /** Network first; when it fails, the cached copy (if any) is delivered instead. */
    REQUEST_FAILED_READ_CACHE,
    /** The cached copy if there is one, else the network. */
    IF_NONE_CACHE_REQUEST
}
