/*
 * Stand-in for Sketch (me.xiaopan.sketch, not served by the registries here): only the members the
 * app uses.
 */
package me.xiaopan.sketch.request;

public final class DownloadResult {
    private final byte[] imageData;
    private final ImageFrom imageFrom;

    DownloadResult(byte[] imageData, ImageFrom imageFrom) {
        this.imageData = imageData;
        this.imageFrom = imageFrom;
    }

    /** The downloaded bytes. */
    public byte[] getImageData() {
        return imageData;
    }

    /** NETWORK for a fresh download, DISK_CACHE when it came from the download cache. */
    public ImageFrom getImageFrom() {
        return imageFrom;
    }
}
