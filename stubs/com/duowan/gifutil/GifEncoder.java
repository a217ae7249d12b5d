// Replacement for the maker's GIF helpers (com.duowan.gifutil, not in the tree), written from its callers: writes bitmaps as the frames of an animated GIF.
package com.duowan.gifutil;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Colours are mapped to a fixed palette of 6 x 6 x 6 levels (216 colours); a pixel under half
 * opacity becomes the transparent index 216.
 */
public class GifEncoder {

    private static final int TRANSPARENT = 216;

    private OutputStream out;
    private int width;
    private int height;
    private int repeat = -1;
    private int delay;
    private boolean firstFrame = true;

    /** Times the animation plays again; 0 loops for ever, -1 (default) plays once. */
    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    /** How long (ms) the next frames show. */
    public void setDelay(int ms) {
        this.delay = Math.round(ms / 10.0f);
    }

    public boolean start(OutputStream os) {
        out = os;
        firstFrame = true;
        try {
            writeString("GIF89a");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean addFrame(Bitmap bitmap) {
        if (out == null || bitmap == null) {
            return false;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        try {
            writeFrame(argb, w, h);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes the trailer; the stream stays open. */
    public boolean finish() {
        if (out == null) {
            return false;
        }
        try {
            out.write(0x3B);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            out = null;
        }
    }

    private void writeFrame(int[] argb, int w, int h) throws IOException {
        if (firstFrame) {
            width = w;
            height = h;
            // logical screen: no global colour table, 8-bit colour resolution
            writeShort(width);
            writeShort(height);
            out.write(0x70);
            out.write(0);
            out.write(0);
            if (repeat >= 0) {
                out.write(new byte[]{0x21, (byte) 0xFF, 11});
                writeString("NETSCAPE2.0");
                out.write(new byte[]{3, 1});
                writeShort(repeat);
                out.write(0);
            }
            firstFrame = false;
        }
        byte[] indices = new byte[width * height];
        boolean hasTransparent = false;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = x < w && y < h ? argb[y * w + x] : 0;
                int index;
                if ((c >>> 24) < 0x80) {
                    index = TRANSPARENT;
                    hasTransparent = true;
                } else {
                    index = level((c >> 16) & 0xFF) * 36 + level((c >> 8) & 0xFF) * 6 + level(c & 0xFF);
                }
                indices[y * width + x] = (byte) index;
            }
        }
        // graphic control: frames with transparent pixels clear their area before the next one
        out.write(new byte[]{0x21, (byte) 0xF9, 4});
        out.write(hasTransparent ? (2 << 2) | 1 : 0);
        writeShort(delay);
        out.write(hasTransparent ? TRANSPARENT : 0);
        out.write(0);
        // image descriptor with a local 256-entry colour table
        out.write(0x2C);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        out.write(0x80 | 7);
        byte[] palette = new byte[256 * 3];
        for (int i = 0; i < 216; i++) {
            palette[i * 3] = (byte) (i / 36 * 51);
            palette[i * 3 + 1] = (byte) (i / 6 % 6 * 51);
            palette[i * 3 + 2] = (byte) (i % 6 * 51);
        }
        out.write(palette);
        writeLzw(indices);
    }

    private static int level(int component) {
        return (component * 5 + 127) / 255;
    }

    /** GIF LZW with 8-bit symbols, in sub-blocks of at most 255 bytes. */
    private void writeLzw(byte[] indices) throws IOException {
        final int clear = 256;
        final int end = 257;
        out.write(8);
        BlockWriter blocks = new BlockWriter();
        Map<Integer, Integer> table = new HashMap<>();
        int codeSize = 9;
        int nextCode = end + 1;
        blocks.write(clear, codeSize);
        int prefix = indices.length > 0 ? indices[0] & 0xFF : 0;
        for (int i = 1; i < indices.length; i++) {
            int k = indices[i] & 0xFF;
            int key = (prefix << 8) | k;
            Integer code = table.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            blocks.write(prefix, codeSize);
            if (nextCode < 4096) {
                table.put(key, nextCode++);
                if (nextCode > (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            } else {
                blocks.write(clear, codeSize);
                table.clear();
                codeSize = 9;
                nextCode = end + 1;
            }
            prefix = k;
        }
        if (indices.length > 0) {
            blocks.write(prefix, codeSize);
        }
        blocks.write(end, codeSize);
        blocks.flush();
        out.write(0);
    }

    private final class BlockWriter {
        private final byte[] block = new byte[255];
        private int size;
        private int bits;
        private int pending;

        void write(int code, int codeSize) throws IOException {
            pending |= code << bits;
            bits += codeSize;
            while (bits >= 8) {
                put(pending & 0xFF);
                pending >>>= 8;
                bits -= 8;
            }
        }

        private void put(int b) throws IOException {
            block[size++] = (byte) b;
            if (size == block.length) {
                out.write(size);
                out.write(block, 0, size);
                size = 0;
            }
        }

        void flush() throws IOException {
            if (bits > 0) {
                put(pending & 0xFF);
                bits = 0;
                pending = 0;
            }
            if (size > 0) {
                out.write(size);
                out.write(block, 0, size);
                size = 0;
            }
        }
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            out.write((byte) s.charAt(i));
        }
    }
}
