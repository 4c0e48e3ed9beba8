/*
 * Wires MusicListActivity to its layout by looking up the back button, title, tab layout and pager
 * in the given source view and storing them in the activity's fields. The lookup fails with an
 * error naming the field when a view is missing or of the wrong type. Clicks on the back button go
 * through a debouncing listener to onViewClicked. unbind clears the fields and the listener once;
 * a second call throws IllegalStateException.
 */
package com.dravelor.recorder.video.music;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ox.component.ui.widget.ripple.RippleImageView;
import com.dravelor.recorder.R;
import android.support.design.widget.TabLayout;

public class MusicListActivity_ViewBinding implements Unbinder {
    private MusicListActivity target;

    /**
     * Kept so that unbind can detach the click listener from the back button.
     */
    private View backView;

    public MusicListActivity_ViewBinding(final MusicListActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onViewClicked'");
        target.mIvBack = Utils.castView(view, R.id.iv_back, "field 'mIvBack'", RippleImageView.class);
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTablayoutMusicList = Utils.findRequiredViewAsType(source, R.id.tablayout_music_list, "field 'mTablayoutMusicList'", TabLayout.class);
        target.mViewpagerMusicList = Utils.findRequiredViewAsType(source, R.id.viewpager_music_list, "field 'mViewpagerMusicList'", ViewPager.class);
    }

    @Override
    public void unbind() {
        MusicListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvBack = null;
        target.mTvTitle = null;
        target.mTablayoutMusicList = null;
        target.mViewpagerMusicList = null;

        backView.setOnClickListener(null);
        backView = null;
    }
}
