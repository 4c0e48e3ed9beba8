/*
 * Both checks open a 44.1 kHz mono 16-bit AudioRecord through startMic, and their finally blocks
 * always stop and release it, so the microphone is free again when they return. isMicAvailable
 * relies on the recording state. isMicAvailableLegacy instead needs at least one read to return
 * data. Any exception in either check counts as unavailable.
 */
package com.dravelor.recorder.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Probes whether the microphone can be opened and recorded from right now.
 */
public class MicrophoneChecker {

    private static final int SAMPLE_RATE = 44100;

    /**
     * Opens the microphone, starts recording and checks that it is really recording, then
     * releases it.
     */
    public static boolean isMicAvailable() {
        AudioRecord record = null;
        try {
            record = startMic();
            if (record == null) {
                return false;
            }
            // A failed start leaves the state at RECORDSTATE_STOPPED instead of throwing, so the
            // state is checked here.
            return record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
        } catch (Exception e) {
            return false;
        } finally {
            if (record != null) {
                try {
                    // stop throws IllegalStateException on a record that is not recording; the
                    // exception is ignored so that release still runs.
                    record.stop();
                } catch (Exception ignored) {
                }
                record.release();
            }
        }
    }

    /**
     * For systems without run-time permissions, where a denied microphone still opens but reads
     * nothing: reads up to the given number of buffers and reports whether any data arrived.
     */
    public static boolean isMicAvailableLegacy(Context context, int reads) {
        AudioRecord record = null;
        try {
            record = startMic();
            if (record == null) {
                return false;
            }
            // Each read fills one buffer of the minimum size; a result of 0 or a negative error
            // code counts as no data.
            byte[] buffer = new byte[AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT)];
            // With reads of 0 or less the loop makes no read and the result is false.
            for (int i = 0; i < reads; i++) {
                if (record.read(buffer, 0, buffer.length) > 0) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (record != null) {
                try {
                    record.stop();
                } catch (Exception ignored) {
                }
                record.release();
            }
        }
    }

    /** A recording microphone, or null where it can't be opened; the caller releases it. */
    private static AudioRecord startMic() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code when the format is not supported, so any
        // size that is not positive means no microphone.
        if (bufferSize <= 0) {
            return null;
        }
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            // The caller only gets null, so a record that failed to initialize has to be released
            // here.
            record.release();
            return null;
        }
        // From here on, the caller's finally block stops and releases the record.
        record.startRecording();
        return record;
    }
}
