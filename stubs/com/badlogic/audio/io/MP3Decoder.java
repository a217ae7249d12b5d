// Stand-in for the audio-analysis library's MP3 decoder (not served), written from its callers: decodes a music file to mono samples (a PCM WAV file is read directly, anything else through the platform's media decoder).
package com.badlogic.audio.io;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MP3Decoder implements Decoder {
    private final float[] samples;
    private int position;

    /**
     * The library's MP3Decoder decodes MP3 data read from any InputStream; this stub decodes only
     * a RIFF WAV stream of 16-bit PCM or a FileInputStream whose file the platform's media decoder
     * can read, and it refuses any other stream with an IOException.
     */
    public MP3Decoder(InputStream in) throws IOException {
        byte[] data = readAll(in);
        if (data.length > 12 && data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F') {
            samples = decodeWav(data);
        } else if (in instanceof FileInputStream) {
            samples = decodeWithCodec((FileInputStream) in);
        } else {
            throw new IOException("not a PCM WAV stream");
        }
    }

    @Override
    public int readSamples(float[] out) {
        int n = Math.min(out.length, samples.length - position);
        System.arraycopy(samples, position, out, 0, n);
        position += n;
        return n;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in instanceof FileInputStream) {
            FileInputStream fin = (FileInputStream) in;
            long size = fin.getChannel().size();
            ByteBuffer head = ByteBuffer.allocate((int) Math.min(size, Integer.MAX_VALUE - 8));
            fin.getChannel().read(head, 0);
            return head.array();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static float[] decodeWav(byte[] data) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int channels = 1;
        int bits = 16;
        int pos = 12;
        while (pos + 8 <= data.length) {
            String id = new String(data, pos, 4, "US-ASCII");
            int len = b.getInt(pos + 4);
            if (id.equals("fmt ")) {
                channels = b.getShort(pos + 10);
                bits = b.getShort(pos + 22);
            } else if (id.equals("data")) {
                int start = pos + 8;
                int end = Math.min(data.length, start + len);
                if (bits != 16) {
                    throw new IOException("only 16-bit PCM WAV is read");
                }
                int frames = (end - start) / (2 * channels);
                float[] out = new float[frames];
                for (int i = 0; i < frames; i++) {
                    float sum = 0;
                    for (int c = 0; c < channels; c++) {
                        sum += b.getShort(start + (i * channels + c) * 2) / 32768f;
                    }
                    out[i] = sum / channels;
                }
                return out;
            }
            pos += 8 + len + (len & 1);
        }
        throw new IOException("no data chunk");
    }

    private static float[] decodeWithCodec(FileInputStream in) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(in.getFD());
            int track = -1;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    track = i;
                    break;
                }
            }
            if (track < 0) {
                throw new IOException("no audio track");
            }
            extractor.selectTrack(track);
            MediaFormat format = extractor.getTrackFormat(track);
            int channels = format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 1;
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            while (!outputDone) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(10000);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(inIndex);
                        int size = extractor.readSampleData(buffer, 0);
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, 10000);
                if (outIndex >= 0) {
                    ByteBuffer out = codec.getOutputBuffer(outIndex);
                    byte[] chunk = new byte[info.size];
                    out.position(info.offset);
                    out.get(chunk);
                    pcm.write(chunk);
                    codec.releaseOutputBuffer(outIndex, false);
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }
            ByteBuffer b = ByteBuffer.wrap(pcm.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
            int frames = b.capacity() / (2 * channels);
            float[] samples = new float[frames];
            for (int i = 0; i < frames; i++) {
                float sum = 0;
                for (int c = 0; c < channels; c++) {
                    sum += b.getShort((i * channels + c) * 2) / 32768f;
                }
                samples[i] = sum / channels;
            }
            return samples;
        } catch (RuntimeException e) {
            throw new IOException(e);
        } finally {
            if (codec != null) {
                codec.release();
            }
            extractor.release();
        }
    }
}
