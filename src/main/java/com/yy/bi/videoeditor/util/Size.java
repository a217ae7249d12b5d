/*
 * Immutable width and height pair with value equality, a hash and a WxH text form such as
 * 1920x1080.
 */
package com.yy.bi.videoeditor.util;

/**
 * Simple class to hold size (width / height pair).
 */
public final class Size {
    private final int width;

    private final int height;

    public Size(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    @Override
    public boolean equals(final Object object) {
        if (object == null) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (object instanceof Size) {
            final Size other = (Size) object;
            return (this.width == other.width && this.height == other.height);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Rotates width by 16 bits and XORs in height, so the two land in different halves. Width
        // 1 and height 2 give 65536 ^ 2 = 65538, while the swapped pair gives 131072 ^ 1 = 131073.
        return this.height ^ ((this.width << (Integer.SIZE / 2)) | (this.width >>> (Integer.SIZE / 2)));
    }

    @Override
    public String toString() {
        return this.width + "x" + this.height;
    }
}
