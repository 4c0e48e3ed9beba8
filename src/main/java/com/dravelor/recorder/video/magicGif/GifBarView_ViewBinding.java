/*
 * Connects GifBarView's mGifList field to the view with id magic_gif_list inside the source view,
 * and clears that field again when unbind is called.
 */
package com.dravelor.recorder.video.magicGif;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.widget.HRecyclerView;

public class GifBarView_ViewBinding implements Unbinder {
    private GifBarView target;

    public GifBarView_ViewBinding(GifBarView target, View source) {
        this.target = target;

        // The lookup fails when the id is missing or the view is not an HRecyclerView, and it
        // names the field in the error message.
        target.mGifList = Utils.findRequiredViewAsType(source, R.id.magic_gif_list, "field 'mGifList'", HRecyclerView.class);
    }

    @Override
    public void unbind() {
        GifBarView target = this.target;
        // The first unbind nulls target, so a second call throws instead of clearing anything
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mGifList = null;
    }
}
