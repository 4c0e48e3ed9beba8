/*
 * Creates a ResultHandler for a result, given the Glide DataSource it came from and whether it may
 * be kept in the memory cache.
 */
package com.dravelor.recorder.handler;

import com.bumptech.glide.load.DataSource;

public interface ResourceFactory<R> {
    ResultHandler<R> create(DataSource dataSource, boolean isMemoryCacheable);
}
