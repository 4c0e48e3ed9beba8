/*
 * Stand-in for the maker's com.ox.av VideoEncoderCore (not served by any registry): an H.264
 * MediaCodec encoder fed through an input Surface, writing its output into a Muxer.
 */
package com.ox.av;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoEncoderCore {
    private static final String TAG = "VideoEncoderCore";
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int FRAME_RATE = 30;
    private static final int IFRAME_INTERVAL = 1;
    private static final long TIMEOUT_US = 10000L;

    private final Muxer muxer;
    private MediaCodec encoder;
    private Surface inputSurface;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private int trackIndex = -1;
    private boolean trackReleased;

    /**
     * width and height are rounded down to even numbers, as AVC encoders need. A bitRate of 0 or
     * less picks one from the frame size (about 4 bits per pixel per second).
     */
    public VideoEncoderCore(int width, int height, int bitRate, Muxer muxer) throws IOException {
        this.muxer = muxer;
        width &= ~1;
        height &= ~1;
        if (bitRate <= 0) {
            bitRate = width * height * 4;
        }
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

        encoder = MediaCodec.createEncoderByType(MIME_TYPE);
        try {
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            inputSurface = encoder.createInputSurface();
            encoder.start();
        } catch (RuntimeException e) {
            encoder.release();
            encoder = null;
            throw e;
        }
    }

    /** The Surface to render frames into (wrap it in a WindowSurface). */
    public Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * Moves all encoded output available now into the muxer. With endOfStream it first signals
     * the end of input and then drains until the encoder reports end of stream.
     */
    public void drainEncoder(boolean endOfStream) {
        if (encoder == null) {
            return;
        }
        if (endOfStream) {
            encoder.signalEndOfInputStream();
        }
        while (true) {
            int status = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;
                }
            } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (trackIndex >= 0) {
                    throw new RuntimeException("format changed twice");
                }
                trackIndex = muxer.addTrack(encoder.getOutputFormat());
            } else if (status >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(status);
                if (data == null) {
                    throw new RuntimeException("encoderOutputBuffer " + status + " was null");
                }
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config went into the track format with INFO_OUTPUT_FORMAT_CHANGED.
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0 && trackIndex >= 0) {
                    data.position(bufferInfo.offset);
                    data.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(trackIndex, data, bufferInfo);
                }
                encoder.releaseOutputBuffer(status, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w(TAG, "reached end of stream unexpectedly");
                    }
                    break;
                }
            }
        }
    }

    /**
     * Drains like drainEncoder before the frame stamped timeUs (microseconds) is rendered, so the
     * encoder has room for it.
     */
    public void drainEncoderAt(boolean endOfStream, long timeUs) {
        drainEncoder(endOfStream);
    }

    /** Stops the encoder and hands its track back to the muxer, which closes the file when all are done. */
    public void release() {
        if (encoder != null) {
            try {
                encoder.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "stop failed", e);
            }
            encoder.release();
            encoder = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (!trackReleased) {
            trackReleased = true;
            muxer.releaseTrack();
        }
    }
}
