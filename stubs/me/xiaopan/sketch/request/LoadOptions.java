/*
 * Stand-in for Sketch (me.xiaopan.sketch, not served by the registries here): only the members the
 * app uses.
 */
package me.xiaopan.sketch.request;

/** Options of a decoding request. */
public class LoadOptions extends DownloadOptions {
    /** Decode with RGB_565 (BitmapFactory.Options.inPreferredConfig). */
    public LoadOptions setLowQualityImage(boolean lowQualityImage) {
        // Both setters drop their argument here; Sketch stores it.
        return this;
    }

    /** BitmapFactory.Options.inPreferQualityOverSpeed. */
    public LoadOptions setInPreferQualityOverSpeed(boolean inPreferQualityOverSpeed) {
        return this;
    }
}
