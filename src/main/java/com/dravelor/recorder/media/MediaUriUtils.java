/*
 * Static predicates that treat a Uri as media content only when it has the content scheme and the
 * MediaStore authority, split such Uris into video and non-video by their path segments, and check
 * a size against fixed bounds.
 */
package com.dravelor.recorder.media;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

public final class MediaUriUtils {

    public static boolean isMediaContent(Uri uri) {
        return uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                && MediaStore.AUTHORITY.equals(uri.getAuthority());
    }

    private static boolean isVideoPath(Uri uri) {
        // Matches only a whole path segment equal to "video", so a segment such as "videos" does
        // not count.
        return uri.getPathSegments().contains("video");
    }

    public static boolean isMediaVideo(Uri uri) {
        return isMediaContent(uri) && isVideoPath(uri);
    }

    /**
     * A null Uri returns false here because isMediaContent is checked first and short-circuits
     * before getPathSegments is reached.
     */
    public static boolean isNonVideoMedia(Uri uri) {
        return isMediaContent(uri) && !isVideoPath(uri);
    }

    // Both sizes must be known and no larger than 512 x 384.
    public static boolean isWithinLimit(int width, int height) {
        // Integer.MIN_VALUE marks an unknown size; for example 512 x 384 passes and 512 x 385
        // fails.
        return width != Integer.MIN_VALUE
                && height != Integer.MIN_VALUE
                && width <= 512
                && height <= 384;
    }

}
