/*
 * Fills a thumbnail strip for a video clip. setup sizes the container from dimension resources and
 * gives it a source with one frame slot for each started 2000 of duration, spacing the frame times
 * evenly over the clip. One constructor offsets every frame by a base start, and the other skips
 * over a removed cut range. Whichever of these fields a constructor does not set stays 0.
 */
package com.dravelor.recorder.video;

import android.content.res.Resources;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.image.ImageLoader;
import com.dravelor.recorder.widget.SnippetBgView;
import com.dravelor.recorder.widget.SnippetSeekBarContainer;

public class MusicSnippetController {

    private SnippetSeekBarContainer container;

    private String videoPath;
    private int snippetCount;
    private long duration;
    private long baseStart = 0;

    private long cutStart = 0;
    private long cutEnd = 0;

    public MusicSnippetController(SnippetSeekBarContainer container,
                                  String videoPath, long duration, long baseStart) {
        this.container = container;
        this.videoPath = videoPath;
        this.duration = duration;
        this.baseStart = baseStart;
        setup();
    }

    public MusicSnippetController(SnippetSeekBarContainer container,
                                  String videoPath, long duration, long videoCutStart, long videoCutEnd) {
        this.container = container;
        this.videoPath = videoPath;
        this.duration = duration;
        this.cutStart = videoCutStart;
        this.cutEnd = videoCutEnd;
        setup();
    }

    private void setup() {
        Resources res = AppContext.getAppContext().getResources();

        // For example, a duration of 5000 gives ceil(2.5) = 3 snippets, 4000 gives exactly 2, and
        // 0 gives 0.
        snippetCount = (int) Math.ceil(duration * 1.0f / 2000f);
        container.setDuration(duration);

        container.layoutViews(
                res.getDimensionPixelSize(R.dimen.edit_video_snippet_container_height),
                res.getDimensionPixelSize(R.dimen.edit_video_snippet_bg_height),
                res.getDimensionPixelSize(R.dimen.edit_video_snippet_bg_frame_width));

        container.setDecoration(new SnippetBgView.SnippetSource() {
            @Override
            public int getCount() {
                return snippetCount;
            }

            @Override
            public void bindImage(SnippetBgView.ImageViewHolder holder, int i) {
                // This is integer division, so 5000 / 3 = 1666 and slot i = 2 maps to baseStart +
                // 1666.
                long interval = duration / snippetCount;
                long pos = baseStart + interval * (i - 1);
                // positions after the start of a cut range are shifted past the removed part
                if ((cutStart != 0 || cutEnd != 0)
                        && pos > cutStart) {
                    // For example, with a cut from 1000 to 3000 and pos 1666, pos becomes 1666 +
                    // 2000 = 3666, while a pos at or below 1000 is left unchanged.
                    pos += (cutEnd - cutStart);
                }
                // The position is multiplied by 1000 before the frame is looked up in the video
                // file.
                ImageLoader.loadFrame(container.getContext(), videoPath,
                        holder.imageView, pos * 1000);
            }
        });

        // This runs last, after the duration, layout sizes and decoration have been set on the
        // container.
        container.updateRatio();
    }
}
