/*
 * Connects the mGifImage field of a GifListAdapter row holder to the image view with id iv_gif in
 * the row, and clears the field on unbind.
 */
package com.dravelor.recorder.video.magicGif;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;

public class GifListAdapter$LViewHolder_ViewBinding implements Unbinder {
    private GifListAdapter.LViewHolder target;

    public GifListAdapter$LViewHolder_ViewBinding(GifListAdapter.LViewHolder target, View source) {
        this.target = target;

        // The lookup fails when iv_gif is missing from the row or is not an ImageView, and it
        // names the field in the error.
        target.mGifImage = Utils.findRequiredViewAsType(source, R.id.iv_gif, "field 'mGifImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        GifListAdapter.LViewHolder target = this.target;
        // The first unbind nulls target, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mGifImage = null;
    }
}
