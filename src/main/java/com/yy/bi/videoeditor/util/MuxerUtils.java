package com.yy.bi.videoeditor.util;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.ObservableEmitter;

/**
 * Cuts a time range out of an mp4 without re-encoding: the samples from startMs to endMs of the
 * kept tracks are copied into a new mp4. The cut starts at the key frame at or before startMs.
 */
public class MuxerUtils {

    private static final int BUFFER_SIZE = 1024 * 1024;

    /**
     * @param keepVideo copy the video track
     * @param keepAudio copy the audio track
     * @param emitter   the copy stops early when it is disposed; may be null
     */
    public static void clip(String srcPath, String dstPath, int startMs, int endMs, boolean keepVideo,
                            boolean keepAudio, @Nullable ObservableEmitter<?> emitter) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(srcPath);
            muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            Map<Integer, Integer> trackMap = new HashMap<>();
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                boolean video = mime != null && mime.startsWith("video/");
                boolean audio = mime != null && mime.startsWith("audio/");
                if ((video && keepVideo) || (audio && keepAudio)) {
                    extractor.selectTrack(i);
                    trackMap.put(i, muxer.addTrack(format));
                }
            }
            if (trackMap.isEmpty()) {
                throw new IOException("no track to copy in " + srcPath);
            }
            long startUs = startMs * 1000L;
            long endUs = endMs * 1000L;
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long firstUs = -1;
            while (emitter == null || !emitter.isDisposed()) {
                info.size = extractor.readSampleData(buffer, 0);
                if (info.size < 0) {
                    break;
                }
                long timeUs = extractor.getSampleTime();
                if (endUs > 0 && timeUs > endUs) {
                    break;
                }
                if (firstUs < 0) {
                    firstUs = timeUs;
                }
                Integer dstTrack = trackMap.get(extractor.getSampleTrackIndex());
                if (dstTrack != null) {
                    info.offset = 0;
                    info.presentationTimeUs = timeUs - firstUs;
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(dstTrack, buffer, info);
                }
                extractor.advance();
            }
            muxer.stop();
        } catch (IllegalStateException | IllegalArgumentException e) {
            throw new IOException(e);
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
