/*
 * Fake media shadows for Robolectric that store a video as text, written by clip and the fake
 * muxer and read back through read. MediaExtractor reads samples from the file, and the
 * passthrough decoder installed by Codec.install copies each 8-byte sample to its output. When a
 * frame is rendered, the decoder's SurfaceTexture listener runs. The static maps INPUTS, WINDOWS
 * and TIMES link an encoder's input Surface to the EGL surface made from it and to the last
 * presentation time set on it. An EGL swap therefore queues one encoder input. Codec.install must
 * run before codecs are created, because it also empties those maps.
 */
package com.dravelor.recorder.encode;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.shadows.ShadowSurfaceTexture;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Media for Robolectric tests. A "video file" is text: "T mime key=value..." per track and
 * "S track timeUs flags" per sample. MediaMuxer writes that, MediaExtractor reads it (from any
 * copy of the file); codecs pass samples through; a decoder frame released with render reaches its
 * SurfaceTexture's listener, and each EGL swap on an encoder's input surface becomes one encoder
 * input stamped with the EGL presentation time.
 */
public final class FakeMedia {
    /**
     * One track: its format and its samples as {timeUs, flags} pairs. Bit 1 of the flags marks a
     * sync sample, as in the extractor's and codec's key-frame flag.
     */
    public static final class Track {
        public final MediaFormat format;
        public final List<long[]> samples = new ArrayList<>();

        Track(MediaFormat format) {
            this.format = format;
        }

        public List<Long> times() {
            List<Long> times = new ArrayList<>();
            for (long[] s : samples) {
                times.add(s[0]);
            }
            return times;
        }
    }

    /** Writes a 320x240 clip: a frame every 100 ms (a sync frame each second) and audio every 40 ms. */
    public static void clip(String path, long durationMs, boolean audio) throws IOException {
        List<Track> tracks = new ArrayList<>();
        tracks.add(new Track(MediaFormat.createVideoFormat("video/avc", 320, 240)));
        // A 4000 ms clip gives t = 0 to 3,900,000 in 100,000 steps, 40 frames. Frames at 0, 1, 2
        // and 3 s get flag 1.
        for (long t = 0; t < durationMs * 1000; t += 100000) {
            tracks.get(0).samples.add(new long[]{t, t % 1000000 == 0 ? 1 : 0});
        }
        if (audio) {
            tracks.add(new Track(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1)));
            // Every audio sample is flagged 1, so any of them can be a seek target.
            for (long t = 0; t < durationMs * 1000; t += 40000) {
                tracks.get(1).samples.add(new long[]{t, 1});
            }
        }
        // Clips are always written with rotation 0.
        write(path, tracks, 0);
        // Registers the bitrate for the retriever, and the duration for MediaPlayer, under this
        // path.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "1000000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
    }

    /** The tracks of a file; each format carries its duration, up to where its last sample ends. */
    public static List<Track> read(String path) {
        List<Track> tracks = new ArrayList<>();
        try {
            // Track lines come first, so a sample line's index w[1] counts the track lines read so
            // far. A file that does not exist leaves the list empty.
            for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
                String[] w = line.split(" ");
                if (w[0].equals("T")) {
                    MediaFormat f = new MediaFormat();
                    f.setString(MediaFormat.KEY_MIME, w[1]);
                    for (int i = 2; i < w.length; i++) {
                        // Every key=value is parsed as an int, so only integer keys can be stored.
                        f.setInteger(w[i].split("=")[0], Integer.parseInt(w[i].split("=")[1]));
                    }
                    tracks.add(new Track(f));
                } else {
                    tracks.get(Integer.parseInt(w[1])).samples.add(new long[]{Long.parseLong(w[2]), Long.parseLong(w[3])});
                }
            }
        } catch (IOException e) {
            // no such file: no tracks
        }
        for (Track t : tracks) {
            // The duration is worked out only after all samples are read, because endUs needs the
            // last two.
            t.format.setLong(MediaFormat.KEY_DURATION, endUs(t));
        }
        return tracks;
    }

    public static Track track(String path, String mimePrefix) {
        // Returns the first track whose MIME starts with the prefix, or null when none matches or
        // the file has no tracks.
        for (Track t : read(path)) {
            if (t.format.getString(MediaFormat.KEY_MIME).startsWith(mimePrefix)) {
                return t;
            }
        }
        return null;
    }

    /** A sample is taken to last as long as the one before it. */
    private static long endUs(Track t) {
        int n = t.samples.size();
        // Samples at 3,800,000 and 3,900,000 give 2 × 3,900,000 − 3,800,000 = 4,000,000 µs. With
        // fewer than two samples the result is 0.
        return n < 2 ? 0 : 2 * t.samples.get(n - 1)[0] - t.samples.get(n - 2)[0];
    }

    /** Writes the file and the metadata MediaMetadataRetriever gives for it. */
    private static void write(String path, List<Track> tracks, int rotation) throws IOException {
        long endUs = 0;
        try (PrintWriter out = new PrintWriter(path, "UTF-8")) {
            for (Track t : tracks) {
                out.print("T " + t.format.getString(MediaFormat.KEY_MIME));
                // Only these four integer keys are written; any other key, duration included, is
                // dropped. read works the duration out again from the samples.
                for (String key : new String[]{MediaFormat.KEY_WIDTH, MediaFormat.KEY_HEIGHT,
                        MediaFormat.KEY_SAMPLE_RATE, MediaFormat.KEY_CHANNEL_COUNT}) {
                    if (t.format.containsKey(key)) {
                        out.print(" " + key + "=" + t.format.getInteger(key));
                    }
                }
                // Only tracks with a width, the video ones, get the rotation key and the width and
                // height metadata.
                if (t.format.containsKey(MediaFormat.KEY_WIDTH)) {
                    out.print(" " + MediaFormat.KEY_ROTATION + "=" + rotation);
                    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                            "" + t.format.getInteger(MediaFormat.KEY_WIDTH));
                    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                            "" + t.format.getInteger(MediaFormat.KEY_HEIGHT));
                }
                out.println();
                endUs = Math.max(endUs, endUs(t));
            }
            // Sample lines are written after every track line, which read relies on to find each
            // sample's track.
            for (int i = 0; i < tracks.size(); i++) {
                for (long[] s : tracks.get(i).samples) {
                    out.println("S " + i + " " + s[0] + " " + s[1]);
                }
            }
        }
        // The longest track's end, in whole milliseconds: 4,000,000 µs gives "4000".
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + endUs / 1000);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "" + rotation);
    }

    /** Reads the file given to setDataSource; one track selected at a time; each sample is 8 bytes. */
    @Implements(MediaExtractor.class)
    public static class Extractor {
        /**
         * Until setDataSource the list is empty; until selectTrack nothing is selected, and every
         * sample query reports the end.
         */
        private List<Track> tracks = new ArrayList<>();
        private int selected = -1;
        private int index;

        @Implementation
        protected void setDataSource(String path) {
            tracks = read(path);
        }

        @Implementation
        protected int getTrackCount() {
            return tracks.size();
        }

        @Implementation
        protected MediaFormat getTrackFormat(int i) {
            return new MediaFormat(tracks.get(i).format);
        }

        @Implementation
        protected void selectTrack(int i) {
            selected = i;
            // Selecting a track always restarts at its first sample. Only one track is selected at
            // a time, so a new selection replaces the old one.
            index = 0;
        }

        @Implementation
        protected void unselectTrack(int i) {
            selected = -1;
        }

        private long[] sample() {
            List<long[]> samples = selected < 0 ? Collections.<long[]>emptyList() : tracks.get(selected).samples;
            return index < samples.size() ? samples.get(index) : null;
        }

        @Implementation
        protected long getSampleTime() {
            return sample() == null ? -1 : sample()[0];
        }

        @Implementation
        protected int getSampleFlags() {
            return sample() == null ? 0 : (int) sample()[1];
        }

        @Implementation
        protected int getSampleTrackIndex() {
            return sample() == null ? -1 : selected;
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            if (sample() == null) {
                return -1;
            }
            // The limit is opened to the full capacity first, so putLong at the offset fits even
            // after an earlier call narrowed it. The sample's time is then the 8-byte content
            // between position and limit.
            buffer.limit(buffer.capacity());
            buffer.putLong(offset, sample()[0]);
            buffer.position(offset);
            buffer.limit(offset + 8);
            return 8;
        }

        @Implementation
        protected boolean advance() {
            // Moves on first, then reports whether a sample is left. Past the end, getSampleTime
            // returns -1 and readSampleData returns -1.
            index++;
            return sample() != null;
        }

        /** Goes to the sync sample before (0), after (1) or nearest to (2) the time. */
        @Implementation
        protected void seekTo(long timeUs, int mode) {
            // Sync samples at 0, 1, 2 and 3 s with timeUs 2,500,000: mode 0 keeps overwriting
            // while times stay ≤ 2.5 s and ends at 2 s; mode 1 takes the nearest at or after, 3 s;
            // mode 2 sees a tie between 2 s and 3 s, and the strict < keeps 2 s. Mode 0 relies on
            // the samples being in time order. When nothing fits, the extractor goes to sample 0.
            List<long[]> samples = tracks.get(selected).samples;
            int best = -1;
            for (int i = 0; i < samples.size(); i++) {
                long[] s = samples.get(i);
                boolean fits = mode == 0 ? s[0] <= timeUs : mode != 1 || s[0] >= timeUs;
                if ((s[1] & 1) != 0 && fits && (best < 0 || mode == 0
                        || Math.abs(s[0] - timeUs) < Math.abs(samples.get(best)[0] - timeUs))) {
                    best = i;
                }
            }
            index = Math.max(best, 0);
        }

        @Implementation
        protected void release() {
        }
    }

    /** Keeps what it is given and writes the file on stop. */
    @Implements(MediaMuxer.class)
    public static class Muxer {
        private String path;
        private final List<Track> tracks = new ArrayList<>();
        private int rotation;
        private boolean started;

        @Implementation
        protected void __constructor__(String path, int format) throws IOException {
            // Creating the PrintWriter makes or empties the file at once; the content is written
            // only in stop.
            this.path = path;
            new PrintWriter(path).close();
        }

        @Implementation
        protected void setOrientationHint(int degrees) {
            rotation = degrees;
        }

        @Implementation
        protected void setLocation(float latitude, float longitude) {
        }

        @Implementation
        protected int addTrack(MediaFormat format) {
            tracks.add(new Track(format));
            // Track indices are handed out in the order of addTrack calls, and the file lists the
            // tracks in that order.
            return tracks.size() - 1;
        }

        @Implementation
        protected void start() {
            started = true;
        }

        @Implementation
        protected synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
            if (!started) {
                throw new IllegalStateException("not started");
            }
            tracks.get(track).samples.add(new long[]{info.presentationTimeUs, info.flags});
        }

        @Implementation
        protected synchronized void stop() throws IOException {
            if (!started) {
                throw new IllegalStateException("not started");
            }
            // Clearing the flag means a second stop, or a write after stop, throws.
            started = false;
            write(path, tracks, rotation);
        }

        @Implementation
        protected void release() {
        }
    }

    /** Passes samples through; encoders take input surfaces, decoders render into theirs. */
    @Implements(MediaCodec.class)
    public static class Codec extends ShadowMediaCodec {
        /**
         * Identity maps, so each Surface or EGLSurface object is its own key; they are
         * synchronized because codec threads and the test thread use them.
         */
        static final Map<Surface, MediaCodec> INPUTS = Collections.synchronizedMap(new IdentityHashMap<>());
        /**
         * Only the surface of the decoder configured last is kept; volatile because it is set in
         * configure and read on whichever thread releases output.
         */
        static volatile Surface decoderSurface;
        @RealObject
        private MediaCodec codec;

        /** Registers the passthrough decoder that remembers its output surface. */
        public static void install() {
            INPUTS.clear();
            Egl.WINDOWS.clear();
            Egl.TIMES.clear();
            // The decoder copies input to output, so the 8-byte sample time travels through
            // unchanged.
            ShadowMediaCodec.addDecoder("video/avc", new CodecConfig(64, 64, new CodecConfig.Codec() {
                @Override
                public void process(ByteBuffer in, ByteBuffer out) {
                    out.put(in);
                }

                @Override
                public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                    decoderSurface = surface;
                }
            }));
        }

        @Implementation
        protected Surface createInputSurface() {
            Surface surface = new Surface();
            // Remembers which encoder this surface feeds, so an EGL swap on a window made from it
            // can find the encoder.
            INPUTS.put(surface, codec);
            return surface;
        }

        @Implementation
        protected void signalEndOfInputStream() {
            // End of stream reaches the encoder as an empty buffer at time 0 carrying the
            // end-of-stream flag.
            queue(codec, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }

        @Override
        @Implementation
        protected void releaseOutputBuffer(int index, boolean render) {
            // The base class does the release first; after that, a rendered frame wakes the
            // listener of the SurfaceTexture behind the decoder's surface. Nothing more happens
            // when render is false, there is no surface, or no listener was set.
            super.releaseOutputBuffer(index, render);
            Surface surface = decoderSurface;
            if (render && surface != null) {
                SurfaceTexture st = ((ShadowSurface) Shadow.extract(surface)).getSurfaceTexture();
                Texture texture = st == null ? null : (Texture) Shadow.extract(st);
                if (texture != null && texture.listener != null) {
                    texture.listener.onFrameAvailable(st);
                }
            }
        }

        static void queue(MediaCodec codec, long timeUs, int flags) {
            // -1 waits until an input buffer is free. Sample buffers are 8 bytes, and flagged
            // ones, such as end of stream, are empty.
            int index = codec.dequeueInputBuffer(-1);
            codec.queueInputBuffer(index, 0, flags == 0 ? 8 : 0, timeUs, flags);
        }
    }

    @Implements(SurfaceTexture.class)
    public static class Texture extends ShadowSurfaceTexture {
        /**
         * Volatile because the listener is set on one thread and called on the thread that
         * releases decoder output.
         */
        volatile SurfaceTexture.OnFrameAvailableListener listener;

        @Implementation
        protected void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener listener) {
            this.listener = listener;
        }
    }

    @Implements(EGL14.class)
    public static class Egl extends ShadowEGL14 {
        /**
         * WINDOWS records the window object each EGL surface was made from. TIMES records the last
         * presentation time set on each surface, in nanoseconds.
         */
        static final Map<EGLSurface, Object> WINDOWS = Collections.synchronizedMap(new IdentityHashMap<>());
        static final Map<EGLSurface, Long> TIMES = Collections.synchronizedMap(new IdentityHashMap<>());

        @Implementation
        protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window,
                                                           int[] attribs, int offset) {
            EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, window, attribs, offset);
            WINDOWS.put(surface, window);
            return surface;
        }

        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            // The chain is EGL surface → window → encoder, so a swap on a surface not made from an
            // encoder's input surface queues nothing. The time is converted from ns to µs:
            // 1,500,000,000 ns becomes 1,500,000 µs; with no time set, 0 is used.
            MediaCodec encoder = Codec.INPUTS.get(WINDOWS.get(surface));
            Long ns = TIMES.get(surface);
            if (encoder != null) {
                Codec.queue(encoder, ns == null ? 0 : ns / 1000, 0);
            }
            return true;
        }
    }

    @Implements(EGLExt.class)
    public static class EglExt {
        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long nsecs) {
            // The time stays in the map until it is set again, so each later swap on the surface
            // reuses it.
            Egl.TIMES.put(surface, nsecs);
            return true;
        }
    }
}
