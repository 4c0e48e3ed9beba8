package com.dravelor.recorder.video;

import android.content.Context;
import android.content.res.Resources;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.image.ImageLoader;
import com.dravelor.recorder.widget.SnippetBgView;
import com.dravelor.recorder.widget.SnippetSeekBarContainerForSpeed;

/**
 * Fills the seek bar container with video thumbnails, one for every 2 seconds of duration.
 */
public class SnippetTimelineSetup {
    private SnippetSeekBarContainerForSpeed container;
    private String videoPath;
    private long durationMs;
    private int snippetCount;

    private long baseStart = 0;
    private long cutStart = 0;
    private long cutEnd = 0;

    /**
     * Used when thumbnails start at an offset. The cut range stays 0, so it has no effect.
     */
    public SnippetTimelineSetup(SnippetSeekBarContainerForSpeed container,
                                String videoPath, long durationMs, long baseStart) {
        this.container = container;
        this.videoPath = videoPath;
        this.durationMs = durationMs;
        this.baseStart = baseStart;

        setup();
    }

    /**
     * Used when a cut-out range must be skipped. baseStart stays 0.
     */
    public SnippetTimelineSetup(SnippetSeekBarContainerForSpeed container,
                                String videoPath, long durationMs, long cutStart, long cutEnd) {
        this.container = container;
        this.videoPath = videoPath;
        this.durationMs = durationMs;
        this.cutStart = cutStart;
        this.cutEnd = cutEnd;

        setup();
    }

    /**
     * Called from the constructors, so every field must already be assigned.
     */
    private void setup() {
        Context context = AppContext.getAppContext();
        Resources res = context.getResources();
        // one snippet per 2 seconds of video
        snippetCount = (int) Math.ceil(durationMs * 1.0f / 2000.0f);
        container.setDuration(durationMs);
        container.layoutViews(res.getDimensionPixelSize(R.dimen.edit_video_snippet_container_height),
                res.getDimensionPixelSize(R.dimen.edit_video_snippet_bg_height),
                res.getDimensionPixelSize(R.dimen.edit_video_snippet_bg_frame_width));
        container.setDecoration(new SnippetBgView.SnippetSource() {
            @Override
            public int getCount() {
                return snippetCount;
            }

            @Override
            public void bindImage(SnippetBgView.ImageViewHolder holder, int position) {

                // Integer step between frames. Position 1 maps to baseStart. Example: 5000 ms over
                // 3 snippets is a step of 1666 ms.
                long framePositionMs = baseStart + durationMs / snippetCount * (position - 1);
                // Skip over the cut-out range
                if ((cutStart != 0  || cutEnd!= 0) && framePositionMs > cutStart) {
                    framePositionMs += cutEnd - cutStart;
                }
                // Frame time is passed in microseconds.
                ImageLoader.loadVideoFrame(container.getContext(), videoPath, holder.imageView, framePositionMs * 1000);
            }
        });
        container.updateRatio();
    }
}
