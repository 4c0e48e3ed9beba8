/*
 * Stand-in for Sketch (me.xiaopan.sketch, not served by the registries here), whose build in this
 * app keeps this class under the app's package: the image data of one finished download.
 */
package com.dravelor.recorder.loader.decode;

public final class DecodedImage {
    private final byte[] data;

    public DecodedImage(byte[] data) {
        this.data = data;
    }

    /** The downloaded bytes. */
    public byte[] getData() {
        return data;
    }
}
