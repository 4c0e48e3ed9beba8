/*
 * Base fragment that gives subclasses empty default hooks to override for the layout id, view
 * setup, data setup, loading and the adapter, plus public loading and selection flags. Beyond that
 * it only stores the loading flag and passes resume and pause on to the parent.
 */
package com.dravelor.recorder.base;

import android.content.Intent;
import android.view.View;

import com.ox.component.app.BaseFragment;
import com.dravelor.recorder.ui.gallery.ListGridAdapter;
import com.dravelor.recorder.ui.gallery.SelectionListener;

public class XFragment extends BaseFragment {
    public boolean loading = false;
    public boolean selectable = false;
    protected SelectionListener galleryPicker;

    public void initViews(View rootView) {
    }

    /**
     * Returns 0 unless overridden, and 0 is never a valid Android resource id.
     */
    public int getLayoutId() {
        return 0;
    }

    public void initData() {
    }

    /**
     * Returns null unless a subclass overrides it, so callers must cope with having no adapter.
     */
    public ListGridAdapter getAdapter() {
        return null;
    }

    public void loadData() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
