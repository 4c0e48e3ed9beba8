/*
 * Renders one background-music clip to an audio file, then passes it to the shared AudioProcessor
 * to be cut against a WAV file. It first fits the clip's span on the video timeline to the
 * selected part of the music. It then reads the channel count and sample rate from the music's
 * audio track and writes the clip with AudioClipWriter. cutAudio runs only if that write succeeds;
 * a null clip, a failed write or an IOException all give false.
 */
package com.dravelor.recorder.video.music;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.io.IOException;

import com.dravelor.recorder.editstate.VideoEditPlayerInfo;
import com.dravelor.recorder.utils.audio.AudioClipWriter;
import com.dravelor.recorder.utils.audio.AudioProcessor;

public class AudioTrimmer {

    public static boolean exportClip(VideoEditPlayerInfo.MusicItem clip, String bgmWavFile, String destFile,
                                     String tempFile, String workDir, final AudioProcessor.AudioCutListener listener) {

        if (clip == null) {
            return false;
        }

        try {
            // Example: positionLeft 0, positionRight 10000, musicStartTime 2000 and musicEndTime
            // 6000 give a span of 10000 and a max of 4000. rightTimeUs stays 6000 and rightTimeMs
            // becomes 4000; a span shorter than max would pull rightTimeUs back to musicStartTime
            // plus that span.
            long bgmDurationUs = clip.positionRight - clip.positionLeft;
            long max = clip.musicEndTime - clip.musicStartTime;
            long rightTimeUs = clip.musicEndTime;
            if (bgmDurationUs < max) {
                rightTimeUs = bgmDurationUs + clip.musicStartTime;
            }
            int rightTimeMs = (int) (rightTimeUs - clip.musicStartTime);

            // Without looping, the span is capped at the selected music length, so in the example
            // it drops to 4000 and the ratio below is 1.0; with looping it stays 10000 and the
            // ratio is 2.5.
            if (!clip.looper && bgmDurationUs > rightTimeMs) {
                bgmDurationUs = rightTimeMs;
            }

            float startTimeSec = clip.positionLeft / 1000.0f;
            // Ratio of the target span to the selected music length, passed to writeClip as its
            // second argument.
            float bgmGain = 1.0f * bgmDurationUs / rightTimeMs;

            MediaExtractor extractor = new MediaExtractor();

            extractor.setDataSource(clip.musicPath);

            MediaFormat format = null;

            int count = extractor.getTrackCount();

            // Takes the first track whose MIME type starts with audio/; if none matches, format
            // keeps the last track's format.
            for (int i = 0; i < count; i++) {
                format = extractor.getTrackFormat(i);

                if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    extractor.selectTrack(i);
                    break;
                }
            }
            extractor.release();

            int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            int samplingRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            AudioClipWriter clipWriter = new AudioClipWriter(
                    destFile, tempFile, clip.musicPath, samplingRate, channelCount);

            if (!clipWriter.writeClip(
                    startTimeSec,
                    bgmGain,
                    clip.musicStartTime,
                    rightTimeUs)) {
                return false;
            }
            return AudioProcessor.getInstance(workDir).cutAudio(
                    new File(bgmWavFile),
                    new File(destFile),
                    true, clip,
                    listener);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
