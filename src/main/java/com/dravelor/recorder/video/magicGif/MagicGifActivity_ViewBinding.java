/*
 * Binds MagicGifActivity's view fields and click handlers to an inflated layout. The constructor
 * looks up each required view by id in source, casts it where the field needs a type, and assigns
 * it to the target's field. For clickable views it installs a DebouncingOnClickListener that
 * forwards every click to target.onViewClicked. Those clickable views are also kept in this
 * object's own fields so unbind can later detach their listeners. unbind clears the target's
 * fields and listeners, and calling it a second time throws IllegalStateException.
 */
package com.dravelor.recorder.video.magicGif;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.dravelor.recorder.R;
import com.dravelor.recorder.video.VideoEditSavingView;
import com.dravelor.recorder.video.videotrimmer.view.VideoFrameListView;

public class MagicGifActivity_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind sets it to null, which is how a repeated unbind is detected.
     */
    private MagicGifActivity target;

    /**
     * These ten views each get a click listener in the constructor and are held so unbind can
     * remove it, including views with no field in the target such as the back, undo cancel/ok and
     * zoom close/ok buttons.
     */
    private View viewPlayBtn;
    private View viewUndoBtn;
    private View viewZoomBtn;
    private View viewSaveBtn;
    private View viewEmpty;
    private View viewBackBtn;
    private View viewUndoCancel;
    private View viewUndoOk;
    private View viewZoomClose;
    private View viewZoomOk;

    public MagicGifActivity_ViewBinding(MagicGifActivity target, View source) {
        this.target = target;

        // Scratch reference reused for each view that needs both a field assignment and a
        // listener.
        View view;
        // ButterKnife's required lookups throw if the id is absent from source; the quoted string
        // names the field in that error.
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LottieAnimationView.class);
        target.mMagicGifContainer = Utils.findRequiredViewAsType(source, R.id.magic_gif_container, "field 'mMagicGifContainer'", MagicGifContainer.class);
        // Finding and casting are separate steps so the same untyped view can also receive the
        // listener and be stored in viewPlayBtn.
        view = Utils.findRequiredView(source, R.id.magic_gif_play_btn, "field 'mBtnPlay' and method 'onViewClicked'");
        target.mBtnPlay = Utils.castView(view, R.id.magic_gif_play_btn, "field 'mBtnPlay'", ImageView.class);
        viewPlayBtn = view;
        // Debouncing drops a rapid second click that arrives before the first has been processed,
        // so a double tap cannot trigger the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // All listeners route to a single activity method, which must tell the buttons
                // apart by the id of the clicked view.
                target.onViewClicked(clicked);
            }
        });
        target.mFrameList = Utils.findRequiredViewAsType(source, R.id.frameList, "field 'mFrameList'", VideoFrameListView.class);
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.magic_gif_seek_bar, "field 'mSeekBar'", SeekBar.class);
        target.mMagicGifUndoLayout = Utils.findRequiredViewAsType(source, R.id.magic_gif_undo_layout, "field 'mMagicGifUndoLayout'", MagicGifUndoLayout.class);
        view = Utils.findRequiredView(source, R.id.magic_gif_undo_btn, "field 'mBtnUndo' and method 'onViewClicked'");
        target.mBtnUndo = Utils.castView(view, R.id.magic_gif_undo_btn, "field 'mBtnUndo'", ImageView.class);
        viewUndoBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.mMagicGifZoomLayout = Utils.findRequiredViewAsType(source, R.id.magic_gif_zoom_layout, "field 'mMagicGifZoomLayout'", MagicGifZoomLayout.class);
        target.mZoomView = Utils.findRequiredViewAsType(source, R.id.zoom_view, "field 'mZoomView'", SeekBar.class);
        target.mTvZoomSize = Utils.findRequiredViewAsType(source, R.id.magic_gif_zoom_size, "field 'mTvZoomSize'", TextView.class);
        target.mGifBarView = Utils.findRequiredViewAsType(source, R.id.list_container, "field 'mGifBarView'", GifBarView.class);
        target.mRvGif = Utils.findRequiredViewAsType(source, R.id.magic_gif_list, "field 'mRvGif'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.magic_gif_zoom_btn, "field 'mBtnZoom' and method 'onViewClicked'");
        target.mBtnZoom = Utils.castView(view, R.id.magic_gif_zoom_btn, "field 'mBtnZoom'", ImageView.class);
        viewZoomBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.magic_gif_save_btn, "field 'mBtnSave' and method 'onViewClicked'");
        target.mBtnSave = Utils.castView(view, R.id.magic_gif_save_btn, "field 'mBtnSave'", Button.class);
        viewSaveBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.mSavingAnimView = Utils.findRequiredViewAsType(source, R.id.save_anim_view, "field 'mSavingAnimView'", VideoEditSavingView.class);
        // mEmptyView is stored as a plain View, so no cast is needed here.
        view = Utils.findRequiredView(source, R.id.empty, "field 'mEmptyView' and method 'onViewClicked'");
        target.mEmptyView = view;
        viewEmpty = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // The back button has no target field, only a handler, which the description string
        // reflects.
        view = Utils.findRequiredView(source, R.id.magic_gif_back_btn, "method 'onViewClicked'");
        viewBackBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.magic_gif_undo_cancel, "method 'onViewClicked'");
        viewUndoCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.magic_gif_undo_ok, "method 'onViewClicked'");
        viewUndoOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.magic_gif_zoom_close, "method 'onViewClicked'");
        viewZoomClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.magic_gif_zoom_ok, "method 'onViewClicked'");
        viewZoomOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        MagicGifActivity target = this.target;
        // Guards against unbinding twice, which would otherwise hit the already nulled listener
        // fields below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before anything else so any later call fails the check above.
        this.target = null;

        // Nulling the activity's fields drops its references to views from the bound layout.
        target.mLoadingView = null;
        target.mMagicGifContainer = null;
        target.mBtnPlay = null;
        target.mFrameList = null;
        target.mSeekBar = null;
        target.mMagicGifUndoLayout = null;
        target.mBtnUndo = null;
        target.mMagicGifZoomLayout = null;
        target.mZoomView = null;
        target.mTvZoomSize = null;
        target.mGifBarView = null;
        target.mRvGif = null;
        target.mBtnZoom = null;
        target.mBtnSave = null;
        target.mSavingAnimView = null;
        target.mEmptyView = null;

        // Removing each listener also drops the anonymous class's reference to the target
        // activity.
        viewPlayBtn.setOnClickListener(null);
        viewPlayBtn = null;
        viewUndoBtn.setOnClickListener(null);
        viewUndoBtn = null;
        viewZoomBtn.setOnClickListener(null);
        viewZoomBtn = null;
        viewSaveBtn.setOnClickListener(null);
        viewSaveBtn = null;
        viewEmpty.setOnClickListener(null);
        viewEmpty = null;
        viewBackBtn.setOnClickListener(null);
        viewBackBtn = null;
        viewUndoCancel.setOnClickListener(null);
        viewUndoCancel = null;
        viewUndoOk.setOnClickListener(null);
        viewUndoOk = null;
        viewZoomClose.setOnClickListener(null);
        viewZoomClose = null;
        viewZoomOk.setOnClickListener(null);
        viewZoomOk = null;
    }
}
