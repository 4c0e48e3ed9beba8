/*
 * Muxes the video track of one file and the audio track of another into a new MPEG-4 file
 * synchronously on the calling thread, writing all video samples first and then all audio samples
 * with their source timestamps unchanged. Any exception during setup or copying is printed and
 * leads to a fallback that copies the video file to the output path.
 */
package com.dravelor.recorder.encode;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import com.dravelor.recorder.media.TrackSelector;
import com.dravelor.recorder.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * MediaMuxer requires API level 18, which this annotation declares.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class FileMuxer {
    public static final String TAG = FileMuxer.class.getSimpleName();

    /**
     * Blocks the caller until done and returns nothing, so a failure shows only as an output
     * holding the plain video copy.
     */
    public static void mux(Context context, String videoPath, String audioPath, String outputPath, int orientation){
        boolean bSuccess = false;

        try{
            //create file
            File outputFile = new File(outputPath);
            // Deleting first replaces an old output with an empty file; both return values are
            // ignored.
            outputFile.delete();
            outputFile.createNewFile();
            String absolutePath = outputFile.getAbsolutePath();

            MediaExtractor videoExtractor = new MediaExtractor();
            videoExtractor.setDataSource(videoPath);
            MediaExtractor audioExtractor = new MediaExtractor();
            audioExtractor.setDataSource(audioPath);
            MediaMuxer muxer = new MediaMuxer(absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            muxer.setOrientationHint(orientation);

            //setup video
            int videoTrack = TrackSelector.findTrackIndex(videoExtractor, "video/");
            MediaFormat videoFormat = videoExtractor.getTrackFormat(videoTrack);
            videoExtractor.selectTrack(videoTrack);
            videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
            // Kept when the format lacks KEY_MAX_INPUT_SIZE, since getInteger then throws.
            int videoBufferSize = 1024 * 1024;
            try{
                videoBufferSize = videoFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
            }catch (Exception e){
                e.printStackTrace();
            }
            int videoTrackIndex = muxer.addTrack(videoFormat);

            //setup audio
            int audioTrack = TrackSelector.findTrackIndex(audioExtractor, "audio/");
            MediaFormat audioFormat = audioExtractor.getTrackFormat(audioTrack);
            audioExtractor.selectTrack(audioTrack);
            audioFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
            int audioBufferSize = 512 * 1000;
            try{
                audioBufferSize = audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
            }catch (Exception e){
                e.printStackTrace();
            }
            int audioTrackIndex = muxer.addTrack(audioFormat);

            boolean bVideoFinished = false;
            int videoSampleCount = 0;
            ByteBuffer videoBuffer = ByteBuffer.allocate(videoBufferSize);
            ByteBuffer audioBuffer = ByteBuffer.allocate(audioBufferSize);
            MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
            videoExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

            // Started only after both tracks are added, as MediaMuxer requires.
            muxer.start();

            //write video
            while (!bVideoFinished) {
                videoBufferInfo.offset = 0;
                videoBufferInfo.size = videoExtractor.readSampleData(videoBuffer, 0);
                // audioBufferInfo.size is still 0 here because nothing was read into it, so only
                // the video read ends this loop.
                if (videoBufferInfo.size < 0 || audioBufferInfo.size < 0) {
                    bVideoFinished = true;
                    videoBufferInfo.size = 0;
                } else {
                    videoBufferInfo.presentationTimeUs = videoExtractor.getSampleTime();
                    videoBufferInfo.flags = videoExtractor.getSampleFlags();
                    muxer.writeSampleData(videoTrackIndex, videoBuffer, videoBufferInfo);
                    videoExtractor.advance();
                    videoSampleCount ++;
                }
            }

            //write audio
            boolean bAudioFinished = false;
            audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            while (!bAudioFinished) {
                audioBufferInfo.offset = 0;
                audioBufferInfo.size = audioExtractor.readSampleData(audioBuffer, 0);
                // videoBufferInfo.size was set to 0 when video ended, so only a negative audio
                // read ends this loop.
                if (videoBufferInfo.size < 0 || audioBufferInfo.size < 0) {
                    bAudioFinished = true;
                    audioBufferInfo.size = 0;
                } else {
                    audioBufferInfo.presentationTimeUs = audioExtractor.getSampleTime();
                    audioBufferInfo.flags = audioExtractor.getSampleFlags();
                    muxer.writeSampleData(audioTrackIndex, audioBuffer, audioBufferInfo);
                    audioExtractor.advance();
                }
            }

            videoExtractor.release();
            audioExtractor.release();

            muxer.stop();
            muxer.release();

            bSuccess = true;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        //on failure copy the video file to the output file, without audio track
        if(!bSuccess){
            try {
                FileUtils.copyFile(videoPath, outputPath, true);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
