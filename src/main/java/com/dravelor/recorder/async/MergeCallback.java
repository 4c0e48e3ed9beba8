/*
 * Adapts the merge listener to other names: an implementer supplies onMergeStarted and
 * onFrameProgress, and the defaults route the merge's calls to them. onProgress and
 * onMergeFinished still have to be implemented.
 */
package com.dravelor.recorder.async;

/**
 * The merge progress calls under the names the gallery screen gives them; they pass on to the
 * ItemClickListener.MergeProgressListener calls that the merge makes.
 */
public class MergeCallback {

    public interface MergeProgressListener extends ItemClickListener.MergeProgressListener {
        void onMergeStarted();

        void onFrameProgress(int current, int sum);

        @Override
        default void onMergeStart() {
            onMergeStarted();
        }

        @Override
        default void onSegmentProgress(int current, int sum) {
            // current is still the 1-based clip number, not a frame count.
            onFrameProgress(current, sum);
        }
    }
}
