package com.dravelor.recorder.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;

/**
 * Finds tracks of a media file by kind.
 */
public class TrackSelector {

    /**
     * Index of the first track whose MIME type starts with the prefix ("video/", "audio/"), or
     * -1 when there is none.
     */
    public static int findTrackIndex(MediaExtractor extractor, String mimePrefix) {
        int count = extractor.getTrackCount();
        for (int i = 0; i < count; i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    public static int findTrack(MediaExtractor extractor, String mimePrefix) {
        return findTrackIndex(extractor, mimePrefix);
    }
}
