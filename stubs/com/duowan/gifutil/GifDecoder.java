// Replacement for the maker's GIF helpers (com.duowan.gifutil, not in the tree), written from its callers: decodes every frame of a GIF stream on its own thread.
package com.duowan.gifutil;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GifDecoder extends Thread {

    private static final int MAX_STACK_SIZE = 4096;

    private final InputStream in;
    private final GifDecoderAction action;
    private final List<GifFrame> frames = new ArrayList<>();
    private int nextIndex;

    private byte[] data;
    private int pos;
    private int width;
    private int height;
    private int[] globalTable;
    private int[] canvas;
    private int[] previous;
    // graphic control of the coming image
    private int disposal;
    private boolean transparency;
    private int transIndex;
    private int delay;

    public GifDecoder(InputStream in, GifDecoderAction action) {
        this.in = in;
        this.action = action;
    }

    @Override
    public void run() {
        boolean ok;
        try {
            ok = read();
        } catch (IOException | RuntimeException e) {
            ok = false;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        action.parseOk(ok && !frames.isEmpty(), -1);
    }

    public synchronized int getFrameCount() {
        return frames.size();
    }

    /** The frames in turn, starting again after the last. */
    public synchronized GifFrame nextFrame() {
        if (frames.isEmpty()) {
            return null;
        }
        GifFrame frame = frames.get(nextIndex);
        nextIndex = (nextIndex + 1) % frames.size();
        return frame;
    }

    private boolean read() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        data = out.toByteArray();
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            return false;
        }
        pos = 6;
        width = readShort();
        height = readShort();
        int packed = readByte();
        readByte(); // background colour index
        readByte(); // pixel aspect ratio
        if ((packed & 0x80) != 0) {
            globalTable = readColorTable(2 << (packed & 7));
        }
        canvas = new int[width * height];
        while (pos < data.length) {
            int code = readByte();
            if (code == 0x2C) {
                readImage();
            } else if (code == 0x21) {
                if (readByte() == 0xF9) {
                    readByte(); // block size
                    int flags = readByte();
                    disposal = (flags >> 2) & 7;
                    transparency = (flags & 1) != 0;
                    delay = readShort() * 10;
                    transIndex = readByte();
                    readByte(); // terminator
                } else {
                    skipBlocks();
                }
            } else {
                break; // 0x3B trailer, or a broken file
            }
        }
        return true;
    }

    private void readImage() {
        int ix = readShort();
        int iy = readShort();
        int iw = readShort();
        int ih = readShort();
        int packed = readByte();
        boolean interlace = (packed & 0x40) != 0;
        int[] table = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalTable;
        byte[] pixels = decodeLzw(iw * ih);

        int frameDisposal = disposal;
        if (frameDisposal == 3) {
            previous = canvas.clone();
        }
        for (int row = 0; row < ih; row++) {
            int line = interlace ? interlacedRow(row, ih) : row;
            int y = iy + line;
            if (y >= height) {
                continue;
            }
            for (int col = 0; col < iw; col++) {
                int x = ix + col;
                int index = pixels[row * iw + col] & 0xFF;
                if (x >= width || (transparency && index == transIndex) || table == null || index >= table.length) {
                    continue;
                }
                canvas[y * width + x] = table[index];
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
        int index;
        synchronized (this) {
            frames.add(new GifFrame(bitmap, delay > 0 ? delay : 100));
            index = frames.size() - 1;
        }
        action.parseOk(true, index);

        // Prepare the canvas for the next frame as this frame asks.
        if (frameDisposal == 2) {
            for (int y = iy; y < Math.min(height, iy + ih); y++) {
                for (int x = ix; x < Math.min(width, ix + iw); x++) {
                    canvas[y * width + x] = 0;
                }
            }
        } else if (frameDisposal == 3 && previous != null) {
            canvas = previous;
        }
        disposal = 0;
        transparency = false;
        delay = 0;
    }

    /** Interlaced images store rows 0, 8, ... then 4, 12, ... then 2, 6, ... then 1, 3, .... */
    private static int interlacedRow(int row, int ih) {
        int pass1 = (ih + 7) / 8;
        int pass2 = (ih + 3) / 8;
        int pass3 = (ih + 1) / 4;
        if (row < pass1) {
            return row * 8;
        }
        row -= pass1;
        if (row < pass2) {
            return row * 8 + 4;
        }
        row -= pass2;
        if (row < pass3) {
            return row * 4 + 2;
        }
        return (row - pass3) * 2 + 1;
    }

    private byte[] decodeLzw(int npix) {
        byte[] pixels = new byte[npix];
        int dataSize = readByte();
        int clear = 1 << dataSize;
        int endOfInformation = clear + 1;
        int available = clear + 2;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        short[] prefix = new short[MAX_STACK_SIZE];
        byte[] suffix = new byte[MAX_STACK_SIZE];
        byte[] stack = new byte[MAX_STACK_SIZE + 1];
        for (int code = 0; code < clear; code++) {
            suffix[code] = (byte) code;
        }
        int oldCode = -1;
        int first = 0;
        int top = 0;
        int bits = 0;
        int datum = 0;
        int count = 0;
        int bi = 0;
        int p = 0;
        byte[] block = new byte[256];
        while (p < npix) {
            if (top == 0) {
                if (bits < codeSize) {
                    if (count == 0) {
                        count = readBlock(block);
                        if (count <= 0) {
                            break;
                        }
                        bi = 0;
                    }
                    datum += (block[bi] & 0xFF) << bits;
                    bits += 8;
                    bi++;
                    count--;
                    continue;
                }
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                if (code > available || code == endOfInformation) {
                    break;
                }
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                if (oldCode == -1) {
                    stack[top++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                if (code == available) {
                    stack[top++] = (byte) first;
                    code = oldCode;
                }
                while (code > clear) {
                    stack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xFF;
                if (available >= MAX_STACK_SIZE) {
                    break;
                }
                stack[top++] = (byte) first;
                prefix[available] = (short) oldCode;
                suffix[available] = (byte) first;
                available++;
                if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
                    codeSize++;
                    codeMask += available;
                }
                oldCode = inCode;
            }
            top--;
            pixels[p++] = stack[top];
        }
        skipBlocks();
        return pixels;
    }

    private int readBlock(byte[] block) {
        int size = readByte();
        for (int i = 0; i < size && pos < data.length; i++) {
            block[i] = data[pos++];
        }
        return size;
    }

    private void skipBlocks() {
        for (int size; pos < data.length && (size = readByte()) > 0; ) {
            pos += size;
        }
    }

    private int[] readColorTable(int colors) {
        int[] table = new int[colors];
        for (int i = 0; i < colors; i++) {
            table[i] = 0xFF000000 | (readByte() << 16) | (readByte() << 8) | readByte();
        }
        return table;
    }

    private int readByte() {
        return pos < data.length ? data[pos++] & 0xFF : 0;
    }

    private int readShort() {
        return readByte() | (readByte() << 8);
    }
}
