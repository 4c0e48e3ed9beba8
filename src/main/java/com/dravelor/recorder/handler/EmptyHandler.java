/*
 * A ResultHandler that handles nothing, paired with a factory that returns the one shared instance
 * whatever the data source or cache flag.
 */
package com.dravelor.recorder.handler;

import com.bumptech.glide.load.DataSource;

public class EmptyHandler<R> implements ResultHandler<R> {
    private static final ResourceFactory<?> FACTORY = new NullFactory();
    static final EmptyHandler<?> INSTANCE = new EmptyHandler();

    public static class NullFactory<R> implements ResourceFactory<R> {
        @Override
        public ResultHandler<R> create(DataSource dataSource, boolean isMemoryCacheable) {
            return (ResultHandler<R>) EmptyHandler.INSTANCE;
        }
    }

    @Override
    public boolean handle(R r, Callback callback) {
        // Returns false for every input and never uses the callback.
        return false;
    }

    public static <R> ResourceFactory<R> factory() {
        // The unchecked cast holds because the factory and the handler it returns keep no state of
        // type R.
        return (ResourceFactory<R>) FACTORY;
    }
}
