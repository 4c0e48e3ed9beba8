/*
 * Lazily created singleton that writes a list of video files into one output file. merge and
 * exportWithTask pass the work to an ItemClickListener started with the given AsyncTask.
 * mergeWithReencode and exportVideo instead prepare VideoMergeData from the list, build a
 * GPUImageVideoFilter over its GLVideo entries and run a VideoComposer at the prepared size and
 * bit rate. Progress and a boolean result are relayed to the caller's listener.
 */
package com.dravelor.recorder.async;

import com.ox.gpuimage.GPUImageVideoFilter;
import com.ox.gpuimage.bean.GLVideo;
import com.dravelor.recorder.encode.VideoComposer;
import com.dravelor.recorder.ui.gallery.GalleryActivity;
import com.dravelor.recorder.utils.AsyncTask;
import com.dravelor.recorder.video.videotrimmer.bean.MediaEditInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;

public final class VideoExporter {
    private static VideoExporter instance;

    public static VideoExporter getInstance() {
        // Created on the first call and reused by every later call.
        if (instance == null) {
            instance = new VideoExporter();
        }
        return instance;
    }

    public void exportWithTask(List<String> videoList, final String outputPath, final ItemClickListener.MergeProgressListener listener, AsyncTask task) {
        new ItemClickListener(videoList, outputPath, listener, task).start();
    }

    public void merge(List<String> videoList, String outputPath, MergeCallback.MergeProgressListener listener, AsyncTask task) {
        exportWithTask(videoList, outputPath, listener, task);
    }

    public void mergeWithReencode(List<String> videoList, String outputPath, MergeCallback.MergeProgressListener listener) {
        exportVideo(videoList, outputPath, listener);
    }

    public void exportVideo(List<String> videoList, final String outputPath, final ItemClickListener.MergeProgressListener listener) {
        // prepare has to run first, because each getter below reads the state it sets up.
        VideoMergeData.getInstance().prepare(videoList);

        List<MediaEditInfo> infos = VideoMergeData.getInstance().getMediaEditInfos();
        // With nothing prepared, failure is reported and no composition starts; the listener is
        // called directly here, so it must not be null.
        if (infos == null || infos.isEmpty()) {
            listener.onFinished(false);
            return;
        }

        List<GLVideo> glVideos = VideoMergeData.getInstance().getGlVideos();
        int width = VideoMergeData.getInstance().getWidth();
        int height = VideoMergeData.getInstance().getHeight();
        int bitRate = VideoMergeData.getInstance().getBitRate();

        GPUImageVideoFilter filter = new GPUImageVideoFilter();
        filter.setDatas(glVideos);

        try {
            // The composer is built and started inside the try, so an IOException from either step
            // is reported to the listener as failure.
            new VideoComposer(infos, new File(outputPath), filter, width, height, 0, bitRate, new String[]{"50", "50"}, new VideoComposer.ProgressListener() {
                @Override
                public void onProgress(float progress) {
                    if (listener != null) {
                        listener.onProgress(progress);
                    }
                }

                @Override
                public void onFinished(File finalFile) {
                    // The result passed on is the value of GalleryActivity.showMergeError when
                    // composition ends, not something derived from finalFile.
                    if (GalleryActivity.showMergeError) {
                        listener.onFinished(true);
                    } else {
                        listener.onFinished(false);
                    }
                }

            }).start();
        } catch (IOException e) {
            listener.onFinished(false);
            e.printStackTrace();
        }
    }
}
