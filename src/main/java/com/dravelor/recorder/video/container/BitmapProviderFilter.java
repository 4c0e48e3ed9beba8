/*
 * Supplies a per-frame bitmap to a GPUImage dynamic filter: getCurrentBitmap passes each frame
 * timestamp to the given BitmapProvider and returns that provider's bitmap.
 */
package com.dravelor.recorder.video.container;

import android.graphics.Bitmap;

import com.ox.gpuimage.GPUImageDynamicFilter;

public class BitmapProviderFilter extends GPUImageDynamicFilter {

    private BitmapProvider provider;

    public BitmapProviderFilter(BitmapProvider provider) {
        this.provider = provider;
    }

    @Override
    protected Bitmap getCurrentBitmap(long timestamp) {
        return provider.getBitmap(timestamp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The provider is dropped after the base cleanup, so getCurrentBitmap must not be called
        // once onDestroy has run.
        provider = null;
    }

    public interface BitmapProvider {
        Bitmap getBitmap(long timestamp);
    }
}
