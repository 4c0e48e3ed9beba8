/*
 * Tracks a load-more footer state as an int and applies it to a view holder by showing at most one
 * of the loading, fail and end views. Subclasses supply the layout and view ids, and an end view
 * id of 0 means there is no end view. That skips toggling it and makes isForceEnabled report true.
 */
package com.dravelor.recorder.loadmore;

import com.dravelor.recorder.base.BaseViewHolder;

/**
 * Des: 分页加载状态帮助类
 */
public abstract class LoadMoreStateHelper {
    /**
     * 1 hides all three views, 2 shows loading, 3 shows fail and 4 shows end, with 1 as the
     * starting state.
     */
    private int state = 1;
    private boolean forceEnabled = false;

    /**
     * @return 布局文件id
     */
    public abstract int getLayoutId();

    /**
     * Stores any int without validation, and applyState must be called afterwards for the views to
     * change.
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void applyState(BaseViewHolder helper) {
        switch (state) {
            // default: every state view hidden
            case 1:
                applyLoadingView(helper, false);
                applyFailView(helper, false);
                applyEndView(helper, false);
                break;
            // loading
            case 2:
                applyLoadingView(helper, true);
                applyFailView(helper, false);
                applyEndView(helper, false);
                break;
            // load failed
            case 3:
                applyLoadingView(helper, false);
                applyFailView(helper, true);
                applyEndView(helper, false);
                break;
            // load end
            case 4:
                applyLoadingView(helper, false);
                applyFailView(helper, false);
                applyEndView(helper, true);
                break;
            // Any other value leaves every view's visibility as it was.
            default:
                break;
        }
    }

    private void applyLoadingView(BaseViewHolder helper, boolean enabled) {
        helper.setViewVisible(getLoadingViewId(), enabled);
    }

    private void applyFailView(BaseViewHolder helper, boolean enabled) {
        helper.setViewVisible(getFailViewId(), enabled);
    }

    private void applyEndView(BaseViewHolder helper, boolean enabled) {
        int endViewId = getEndViewId();
        // 0 means the layout has no end view, so it is left untouched.
        if (endViewId != 0) {
            helper.setViewVisible(endViewId, enabled);
        }
    }

    public final void setForceEnabled(boolean enabled) {
        forceEnabled = enabled;
    }

    public final boolean isForceEnabled() {
        // True whenever there is no end view, whatever the forced flag says, so
        // setForceEnabled(false) cannot turn it off in that case.
        return getEndViewId() == 0 || forceEnabled;
    }

    /**
     * @return 加载完成视图id
     */
    protected abstract int getEndViewId();

    /**
     * @return 加载失败视图id
     */
    protected abstract int getFailViewId();

    /**
     * @return 加载中视图id
     */
    protected abstract int getLoadingViewId();
}
