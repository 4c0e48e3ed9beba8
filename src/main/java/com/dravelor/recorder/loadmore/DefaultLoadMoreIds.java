/*
 * Concrete helper that binds the load-more states to the library's quick_view_load_more layout and
 * to its loading, fail and end view ids.
 */
package com.dravelor.recorder.loadmore;

import com.chad.library.R;

public final class DefaultLoadMoreIds extends LoadMoreStateHelper {
    @Override
    public int getLayoutId() {
        return R.layout.quick_view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    /**
     * Returns a nonzero generated id, so the end view is always toggled and isForceEnabled depends
     * only on the forced flag.
     */
    @Override
    protected int getEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
