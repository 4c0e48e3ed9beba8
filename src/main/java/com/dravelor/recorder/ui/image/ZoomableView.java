/*
 * Tells from a file name whether the editor handles the image, using the media type that
 * MediaTypes derives from the name.
 */
package com.dravelor.recorder.ui.image;

import com.dravelor.recorder.utils.MediaTypes;

/**
 * Image format checks for the zoomable editor views.
 */
public final class ZoomableView {

    private ZoomableView() {
    }

    /** True for the formats the editor can decode and write back: JPEG, PNG, WEBP and BMP (not GIF). */
    public static boolean checkFormat(String path) {
        if (path == null) {
            return false;
        }
        MediaTypes.MediaType type = MediaTypes.fromFileName(path);
        // A name that MediaTypes cannot type gives false.
        return type != null && MediaTypes.isImageCode(type.code) && type.code != 32;
    }
}
