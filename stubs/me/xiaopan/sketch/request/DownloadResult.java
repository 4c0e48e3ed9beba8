/*
 * Stand-in for Sketch (me.xiaopan.sketch, not served by the registries here): only the members the
 * app uses.
 */
package me.xiaopan.sketch.request;

import com.dravelor.recorder.loader.decode.DecodedImage;

public final class DownloadResult {
    private final byte[] imageData;
    private final ImageFrom imageFrom;

    DownloadResult(byte[] imageData, ImageFrom imageFrom) {
        this.imageData = imageData;
        this.imageFrom = imageFrom;
    }

    /** The downloaded bytes as one image's data, or null when no bytes came. */
    public DecodedImage getDecodedImage() {
        // Sketch's own result gives the bytes or a cache entry, not this.
        return imageData == null ? null : new DecodedImage(imageData);
    }

    /** NETWORK for a fresh download, DISK_CACHE when it came from the download cache. */
    public ImageFrom getImageFrom() {
        return imageFrom;
    }
}
